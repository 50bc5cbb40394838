/*
 * Starts the application the manifest declares and checks what its start sets up: the application
 * class, the BLE SDK's H5 environment, the registered recipes plugin and the launcher activity. It
 * also checks the BLE model configuration fetched from the HTTP host, and that each of the demo
 * screen's two buttons opens a screen that stays up. Each test stands alone, and only the model
 * test starts the HTTP host.
 */
package com.taobao.selvodor;

import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;

import com.taobao.alijk.activity.IntelligentCareMainActivity;
import com.taobao.alijk.plugin.SelvodorCareOpenRecipes;
import com.taobao.selvodor.activity.AddDeviceActivity;
import com.taobao.selvodor.activity.OperateActivity;
import com.taobao.selvodor.activity.XzDemoMainActivity;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.HttpHost;
import smurfs.alink.aliyun.com.smurfsdemo.BLESdk;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetModelListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.net.ScanBLERequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates the application named in the manifest before each test, so the checks below
 * read state set while it was created.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestSetsUpSdkAndPlugin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FdIntelligentCareApplication);
        // The SDK's H5 environment must be the test environment.
        assertEquals("test", BLESdk.getH5Env());
        // Creating the plugin by its registered name yields the recipes plugin class, which shows
        // it was registered at start.
        assertTrue(WVPluginManager.createPlugin("SelvodorCareOpenRecipes") instanceof SelvodorCareOpenRecipes);
        // The launch intent comes from the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IntelligentCareMainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void bleModelConfigComesFromTheServerTheManifestNames() throws Exception {
        HttpHost.start();
        // Each callback writes a distinct value, so the assertion message shows which outcome
        // arrived.
        final AtomicReference<String> config = new AtomicReference<>();
        ScanBLERequest.getModelInfo(RuntimeEnvironment.getApplication(), new IGetModelListener() {
            public void onSuccess(String response) {
                config.set(response);
            }

            public void onFail(String error) {
                config.set("failed: " + error);
            }

            public void onBadNetWorkd() {
                config.set("bad network");
            }
        });
        // Any of the three callbacks ends the wait.
        Await.until(() -> config.get() != null);
        // The served configuration must map 0a12 to SCALE_BLE_01.
        assertTrue(config.get(), config.get().contains("\"modelMap\":{\"0a12\":\"SCALE_BLE_01\"}"));
    }

    @Test
    public void demoEntryOpensOperateAndAddDeviceScreens() {
        XzDemoMainActivity main = Robolectric.buildActivity(XzDemoMainActivity.class).setup().get();
        View operate = main.findViewById(R.id.ble_operate_btn);
        View bind = main.findViewById(R.id.ble_bind_btn);
        assertTrue(operate.isShown() && bind.isShown());

        operate.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing being false after setup means the screen did not close itself on start.
        assertFalse(Robolectric.buildActivity(OperateActivity.class, next).setup().get().isFinishing());

        bind.performClick();
        // Because the first intent was consumed, this call returns the one started by the second
        // click.
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(AddDeviceActivity.class, next).setup().get().isFinishing());
    }
}
