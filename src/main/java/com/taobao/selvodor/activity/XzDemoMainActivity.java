/*
 * Entry screen with two text buttons: one starts OperateActivity and the other starts
 * AddDeviceActivity. Each uses an explicit Intent, and the screen keeps no other state.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

public class XzDemoMainActivity extends Activity {

    private TextView mOperateTV;

    private TextView mBindTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        mOperateTV = (TextView) findViewById(R.id.ble_operate_btn);
        mOperateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XzDemoMainActivity.this, OperateActivity.class));
            }
        });

        mBindTV = (TextView) findViewById(R.id.ble_bind_btn);
        mBindTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XzDemoMainActivity.this, AddDeviceActivity.class));
            }
        });

    }
}
