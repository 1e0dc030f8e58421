/*
 * The way into adding a device: leads to the screen where its serial number is entered.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bradavan.lamp.R;

public class AddDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ((TextView) findViewById(R.id.tv_title)).setText("Add Device");
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        findViewById(R.id.btn_enter_sn).setOnClickListener(v -> start(EnterDeviceSNActivity.class));
    }
}
