/*
 * Stand-in for the app's server, which can't be had. It answers, on 127.0.0.1, every request the app
 * makes: the page API (<base>/app/<endpoint>), the open API (<base>/openapi/v1/...), the passport
 * (<base>/passport/..., <base>/phoenix/account/...), the static pages (<base>/web/...), pictures
 * (<base>/img/<name>, generated PNGs or the pictures the app uploaded) and the voice input's speech
 * service (<base>/voice/echo.fcgi, see Voice). Replies are computed from the
 * data file (stubs/stubserver/data.json) and from what the app posted since the start; nothing is
 * written back to disk.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StubServer {

    /** One route: returns a JSONObject (sent as JSON in the reply envelope) or a Raw reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error reply: the code goes to errno/errorNo, the message to errmsg. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON reply (HTML page, picture, plain text). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Raw text(String text) {
            return new Raw(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A parsed request: query and body parameters merged (body wins), uploaded files apart. */
    static final class Req {
        String method;
        String path;
        /** The part after the route name, e.g. the id of v1/shop/<id>; "" if none. */
        String id = "";
        /** http://host:port as the client addressed this server. */
        String base;
        final Map<String, String> p = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** Every multipart part as sent, binary fields without a filename too (the voice audio). */
        final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        final Map<String, String> cookies = new HashMap<String, String>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return get(key).length() > 0;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The method the client means: the reMethod override if given, else the HTTP method. */
        String restMethod() {
            return has("reMethod") ? get("reMethod").toUpperCase() : method;
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    final Store store;
    private final Map<String, Handler> mRoutes = new HashMap<String, Handler>();

    private StubServer(HttpServer server, ExecutorService executor, Store store) {
        mServer = server;
        mExecutor = executor;
        this.store = store;
        AppApi.register(mRoutes, store);
        OpenApi.register(mRoutes, store);
        Passport.register(mRoutes, store);
        Pages.register(mRoutes, store);
        Voice.register(mRoutes, store);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) with the data file named by the system
     * property stubserver.data (default stubs/stubserver/data.json, relative to the working directory).
     */
    public static StubServer start(int port) throws IOException {
        Store store = Store.load(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        final StubServer server = new StubServer(http, executor, store);
        http.createContext("/", exchange -> server.serve(exchange));
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        StubServer server = start(port);
        System.out.println(server.getBaseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = parse(ex);
            Handler h = route(r);
            if (h == null) {
                out = new Raw(404, "text/plain; charset=UTF-8", ("no such page: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (store) {
                    out = h.handle(r);
                }
            }
        } catch (Fail f) {
            out = Store.envelope(new JSONObject(), f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = Store.envelope(new JSONObject(), -1, "服务器内部错误");
        }
        Raw raw;
        if (out instanceof Raw) {
            raw = (Raw) out;
        } else {
            JSONObject json = (JSONObject) out;
            if (!json.has("errno")) {
                Store.envelope(json, 0, "");
            }
            raw = new Raw(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        if (raw.body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(raw.body);
            os.close();
        }
        ex.close();
    }

    /** Finds the handler: the route name is the path up to the id part (v1 REST ids, /img names). */
    private Handler route(Req r) {
        String path = r.path;
        String[][] prefixes = {
            {"/openapi/v1/", "v1/"}, {"/app/", "app/"}, {"/passport/v2/", "passport/"}, {"/passport/", "passport/"},
            {"/phoenix/account/", "phoenix/"}, {"/web/", "web/"}, {"/img/", "img/"}, {"/stub/", "stub/"}, {"/voice/", "voice/"}};
        for (String[] pre : prefixes) {
            if (!path.startsWith(pre[0])) {
                continue;
            }
            String rest = path.substring(pre[0].length());
            int slash = rest.indexOf('/');
            String name = slash < 0 ? rest : rest.substring(0, slash);
            r.id = slash < 0 ? "" : rest.substring(slash + 1);
            Handler h = mRoutes.get(pre[1] + name);
            if (h == null && pre[1].equals("img/")) {
                r.id = rest;
                h = mRoutes.get("img/");
            }
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getRawPath();
        try {
            r.path = URLDecoder.decode(r.path, "UTF-8");
        } catch (IllegalArgumentException e) {
            // keep the raw path
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            if (!query.contains("=") && !query.contains("&")) {
                r.p.put("", decode(query)); // e.g. genimage?<vcodestr>
            } else {
                parseForm(query, r.p);
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
        }
        return r;
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentStart = headEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            if (name != null) {
                r.parts.put(name, content);
                if (filename != null) {
                    r.files.put(name, content);
                } else {
                    r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String lower = head.toLowerCase();
        int i = lower.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = lower.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
