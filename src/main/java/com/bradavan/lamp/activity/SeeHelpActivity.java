/*
 * Shows a help screen whose three tip lines hold underlined, tappable phrases that lead to
 * reconnecting, reconfiguring, feedback or the about screen. onCreate binds the views, builds the
 * links, reads the scan mode and serial number, then requests device info, and the reply's SSID is
 * stored on App. The stored mode decides which reconnection flow a tap opens. Both the right icon
 * and the back key close the screen through Activitystack.finishOther with MainActivity's simple
 * name.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.google.gson.Gson;

public class SeeHelpActivity extends BaseActivity {


    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;

    @BindView(R.id.tv_tips4)
    TextView tips4Tv;
    @BindView(R.id.tv_tips5)
    TextView tips5Tv;
    @BindView(R.id.tv_tips6)
    TextView tips6Tv;
    private String devSn;
    private String mode;
    private Gson gson;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_help);
        ButterKnife.bind(this);
        init();
        // These are read after init() builds the links, but taps only arrive once onCreate
        // returns, so reConnectNet and reConfigure always see these values.
        mode = Sp.getSpInstance().getString("scan_mode");
        devSn = Sp.getSpInstance().getString("serinalno");
        // createHandler must run before getmHandler() is passed in, so that the reply with what
        // 108 reaches handlerMessage.
        createHandler();
        DeviceNetWork.getDeviceInfo(devSn, getmHandler());
    }

    private void init() {
        tvTitle.setText("Help");
        // With the left icon hidden, the user leaves only through the right icon or the back key.
        ivLeft.setVisibility(View.GONE);
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_ic_x));

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activitystack.finishOther(MainActivity.class.getSimpleName());
            }
        });
        // Each call appends to the TextView's existing text, so the call order is the display
        // order; for example, tips6Tv ends with the feedback link, " or ", the contact link, then
        // plain network_error_content7 text.
        addUnderLine(" ", tips4Tv);
        addUnderLine(" ", tips5Tv);
        addUnderLine(" ", tips6Tv);
        addUnderLine(" ", tips6Tv);
        addUnderLine(getString(R.string.re_connect_network), tips4Tv);
        addUnderLine(getString(R.string.re_configure_network), tips5Tv);
        addUnderLine(getString(R.string.submit_feedback), tips6Tv);
        tips6Tv.append(" or ");
        addUnderLine(getString(R.string.contact_us), tips6Tv);
        tips6Tv.append(getString(R.string.network_error_content7));
        gson = new Gson();
    }

    /**
     * Wraps the whole string in one ClickableSpan and appends it. A tap is routed by the widget's
     * id, and on tv_tips6 by comparing the captured text with the submit_feedback string, so any
     * other span there, including the single-space ones, opens AboutActivity.
     */
    private void addUnderLine(String underline, TextView undertv) {

        SpannableString spStr = new SpannableString(underline);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Forces black, underlined text regardless of the TextView's own link colour.
                ds.setColor(Color.parseColor("#000000"));    //设置颜色
                ds.setUnderlineText(true);      //设置下划线
            }

            @Override
            public void onClick(View widget) {
                switch (widget.getId()) {
                    case R.id.tv_tips4:
                        reConnectNet();
                        break;
                    case R.id.tv_tips5:
                        reConfigure();
                        break;
                    case R.id.tv_tips6:

                        if (underline.equals(getString(R.string.submit_feedback))) {
                            start(FeedBackActivity.class);
                        } else {
                            start(AboutActivity.class);
                        }
                        break;
                }
            }
        }, 0, underline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a tapped span from leaving a coloured background behind.
        undertv.setHighlightColor(Color.TRANSPARENT);
        undertv.append(spStr);
        // Without LinkMovementMethod the TextView never passes taps to ClickableSpan.onClick.
        undertv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void reConnectNet() {
        // Only an exact match opens WaitDistributionActivity, with connect_mode 1, and closes this
        // screen; any other mode only shows a toast and stays.
        if (mode.equals("PA2-AAS1-V1")) {
            Intent intent = new Intent(this, WaitDistributionActivity.class);
            intent.putExtra("connect_mode", 1);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showToast(R.string.not_ican_light_device);
        }
    }

    private void reConfigure() {
        // The first branch matches any mode containing the substring, while the second needs an
        // exact match; both lead to the same screen. finish() runs either way, so an unmatched
        // mode just closes the help screen.
        if (mode.contains("PO1-AAW1")) {
            start(IconNetworkConnectionActivity.class);
        } else if (mode.equals("PA2-AAS1-V1")) {
            start(IconNetworkConnectionActivity.class);
        }
        finish();
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // 108 is the getDeviceInfo reply; its obj is parsed as JSON into DeviceInfoBean and only
        // SSID is kept.
        if (msg.what == 108) {
            DeviceInfoBean deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
            App.getInstance().setLightSSID(deviceinfo.SSID);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish this screen; it behaves like the right icon.
        Activitystack.finishOther(MainActivity.class.getSimpleName());
    }
}
