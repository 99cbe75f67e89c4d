// Replacement for the property backend at requestDomain (a server that can't be had here): the
// four /cent-security paths of NetUrl on 127.0.0.1 at a free port, answering from
// property-backend.json beside it (camera points, and recordings whose "day" counts from today).
// It reads each request: code 1000 with the result on success, 9900 when the accessToken header
// is not the data file's, other codes for what the data does not hold.
package propertybackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class PropertyBackend {
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private PropertyBackend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cent-security/point/get-pointpage-camera", exchange -> answer(exchange, this::pointPage));
        server.createContext("/cent-security/camera/get-stream", exchange -> answer(exchange, this::stream));
        server.createContext("/cent-security/camera/get-talk", exchange -> answer(exchange, this::talk));
        server.createContext("/cent-security/camera/get-playback", exchange -> answer(exchange, this::playback));
        server.start();
    }

    /** Starts on 127.0.0.1 at a free port with property-backend.json. */
    public static PropertyBackend start() throws IOException {
        try (InputStream in = PropertyBackend.class.getResourceAsStream("property-backend.json")) {
            return new PropertyBackend(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** What the app gets as requestDomain. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The accessToken that the data file accepts. */
    public String accessToken() {
        return data.get("accessToken").getAsString();
    }

    /** The requests so far, in order, each as path?{name=value, …} with the names sorted. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private interface Route {
        JsonObject handle(Map<String, String> params);
    }

    private void answer(HttpExchange exchange, Route route) throws IOException {
        Map<String, String> params = params(exchange);
        requests.add(exchange.getRequestURI().getPath() + "?" + new TreeMap<>(params));
        JsonObject body;
        if (!accessToken().equals(exchange.getRequestHeaders().getFirst("accessToken"))) {
            body = envelope(9900, "accessToken 无效", null);
        } else {
            body = route.handle(params);
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET parameters from the query, POST ones from the JSON body. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement json = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } else if (exchange.getRequestURI().getRawQuery() != null) {
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    /** One page of the project's points, those whose name holds "name" when it is given. */
    private JsonObject pointPage(Map<String, String> params) {
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        int current = Integer.parseInt(params.getOrDefault("current", "1"));
        String projectId = params.get("projectId");
        String name = params.getOrDefault("name", "");
        JsonArray matching = new JsonArray();
        for (JsonElement point : data.getAsJsonArray("points")) {
            JsonObject p = point.getAsJsonObject();
            if ((projectId == null || projectId.equals(p.get("projectId").getAsString()))
                    && p.get("name").getAsString().contains(name)) {
                matching.add(p);
            }
        }
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i >= 0 && i < matching.size() && i < current * size; i++) {
            records.add(matching.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("current", current);
        page.addProperty("pages", (matching.size() + size - 1) / size);
        page.add("records", records);
        page.addProperty("searchCount", true);
        page.addProperty("size", size);
        page.addProperty("total", matching.size());
        return envelope(1000, "success", page);
    }

    private JsonObject stream(Map<String, String> params) {
        JsonObject point = point(params.get("pointId"));
        if (point == null) {
            return envelope(1001, "监控点不存在", null);
        }
        if (point.get("onlineStatus").getAsInt() != 1) {
            return envelope(1002, "设备不在线", null);
        }
        String stream = "1".equals(params.get("streamType")) ? "sub" : "main";
        return envelope(1000, "success", params.getOrDefault("protocol", "rtsp") + "://127.0.0.1:554/openUrl/"
                + point.get("id").getAsString() + "/" + stream);
    }

    private JsonObject talk(Map<String, String> params) {
        JsonObject point = point(params.get("pointId"));
        if (point == null) {
            return envelope(1001, "监控点不存在", null);
        }
        return envelope(1000, "success", "rtsp://127.0.0.1:554/talk/" + point.get("id").getAsString());
    }

    /** The point's recordings that overlap [beginTime, endTime], and the URL to play them. */
    private JsonObject playback(Map<String, String> params) {
        JsonObject point = point(params.get("pointId"));
        if (point == null) {
            return envelope(1001, "监控点不存在", null);
        }
        long begin = OffsetDateTime.parse(params.get("beginTime")).toInstant().toEpochMilli();
        long end = OffsetDateTime.parse(params.get("endTime")).toInstant().toEpochMilli();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("recordings")) {
            JsonObject recording = element.getAsJsonObject();
            if (!recording.get("pointId").getAsString().equals(point.get("id").getAsString())) {
                continue;
            }
            long from = at(recording.get("day").getAsInt(), recording.get("begin").getAsString());
            long to = at(recording.get("day").getAsInt(), recording.get("end").getAsString());
            if (to < begin || from > end) {
                continue;
            }
            JsonObject segment = new JsonObject();
            segment.addProperty("beginTime", format.format(from));
            segment.addProperty("endTime", format.format(to));
            segment.addProperty("lockType", 0);
            segment.addProperty("size", recording.get("size").getAsInt());
            list.add(segment);
        }
        if (list.size() == 0) {
            return envelope(1003, "该时间段无录像", null);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("url", "rtsp://127.0.0.1:554/playback/" + point.get("id").getAsString());
        result.addProperty("uuid", point.get("id").getAsString() + "-" + begin);
        return envelope(1000, "success", result);
    }

    private JsonObject point(String pointId) {
        for (JsonElement point : data.getAsJsonArray("points")) {
            if (point.getAsJsonObject().get("id").getAsString().equals(pointId)) {
                return point.getAsJsonObject();
            }
        }
        return null;
    }

    private static long at(int day, String time) {
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, Integer.parseInt(parts[2]));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private JsonObject envelope(int code, String message, Object result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("result", gson.toJsonTree(result));
        envelope.addProperty("state", code == 1000);
        return envelope;
    }
}
