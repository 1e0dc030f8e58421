/*
 * Edits the electricity account name and password kept in the device config for the lamp stored
 * under "serinalno". On start it requests the device info, and on message 108 it fills both fields
 * from ECAccount and ECPassword. The save button checks that both fields are non-empty and sends
 * them with updateDeviceConfig. The screen closes only when the 105 reply carries Error 0.
 */
package com.bradavan.lamp.activity;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ElectricityAccountActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_user)
    EditText etUser;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_display)
    TextView tvDisplay;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    //是否是显示状态
    private boolean isShown = false;
    public static final String DEVICE_INFO = "device_info";
    private Gson gson;
    private String serinalNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_account);
        // The serial number is read before the info request in onCreate and is reused by the save
        // request.
        serinalNo = Sp.getSpInstance().getString("serinalno");
        ButterKnife.bind(this);
        // init() creates gson before the info request goes out, so the 108 handler never finds it
        // null.
        init();
        setListener();
        createHandler();
        DeviceNetWork.getDeviceInfo(serinalNo, getmHandler());
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayOrHide();
            }
        });
    }

    private void init() {
        tvTitle.setText("Electricity Account");
        MyUtils.removeLast(etUser);
        gson = new Gson();
    }

    /**
     * 显示或隐藏密码
     */
    private void displayOrHide() {
        // True means the password is shown as plain text, so the label then offers "Hide"; false
        // masks it again and the label offers "Display".
        isShown = !isShown;
        tvDisplay.setText(isShown ? "Hide" : "Display");
        if (isShown) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        MyUtils.removeLast(etPassword);
    }

    @OnClick(R.id.tv_right)
    public void onClick() {
        String accountStr = etUser.getText().toString();
        String passwordStr = etPassword.getText().toString();
        // The account is checked before the password, so when both are empty only the account
        // toast appears.
        if (TextUtils.isEmpty(accountStr)) {
            ToastUtils.showToast(R.string.electric_account_null);
        } else if (TextUtils.isEmpty(passwordStr)) {
            ToastUtils.showToast(R.string.password_null);
        } else {
            // Only the serial number, account and password carry values here; the other arguments
            // are passed as null and 0.0.
            DeviceNetWork.updateDeviceConfig(serinalNo, null, accountStr, passwordStr, 0.0, 0.0, getmHandler());
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Message 105 answers the save request and 108 answers the info request made in onCreate;
        // both arrive through this one handler.
        if (msg.what == 105) {
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                // Any non-zero Error, shown as its toast, or a body that fails to parse, leaves the
                // screen open with the fields as they were typed.
                int errorcode = json.getInt("Error");
                if (errorcode == 0) {
                    finish();
                } else {
                    showToastByErrorCode(errorcode);
                }
            } catch (Throwable throwable) {

            }
        } else if (msg.what == 108) {
            try {
                // A reply that fails to parse is caught and leaves both fields unchanged.
                DeviceInfoBean deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
                etUser.setText(deviceinfo.ECAccount);
                etPassword.setText(deviceinfo.ECPassword);
                MyUtils.removeLast(etUser);
            } catch (Throwable t) {
            }
        }
    }
}
