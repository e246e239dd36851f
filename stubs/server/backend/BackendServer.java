// Stand-in for the app's web backend (HTTP API under /api/, uploads, COS objects, web front end). Not the real backend.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static BackendServer running;

    private final Map<String, Object> data;
    private final Map<String, String> tokens = new HashMap<>();
    private final File store;
    private final Map<String, File> served = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> tasks = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> charts = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> bookings = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> coursewareImages = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> endedClasses = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> uploads = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private BackendServer(int port) throws IOException {
        super(port);
        String path = System.getProperty("tutor.backend.data", "stubs/server/backend-data.json");
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Map.class);
        for (Map<String, Object> u : (List<Map<String, Object>>) data.get("users")) {
            tokens.put(String.valueOf(u.get("user_id")), String.valueOf(u.get("token")));
        }
        store = Files.createTempDirectory("tutor-backend").toFile();
    }

    public static synchronized BackendServer startOnce(int port) {
        if (running == null || !running.isAlive()) {
            try {
                running = new BackendServer(port);
                running.start(SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return running;
    }

    public List<Map<String, Object>> getTasks() { return tasks; }
    public List<Map<String, Object>> getCharts() { return charts; }
    public List<Map<String, Object>> getBookings() { return bookings; }
    public List<Map<String, Object>> getCoursewareImages() { return coursewareImages; }
    public List<Map<String, Object>> getEndedClasses() { return endedClasses; }
    public List<Map<String, Object>> getUploads() { return uploads; }

    @Override
    public Response serve(IHTTPSession s) {
        try {
            return handle(s);
        } catch (Exception e) {
            return json(Response.Status.INTERNAL_ERROR, map("state", 500, "msg", String.valueOf(e)));
        }
    }

    @SuppressWarnings("unchecked")
    private Response handle(IHTTPSession s) throws Exception {
        String uri = s.getUri();
        String base = "http://" + s.getHeaders().get("host") + "/";
        Map<String, String> files = new HashMap<>();
        String type = s.getHeaders().get("content-type");
        if (type != null && !type.contains("charset")) s.getHeaders().put("content-type", type + "; charset=utf-8");
        if (s.getMethod() == Method.POST || s.getMethod() == Method.PUT) s.parseBody(files);
        if (s.getMethod() == Method.PUT && uri.startsWith("/cos/")) {
            File f = new File(store, "cos-" + System.nanoTime() + "-" + new File(uri).getName());
            Files.copy(Paths.get(files.get("content")), f.toPath());
            served.put(uri, f);
            uploads.add(map("url", base + uri.substring(1), "name", uri.substring(5), "path", f.getPath(), "size", f.length()));
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
        }
        if (s.getMethod() == Method.GET && served.containsKey(uri)) {
            File f = served.get(uri);
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            return newFixedLengthResponse(Response.Status.OK, mime == null ? "application/octet-stream" : mime,
                    new FileInputStream(f), f.length());
        }
        if (uri.startsWith("/solbeno/dist")) {
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                    "<html><head><meta charset=\"utf-8\"><title>Solbeno</title></head>"
                            + "<body><h1>Solbeno 网页前端</h1><p>The web front end (stand-in).</p></body></html>");
        }
        if (!uri.startsWith("/api/")) return json(Response.Status.NOT_FOUND, map("state", 404, "msg", "not found"));

        Map<String, Object> p = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) p.put(e.getKey(), e.getValue().get(0));
        if (type != null && type.startsWith("application/json") && files.containsKey("postData")) {
            p.putAll(GSON.fromJson(files.get("postData"), Map.class));
        }
        boolean ok = tokens.containsKey(String.valueOf(p.get("user_id")))
                && tokens.get(String.valueOf(p.get("user_id"))).equals(String.valueOf(p.get("token")));
        Map<String, Object> denied = map("state", 401, "msg", "用户未登录或令牌错误");

        switch (uri.substring(5)) {
            case "Common/images":
            case "Common/audio":
                if (!ok) return json(map("status", 401, "msg", denied.get("msg")));
                String url = save(base, files, p);
                return json(map("status", 200, "msg", "上传成功",
                        "tup", uri.endsWith("audio") ? map("url", url) : url));
            case "Index/vidsubm":
                if (!ok) return json(denied);
                Map<String, Object> video = (Map<String, Object>) data.get("video");
                return json(map("state", 200, "msg", "上传成功", "data",
                        map("url", save(base, files, p), "hour", video.get("hour"), "minute", video.get("minute"))));
            case "Index/proportion":
                return json(map("state", 200, "msg", "ok", "data", data.get("rates")));
            case "About/task":
                return record(ok, tasks, p, "提交成功");
            case "Hall/atlas_add":
                if (!ok) return json(denied);
                for (Map<String, Object> f : (List<Map<String, Object>>) p.get("file")) {
                    charts.add(map("user_id", p.get("user_id"), "culum_id", p.get("culum_id"),
                            "img", f.get("img"), "name", f.get("name")));
                }
                return json(map("state", 200, "msg", "图谱保存成功"));
            case "My/tacculum_add":
            case "about/boutadd":
                p.put("endpoint", uri.substring(5));
                return record(ok, bookings, p, "预约成功");
            case "Hall/End":
                return record(ok, endedClasses, p, "课堂已结束");
            case "Index/courseware_images":
                return record(true, coursewareImages, p, "保存成功");
            case "My/subculum":
                if (!ok) return json(denied);
                Object courses = ((Map<String, Object>) data.get("courses")).get(String.valueOf(p.get("user_id")));
                return json(map("state", 200, "msg", "ok", "data", courses == null ? Collections.emptyList() : courses));
            default:
                return json(Response.Status.NOT_FOUND, map("state", 404, "msg", "not found"));
        }
    }

    private Response record(boolean ok, List<Map<String, Object>> list, Map<String, Object> p, String msg) {
        if (!ok) return json(map("state", 401, "msg", "用户未登录或令牌错误"));
        list.add(p);
        return json(map("state", 200, "msg", msg));
    }

    private String save(String base, Map<String, String> files, Map<String, Object> p) throws IOException {
        String name = System.nanoTime() + "-" + new File(String.valueOf(p.get("file"))).getName().replaceAll("[^\\w.-]", "_");
        File f = new File(store, name);
        Files.copy(Paths.get(files.get("file")), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String url = base + "uploads/" + name;
        served.put("/uploads/" + name, f);
        uploads.add(map("url", url, "name", p.get("file"), "path", f.getPath(), "size", f.length(),
                "user_id", p.get("user_id")));
        return url;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Response json(Object body) {
        return json(Response.Status.OK, body);
    }

    private static Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", GSON.toJson(body));
    }
}
