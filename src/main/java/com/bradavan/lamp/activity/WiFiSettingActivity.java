/*
 * Lets the user change the SSID and password the lamp joins, and sends them to the device with
 * setUpWifi. The fields are first filled from values cached in Sp and then overwritten by the
 * device's config reply (message 109). A successful reply (message 122) caches the new values and
 * stores the time of the edit in seconds. submit reads that time and refuses a new change within
 * 120 seconds. The screen closes after any setup reply and after a network failure.
 */
package com.bradavan.lamp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

public class WiFiSettingActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.rl_wifi_name)
    LinearLayout rlWifiName;
    @BindView(R.id.rl_secure_type)
    RelativeLayout rlSecureType;
    @BindView(R.id.rl_password)
    RelativeLayout rlPassword;
    @BindView(R.id.tv_old)
    TextView tvOld;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_wifi_name)
    EditText etWifiName;
    @BindView(R.id.tv_type)
    TextView tvType;
    private String devsn;
    private View view;
    private DeviceConfigBean deviceConfigBean;
    private String ssid;
    private String wifiName;
    private String password = "";
    /**
     * When true, the password is shown as plain text, because HideReturnsTransformationMethod does
     * no masking.
     */
    private boolean isShown = false;
    private Dialog dialog;
    private RadioButton rbWpa;
    private Sp sp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_name);
        ButterKnife.bind(this);
        init();
        setListener();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_old: {
                isShown = !isShown;
                tvOld.setText(isShown ? "Hide" : "Display");
                if (isShown) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                MyUtils.removeLast(etPassword);
                break;
            }
            case R.id.rl_secure_type: {
                showWifiTypeDialog();
                break;
            }
            // The radio button in the security-type dialog only closes it; submit always sends the
            // type "2" whatever is picked.
            case R.id.rb_wpa: {
                dialog.dismiss();
                break;
            }
            case R.id.iv_left: {
                finish();
                break;
            }
            case R.id.tv_right: {
                submit();
                break;
            }
        }
    }

    private void submit() {
        String edittime = Sp.getSpInstance().getString("edittime");
        if (!TextUtils.isEmpty(edittime)){
            // edittime holds seconds, as written in handlerMessage. For example, saved at 1000 and
            // now 1100 gives 100, which is within 120 and is rejected; from 1121 a change is
            // allowed.
            long lastTime = Long.parseLong(edittime);
            long now = System.currentTimeMillis()/1000;
            if (now-lastTime<=120){
                Init.showToast("Operation too frequent, please try again later.");
                return;
            }
        }
        ssid = etWifiName.getText().toString();
        password = etPassword.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            Init.showToast("Please enter the Wi-Fi name.");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Init.showToast("Please enter Wi-Fi password");
            return;
        }
        // Exactly 8 characters passes; only passwords shorter than 8 are rejected.
        if (password.length() < 8) {
            Init.showToast("Password must be more than 8 characters");
            return;
        }
        // Only ASCII letters, digits, '.', '-' and '_' pass, so a space or a non-ASCII character
        // in the SSID stops the submit.
        for (int i = 0; i < ssid.length(); i++) {
            char charAt = ssid.charAt(i);
            if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z') ||
                    (charAt >= '0' && charAt <= '9') || charAt == '.' || charAt == '-' || charAt == '_') {
            } else {
                Init.showToast("Only numbers, letters, dashes (-),underscores(_) and dots (.) are allowed.");
                return;
            }
        }
        // The password must pass the same character set as the SSID.
        for (int i = 0; i < password.length(); i++) {
            char charAt = password.charAt(i);
            if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z') ||
                    (charAt >= '0' && charAt <= '9') || charAt == '.' || charAt == '-' || charAt == '_') {
            } else {
                Init.showToast("Only numbers, letters, dashes (-),underscores(_) and dots (.) are allowed.");
                return;
            }
        }
        DeviceNetWork.setUpWifi(devsn, ssid, password, "2", getmHandler());
    }

    private void setListener() {
        tvOld.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        rlSecureType.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    private void showWifiTypeDialog() {
        dialog = new Dialog(this, R.style.CustomDialog);
        // A new dialog is built on every tap. The dialog field keeps the newest one, which is the
        // one dismissed from the rb_wpa click.
        view = View.inflate(this, R.layout.dialog_wifi_setting, null);
        rbWpa = view.findViewById(R.id.rb_wpa);
        dialog.setContentView(view);
        dialog.show();
        rbWpa.setOnClickListener(this);

    }

    private void init() {
        sp = Sp.getSpInstance();
        devsn = sp.getString("serinalno");
        tvTitle.setText("Wi-Fi");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("Save");
        tvRight.setTextColor(getResources().getColor(R.color.text_bg));
        createHandler();//获取wifi状态
        DeviceNetWork.getDeviceConfig(devsn, getmHandler());

        // Cached values fill the form at once, before the config request started just above
        // replies.
        ssid = sp.getString("SSID");
        password = sp.getString("Password");

        if (!TextUtils.isEmpty(ssid)) {
            etWifiName.setText(ssid);
            etWifiName.setSelection(etWifiName.length());
        }
        if (!TextUtils.isEmpty(password)) {
            etPassword.setText(password);
        }

    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 109: {
                deviceConfigBean = new Gson().fromJson(msg.obj.toString(), DeviceConfigBean.class);
                if ((deviceConfigBean == null) || (deviceConfigBean.WifiConfig == null)) {
                    break;
                }
                // SSID and password are updated separately, so a reply that has only one of them
                // leaves the other field as it was.
                if (deviceConfigBean.WifiConfig.SSID != null) {
                    ssid = deviceConfigBean.WifiConfig.SSID;
                    sp.putString("SSID", ssid);
                    etWifiName.setText(ssid);
                    etWifiName.setSelection(etWifiName.length());
                }
                if (deviceConfigBean.WifiConfig.Password != null) {
                    password = deviceConfigBean.WifiConfig.Password;
                    sp.putString("Password", password);
                    etPassword.setText(password);
                }
                break;
            }
            case 122: {
                Init.showLog(TAG + "设置wifi", msg.obj.toString());
                BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                if (baseBean.Error == 0) {
                    // ssid and password are the values submit read from the form, so the cache now
                    // holds what was sent.
                    sp.putString("SSID", ssid);
                    sp.putString("Password", password);
                    Init.showToast("Revise successfully.The revision will be effective about 120s later. Please wait…");
                    // Records the moment of a successful change. submit compares against it to
                    // block another change for 120 seconds.
                    sp.putString("edittime",""+(System.currentTimeMillis()/1000));
                    finish();
                }else {
                    finish();
                }
                break;
            }

        }
    }

    @Override
    public void netFailure() {
        super.netFailure();
        // Any network failure closes the screen, without keeping what was typed.
        finish();
    }
}
