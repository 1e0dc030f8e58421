/*
 * Shows a Wi-Fi screen that checks whether the device has a wired connection before going further.
 * Opening the screen and pressing Refresh both show a loading dialog and request the device
 * status. Every message that reaches handlerMessage closes that dialog. When a status reply (110)
 * reports Eth0 as "on", WiFiManagementActivity_2 is opened. When it reports "off", a toast asks
 * for a cable.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceStatusBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.view.LoadingDialog;
import com.google.gson.Gson;

public class WiFiManagementActivity_1 extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.btn_Refresh)
    Button btnRefresh;
    /**
     * Created in init and again on Refresh when null, because canceldialog discards it after
     * dismissing.
     */
    private LoadingDialog loadingDialog;
    private String SN;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_management_1);
        ButterKnife.bind(this);
        init();
        setListener();
    }
    @Override
    public void onClick(View view) {
        // Lets BaseActivity's click handling run before the buttons handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_Refresh:
                // canceldialog sets the dialog to null after every reply, so a refresh after the
                // first load builds a new one.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show();
                DeviceNetWork.getDeviceStatus(SN, getmHandler());
                break;
            default:
                break;
        }
    }
    private void setListener() {
        ivLeft.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
    }
    private void init() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The handler is created before the request so the status reply has a target.
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        tvTitle.setText("Wi-Fi");
        DeviceNetWork.getDeviceStatus(SN, getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // The dialog closes on any message, whatever its what value.
        canceldialog();
        switch (msg.what) {
            case 110:
                Init.showLog(TAG + "设备状态", msg.obj.toString());
                 DeviceStatusBean deviceStatusBean = new Gson().fromJson(
                    msg.obj.toString(), DeviceStatusBean.class);
               // Eth0 is compared case-sensitively, so a null value or any value other than "on"
               // or "off" leaves the user on this screen with no message.
               if ("on".equals(deviceStatusBean.Eth0)) {
                   start(WiFiManagementActivity_2.class);
                 } else if ("off".equals(deviceStatusBean.Eth0)) {
                Init.showToast("No connection cable");
                        }
                break;

            default:
                break;
        }

    }

    private void canceldialog() {
        // Checks isShowing so that a dialog that was never shown or is already closed is left
        // alone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
