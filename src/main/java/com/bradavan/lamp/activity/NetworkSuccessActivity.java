/*
 * Shows the result of a ZigBee pairing. It reads the stored serial number, requests the device's
 * info over the network, and fills the installation code and MAC fields when handlerMessage
 * receives the reply as what 108. The IS_ONLY_HOME extra chooses one of two modes in init: a
 * connection mode with an OK button and no back arrow, or an information mode with only the back
 * arrow. Three text views get underlined, clickable link text that opens a web page.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

/**
 * 网络连接成功界面
 */
public class NetworkSuccessActivity extends BaseActivity {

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


    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_mac)
    TextView tvMac;
    @BindView(R.id.tv_once)
    TextView onceTv;
    @BindView(R.id.btn_ok)
    Button btnOk;

   @BindView(R.id.tv_content3)
    TextView content3Tv;
   @BindView(R.id.tv_content4)
    TextView content4Tv;
   @BindView(R.id.tv_content5)
    TextView content5Tv;

    /**
     * Intent extra key. True makes this screen the last step of connecting; when absent it
     * defaults to false and the screen is a plain info view.
     */
    public static final String IS_ONLY_HOME = "is_only_home";



    /**
     * Created in init, which runs before onCreate sends the device info request, so it is already
     * set when the reply is parsed.
     */
    private Gson gson;


    private boolean isToMain;
    private String serinalno;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_success);
        ButterKnife.bind(this);

        isToMain = getIntent().getBooleanExtra(IS_ONLY_HOME, false);

        // Serial number saved under the key "serinalno"; it is passed unchanged to getDeviceInfo
        // as the device to query.
        serinalno = Sp.getSpInstance().getString("serinalno");
        init();
        // The handler must exist before getmHandler is handed to the request on the next line.
        createHandler();

        DeviceNetWork.getDeviceInfo(serinalno,getmHandler());
    }

    private void init() {

        // Connection mode hides the back arrow and shows OK and the extra notice, so leaving goes
        // through OK; information mode is the reverse.
        if (isToMain) {
            tvTitle.setText("ZigBee Connection");
            onceTv.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);
            ivLeft.setVisibility(View.GONE);
        } else {
        tvTitle.setText("ZigBee Information");
            onceTv.setVisibility(View.GONE);
            ivLeft.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
        }
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In connection mode OK closes every activity except MainActivity, landing the
                // user on the home screen; otherwise it only closes this screen.
                if (isToMain){
                    Activitystack.finishOther(MainActivity.class.getSimpleName());
                }else{
                    finish();
                }

            }
        });
        gson = new Gson();

        // A space separates each view's existing text from the link text that addUnderLine appends
        // after it.
        content3Tv.append(" ");
        content4Tv.append(" ");
        content5Tv.append(" ");

        addUnderLine(getString(R.string.undline_conn3), content3Tv);
        addUnderLine(getString(R.string.undline_conn4), content4Tv);
        addUnderLine(getString(R.string.undline_conn5), content5Tv);

        // Appended after the link so the sentence continues past the underlined part without being
        // clickable itself.
        content5Tv.append(" to connect your device to your smart meter.");

    }

    /**
     * Appends underline to the end of undertv as one clickable span from 0 to its length;
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the closing sentence of
     * content5Tv, out of the link.
     */
    private void addUnderLine(String underline, TextView undertv) {

        SpannableString spStr = new SpannableString(underline);
        spStr.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#000000"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {

                // widget is the TextView holding the span, so its id picks the page: tv_content3
                // gives URL_1, tv_content4 URL_2, tv_content5 URL_3, and any other id keeps the
                // URL_1 default.
                String url = URL_1;
                switch (widget.getId()) {
                    case R.id.tv_content3:
                        url = URL_1;
                        break;
                    case R.id.tv_content4:
                        url = URL_2;
                        break;
                    case R.id.tv_content5:
                        url = URL_3;
                        break;
                }
                // An implicit ACTION_VIEW intent with the parsed URI lets the system choose which
                // app opens the page.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        }, 0, underline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight color of 0 is transparent, so tapping the link leaves no colored background.
        undertv.setHighlightColor(Color.TRANSPARENT);
        undertv.append(spStr);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan's onClick.
        undertv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static final String URL_1 = "https://www.sce.com/wps/wcm/connect/fa451d4f-f819-4bf7-93e1-a52a7de952e2/HAN+Registration+Guide_081815_AA.pdf?MOD=AJPERES";
    public static final String URL_2 = "https://www.pge.com/en_US/residential/save-energy-money/analyze-your-usage/your-usage/view-and-share-your-data-with-smartmeter/reading-the-smartmeter/stream-your-data-faq.page#view";
    public static final String URL_3 = "https://www.sdge.com/webform/3837/conect-device-your-smart-meter";

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what){
            // device info response
            case 108:
                // msg.obj holds the JSON reply; ZigBee_Installation goes to the code field and
                // ZigBee_Mac to the MAC field.
                DeviceInfoBean deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
                tvCode.setText(deviceinfo.ZigBee_Installation);
                tvMac.setText(deviceinfo.ZigBee_Mac);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In connection mode the back press is swallowed, so OK, which returns to MainActivity, is
        // the only way out.
        if (!isToMain) {
            finish();
        }
    }

}
