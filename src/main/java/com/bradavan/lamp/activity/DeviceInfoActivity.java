/*
 * Shows and renames the current device. It reads the saved serial, displays it, and asks
 * DeviceNetWork for the device info, whose reply (message 108) fills the name field. Save sends
 * the edited name, and its reply (message 104) hides the keyboard on success and closes the screen
 * in both cases.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.InputMethodUtils;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_device_name)
    EditText etDeviceName;
    @BindView(R.id.tv_device_sn)
    TextView tvDeviceSn;
    private Gson gson;
    private String devsn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        ButterKnife.bind(this);
        // Serial from the same serinalno preference that the schedule screen uses.
        devsn = Sp.getSpInstance().getString("serinalno");
        tvDeviceSn.setText(devsn);
        init();
        setListener();
        // Must run before getDeviceInfo so getmHandler() can receive the 108 reply; the save
        // listener only needs it when tapped.
        createHandler();
        DeviceNetWork.getDeviceInfo(devsn, getmHandler());
    }

    private void setListener() {


        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nameStr = etDeviceName.getText().toString();
                // An empty name is rejected here and never sent.
                if (TextUtils.isEmpty(nameStr)) {
                    ToastUtils.showToast(R.string.device_name_null);
                    return;
                }
                DeviceNetWork.updateDeviceInfo(devsn, getmHandler(), nameStr);
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        tvRight.setText("Save");
        tvRight.setTextColor(getResources().getColor(R.color.text_bg));
        tvTitle.setText("Device Information");
        MyUtils.removeLast(etDeviceName);
        gson = new Gson();
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        if (msg.what == 108) {
            try {
                DeviceInfoBean deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
                String devicename = deviceinfo.DevName;
                if (TextUtils.isEmpty(devicename)) {
                    // no name set yet: fall back to the last part of the serial number
                    String parts[] = devsn.split("-");
                    // For example a serial AB-12-XYZ gives XYZ; a serial with no dash is shown
                    // whole.
                    etDeviceName.setText(parts[parts.length - 1]);
                } else {
                    etDeviceName.setText(devicename);
                }
                // Puts the cursor after the loaded name so typing continues at its end.
                etDeviceName.setSelection(etDeviceName.length());
            } catch (Throwable e) {
            }
        } else if (msg.what == 104) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                int errorcode = json.getInt("Error");
                if (errorcode == 0) {
                    InputMethodUtils.showOrHideInputMethod(this, etDeviceName, false);//隐藏键盘
                }
                // Closes even when Error is non-zero; only hiding the keyboard depends on success,
                // and a reply that fails to parse leaves the screen open.
                finish();
            } catch (Throwable e) {
            }
        }
    }

}
