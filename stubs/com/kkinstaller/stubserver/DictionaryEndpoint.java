// Part of the replacement for the app's web servers: the game-data dictionary (stubs/data/gamedatadic.txt).
package com.kkinstaller.stubserver;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * GET /mzwhelper/mzw_game_data_dic.php: the dictionary entries changed after "datatime" (epoch
 * ms), all of them, as the XML the app's XMLWorker reads: &lt;datas count="N" code="1"&gt; with one
 * &lt;gameDataDicItem&gt; per entry. Data lines: changed (yyyy-MM-dd HH:mm:ss, local time), package,
 * title, data paths separated by "|".
 */
public class DictionaryEndpoint implements StubServer.Endpoint {

    public static final String DATA_FILE = "gamedatadic.txt";

    public void handle(StubServer.Request request) throws Exception {
        String t = request.param("datatime");
        long after = t == null || t.length() == 0 ? 0 : Long.parseLong(t);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (String[] row : StubServer.readData(DATA_FILE)) {
            if (format.parse(row[0]).getTime() <= after) {
                continue;
            }
            count++;
            rows.append("<gameDataDicItem>\n<title>").append(StubServer.xml(row[2])).append("</title>\n");
            rows.append("<packagename>").append(StubServer.xml(row[1])).append("</packagename>\n");
            rows.append("<datapaths>\n");
            for (String path : row[3].split("\\|")) {
                rows.append("<item>").append(StubServer.xml(path)).append("</item>\n");
            }
            rows.append("</datapaths>\n</gameDataDicItem>\n");
        }
        request.reply("text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<datas count=\"" + count
                + "\" code=\"1\">\n" + rows + "</datas>\n");
    }
}
