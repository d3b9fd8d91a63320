// Part of the replacement for the app's web servers: the save-file service (uploads, lists, search, share, comments, files).
package com.kkinstaller.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldara.libs.dao.impl.SaveFileSendCommentDao;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps the uploaded saves (.gsv and icon in a temp folder, their fields in memory) and answers
 * from them. Lists answer JSON {"total","code","datas":[SaveFile rows]} paged by page/pagesize.
 * A save is 2 (uploaded, not shared) until shared, then 3 (public, open to comments); the comment
 * list of an md5 the server does not hold answers state 1.
 */
public class SaveFileEndpoints implements StubServer.Endpoint {

    public static final String FILE_URL = "http://upload.savehub.example/api/sf/download.php?file=";

    static final List<JSONObject> SAVES = new ArrayList<JSONObject>();
    static final Map<String, List<JSONObject>> COMMENTS = new LinkedHashMap<String, List<JSONObject>>();
    private static File store;

    private final String kind;

    SaveFileEndpoints(String kind) {
        this.kind = kind;
    }

    /** Adds the save-file paths to the server's endpoint map. */
    public static void register(Map<String, StubServer.Endpoint> endpoints) {
        endpoints.put("/api/mzwsfv2/mzw_sf_sult_savefile.php", new SaveFileEndpoints("sult"));
        endpoints.put("/api/sfv2/sf_game.php", new SaveFileEndpoints("game"));
        endpoints.put("/api/mzwsfv2/mzw_sf_game.php", new SaveFileEndpoints("game"));
        endpoints.put("/api/sfv2/sf_search.php", new SaveFileEndpoints("search"));
        endpoints.put("/api/sfv2/sf_myupload.php", new SaveFileEndpoints("myupload"));
        endpoints.put("/api/mzw_sf_upload_2.php", new SaveFileEndpoints("upload"));
        endpoints.put("/api/mzwsfv2/mzw_sf_share.php", new SaveFileEndpoints("share"));
        endpoints.put("/api/sf/commentlist.php", new SaveFileEndpoints("comments"));
        endpoints.put("/api/sf/sendcomment.php", new SaveFileEndpoints("sendcomment"));
        endpoints.put("/api/sf/download.php", new SaveFileEndpoints("file"));
    }

    public void handle(StubServer.Request r) throws Exception {
        if ("file".equals(kind)) {
            // streamed without the lock: a ranged download reads several parts at once
            file(r);
            return;
        }
        synchronized (SAVES) {
            if ("sult".equals(kind)) {
                suggested(r);
            } else if ("upload".equals(kind)) {
                upload(r);
            } else if ("share".equals(kind)) {
                JSONObject save = find("id", r.param("id"));
                JSONObject result = new JSONObject();
                result.put("code", save == null ? 0 : 1);
                if (save == null) {
                    result.put("errmsg", "no such save");
                } else {
                    save.put("state", 3);
                }
                answer(r, 1, 1, "datas", list(result));
            } else if ("comments".equals(kind)) {
                comments(r);
            } else if ("sendcomment".equals(kind)) {
                sendComment(r);
            } else {
                saves(r);
            }
        }
    }

    /** Game, related, search and my-upload lists. */
    private void saves(StubServer.Request r) throws IOException {
        String pkg = r.param("packageName");
        String word = r.param("search");
        String user = r.param("userid");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = SAVES.size() - 1; i >= 0; i--) {
            JSONObject s = SAVES.get(i);
            boolean mine = "myupload".equals(kind);
            if (mine ? !String.valueOf(s.get("uid")).equals(user) : s.getIntValue("state") != 3) {
                continue;
            }
            if (pkg != null && !pkg.equals(s.getString("packageName")) || s.getString("id").equals(r.param("id"))) {
                continue;
            }
            if (word != null && !matches(s, word.toLowerCase())) {
                continue;
            }
            rows.add(row(s));
        }
        answer(r, rows.size(), 1, "datas", page(r, rows));
    }

    private static boolean matches(JSONObject s, String word) {
        for (String field : new String[] { "title", "appName", "description", "packageName" }) {
            String v = s.getString(field);
            if (v != null && v.toLowerCase().contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** The posted installed games that have public saves. */
    private void suggested(StubServer.Request r) throws Exception {
        String xml = r.form().get("appcontent");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        NodeList apps = doc.getElementsByTagName("app");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < apps.getLength(); i++) {
            Element app = (Element) apps.item(i);
            String pkg = text(app, "packagename");
            int count = 0;
            for (JSONObject s : SAVES) {
                if (s.getIntValue("state") == 3 && pkg.equals(s.getString("packageName"))) {
                    count++;
                }
            }
            if (count > 0) {
                JSONObject game = new JSONObject();
                game.put("packagename", pkg);
                game.put("appname", text(app, "appname"));
                game.put("appversion", text(app, "versioncode"));
                game.put("appVersionName", text(app, "versionname"));
                game.put("savefilecount", count);
                rows.add(game);
            }
        }
        answer(r, rows.size(), 1, "datas", rows);
    }

    private static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? null : n.item(0).getTextContent();
    }

    /** Multipart: the .gsv ("files"), its icon ("iconFiles") and the fields, signed by secret_key. */
    private void upload(StubServer.Request r) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        for (StubServer.Part part : r.parts()) {
            parts.put(part.name, part.data);
        }
        Map<String, String> f = r.form();
        JSONObject result = new JSONObject();
        if (!md5(md5(f.get("userid") + f.get("md5")) + SaveFileSendCommentDao.SIGN_SALT).equals(f.get("secret_key"))) {
            result.put("code", 0);
            result.put("errorMsg", "bad signature");
        } else if (!parts.containsKey("files")) {
            result.put("code", 0);
            result.put("errorMsg", "no file");
        } else {
            String id = String.valueOf(SAVES.size() + 1);
            Files.write(new File(store(), id + ".gsv").toPath(), parts.get("files"));
            JSONObject s = new JSONObject(new LinkedHashMap<String, Object>());
            s.put("id", id);
            s.put("uid", f.get("userid"));
            for (String k : new String[] { "title", "appName", "packageName", "versionName", "author", "md5" }) {
                s.put(k, f.get(k));
            }
            s.put("description", f.get("descrption"));
            s.put("versionCode", f.containsKey("versionCode") ? Integer.parseInt(f.get("versionCode")) : -1);
            s.put("model", f.get("model") == null ? null : StubServer.urlDecode(f.get("model")));
            s.put("size", (long) parts.get("files").length);
            s.put("dateTimeMillis", System.currentTimeMillis());
            s.put("downloadPath", FILE_URL + id + ".gsv");
            s.put("baiduUrl", FILE_URL + id + ".gsv");
            if (parts.containsKey("iconFiles")) {
                Files.write(new File(store(), id + ".png").toPath(), parts.get("iconFiles"));
                s.put("icon", FILE_URL + id + ".png");
            }
            s.put("state", 2);
            SAVES.add(s);
            result.put("code", 1);
            for (String k : new String[] { "id", "uid", "downloadPath", "baiduUrl", "icon", "size" }) {
                result.put(k, s.get(k));
            }
        }
        answer(r, 1, 1, "datas", list(result));
    }

    /** The comments of the save with this md5; every row carries the save's state and fields. */
    private void comments(StubServer.Request r) throws IOException {
        JSONObject save = find("md5", r.param("id"));
        JSONObject state = new JSONObject();
        if (save == null) {
            state.put("code", 1);
            answer(r, 0, 1, "datas", list(state));
            return;
        }
        for (String k : new String[] { "id", "baiduUrl", "downloadPath", "dateTimeMillis", "gameId", "gameAppId" }) {
            state.put(k, save.get(k));
        }
        state.put("code", save.getIntValue("state"));
        List<JSONObject> all = COMMENTS.get(save.getString("id"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
            JSONObject c = new JSONObject();
            c.putAll(state);
            c.putAll(all.get(i));
            rows.add(c);
        }
        answer(r, rows.size(), 1, "datas", rows.isEmpty() ? list(state) : page(r, rows));
    }

    /** Form uid, username, device, id, comment, secret_key. Code 1 sent, 2 no such save, 3 not public. */
    private void sendComment(StubServer.Request r) throws IOException {
        Map<String, String> f = r.form();
        JSONObject result = new JSONObject();
        JSONObject save = find("id", f.get("id"));
        if (!md5(md5(f.get("uid") + f.get("id") + f.get("comment")) + SaveFileSendCommentDao.SIGN_SALT)
                .equals(f.get("secret_key"))) {
            result.put("code", 0);
            result.put("errmsg", "bad signature");
        } else if (save == null) {
            result.put("code", 2);
        } else if (save.getIntValue("state") != 3) {
            result.put("code", 3);
        } else {
            List<JSONObject> list = COMMENTS.get(save.getString("id"));
            if (list == null) {
                list = new ArrayList<JSONObject>();
                COMMENTS.put(save.getString("id"), list);
            }
            JSONObject c = new JSONObject();
            c.put("commentId", save.getString("id") + "-" + (list.size() + 1));
            c.put("userName", f.get("username"));
            c.put("desc", f.get("comment"));
            c.put("model", StubServer.urlDecode(f.get("device")));
            c.put("date", System.currentTimeMillis());
            list.add(c);
            result.put("code", 1);
        }
        answer(r, 1, 1, "rows", list(result));
    }

    /** Serves a stored file, honouring "Range: bytes=a-b" (206), which the downloader sends. */
    private void file(StubServer.Request r) throws IOException {
        String name = r.param("file");
        File file = name == null || name.contains("/") ? null : new File(store(), name);
        if (file == null || !file.isFile()) {
            StubServer.send(r.exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(file.toPath());
        String range = r.exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            StubServer.send(r.exchange, 200, "application/octet-stream", all);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ab[0].trim());
        int to = ab[1].trim().length() == 0 ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(ab[1].trim()));
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(all, from, part, 0, part.length);
        r.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        StubServer.send(r.exchange, 206, "application/octet-stream", part);
    }

    private static JSONObject find(String key, String value) {
        for (JSONObject s : SAVES) {
            if (value != null && value.equals(s.getString(key))) {
                return s;
            }
        }
        return null;
    }

    /** A save as a list row: its fields without the server's state. */
    private static JSONObject row(JSONObject s) {
        JSONObject row = new JSONObject(new LinkedHashMap<String, Object>(s));
        row.remove("state");
        return row;
    }

    private static List<JSONObject> list(JSONObject o) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        l.add(o);
        return l;
    }

    private static List<JSONObject> page(StubServer.Request r, List<JSONObject> rows) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        int size = r.param("pagesize") == null ? 20 : Integer.parseInt(r.param("pagesize"));
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static void answer(StubServer.Request r, int total, int code, String key, List<JSONObject> rows)
            throws IOException {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("total", total);
        o.put("code", code);
        o.put(key, new JSONArray(new ArrayList<Object>(rows)));
        r.reply("application/json", o.toJSONString());
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized File store() throws IOException {
        if (store == null) {
            store = Files.createTempDirectory("stubserver-savefiles").toFile();
        }
        return store;
    }
}
