// Part of the replacement for the app's web servers: the game update check (stubs/data/gameupdate.txt).
package com.kkinstaller.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * POST /mzw5/?act=gameupdate with the form field "update" = url-encoded Base64 of the JSON
 * {"total":n,"rows":[{"packagename","versioncode",...}]}. Answers JSON {"total","code","rows"}
 * with a GameItem for each posted package whose data line has a higher version code. Data lines:
 * package, versioncode, version, title, appid, size, download url.
 */
public class GameUpdateEndpoint implements StubServer.Endpoint {

    public static final String DATA_FILE = "gameupdate.txt";

    public void handle(StubServer.Request request) throws Exception {
        if (!"gameupdate".equals(request.param("act"))) {
            StubServer.send(request.exchange, 404, "text/plain", "unknown act".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // the app url-encodes the value itself before the form encoding adds its own
        String update = StubServer.urlDecode(request.form().get("update"));
        JSONObject posted = JSON.parseObject(new String(Base64.getMimeDecoder().decode(update), StandardCharsets.UTF_8));
        Map<String, String[]> games = new HashMap<String, String[]>();
        for (String[] row : StubServer.readData(DATA_FILE)) {
            games.put(row[0], row);
        }
        JSONArray rows = new JSONArray();
        JSONArray items = posted.getJSONArray("rows");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String[] game = games.get(item.getString("packagename"));
            if (game == null || Integer.parseInt(game[1]) <= item.getIntValue("versioncode")) {
                continue;
            }
            JSONObject path = new JSONObject();
            path.put("url", game[6]);
            path.put("name", game[3]);
            JSONArray paths = new JSONArray();
            paths.add(path);
            JSONObject row = new JSONObject();
            row.put("packagename", game[0]);
            row.put("versioncode", Integer.parseInt(game[1]));
            row.put("version", game[2]);
            row.put("title", game[3]);
            row.put("appid", Long.parseLong(game[4]));
            row.put("size", Long.parseLong(game[5]));
            row.put("downloadPaths", paths);
            rows.add(row);
        }
        JSONObject result = new JSONObject();
        result.put("total", rows.size());
        result.put("code", 1);
        result.put("rows", rows);
        request.reply("application/json", result.toJSONString());
    }
}
