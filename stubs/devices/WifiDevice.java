/*
 * A single selector thread listens on loopback UDP ports and passes each packet to a decoder
 * chosen by port: the length for v1 and v2, the JSON text for ack and vendor. Decoded credentials
 * that match network() make the device join once. report() then announces over mDNS and resends
 * its answer to UDP 65123 every 300 ms, for up to 30 s, until an ack with status "success"
 * arrives. Packets are heard only after start(). stop() closes the channels and sockets, then
 * interrupts and joins the spawned threads.
 */
package devices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import backend.IotCloud;

/**
 * Stand-in for a Wi-Fi health device of the catalogue (e.g. BP_WIFI_01) being put on the user's
 * network, on loopback only. It hears what the phone sends: the one-key broadcast v1 (data in the
 * packet lengths to ports 50001.., as a device sniffing the air sees them), the v2 packets (position
 * and value in the lengths, port 65124), its soft AP's TCP port 65125 and the vendor smart-link
 * exchange (VendorAir). It decodes the SSID and password; when they are those of the network it
 * knows, it joins: it comes online at the IoT cloud, announces itself over mDNS and answers the
 * phone on UDP 65123 (protocol 1.0: sn, mac, ip, port, model; 1.1: version, macAddr, model) until
 * the phone's ack reaches its port 65126. A 1.1 device answers device auth on its UDP port.
 * start() also sets the app's LAN address setting (system property alink.lan.address) to
 * 127.0.0.1, so nothing the app sends leaves loopback.
 */
public class WifiDevice {
    public static final String LAN_ADDRESS = "alink.lan.address";
    public static final String LOOPBACK = "127.0.0.1";
    /** Where the device answers the phone's auth socket, which shares the device's port on this one host. */
    static final String PHONE_AUTH_ADDRESS = "127.0.0.3";
    static final int V1_BASE_PORT = 50000;
    static final int V1_PORTS = 200;
    static final int V2_PORT = 65124;
    static final int SOFTAP_PORT = 65125;
    static final int PHONE_PORT = 65123;
    static final int ACK_PORT = 65126;

    public final String model;
    public final String sn;
    public final String mac;
    public final String uuid;
    private String protocol = "1.0";
    private String networkSsid;
    private String networkPassword;
    private int authPort = 65127;

    /** The last credentials the device decoded, whether or not they let it join. */
    public volatile String heardSsid;
    public volatile String heardPassword;
    /** How it last heard them: "v1", "v2", "softap", "vendor" or "router". */
    public volatile String heardBy;
    private volatile boolean joined;
    private volatile boolean acked;
    private volatile boolean running;
    private volatile String preparedSsid;
    private volatile int framePackets;

    private Selector selector;
    private final List<DatagramChannel> channels = new ArrayList<>();
    private DatagramChannel authChannel;
    private ServerSocket softAp;
    private JmDNS mdns;
    private final List<Thread> threads = new ArrayList<>();

    // v1 decoding state
    private int syncCount;
    private int dataIndex = -1;
    private int markersToSkip;
    private final byte[] v1Frame = new byte[128];
    // v2 decoding state
    private int v2Index = -1;
    private final Map<Integer, Integer> v2Frame = new TreeMap<>();

    public WifiDevice(String model, String sn, String mac) {
        this.model = model;
        this.sn = sn;
        this.mac = mac;
        this.uuid = "UUID" + mac.replace(":", "");
    }

    /** Points every LAN address the app names at loopback. */
    public static void useLoopback() {
        System.setProperty(LAN_ADDRESS, LOOPBACK);
    }

    /** "1.0" (the default) or "1.1" (answers with macAddr and waits for device auth). */
    public WifiDevice protocol(String version) {
        this.protocol = version;
        return this;
    }

    /** The network (router) the device can join. */
    public WifiDevice network(String ssid, String password) {
        this.networkSsid = ssid;
        this.networkPassword = password;
        return this;
    }

    public WifiDevice authPort(int port) {
        this.authPort = port;
        return this;
    }

    public int authPort() {
        return authPort;
    }

    public boolean joined() {
        return joined;
    }

    public boolean acked() {
        return acked;
    }

    /** The SSID a v2 prepare announced ahead of the password. */
    public String preparedSsid() {
        return preparedSsid;
    }

    /** How many provisioning packets (v1 and v2) the device has heard. */
    public int framePackets() {
        return framePackets;
    }

    /** Listens for provisioning on loopback. */
    public synchronized void start() throws Exception {
        useLoopback();
        running = true;
        selector = Selector.open();
        for (int port = V1_BASE_PORT + 1; port <= V1_BASE_PORT + V1_PORTS; port++) {
            listen(port);
        }
        listen(V2_PORT);
        listen(ACK_PORT);
        listen(VendorAir.PORT);
        spawn("wifi-device-air", this::air);
    }

    /** Opens the device's soft AP: the phone sends the credentials to its TCP port. */
    public synchronized void startSoftAp() throws Exception {
        softAp = new ServerSocket();
        softAp.setReuseAddress(true);
        softAp.bind(new InetSocketAddress(LOOPBACK, SOFTAP_PORT));
        spawn("wifi-device-softap", this::softAp);
    }

    /** The router hands the device the credentials itself (router mode). */
    public void joinByRouter() {
        heard(networkSsid, networkPassword, "router");
    }

    public synchronized void stop() {
        running = false;
        try {
            if (selector != null) {
                selector.close();
            }
            for (DatagramChannel channel : channels) {
                channel.close();
            }
            channels.clear();
            if (authChannel != null) {
                authChannel.close();
            }
            if (softAp != null) {
                softAp.close();
            }
        } catch (Exception ignored) {
        }
        for (Thread thread : threads) {
            thread.interrupt();
        }
        closeMdns();
        for (Thread thread : new ArrayList<>(threads)) {
            try {
                thread.join(3000);
            } catch (InterruptedException ignored) {
            }
        }
        threads.clear();
    }

    /** The device goes off the air: its mDNS goodbye goes out in the background (JmDNS takes seconds to close). */
    private synchronized void closeMdns() {
        final JmDNS closing = mdns;
        mdns = null;
        if (closing != null) {
            Thread thread = new Thread(() -> {
                try {
                    closing.close();
                } catch (Exception ignored) {
                }
            }, "wifi-device-mdns-close");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void listen(int port) throws Exception {
        DatagramChannel channel = DatagramChannel.open();
        channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        channel.bind(new InetSocketAddress(LOOPBACK, port));
        channel.configureBlocking(false);
        channel.register(selector, SelectionKey.OP_READ, port);
        channels.add(channel);
    }

    private void spawn(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    /** What the device hears: one batch at a time, in the order of the sequence the phone puts in the port. */
    private void air() {
        ByteBuffer buffer = ByteBuffer.allocate(2048);
        try {
            while (running) {
                if (selector.select(200) == 0) {
                    continue;
                }
                TreeMap<Integer, List<byte[]>> batch = new TreeMap<>();
                Map<Integer, SocketAddress> from = new HashMap<>();
                for (SelectionKey key : selector.selectedKeys()) {
                    DatagramChannel channel = (DatagramChannel) key.channel();
                    SocketAddress sender;
                    while ((sender = channel.receive(buffer)) != null) {
                        buffer.flip();
                        byte[] data = new byte[buffer.remaining()];
                        buffer.get(data);
                        buffer.clear();
                        batch.computeIfAbsent((Integer) key.attachment(), k -> new ArrayList<>()).add(data);
                        from.put((Integer) key.attachment(), sender);
                    }
                }
                selector.selectedKeys().clear();
                for (Map.Entry<Integer, List<byte[]>> e : batch.entrySet()) {
                    for (byte[] data : e.getValue()) {
                        hear(e.getKey(), data, from.get(e.getKey()));
                    }
                }
            }
        } catch (Exception e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private void hear(int port, byte[] data, SocketAddress sender) throws Exception {
        if (port > V1_BASE_PORT && port <= V1_BASE_PORT + V1_PORTS) {
            framePackets++;
            hearV1(data.length);
        } else if (port == V2_PORT) {
            framePackets++;
            hearV2(data.length);
        } else if (port == ACK_PORT) {
            JsonObject ack = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            if ("success".equals(str(ack, "status"))) {
                acked = true;
            }
        } else if (port == VendorAir.PORT) {
            JsonObject request = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            if (str(request, "ssid") != null) {
                heard(str(request, "ssid"), str(request, "password"), "vendor");
            }
            if (joined) {
                JsonObject answer = info();
                answer.addProperty("vendor", str(request, "vendor"));
                send(answer, (InetSocketAddress) sender);
            }
        }
    }

    /** Broadcast v1: 1248-byte sync packets, then each frame byte as slot * 128 + byte, two group markers after every 8 bytes. */
    private void hearV1(int length) {
        if (length == 1248) {
            syncCount++;
            if (syncCount >= 3) {
                dataIndex = 0;
                markersToSkip = 0;
            }
            return;
        }
        syncCount = 0;
        if (dataIndex < 0) {
            return;
        }
        if (markersToSkip > 0) {
            markersToSkip--;
            return;
        }
        // Slot = 2 + position % 8. For example, at dataIndex 9 the slot is 3, so a length of 400
        // gives 400 - 384 = 16. A value out of 0..255 drops the frame, and decoding restarts only
        // after three more 1248-byte syncs.
        int value = length - (2 + dataIndex % 8) * 128;
        if (value < 0 || value > 255) {
            dataIndex = -1;
            return;
        }
        v1Frame[dataIndex++] = (byte) value;
        if (dataIndex % 8 == 0) {
            markersToSkip = 2;
        }
        int frameLength = v1Frame[0] & 0xFF;
        if (dataIndex >= 3 && dataIndex == frameLength) {
            decodeV1(frameLength);
            dataIndex = -1;
        }
    }

    private void decodeV1(int length) {
        int sum = 0;
        for (int i = 0; i < length - 2; i++) {
            sum += v1Frame[i] & 0xFF;
        }
        // The checksum is the sum of all bytes but the last two, split into its high and low 7
        // bits. A sum of 300 must be followed by 2 and 44; on a mismatch the frame is dropped
        // silently.
        if ((v1Frame[length - 2] & 0xFF) != (sum >> 7 & 127) || (v1Frame[length - 1] & 0xFF) != (sum & 127)) {
            return;
        }
        boolean hasSsid = (v1Frame[1] & 1) != 0;
        boolean packed = (v1Frame[1] & 32) != 0;
        String ssid = null;
        int at;
        int passwordLength;
        if (hasSsid) {
            int ssidLength = v1Frame[2] & 0xFF;
            passwordLength = v1Frame[3] & 0xFF;
            byte[] ssidBytes = new byte[ssidLength];
            for (int i = 0; i < ssidLength; i++) {
                ssidBytes[i] = v1Frame[4 + i];
            }
            // Packed SSIDs carry 6 bits per byte, taken lowest bit first, so 8 received bytes give
            // 6 bytes. Otherwise each byte is offset by 32, as the password always is.
            ssid = new String(packed ? unpack6(ssidBytes) : plus32(ssidBytes), StandardCharsets.UTF_8);
            at = 4 + ssidLength;
        } else {
            passwordLength = v1Frame[2] & 0xFF;
            at = 3;
        }
        byte[] password = new byte[passwordLength];
        System.arraycopy(v1Frame, at, password, 0, passwordLength);
        heard(ssid, new String(plus32(password), StandardCharsets.UTF_8), "v1");
    }

    private static byte[] plus32(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) ((data[i] & 0xFF) + 32);
        }
        return out;
    }

    private static byte[] unpack6(byte[] groups) {
        byte[] out = new byte[groups.length * 6 / 8];
        for (int bit = 0; bit < out.length * 8; bit++) {
            if ((groups[bit / 6] >> (bit % 6) & 1) != 0) {
                out[bit / 8] |= (byte) (1 << (bit % 8));
            }
        }
        return out;
    }

    /** v2: 1024 starts a round, 256 + i names a position, 512 + v gives its value. */
    private void hearV2(int length) {
        if (length == 1024) {
            v2Frame.clear();
            v2Index = -1;
        } else if (length >= 256 && length < 512) {
            v2Index = length - 256;
        } else if (length >= 512 && length < 768 && v2Index >= 0) {
            v2Frame.put(v2Index, length - 512);
            v2Index = -1;
            decodeV2();
        }
    }

    private void decodeV2() {
        if (!v2Frame.containsKey(1) || !v2Frame.containsKey(2)) {
            return;
        }
        int ssidLength = v2Frame.get(1);
        int passwordLength = v2Frame.get(2);
        // The frame is: flags, SSID length, password length, SSID, password, then two checksum
        // bytes. An SSID of 4 and a password of 8 need 17 positions. With flag bit 0 clear, only
        // the SSID is kept, as preparedSsid.
        int length = 3 + ssidLength + passwordLength + 2;
        if (v2Frame.size() < length) {
            return;
        }
        int sum = 0;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            Integer value = v2Frame.get(i);
            if (value == null) {
                return;
            }
            bytes[i] = (byte) (int) value;
            if (i < length - 2) {
                sum += value;
            }
        }
        if (bytes[length - 2] != (sum >> 7 & 0x7F) || bytes[length - 1] != (sum & 0x7F)) {
            return;
        }
        v2Frame.clear();
        String ssid = new String(bytes, 3, ssidLength, StandardCharsets.UTF_8);
        if ((bytes[0] & 1) == 0) {
            preparedSsid = ssid;
            return;
        }
        heard(ssid, new String(bytes, 3 + ssidLength, passwordLength, StandardCharsets.UTF_8), "v2");
    }

    private void softAp() {
        while (running && !softAp.isClosed()) {
            try (Socket phone = softAp.accept()) {
                phone.setSoTimeout(5000);
                InputStream in = phone.getInputStream();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    request.write(b);
                    if (b == '}') {
                        break;
                    }
                }
                JsonObject credentials = JsonParser.parseString(request.toString("UTF-8")).getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.addProperty("model", model);
                OutputStream out = phone.getOutputStream();
                out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                // Only one soft AP exchange is taken: closing the server ends the loop before the
                // credentials are tried.
                softAp.close();
                heard(str(credentials, "ssid"), str(credentials, "passwd"), "softap");
            } catch (Exception e) {
                if (running && !softAp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The device tries the credentials; with the right ones it joins and reports. */
    private synchronized void heard(String ssid, String password, String how) {
        heardSsid = ssid;
        heardPassword = password;
        heardBy = how;
        // Every decode is recorded, but joining needs an exact match with network(). It happens at
        // most once, and never if no network was set.
        if (joined || networkSsid == null || !networkSsid.equals(ssid) || !networkPassword.equals(password)) {
            return;
        }
        joined = true;
        IotCloud.deviceOnline(uuid, mac, model);
        spawn("wifi-device-report", this::report);
    }

    private JsonObject info() {
        JsonObject reply = new JsonObject();
        reply.addProperty("sn", sn);
        reply.addProperty("mac", mac);
        reply.addProperty("ip", LOOPBACK);
        reply.addProperty("port", authPort);
        reply.addProperty("model", model);
        return reply;
    }

    /** On the network: announce over mDNS, answer the phone until it acks. */
    private void report() {
        try {
            if ("1.1".equals(protocol)) {
                openAuth();
            }
            spawn("wifi-device-mdns", () -> {
                try {
                    announce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            JsonObject reply;
            if ("1.1".equals(protocol)) {
                reply = new JsonObject();
                reply.addProperty("version", "1.1");
                reply.addProperty("macAddr", mac);
                reply.addProperty("model", model);
            } else {
                reply = info();
            }
            long end = System.currentTimeMillis() + 30000;
            while (running && !acked && System.currentTimeMillis() < end) {
                send(reply, new InetSocketAddress(LOOPBACK, PHONE_PORT));
                Thread.sleep(300);
            }
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private static void send(JsonObject json, InetSocketAddress to) throws Exception {
        try (DatagramChannel channel = DatagramChannel.open()) {
            channel.send(ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8)), to);
        }
    }

    /** Registers the device's mDNS records: info (and auth for 1.1), on loopback. */
    private void announce() throws Exception {
        JmDNS mdns = JmDNS.create(InetAddress.getByName(LOOPBACK), "dev-" + mac.replace(":", ""));
        synchronized (this) {
            this.mdns = mdns;
            if (!running) {
                closeMdns();
                return;
            }
        }
        String name = model + "-" + mac.replace(":", "").substring(6);
        Map<String, String> txt = new HashMap<>();
        txt.put("version", protocol);
        txt.put("macAddr", mac);
        txt.put("sn", sn);
        txt.put("model", model);
        txt.put("devName", model);
        mdns.registerService(ServiceInfo.create("_alinkdevice-info._tcp.local.", name, authPort, 0, 0, txt));
        if ("1.1".equals(protocol)) {
            Map<String, String> auth = new HashMap<>();
            auth.put("version", protocol);
            mdns.registerService(ServiceInfo.create("_alinkdevice-auth._udp.local.", name, authPort, 0, 0, auth));
        }
    }

    /** Device auth (1.1): gives its uuid, takes the user's auth token and binds itself at the cloud. */
    private void openAuth() throws Exception {
        authChannel = DatagramChannel.open();
        authChannel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        authChannel.bind(new InetSocketAddress(LOOPBACK, authPort));
        spawn("wifi-device-auth", () -> {
            ByteBuffer buffer = ByteBuffer.allocate(2048);
            InetSocketAddress phone = new InetSocketAddress(PHONE_AUTH_ADDRESS, authPort);
            String boundToken = null;
            while (running && authChannel.isOpen()) {
                try {
                    buffer.clear();
                    authChannel.receive(buffer);
                    buffer.flip();
                    JsonObject request = JsonParser.parseString(StandardCharsets.UTF_8.decode(buffer).toString()).getAsJsonObject();
                    JsonObject answer = new JsonObject();
                    String method = str(request, "method");
                    if ("getUuid".equals(method)) {
                        answer.addProperty("method", "getUuidResult");
                        answer.addProperty("uuid", uuid);
                        send(answer, phone);
                    } else if ("setBindingAuthToken".equals(method)) {
                        String token = str(request, "authToken");
                        answer.addProperty("method", "setBindingAuthTokenResult");
                        answer.addProperty("code", "0");
                        send(answer, phone);
                        // Each request gets a reply, but the cloud bind runs once per distinct
                        // token. The phone is notified only when the bind result is not "0".
                        if (!token.equals(boundToken)) {
                            boundToken = token;
                            String result = IotCloud.deviceBind(uuid, token);
                            if (!"0".equals(result)) {
                                JsonObject notify = new JsonObject();
                                notify.addProperty("method", "notifyBindingResult");
                                notify.addProperty("code", result);
                                notify.addProperty("uuid", uuid);
                                send(notify, phone);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (running && authChannel.isOpen()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }
}
