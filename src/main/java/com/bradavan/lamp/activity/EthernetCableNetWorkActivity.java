/*
 * Lets the user choose Wi-Fi or an Ethernet cable before device setup, then opens the matching
 * next screen. The two check boxes work as a radio pair: checking one disables it and unchecks the
 * other, so exactly one choice stays selected, and type records which one it is. The starting
 * choice comes from the DEFAULT_TYPE extra and is applied in init before the listeners exist.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;

public class EthernetCableNetWorkActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ck_ethernet_cable)
    CheckBox ckEthernetCable;
    @BindView(R.id.iv_ethernet_cable)
    ImageView ivEthernetCable;
    @BindView(R.id.ck_wifi)
    CheckBox ckWifi;
    @BindView(R.id.iv_wifi)
    ImageView ivWifi;
    @BindView(R.id.btn_next)
    Button btnNext;

    /**
     * Holds WIFI or ETHERNET_CABLE and decides which screen the Next button opens.
     */
    private int type = ETHERNET_CABLE;
    public static final int WIFI = 0;
    public static final int ETHERNET_CABLE = 1;
    public static final String DEFAULT_TYPE = "DEFAULT_TYPE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethernet_cable_network);
        ButterKnife.bind(this);
        // With no extra the default is 1, which selects the Ethernet cable option.
        type = getIntent().getIntExtra(DEFAULT_TYPE, ETHERNET_CABLE);
        init();
        setListener();
    }

    private void setListener() {
        // The text button stands in for the hidden back arrow, returning to MainActivity and
        // closing this screen.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(MainActivity.class);
                finish();
            }
        });
        ckEthernetCable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ivEthernetCable.setVisibility(View.VISIBLE);
                    ckWifi.setEnabled(true);
                    type = ETHERNET_CABLE;
                    // Disabling the checked box means tapping it cannot uncheck it; the only way
                    // to switch is to check the other box.
                    ckEthernetCable.setEnabled(false);
                    // isChecked is true here, so this unchecks the Wi-Fi box, and its listener
                    // then hides the Wi-Fi icon.
                    ckWifi.setChecked(!isChecked);
                } else {
                    ivEthernetCable.setVisibility(View.GONE);
                }
            }
        });
        ckWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ivWifi.setVisibility(View.VISIBLE);
                    ckEthernetCable.setEnabled(true);
                    type = WIFI;
                    ckWifi.setEnabled(false);
                    ckEthernetCable.setChecked(!isChecked);
                } else {
                    ivWifi.setVisibility(View.GONE);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than 0 or 1 matches neither branch, so the button does nothing.
                if (type == WIFI) {
                    start(IconNetworkConnectionActivity.class);
                }
                if (type == ETHERNET_CABLE) {
                    Intent intent =new Intent(EthernetCableNetWorkActivity.this,WaitDistributionActivity.class);
                    // The Ethernet path tells WaitDistributionActivity to use connect mode 1.
                    intent.putExtra("connect_mode",1);
                    startActivity(intent);
                }
            }
        });
    }

    private void init() {
        ivLeft.setVisibility(View.GONE);
        tvLeft.setVisibility(View.VISIBLE);
        tvTitle.setText("Network Connection");
        showCheckview();
    }

    private void showCheckview() {
        // An extra other than 0 or 1 matches no case, which leaves the layout's initial box states
        // and the intent's type value as they are.
        switch (type) {
            case WIFI:
                visiableOrGone(false);
                break;
            case ETHERNET_CABLE:
                visiableOrGone(true);
                break;
        }
    }

    /**
     * Runs before setListener, so setChecked fires no listener here; the icons, enabled states and
     * type are therefore set directly. A value of true selects Ethernet and false selects Wi-Fi.
     */
    private void visiableOrGone(boolean ethernet) {
        if (ethernet) {
            ivEthernetCable.setVisibility(View.VISIBLE);
            ckWifi.setChecked(!ethernet);
            ckEthernetCable.setChecked(ethernet);
            ckEthernetCable.setEnabled(false);
            ckWifi.setEnabled(true);
            type = ETHERNET_CABLE;
            ivWifi.setVisibility(View.GONE);
        } else {
            ivWifi.setVisibility(View.VISIBLE);
            ckWifi.setChecked(!ethernet);
            ckEthernetCable.setChecked(ethernet);
            ckWifi.setEnabled(false);
            ckEthernetCable.setEnabled(true);
            type = WIFI;
            ivEthernetCable.setVisibility(View.GONE);
        }
    }
}
