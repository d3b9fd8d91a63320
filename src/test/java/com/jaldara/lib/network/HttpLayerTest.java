/*
 * Exercises the HTTP handlers against the stub server through Result, a listener that records the
 * final code, the data and the upload progress. get and post build requests whose in-extends set
 * the bean class, the count tag "datas" and whether the answer is decoded. They then run on
 * HttpAsyncTask and wait for a nonzero code. The tests cover XML and JSON parsing, multipart
 * upload, encrypted answers, and the mapping of statuses and failures to HttpError codes with
 * messages.
 */
package com.jaldara.lib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.datainterface.utils.NetworkUtils;
import com.jaldara.lib.utils.DataListener;
import com.jaldara.lib.utils.constants.Paths;
import com.jaldara.lib.utils.core.security.SecurityUtils;
import com.jaldara.libs.dao.impl.SaveFileSendCommentDao;
import com.kkinstaller.stubserver.StubServer;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The rules of the HTTP layer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private static final String DIC = Paths.PATH_PREFIX_GENERAL + "/mzwhelper/mzw_game_data_dic.php";
    private static final String UPDATE = Paths.PATH_PREFIX_GENERAL + "/mzw5/?act=gameupdate";
    private static final String UPLOAD = "http://upload.savehub.example/api/mzw_sf_upload_2.php";

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void xmlAndJsonAnswersBecomeBeansWithCountAndCode() throws Exception {
        // Plain query and no decoding: the XML answer is expected to give 3 GameDataDicItem rows,
        // with count and code copied into the out-extends.
        Result xml = get(DIC + "?datatime=0", false);
        assertEquals(1, xml.code);
        assertEquals(3, xml.request.getOutExtends("count"));
        assertEquals(1, xml.request.getOutExtends("code"));
        List<GameDataDicItem> items = xml.rows();
        assertEquals("com.example.rpg", items.get(2).getPackagename());
        assertArrayEquals(new String[] { "/mnt/sdcard/Android/data/com.example.rpg", "/mnt/sdcard/rpgdata" },
                items.get(2).getDatapaths());

        // The update endpoint answers in JSON. The one row is expected to give racing at version
        // 12 with its download URL.
        Result json = post(UPDATE, updateField(), null);
        assertEquals(1, json.code);
        assertEquals(1, json.request.getOutExtends("count"));
        assertEquals(1, json.request.getOutExtends("code"));
        GameItem game = (GameItem) json.rows().get(0);
        assertEquals(12, game.getVersioncode());
        assertEquals("http://market.example/apk/com.example.racing.apk", game.getDownloadPaths()[0].getUrl());
    }

    @Test
    public void multipartBodiesArriveAsSent() throws Exception {
        // with file parts (a missing file is left out) the upload reports its progress and the
        // server keeps the bytes as sent
        byte[] bytes = new byte[10000];
        new Random(4).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part.gsv");
        Files.write(file.toPath(), bytes);
        Map<String, PostRequest.PostContent> files = new HashMap<String, PostRequest.PostContent>();
        files.put("files", new PostRequest.PostContent("application/octet-stream", "a.gsv", file.getPath()));
        // The icon part points at a path that does not exist, and the saved record is expected to
        // have no "icon" key.
        files.put("iconFiles", new PostRequest.PostContent("application/octet-stream", "a.png", "/no/such/icon.png"));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("userid", "900001");
        fields.put("md5", "abc");
        // The key is the MD5 of (MD5 of userid followed by md5) followed by SIGN_SALT, both in
        // UTF-8.
        fields.put("secret_key", SecurityUtils.getMd5(SecurityUtils.getMd5("900001abc", "UTF-8")
                + SaveFileSendCommentDao.SIGN_SALT, "UTF-8"));
        Result upload = post(UPLOAD, fields, files);
        assertEquals(1, upload.code);
        // Only the last progress report is kept. It must show the 10000-byte file fully sent.
        assertArrayEquals(new long[] { 10000, 10000 }, upload.progress);
        JSONObject saved = (JSONObject) upload.rows().get(0);
        assertFalse(saved.containsKey("icon"));
        // Fetching the stored file back proves the multipart body arrived unchanged.
        InputStream in = new URL(saved.getString("downloadPath")).openStream();
        assertArrayEquals(bytes, in.readAllBytes());
        in.close();
    }

    @Test
    public void encryptedAndPlainAnswers() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("datatime", 0);
        // The parameters go into a single encoded "p" query value instead of plain fields.
        String encrypted = DIC + "?" + NetworkUtils.encodeParams("p", params);
        // Passing null leaves "decoderesponse" unset. The encrypted answer is still expected to be
        // decoded, with the decoded XML kept apart from the raw result.
        Result decoded = get(encrypted, null);
        assertEquals(1, decoded.code);
        assertEquals(3, decoded.rows().size());
        assertNotEquals(decoded.request.getOutExtends("result"), decoded.request.getOutExtends("xml"));
        assertTrue(((String) decoded.request.getOutExtends("xml")).startsWith("<?xml"));

        // Turning decoding off for an encrypted answer gives XML_DECODE_ERROR. Turning it on for a
        // plain answer gives RESPONSE_UNKONW.
        assertEquals(HttpError.XML_DECODE_ERROR, get(encrypted, false).code);
        assertEquals(HttpError.RESPONSE_UNKONW, get(DIC + "?datatime=0", true).code);
    }

    @Test
    public void statusesAndFailuresBecomeHttpErrorCodes() throws Exception {
        // A missing page maps to API_NOT_USE, and onError receives the request itself as data.
        Result missing = get(Paths.PATH_PREFIX_GENERAL + "/no/such/page.php", false);
        assertEquals(HttpError.API_NOT_USE, missing.code);
        assertEquals(missing.request, missing.data);
        // An update post with no fields is expected to get a server error answer.
        assertEquals(HttpError.API_SERVER_ERROR, post(UPDATE, new HashMap<String, String>(), null).code);
        assertEquals(HttpError.UNKNOWN_HOST, get("http://unknown.host.example/x.php", false).code);

        // These cases skip the network. Made-up statuses go straight into the handlers: 302 and
        // 301 map to API_REDIRECT, and 600 maps to Unkonw.
        ExecuteRequest request = new ExecuteRequest(DIC, new DataListener.GeneralDataListener());
        assertEquals(HttpError.API_REDIRECT, status(new EncyptGetHttpHandler(), request, 302));
        assertEquals(HttpError.Unkonw, status(new EncyptGetHttpHandler(), request, 600));
        PostExecuteRequest post = new PostExecuteRequest(UPDATE, new PostRequest(UPDATE, new HashMap<String, String>(), null),
                new DataListener.GeneralDataListener());
        assertEquals(HttpError.API_REDIRECT, status(new PostHttpResponseHandler(), post, 301));

        // every code has a message: network failures in one dictionary, bad answers in the other
        for (int code : new int[] { HttpError.UNKNOWN_HOST, HttpError.Unkonw }) {
            // Network failures have their message only in httpErrorDict. Codes for bad answers
            // must have a message in httpServerErrorDict.
            assertFalse(HttpError.httpServerErrorDict.containsKey(code));
            assertFalse(RuntimeEnvironment.getApplication().getString(HttpError.httpErrorDict.get(code)).isEmpty());
        }
        for (int code : new int[] { HttpError.API_REDIRECT, HttpError.API_NOT_USE, HttpError.API_SERVER_ERROR,
                HttpError.RESPONSE_DECODE_ERROR, HttpError.XML_DECODE_ERROR, HttpError.RESPONSE_UNKONW }) {
            assertFalse(RuntimeEnvironment.getApplication().getString(HttpError.httpServerErrorDict.get(code)).isEmpty());
        }
    }

    private static int status(HttpHandler handler, ExecuteRequest request, int status) {
        // processRequest runs first, so the handler has the request before it reads the made-up
        // response. The return value is the code chosen for that status.
        handler.processRequest(request, null);
        return handler.processResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, status, ""), request, null);
    }

    /** The form field "update" as UpdateManager sends it: racing installed at version 10. */
    private static Map<String, String> updateField() throws Exception {
        String json = "{\"total\":1,\"rows\":[{\"packagename\":\"com.example.racing\",\"versioncode\":10}]}";
        Map<String, String> fields = new HashMap<String, String>();
        // The JSON is Base64 encoded and then URL-encoded, the form the test expects the server to
        // accept.
        fields.put("update", URLEncoder.encode(Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8"));
        return fields;
    }

    private static Result get(String url, Boolean decode) throws Exception {
        Result result = new Result();
        result.request = new ExecuteRequest(url, result);
        // "class" picks the bean type the rows are built as. "countTag" names the out-extend key
        // the rows are read from in rows().
        result.request.putInExtends("class", GameDataDicItem.class);
        result.request.putInExtends("countTag", "datas");
        // With null the key is left unset, so the handler's default is what gets tested.
        if (decode != null) {
            result.request.putInExtends("decoderesponse", decode);
        }
        return result.run(new EncyptGetHttpHandler());
    }

    private static Result post(String url, Map<String, String> fields,
            Map<String, PostRequest.PostContent> files) throws Exception {
        Result result = new Result();
        PostExecuteRequest request = new PostExecuteRequest(url, new PostRequest(url, fields, files), result);
        // Update answers are read as GameItem rows and upload answers as raw JSONObject rows.
        // Decoding is off for every post.
        request.putInExtends("class", url == UPDATE ? GameItem.class : JSONObject.class);
        request.putInExtends("countTag", "datas");
        request.putInExtends("decoderesponse", false);
        result.request = request;
        return result.run(new PostHttpResponseHandler());
    }

    /** What the listener of one request was told. */
    private static class Result extends DataListener.GeneralDataListener {
        ExecuteRequest request;
        /**
         * Volatile because the task thread sets it while the test thread polls it. onComplete sets
         * 1 and onError sets the error code.
         */
        volatile int code;
        Object data;
        long[] progress;

        Result run(HttpHandler handler) throws Exception {
            new HttpAsyncTask(request, handler).start();
            // Returns once a completion or an error has been recorded.
            Host.waitFor(() -> code != 0);
            return this;
        }

        @SuppressWarnings("unchecked")
        <T> List<T> rows() {
            // The parsed rows live in the request's out-extends under "datas", the tag set in get
            // and post.
            return (List<T>) request.getOutExtends("datas");
        }

        public void onProgress(long max, long process) {
            progress = new long[] { max, process };
        }

        public void onError(int resultCode, Throwable throwable, Object data) {
            this.data = data;
            code = resultCode;
        }

        public void onComplete(Object data) {
            this.data = data;
            code = 1;
        }
    }
}
