/*
 * Tests VolleyNet.asyncSend against a JDK HttpServer on the loopback address that counts each
 * request and answers with a fixed status and body. send puts the URL in an ARequest, records the
 * first listener outcome as "ok:<body>", "failed" or "badnet", and keeps idling the Robolectric
 * main looper until an outcome arrives or 10 s pass. Every test has to call serve before it ends,
 * because stop dereferences server without checking it.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.net.volley;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import smurfs.alink.aliyun.com.smurfsdemo.base.net.ARequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.AResponse;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.IConnectListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's HTTP GET through the Volley fork, against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyNetTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    private String serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default. The real
        // port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length must be the UTF-8 byte count, not the character count. The model name has
            // 3 characters, which take 9 bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String send(String url) throws Exception {
        // The reference is read by the polling loop below and set by whichever listener method the
        // SDK calls.
        final AtomicReference<String> outcome = new AtomicReference<>();
        ARequest request = new ARequest();
        request.data = url;
        VolleyNet.getInstance().asyncSend(request, new IConnectListener() {
            public void onSuccess(ARequest r, AResponse response) {
                outcome.set("ok:" + response.data);
            }

            public void onFailed(ARequest r, String msg) {
                outcome.set("failed");
            }

            public void onBadNetwork(ARequest r) {
                outcome.set("badnet");
            }

            // Asks for the result on the UI thread. It can only arrive there when the loop below
            // idles the main looper.
            public boolean needUISafety() {
                return true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs the callbacks posted to the main looper, then sleeps 10 ms. After 10 s it
        // returns null, which fails the caller's assertEquals.
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    @Test
    public void getDeliversBodyInServersCharsetOnMainThread() throws Exception {
        String url = serve(200, "{\"data\":{\"modelMap\":{\"0a12\":\"血压计\"}}}");
        // The non-ASCII characters must come back unchanged, so the body has to be decoded by the
        // charset=utf-8 header. The single hit shows there was no retry on success.
        assertEquals("ok:{\"data\":{\"modelMap\":{\"0a12\":\"血压计\"}}}", send(url));
        assertEquals(1, hits.get());
    }

    @Test
    public void serverErrorIsTriedThreeTimesThenFails() throws Exception {
        String url = serve(500, "{}");
        assertEquals("failed", send(url));
        // A 500 reply is expected to be requested three times in all before onFailed.
        assertEquals(3, hits.get());
    }
}
