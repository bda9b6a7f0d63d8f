/*
 * Stand-in for the car site's REST backend (https://www.carsite.example/wp-json/...) and the
 * geocoder route (http://maps.googleapis.com/maps/api/geocode/json) that network/HttpClient calls:
 * the HTTP side, on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. Store holds the state and
 * the rules. Errors travel as HTTP 200 bodies, as the app reads them; POST and PUT bodies are JSON
 * whatever their Content-Type, except the two multipart upload routes. It also serves the images and
 * news pages whose URLs it hands out.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer -Dexec.args=8080
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private HttpServer http;
    private ExecutorService pool;
    private Store store;
    private String baseUrl;

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + server.getBaseUrl());
    }

    /** Binds 127.0.0.1 at the port (0 picks a free one), seeds the state and starts serving. */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(baseUrl);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** For example http://127.0.0.1:8080 (no trailing slash). */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The mails sendrequestemail has accepted, oldest first (for tests). */
    public List<JsonObject> mails() {
        synchronized (store) {
            return new ArrayList<>(store.mails);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            List<String> seg = new ArrayList<>();
            for (String part : ex.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) {
                    seg.add(decode(part));
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Object answer;
            synchronized (store) {
                answer = route(ex.getRequestMethod(), seg, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            if (answer == null) {
                status = 404;
                answer = Store.err("Not found.");
            }
            if (answer instanceof byte[]) {
                reply = (byte[]) answer;
                String name = seg.get(seg.size() - 1).toLowerCase();
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                        : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            } else if (answer instanceof String) {
                reply = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = Store.err("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * wp-json paths are a route name then name/value pairs ("cars/setsold/user_id/5/post_id/9/value/1").
     * Returns a JsonObject, a String (HTML) or bytes (an image); null when nothing is there.
     */
    private Object route(String method, List<String> seg, String query, String contentType, byte[] body) {
        if (seg.size() >= 4 && seg.get(0).equals("wp-content") && seg.get(1).equals("uploads")) {
            if (seg.get(2).equals("ph")) {
                return store.placeholder(seg.get(3).replace(".png", ""));
            }
            return store.file(seg.get(2), seg.get(seg.size() - 1));
        }
        if (seg.size() == 2 && seg.get(0).equals("news-detail")) {
            return store.newsPage(Store.toInt(seg.get(1), -1));
        }
        if (String.join("/", seg).equals("maps/api/geocode/json")) {
            // Only the address parameter is read here, so a key, language, region or any other
            // query parameter is ignored; Google's geocoder refuses a request that carries no key
            // with the status REQUEST_DENIED, while this stub answers it anyway.
            return store.geocode(queryParams(query).get("address"));
        }
        if (seg.isEmpty() || !seg.get(0).equals("wp-json")) {
            return null;
        }
        List<String> path = seg.subList(1, seg.size());
        if (path.isEmpty()) {
            return null;
        }
        String name = path.get(0);
        int i = 1;
        if (path.size() > 1 && Arrays.asList("cars", "user", "news", "sliders").contains(name)) {
            name += "/" + path.get(i++);
        }
        if ((path.size() - i) % 2 == 1) {
            name += "/" + path.get(i++);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (; i + 1 < path.size(); i += 2) {
            params.put(path.get(i), path.get(i + 1));
        }
        boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/");
        Map<String, Object> parts = multipart ? multipart(body, contentType) : null;
        JsonObject fields = multipart ? (JsonObject) parts.get("") : json(body);
        int size = Store.toInt(params.get("posts_per_page"), 10), page = Store.toInt(params.get("paged"), 1);
        switch (method + " " + name) {
            case "GET caradvancedsearch/getoptions": return store.getOptions();
            case "GET sliders/gethomesliders": return store.homeSliders();
            case "GET sliders/getadimages": return store.adImages();
            case "GET cars/getfeaturedrecent": return store.recent(true, size, page);
            case "GET cars/getrecent": return store.recent(false, size, page);
            case "GET news/getrecent": return store.newsList(params.get("category"), size, page);
            case "GET caradvancedsearch": return store.search(params);
            case "GET cars/getsimilar": return store.similar(params.get("id"));
            case "GET getdealerinfo": return store.dealerInfo(params.get("dealer_id"));
            case "POST user/register/validateuseremail": return store.validateEmail(fields);
            case "POST user/register/validateusername": return store.validateName(fields);
            case "POST user/register": return store.register(fields);
            case "POST user/login": return store.login(fields);
            case "POST user/retrieve": return store.retrieve(fields);
            case "POST user/socialregister": return store.socialRegister(fields);
            case "POST user/sendrequestemail": return store.sendMail(fields);
            case "POST user/createcomment": return store.createComment(fields);
            case "PUT saveuserprofile": return store.saveProfile(params.get("user_id"), fields);
            case "POST cars/uploaduserlogophoto": {
                Part file = multipart ? (Part) parts.get("files") : null;
                return file == null ? Store.uploadFailure("No file was received.")
                        : store.uploadLogo(params.get("user_id"), file.filename, file.bytes);
            }
            case "POST cars/uploadusercarphoto": {
                if (!multipart) {
                    return store.deleteCarPhoto(params.get("user_id"), fields);
                }
                Part file = (Part) parts.get("files");
                return file == null ? Store.uploadFailure("No file was received.")
                        : store.uploadCarPhoto(params.get("user_id"), fields, file.filename, file.bytes);
            }
            case "GET cars/deleteusercar": return store.deleteCar(params.get("user_id"), params.get("post_id"));
            case "GET cars/setsold":
            case "GET cars/setfeatured":
            case "GET cars/setdraft":
                return store.setFlag(name.substring(5), params.get("user_id"), params.get("post_id"), params.get("value"));
            case "GET getpostcarinfo": return store.postCarInfo(params.get("user_id"), params.get("post_id"));
            case "GET cars/postusercar/required": return store.required.deepCopy();
            case "GET cars/getphotosethash": return Store.o("photo_set_hash", store.newSet());
            case "PUT cars/saveusercar": return store.saveCar(params.get("user_id"), params.get("post_id"), fields);
            case "POST cars/postusercar": return store.postCar(store.user(params.get("user_id")), fields);
            default: return null;
        }
    }

    static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> queryParams(String query) {
        Map<String, String> m = new HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                m.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }
        return m;
    }

    static final class Part {
        String filename;
        byte[] bytes;
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: text fields go into the JsonObject under "", file parts under their names. */
    static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> parts = new HashMap<>();
        JsonObject fields = new JsonObject();
        parts.put("", fields);
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            return parts;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            int next = all.indexOf("\r\n" + delim, start);
            if (all.startsWith("--", start) || next < 0) {
                break;
            }
            start = all.indexOf("\r\n", start) + 2;
            int headerEnd = all.indexOf("\r\n\r\n", start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = all.substring(start, headerEnd);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            Matcher nm = NAME.matcher(headers), fm = FILENAME.matcher(headers);
            if (nm.find()) {
                if (fm.find()) {
                    Part p = new Part();
                    p.filename = fm.group(1).isEmpty() ? "upload.jpg" : fm.group(1);
                    p.bytes = content;
                    parts.put(nm.group(1), p);
                } else {
                    fields.addProperty(nm.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
        return parts;
    }
}
