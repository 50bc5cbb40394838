package devices;

import com.google.gson.JsonObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the air between a vendor smart-link SDK and its device, on loopback only: the SDK
 * stand-ins send the network's SSID and password here (UDP 127.0.0.1:65130) until the device
 * stand-in, once it has joined, answers with its sn, mac, ip, port and model.
 */
public class VendorAir {
    public static final int PORT = 65130;

    /** One provisioning run of a vendor SDK. */
    public static class Run {
        private volatile boolean stopped;

        public void stop() {
            stopped = true;
        }

        public boolean stopped() {
            return stopped;
        }

        /**
         * Sends the credentials every 300 ms; the device's answer as JSON, or null when stopped or
         * after timeoutMs without one.
         */
        public String exchange(String vendor, String ssid, String password, long timeoutMs) {
            JsonObject request = new JsonObject();
            request.addProperty("vendor", vendor);
            request.addProperty("ssid", ssid);
            request.addProperty("password", password);
            byte[] data = request.toString().getBytes(StandardCharsets.UTF_8);
            long end = System.currentTimeMillis() + timeoutMs;
            try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(WifiDevice.LOOPBACK))) {
                socket.setSoTimeout(300);
                byte[] buffer = new byte[2048];
                while (!stopped && System.currentTimeMillis() < end) {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(WifiDevice.LOOPBACK), PORT));
                    try {
                        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                        socket.receive(answer);
                        return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
                    } catch (SocketTimeoutException again) {
                        // not joined yet
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
