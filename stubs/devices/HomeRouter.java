/*
 * Serves one request per TCP connection, one connection at a time, on loopback. A single read of
 * up to 4096 bytes is taken as the whole request. The reply is GB2312-encoded, and output is shut
 * down so the phone sees its end.
 */
package devices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Stand-in for the user's home router (the gateway the phone's Wi-Fi names), on loopback only: it
 * answers the phone's JSON requests on TCP 127.0.0.1:12588, getDevInfo with its mac, name and
 * model, getUuid with its uuid (base64, as uuidSec), anything else with code -1; replies are
 * GB2312, as a router sends them.
 */
public class HomeRouter {
    static final int PORT = 12588;
    private static final Charset GB2312 = Charset.forName("GB2312");

    public final String mac;
    public final String name;
    public final String model;
    public final String uuid;
    /** The last request the router heard. */
    public volatile String heard;
    private ServerSocket server;
    private Thread thread;

    public HomeRouter(String mac, String name, String model, String uuid) {
        this.mac = mac;
        this.name = name;
        this.model = model;
        this.uuid = uuid;
    }

    public synchronized void start() throws Exception {
        WifiDevice.useLoopback();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(WifiDevice.LOOPBACK, PORT));
        thread = new Thread(this::serve, "home-router");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        try {
            server.close();
            thread.join(3000);
        } catch (Exception ignored) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket phone = server.accept()) {
                InputStream in = phone.getInputStream();
                byte[] buffer = new byte[4096];
                int read = in.read(buffer);
                // An empty read or a closed stream gets no answer.
                if (read <= 0) {
                    continue;
                }
                heard = new String(buffer, 0, read, GB2312);
                OutputStream out = phone.getOutputStream();
                out.write(answer(JsonParser.parseString(heard).getAsJsonObject()).toString().getBytes(GB2312));
                out.flush();
                phone.shutdownOutput();
            } catch (Exception e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private JsonObject answer(JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonObject data = new JsonObject();
        String method = request.has("method") ? request.get("method").getAsString() : "";
        if ("getDevInfo".equals(method)) {
            data.addProperty("macAddr", mac);
            data.addProperty("devName", name);
            data.addProperty("model", model);
        } else if ("getUuid".equals(method)) {
            data.addProperty("uuidSec", Base64.getEncoder().encodeToString(uuid.getBytes(GB2312)));
        } else {
            reply.addProperty("code", -1);
            return reply;
        }
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }
}
