/*
 * Stand-in for the app's servers (api.quake-report.example/api.htm, api.quakealert.example/api.htm,
 * quake-data.example/api.do): one HTTP server on 127.0.0.1 that answers the JSON actions the app
 * posts through EarthquakeNotifier.httpPost (pointed here by the system property quake.server).
 * Quakes come from a JSON data file (an array of objects with the fields parseEarthquakes reads,
 * plus "dataSource", and "time" in epoch ms or "minutesAgo" counted from loading); everything else
 * from the requests it has received.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuakeServer {

    private static final List<String> HTM_ACTIONS = Arrays.asList("requestMonitorDataAction", "uploadMagnitude",
            "bindUserAction", "uploadDisturbInfoAction", "getHeatMapAction");
    private static final List<String> DO_ACTIONS = Arrays.asList("bind", "upload");
    private static final int CELLS_PER_DEGREE = 10;     // 热力图格子边长 0.1 度

    private final List<JSONObject> quakes = new ArrayList<JSONObject>();
    // 收到的请求, 每条加上 "path" 和 "receivedAt"(毫秒)
    private final List<JSONObject> requests = new ArrayList<JSONObject>();
    private HttpServer httpServer;

    public QuakeServer(String quakeFile) throws IOException, JSONException {
        JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(quakeFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < array.length(); i++) {
            addQuake(array.getJSONObject(i));
        }
    }

    /** Adds one quake; "minutesAgo" becomes "time" counted back from now. */
    public synchronized void addQuake(JSONObject quake) throws JSONException {
        if (quake.has("minutesAgo")) {
            quake.put("time", System.currentTimeMillis() - quake.getLong("minutesAgo") * 60000L);
            quake.remove("minutesAgo");
        }
        quakes.add(quake);
    }

    /** Requests received with this action, oldest first. */
    public synchronized List<JSONObject> received(String action) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject request : requests) {
            if (action.equals(request.optString("action"))) {
                list.add(request);
            }
        }
        return list;
    }

    public void start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String action = request.optString("action");
            List<String> actions = path.endsWith("/api.htm") ? HTM_ACTIONS : path.endsWith("/api.do") ? DO_ACTIONS : null;
            if (actions == null || !actions.contains(action)) {
                code = 404;
                body = "";
            } else {
                body = answer(path, action, request).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private synchronized JSONObject answer(String path, String action, JSONObject request) throws JSONException {
        long now = System.currentTimeMillis();
        request.put("path", path);
        request.put("receivedAt", now);
        requests.add(request);

        JSONObject response = new JSONObject();
        response.put("result", "OK");
        if ("requestMonitorDataAction".equals(action)) {
            // 该数据源中比 startTime 新的地震, 新的在前; timestamp 是服务器当前时间
            long startTime = Long.parseLong(request.getString("startTime"));
            String source = request.getString("dataSource");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject quake : quakes) {
                if (source.equals(quake.optString("dataSource")) && quake.getLong("time") > startTime) {
                    found.add(quake);
                }
            }
            found.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
            response.put("timestamp", now);
            response.put("values", new JSONArray(found));
        } else if ("getHeatMapAction".equals(action)) {
            // 震后(receivedAt >= time)在震中 radius 米内有感(level > 0)的上报, 按 0.1 度格子计数
            double lat = Double.parseDouble(request.getString("lat"));
            double lon = Double.parseDouble(request.getString("lon"));
            double radius = request.getDouble("radius");
            long time = request.getLong("time");
            Map<String, double[]> cells = new TreeMap<String, double[]>();
            for (JSONObject report : requests) {
                if (!"uploadMagnitude".equals(report.optString("action")) || report.optInt("level") <= 0
                        || report.getLong("receivedAt") < time) {
                    continue;
                }
                double rlat = Double.parseDouble(report.getString("latitude"));
                double rlon = Double.parseDouble(report.getString("longitude"));
                if (distance(lat, lon, rlat, rlon) > radius) {
                    continue;
                }
                // 格子中心; 1e-9 让 29.6 这样的边界值落进自己的格子
                double clat = (Math.floor(rlat * CELLS_PER_DEGREE + 1e-9) + 0.5) / CELLS_PER_DEGREE;
                double clon = (Math.floor(rlon * CELLS_PER_DEGREE + 1e-9) + 0.5) / CELLS_PER_DEGREE;
                String key = clat + "," + clon;
                if (!cells.containsKey(key)) {
                    cells.put(key, new double[] {clat, clon, 0});
                }
                cells.get(key)[2]++;
            }
            JSONArray data = new JSONArray();
            for (double[] cell : cells.values()) {
                JSONObject item = new JSONObject();
                item.put("lat", cell[0]);
                item.put("lng", cell[1]);
                item.put("count", (int) cell[2]);
                data.put(item);
            }
            response.put("data", data);
        }
        // uploadMagnitude, bindUserAction, uploadDisturbInfoAction, bind, upload: 记下即可
        return response;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** args: quake data file, port (0 = any free port). */
    public static void main(String[] args) throws Exception {
        QuakeServer server = new QuakeServer(args[0]);
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("quake.server=http://127.0.0.1:" + server.getPort());
    }
}
