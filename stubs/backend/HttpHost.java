package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The backend replacement's HTTP side on 127.0.0.1 (port: system property backend.port, default
 * 8765): what the app fetches by URL. The app's manifest settings point there. The SDK demo's
 * device page is served on port 8002, where its screen looks for it.
 */
public class HttpHost {
    private static HttpServer server;

    static String base() {
        return "http://127.0.0.1:" + port();
    }

    private static int port() {
        return Integer.parseInt(System.getProperty("backend.port", "8765"));
    }

    /** Starts serving, once per process. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        server = listen(port());
        server.createContext("/api/info/model/viewConfig.do", exchange -> send(exchange, bleConfig(Backend.get())));
        server.createContext("/h5/", exchange -> {
            String page = exchange.getRequestURI().getPath().substring("/h5/".length());
            serve(exchange, DEVICE_PAGES.contains(page) ? "device.html" : "");
        });
        // The recipes page's server side: the member (memberUserId) opens the menu of the category (categoryType).
        server.createContext("/h5/openrecipes", exchange -> {
            java.util.Map<String, String> query = new java.util.HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
            }
            JsonObject answer = new JsonObject();
            try {
                RecordsApis.openRecipes(Backend.get(), query.get("memberUserId"), query.get("categoryType"));
                answer.addProperty("success", true);
            } catch (Backend.ApiError e) {
                answer.addProperty("success", false);
                answer.addProperty("msg", e.getMessage());
            }
            send(exchange, answer.toString());
        });
        server.createContext("/static/", exchange -> {
            serve(exchange, exchange.getRequestURI().getPath().substring("/static/".length()));
        });
        server.start();
        // The SDK demo's device page (OperateActivity loads http://localhost:8002/app.html?model=…&mac=…).
        HttpServer demo = listen(8002);
        demo.createContext("/app.html", exchange -> serve(exchange, "device.html"));
        demo.start();
    }

    private static HttpServer listen(int port) {
        try {
            return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend http " + port, e);
        }
    }

    /** The device panel pages (settings selvodor_care_plan_*_url + page): one stand-in page drives each device. */
    private static final java.util.List<String> DEVICE_PAGES = java.util.Arrays.asList("bloodsugar", "bloodpressure", "weight", "child", "pregnant");

    private static void serve(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = name.isEmpty() || name.contains("/") ? null : HttpHost.class.getResourceAsStream("static/" + name)) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = in.readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The BLE model config: advertised model id to model, names, and name prefixes to model. */
    static String bleConfig(Backend backend) {
        JsonObject modelMap = new JsonObject();
        JsonObject names = new JsonObject();
        JsonObject special = new JsonObject();
        for (JsonElement e : backend.seedList("models")) {
            JsonObject m = e.getAsJsonObject();
            String model = m.get("deviceModel").getAsString();
            names.addProperty(model, m.get("deviceName").getAsString());
            if (m.has("advModelId")) {
                modelMap.addProperty(m.get("advModelId").getAsString(), model);
            }
            if (m.has("blePrefix")) {
                special.addProperty(m.get("blePrefix").getAsString(), model);
            }
        }
        JsonObject data = new JsonObject();
        data.add("modelMap", modelMap);
        data.add("deviceNameMap", names);
        data.add("supportedSpecialDevices", special);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body.toString();
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
