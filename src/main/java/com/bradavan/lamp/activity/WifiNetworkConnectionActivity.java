/*
 * Shows a spinner while the phone tries to join the lamp's open Wi-Fi network, then either opens
 * the pairing-wait screen or swaps in an error panel with retry and help links. connectLightWifi
 * makes up to three connect attempts on a background timer. A successful attempt hands off to
 * setView(true), which checks the current SSID on the main thread up to three more times before
 * calling connected. The target SSID is read fresh from App.getLightSSID at every step, and the
 * two panels are toggled only through visiableConnecting and visiableConnectFail.
 */
package com.bradavan.lamp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.WifiUtils;
import com.bradavan.lamp.view.MyScrollView;
import com.bradavan.lamp.wificonnect.WifiAutoConnectManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 配对中 连接中的页面 ，连接错误的时候
 */
public class WifiNetworkConnectionActivity extends BaseActivity {

    @BindView(R.id.sll_connect_error)
    MyScrollView sllConnectError;
    @BindView(R.id.ll_connecting)
    LinearLayout llConnecting;
    @BindView(R.id.iv_pb)
    ImageView ivPb;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_ssid)
    TextView ssidTv;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    /**
     * Taken from the IS_CONNECTFAIL extra; it stays false when the extra is absent.
     */
    private boolean isfail;
    /**
     * Built in onCreate before connectLightWifi runs, so the timer callbacks always find it set.
     */
    private WifiAutoConnectManager wac;
    public static final String IS_CONNECTFAIL = "is_connectfail";
    /**
     * The connect and SSID-check timers, disposed in onDestroy so none fires after the screen is
     * gone.
     */
    private CompositeDisposable timers = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wifi_network_connection);
        ButterKnife.bind(this);
        init();
        setListener();

        if (getIntent().hasExtra(IS_CONNECTFAIL)) {
            isfail = getIntent().getBooleanExtra(IS_CONNECTFAIL, false);//是否有连接错误的提示 WIFI
        }

        ssidTv.setText(App.getInstance().getLightSSID());

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wac = new WifiAutoConnectManager(wifiManager);

        connectLightWifi();
    }

    private void setListener() {
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回到首页
                Activitystack.finishOther(MainActivity.class.getSimpleName());

            }
        });
    }

    private void init() {
        startAnim(ivPb);

        tvTitle.setText("Network Connection");
        // The toolbar's back icon is hidden and the text button tvLeft replaces it as the way out.
        ivLeft.setVisibility(View.GONE);//返回按钮影藏掉
        tvLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //连接光立方的WIFI
    private void connectLightWifi() {
        visiableConnecting();
        // The timer emits 0, 1, 2 and 3 at 2 s, 17 s, 32 s and 47 s. Values 0 to 2 are connect
        // attempts and 3 is the final timeout. There is no observeOn here, so onNext runs on the
        // new thread; setView therefore switches to the main thread itself before touching views.
        Observable.intervalRange(0, 4, 2000, 15 * 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Long>() {
            Disposable disposable;
            boolean isConnect;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                timers.add(d);
            }

            @Override
            public void onNext(Long value) {
                // Once a success or an empty SSID has disposed the subscription, any tick already
                // queued is ignored.
                if (disposable.isDisposed()) return;
                if (value < 3) {
                    String ssid = App.getInstance().getLightSSID();
                    if (TextUtils.isEmpty(ssid)) {
                        disposable.dispose();
                        setView(false);
                        return;
                    }
                    // Joins the stored SSID as an open network with an empty password. A true
                    // result stops this timer so no further attempts or timeout follow.
                    isConnect = wac.connect(App.getInstance().getLightSSID(), "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
                    if (isConnect) {
                        disposable.dispose();
                        setView(true);
                    }
                } else {
                    // Reached only on value 3, meaning none of the three attempts returned true.
                    setView(false);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });



    }

    private void setView(boolean issuccess) {
        Init.showLog(TAG,"准备配对" + issuccess);
        if (!issuccess) {
            // The caller may be on a background thread, so the failure panel is shown through a
            // one-item stream observed on the main thread.
            Observable.just(false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    visiableConnectFail();
                }
            });
            return;
        }
        // Second stage: ticks at 2, 4, 6 and 8 s, observed on the main thread. Ticks 0 to 2 check
        // the joined SSID and tick 3 shows the failure panel.
        Observable.intervalRange(0, 4, 2000, 2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                timers.add(d);
            }

            @Override
            public void onNext(Long value) {
                if (value < 3) {
                    if (isConnectWifi()) {//已连接到光立方的WIFI
                        Init.showLog(TAG, "配对成功");
                        connected();
                        // Disposing after connected stops later ticks from opening a second
                        // pairing screen or showing the error panel over it.
                        disposable.dispose();
                    }
                } else {
                    visiableConnectFail();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //显示连接中的页面
    private void visiableConnecting() {
        llConnecting.setVisibility(View.VISIBLE);
        sllConnectError.setVisibility(View.GONE);
    }

    //显示连接错误的页面
    private void visiableConnectFail() {
        llConnecting.setVisibility(View.GONE);
        sllConnectError.setVisibility(View.VISIBLE);
    }

    //连接成功后跳转至等待配对页面
    private void connected() {
        Intent intent = new Intent(this, WaitDistributionActivity.class);
        // connect_mode 2 tells WaitDistributionActivity how the device is being connected. This
        // activity is not finished, so it stays underneath.
        intent.putExtra("connect_mode", 2);
        startActivity(intent);
    }


    //判断是否已经连接上光立方的WIFI了
    private boolean isConnectWifi() {
        String ssid = WifiUtils.getWifiSSID(WifiNetworkConnectionActivity.this);
        String appSsid = App.getInstance().getLightSSID();
        Boolean isWifi = WifiUtils.isWifiConnected(WifiNetworkConnectionActivity.this);
        // True only when Wi-Fi is connected and the reported SSID is non-null and exactly equal to
        // the stored one. A null or different name fails the check.
        return ssid != null && isWifi && ssid.equals(appSsid);//WIFI名称相同即已连接
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startAnim in init, stopping the spinner animation when the screen goes away.
        stopAnim(ivPb);
        timers.dispose();
    }

    @OnClick({
            R.id.tv_here,
            R.id.tv_feedback,
            R.id.tv_contactkus,
            R.id.btn_retry}
    )
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_feedback:  // 点击了Feedback
                start(FeedBackActivity.class);
                break;
            case R.id.tv_contactkus: // 点击了Contact us
                start(AboutActivity.class);
                break;
            case R.id.btn_retry: // 点击了Retry
                // Retry swaps the connecting panel back in and starts a fresh three-attempt timer
                // from the beginning.
                connectLightWifi();
                break;
            case R.id.tv_here: // 点击了here
                Intent intent = new Intent(this, EthernetCableNetWorkActivity.class);
                // DEFAULT_TYPE 1 is passed to the cable setup screen reached through the "here"
                // link.
                intent.putExtra(EthernetCableNetWorkActivity.DEFAULT_TYPE, EthernetCableNetWorkActivity.ETHERNET_CABLE);
                startActivity(intent);
                break;
        }
    }
}
