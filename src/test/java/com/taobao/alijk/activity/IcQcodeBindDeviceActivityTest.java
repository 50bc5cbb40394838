/*
 * Checks binding by QR code: the scanner is opened from a QR model's detail page, the scanned text
 * is resolved, and the device is bound. scan() walks the whole chain. It opens the detail page and
 * taps bind, then starts the QR screen with ParserHelper.nextScan holding what the camera sees.
 * The screen's result intent is then handed back to it through newIntent. Tests check the
 * DeviceChangeEvent collected from the default EventBus, toasts and dialogs, and what the screen
 * starts next.
 */
package com.taobao.alijk.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.taobao.alijk.qcode.ParserHelper;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.event.DeviceChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.SignIn;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR-code bind: the scanner opened from a QR model's detail page, the code resolved and bound. */
@RunWith(RobolectricTestRunner.class)
public class IcQcodeBindDeviceActivityTest {
    /**
     * Filled by onEvent; a successful bind is expected to post exactly one event.
     */
    private final List<DeviceChangeEvent> changes = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // nextScan is static, so it is cleared here or a later test's scanner would read this
        // test's text.
        ParserHelper.nextScan = null;
    }

    public void onEvent(DeviceChangeEvent event) {
        changes.add(event);
    }

    /** Opens the QR screen from the detail page; the camera sees the text; its result comes back. */
    private IcQcodeBindDeviceActivity scan(String seen) throws Exception {
        // AddDeviceSteps.detail opens the detail page of the QR-bound model.
        DeviceDetailActivity detail = AddDeviceSteps.detail("体脂秤", "体脂秤").get();
        detail.findViewById(com.taobao.alijk.fd.intelligent.care.R.id.device_detail_bind_btn).performClick();
        Intent open = AddDeviceSteps.next(detail, IcQcodeBindDeviceActivity.class);
        // Must be set before the QR screen starts, since the scanner reads it then.
        ParserHelper.nextScan = seen;
        ActivityController<IcQcodeBindDeviceActivity> controller = AddDeviceSteps.start(IcQcodeBindDeviceActivity.class, open);
        // The QR screen starts itself again with the scan result, and delivering that intent
        // through newIntent is what triggers the resolve and bind.
        Intent scanned = AddDeviceSteps.next(controller.get(), IcQcodeBindDeviceActivity.class);
        controller.newIntent(scanned);
        return controller.get();
    }

    @Test
    public void aScannedCodeIsBoundToTheAccountAndOpensTheDevicesPanel() throws Exception {
        // The code's middle part, SCALE_QR_01, reappears as the panel's model extra below.
        IcQcodeBindDeviceActivity qr = scan("SVQR:SCALE_QR_01:SC2016B0001");
        Await.until(qr::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, changes.size());
        DeviceChangeEvent bound = changes.get(0);
        assertEquals(DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS, bound.status);
        // The QR model belongs to category "103", which the event and the panel intent both carry.
        assertEquals("103", bound.categoryType);
        Intent panel = AddDeviceSteps.next(qr, DeviceContainerActivity.class);
        // The panel opens on the id the backend gave the new binding, the same one the event
        // reports.
        assertEquals(bound.deviceId, panel.getStringExtra("deviceId"));
        assertEquals("SCALE_QR_01", panel.getStringExtra("model"));
        assertEquals("103", panel.getStringExtra("categoryType"));
    }

    @Test
    public void anUnknownCodeShowsTheDialogThatClosesTheScreen() throws Exception {
        IcQcodeBindDeviceActivity qr = scan("https://example.invalid/not-a-device");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法识别该二维码", shadowOf(dialog).getMessage().toString());
        // An unrecognised code posts no event; the dialog's positive button then closes the
        // screen.
        assertTrue(changes.isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(qr::isFinishing);
    }

    @Test
    public void aDeviceBoundByAnotherAccountShowsWhyTheBindFailed() throws Exception {
        // This serial is one the backend data marks as bound to another account.
        IcQcodeBindDeviceActivity qr = scan("SVQR:SCALE_QR_01:SC2016B0002");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("绑定失败") && message.contains("已被其他账号绑定"));
        assertTrue(changes.isEmpty());
        // Unlike an unknown code, this failure leaves the screen open.
        assertFalse(qr.isFinishing());
    }

    @Test
    public void aFailedResolveSaysWhyAndClosesTheScreen() throws Exception {
        // failNext makes only the next resolve call fail, with this error code and message.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.resolve", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        IcQcodeBindDeviceActivity qr = scan("SVQR:SCALE_QR_01:SC2016B0001");
        Await.until(qr::isFinishing);

        // The backend's message is shown as it is, no activity is started and the screen closes.
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        assertTrue(changes.isEmpty());
        assertNull(shadowOf(qr).getNextStartedActivity());
    }

    @Test
    public void signedOutTheScreenSignsInBeforeOpeningTheScanner() throws Exception {
        DeviceDetailActivity detail = AddDeviceSteps.detail("体脂秤", "体脂秤").get();
        detail.findViewById(com.taobao.alijk.fd.intelligent.care.R.id.device_detail_bind_btn).performClick();
        Intent open = AddDeviceSteps.next(detail, IcQcodeBindDeviceActivity.class);
        // Signed out after the detail page made its intent but before the QR screen starts, so the
        // screen itself must handle sign-in.
        SignIn.signOut();
        ParserHelper.nextScan = "SVQR:SCALE_QR_01:SC2016B0001";
        ActivityController<IcQcodeBindDeviceActivity> controller = AddDeviceSteps.start(IcQcodeBindDeviceActivity.class, open);
        // The first activity the screen starts here is the sign-in step, not the scan result.
        Await.until(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);

        assertNotNull(SignIn.session());
        // Once a session exists, the scan result intent is delivered and the bind goes through as
        // in the signed-in case.
        controller.newIntent(AddDeviceSteps.next(controller.get(), IcQcodeBindDeviceActivity.class));
        Await.until(controller.get()::isFinishing);
        assertEquals(1, changes.size());
    }
}
