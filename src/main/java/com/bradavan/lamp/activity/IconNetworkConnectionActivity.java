/*
 * Collects the Wi-Fi SSID and password used to provision a device, filling in the SSID when the
 * phone reports a Wi-Fi connection. nextOperate checks the input and the agreement box, then
 * stores the pair built by Params.buildSsidPwd under Sp key wifi_data. It picks the next screen
 * from the scan_mode saved in Sp. Both the back key and the left text call
 * Activitystack.finishOther with MainActivity's simple name.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.bradavan.lamp.utils.WifiUtils;

public class IconNetworkConnectionActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_wifi)
    TextView tvWifi;
    @BindView(R.id.et_wifi_password)
    EditText etWifiPassword;
    @BindView(R.id.tv_display)
    TextView tvDisplay;
    @BindView(R.id.tv_help)
    TextView tvHelp;
    @BindView(R.id.ck_agreed)
    CheckBox ckAgreed;
    @BindView(R.id.btn_next)
    Button btnNext;
    /**
     * Starts false, and displayOrHide flips it; true means the password is shown as plain text.
     */
    private boolean isShown;
    @BindView(R.id.tv_left)
    TextView tvLeft;

    private String mSsid;
    private String mPasswd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_network_connection);
        ButterKnife.bind(this);
        init();
        setListener();
        initWifi();
    }

    /**
     * The agreement box is cleared on every return, so it must be ticked again before Next gets
     * past that check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ckAgreed.setChecked(false);
    }

    /**
     * The SSID is filled in only when the SSID is non-null and a Wi-Fi connection is reported;
     * focus then moves to the password field.
     */
    private void initWifi() {
        String ssid = WifiUtils.getWifiSSID(this);
        Boolean isWifi = WifiUtils.isWifiConnected(this);
        if (ssid != null && isWifi) {
            tvWifi.setText(ssid);
            etWifiPassword.requestFocus();
        }
    }

    private void setListener() {
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activitystack.finishOther(MainActivity.class.getSimpleName());
            }
        });
        tvHelp.setOnClickListener(view -> start(HelpActivity.class));
        btnNext.setOnClickListener(view -> nextOperate());
        tvDisplay.setOnClickListener(view -> displayOrHide());
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: empty SSID, empty
     * password, password shorter than 8 (7 characters fails, 8 passes), unticked agreement box,
     * then the SSID character check.
     */
    private void nextOperate() {
        mSsid = tvWifi.getText().toString().trim();
        mPasswd = etWifiPassword.getText().toString();
        if (TextUtils.isEmpty(mSsid)) {
            ToastUtils.showToast(R.string.connect_wifi);
        } else if (TextUtils.isEmpty(mPasswd)) {
            ToastUtils.showToast(R.string.wifi_pwd_null);
        } else if (mPasswd.length() < 8) {
            ToastUtils.showToast("Password must be more than 8 characters.");
        } else if (ckAgreed.isChecked()) {
            // SSID may only contain letters, digits, '.', '-' and '_'
            for (int i = 0; i < mSsid.length(); i++) {
                char c = mSsid.charAt(i);
                // For example "Home_Net-2" passes, while "My Wifi" fails at the space.
                if (((c < 'a') || (c > 'z'))
                        && ((c < 'A') || (c > 'Z'))
                        && ((c < '0') || (c > '9'))
                        && (c != '.') && (c != '-') && (c != '_')) {
                    ToastUtils.showToast(R.string.error_ssid);
                    return;
                }
            }
            // The result is dereferenced, so scan_mode must be set. A mode containing PO1-AAW1
            // opens WaitDistributionActivity with connect_mode 3, and exactly PA2-AAS1-V1 opens
            // WifiNetworkConnectionActivity. Any other mode saves wifi_data but opens nothing.
            String mode = Sp.getSpInstance().getString("scan_mode");
            Sp.getSpInstance().putString("wifi_data", Params.buildSsidPwd(mSsid, mPasswd));
            if (mode.contains("PO1-AAW1")) {
                Intent intent = new Intent(this, WaitDistributionActivity.class);
                intent.putExtra("connect_mode", 3);
                startActivity(intent);
            } else if (mode.equals("PA2-AAS1-V1")) {
                Intent connectIntent = new Intent(this, WifiNetworkConnectionActivity.class);
                connectIntent.putExtra("is_connectfail", false);
                startActivity(connectIntent);
            }
        } else {
            ToastUtils.showToast("Make sure the indicator is flashing red.");
        }
    }

    private void displayOrHide() {
        // When isShown is true the password is shown plainly and the label offers Hide; when false
        // it is masked and the label offers Display.
        isShown = !isShown;
        tvDisplay.setText(isShown ? "Hide" : "Display");
        if (isShown) {
            etWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        MyUtils.removeLast(etWifiPassword);
    }

    private void init() {
        tvLeft.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.GONE);
        tvTitle.setText("Network Connection");
    }

    /**
     * Back calls the same Activitystack.finishOther as the left text, instead of only finishing
     * this screen.
     */
    @Override
    public void onBackPressed() {
        Activitystack.finishOther(MainActivity.class.getSimpleName());
    }


}
