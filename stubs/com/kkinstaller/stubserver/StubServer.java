// Replacement for the app's web servers (game-data dictionary, game update check, save-file service): answers from the data files in stubs/data and what is uploaded.
package com.kkinstaller.stubserver;

import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One HTTP server on 127.0.0.1:80 for every host the app talks to (stubs/hosts maps them here);
 * endpoints are told apart by path. Each endpoint answers from what the data files hold, read
 * anew for every request. Data directory: system property "stubserver.data", else stubs/data.
 * Start: java -Djdk.net.hosts.file=stubs/hosts -cp <test classpath> com.kkinstaller.stubserver.StubServer
 */
public class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 80;

    /** An endpoint: gets the request, answers through the exchange. */
    public interface Endpoint {
        void handle(Request request) throws Exception;
    }

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        if (start()) {
            System.out.println("stub server listening on " + HOST + ":" + PORT + ", data " + dataDir());
        } else {
            System.out.println("stub server already running on " + HOST + ":" + PORT);
        }
    }

    /**
     * Starts the server unless one already listens on the port. Returns true when this call
     * started it.
     */
    public static synchronized boolean start() throws IOException {
        if (server != null) {
            return false;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException e) {
            return false;
        }
        Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
        endpoints.put("/mzwhelper/mzw_game_data_dic.php", new DictionaryEndpoint());
        endpoints.put("/mzw5/", new GameUpdateEndpoint());
        SaveFileEndpoints.register(endpoints);
        for (final Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            s.createContext(e.getKey(), new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(e.getKey(), e.getValue(), exchange);
                }
            });
        }
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        server = s;
        return true;
    }

    public static File dataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/data"));
    }

    /** Lines of a data file without blank lines and '#' comments, split at tabs. */
    public static List<String[]> readData(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir(), name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static void dispatch(String path, Endpoint endpoint, HttpExchange exchange) throws IOException {
        try {
            // a context matches by prefix; only the exact path is the endpoint
            if (!exchange.getRequestURI().getPath().equals(path)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            endpoint.handle(new Request(exchange));
        } catch (Throwable e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Parses "k=v&k=v", url-decoding names and values when asked. */
    public static Map<String, String> parsePairs(String text, boolean decode) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.length() == 0) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(decode ? urlDecode(k) : k, decode ? urlDecode(v) : v);
        }
        return map;
    }

    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * One request: its query parameters (the encrypted parameter "p" of the app's encrypted GET is
     * decrypted into plain parameters), its body and its form fields.
     */
    public static class Request {

        public final HttpExchange exchange;
        public final Map<String, String> query;
        /** True when the query came encrypted; the answer then goes back encrypted too. */
        public final boolean encrypted;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            Map<String, String> q = parsePairs(exchange.getRequestURI().getRawQuery(), true);
            encrypted = q.containsKey("p");
            if (encrypted) {
                byte[] plain = SecurityUtils.decrypt(Base.decode(q.get("p")));
                q = parsePairs(new String(plain, StandardCharsets.UTF_8), false);
            }
            query = q;
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            body = buf.toByteArray();
        }

        public String param(String name) {
            return query.get(name);
        }

        /** Text fields of a url-encoded or a multipart/form-data body. */
        public Map<String, String> form() {
            if (boundary() == null) {
                return parsePairs(new String(body, StandardCharsets.UTF_8), true);
            }
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (Part part : parts()) {
                if (part.filename == null) {
                    map.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
            return map;
        }

        /** The parts of a multipart/form-data body, in order (none for another body). */
        public List<Part> parts() {
            List<Part> parts = new ArrayList<Part>();
            String boundary = boundary();
            if (boundary == null) {
                return parts;
            }
            // ISO-8859-1 maps bytes to chars one to one, so offsets in the text are offsets in the body
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int start = text.indexOf(delimiter);
            while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
                int headersStart = text.indexOf("\r\n", start) + 2;
                int headersEnd = text.indexOf("\r\n\r\n", headersStart);
                int next = text.indexOf("\r\n" + delimiter, headersEnd);
                Part part = new Part();
                for (String header : text.substring(headersStart, headersEnd).split("\r\n")) {
                    String lower = header.toLowerCase();
                    if (lower.startsWith("content-type:")) {
                        part.contentType = header.substring(13).trim();
                    } else if (lower.startsWith("content-disposition:")) {
                        part.name = headerValue(header, "name");
                        part.filename = headerValue(header, "filename");
                    }
                }
                part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
                parts.add(part);
                start = next + 2;
            }
            return parts;
        }

        private String boundary() {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int i = type == null ? -1 : type.indexOf("boundary=");
            return i < 0 ? null : type.substring(i + 9).split(";")[0].replace("\"", "").trim();
        }

        private static String headerValue(String header, String key) {
            int i = header.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = header.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + key.length() + 3;
            return new String(header.substring(from, header.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
        }

        /** Answers 200 with the text, encrypted (Base of the cipher text) when the request was. */
        public void reply(String contentType, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            if (encrypted) {
                bytes = Base.encode(SecurityUtils.encrypt(bytes)).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, contentType + "; charset=utf-8", bytes);
        }
    }

    /** One part of a multipart body: field name, file name (null for a text field), type, bytes. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    /** Escapes text for an XML element. */
    public static String xml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
