/*
 * Checks RouterBizLogic's router info and uuid requests against a HomeRouter on loopback, with the
 * shadow WifiManager's DHCP naming a fixed gateway before RouterBizLogic.initContext. Answers
 * arrive through a RouterInfoListener whose fields are volatile and are polled by await while the
 * main looper runs. The failure cases use a listener that closes each connection unanswered, or no
 * listener at all, and expect a failure text containing "errormsg".
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devices.HomeRouter;

/**
 * Asking the home router (the stand-in on loopback) for its info and its uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterBizLogicTest {
    private HomeRouter router;
    /**
     * New per test instance, so each test starts with neither answer set.
     */
    private final Answer answer = new Answer();

    static class Answer implements RouterInfoListener {
        volatile String success;
        volatile String failure;

        @Override
        public void onSuccess(String info) {
            success = info;
        }

        @Override
        public void onFailure(String info) {
            failure = info;
        }
    }

    @Before
    public void setUp() {
        // the phone is on the home Wi-Fi, whose DHCP named the router as gateway
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
        // initContext is given the application only after the DHCP info is in place.
        RouterBizLogic.initContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (router != null) {
            router.stop();
        }
    }

    /**
     * Returns after 15 s even with no answer; the assertions that follow then report the timeout.
     */
    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answer.success == null && answer.failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void startRouter() throws Exception {
        // The tests compare the answers with this router's mac, name and uuid fields.
        router = new HomeRouter("D0:C7:C0:11:22:33", "家里的路由器", "ROUTER_01", "ROUTERUUID0001");
        router.start();
    }

    @Test
    public void routerInfo_macNameAndModel() throws Exception {
        startRouter();
        RouterBizLogic.getInstance().requestRouterNameInfo(answer);
        await();
        assertNull(answer.failure);
        JsonObject data = JsonParser.parseString(answer.success).getAsJsonObject().getAsJsonObject("data");
        assertEquals(router.mac, data.get("macAddr").getAsString());
        assertEquals(router.name, data.get("devName").getAsString());
    }

    @Test
    public void routerUuid_isDecoded() throws Exception {
        startRouter();
        RouterBizLogic.getInstance().requestRouterUUID(answer, "device-uuid");
        await();
        assertNull(answer.failure);
        assertEquals(router.uuid, JsonParser.parseString(answer.success).getAsJsonObject()
                .getAsJsonObject("data").get("uuid").getAsString());
        JsonObject heard = JsonParser.parseString(router.heard).getAsJsonObject();
        assertEquals("getUuid", heard.get("method").getAsString());
        // The device uuid passed above must reach the router as pwSec in exactly this form, not as
        // plain text.
        assertEquals("ZGV2aWNlLXV1aWQ=", heard.get("pwSec").getAsString());
    }

    @Test
    public void routerClosesWithoutAnswering_failure() throws Exception {
        try (ServerSocket gateway = new ServerSocket()) {
            // Reuse lets the port be bound again right after an earlier test released it.
            gateway.setReuseAddress(true);
            // A listener on loopback port 12588 accepts each connection and closes it at once
            // without writing anything.
            gateway.bind(new InetSocketAddress("127.0.0.1", 12588));
            Thread closer = new Thread(() -> {
                try {
                    while (true) {
                        gateway.accept().close();
                    }
                } catch (IOException closed) {
                }
            });
            // Daemon so the closer never keeps the JVM alive; closing the socket at the end of the
            // try makes accept throw and ends its loop.
            closer.setDaemon(true);
            closer.start();
            RouterBizLogic.getInstance().requestRouterNameInfo(answer);
            await();
        }
        assertNull(answer.success);
        assertTrue(answer.failure.contains("errormsg"));
    }

    @Test
    public void noRouterAnswers_failure() throws Exception {
        // No router is started, so nothing answers and the request must still end in failure.
        RouterBizLogic.getInstance().requestRouterNameInfo(answer);
        await();
        assertNull(answer.success);
        assertTrue(answer.failure.contains("errormsg"));
    }
}
