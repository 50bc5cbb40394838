/*
 * Test screen with one button that sets the shared static IcUtils.CARE_VERSION to "999", shows a
 * success toast and closes itself.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.utils.MessageUtils;

public class TestDeviceVersionActivity extends Activity implements View.OnClickListener {


    private Button mSetDeviceVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_test_version);

        mSetDeviceVersion = (Button) findViewById(R.id.set_device_version);
        mSetDeviceVersion.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_device_version) {
            // This is a static field, so every reader of IcUtils.CARE_VERSION in the process sees
            // the new value after this click.
            IcUtils.CARE_VERSION = "999";
            MessageUtils.showToast("设置成功");
            finish();
        }
    }
}
