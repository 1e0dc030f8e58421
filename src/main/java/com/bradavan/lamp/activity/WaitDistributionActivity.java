/*
 * Waits for a freshly configured device to come online, showing a progress percentage while
 * polling. onCreate reads the connect mode from the intent. Mode 2 starts a background thread that
 * opens a TCP socket and sends the stored wifi_data JSON; mode 3 broadcasts the SSID and password
 * through ElianNative. An RxJava interval fires QUERY_COUNT ticks on the main thread, and each
 * tick asks wHandler either to resend over the socket or to post an online query. Socket replies
 * and HTTP results all return as Messages to wHandler, which sets isSuccessed, moves the progress
 * and opens a success or failure screen; onDestroy stops the timer, the pending messages and the
 * Elian broadcast.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.WifiUtils;
import com.mediatek.elian.ElianNative;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WaitDistributionActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_pb)
    ImageView ivPb;
    @BindView(R.id.tvprogress)
    TextView tvProgress;
    @BindView(R.id.tvreturn)
    TextView tvReturn;

    /**
     * Intent extra key; a missing extra gives mode 0, for which initBymode starts nothing and
     * every tick only polls the server.
     */
    public static final String CONNECT_MODE = "connect_mode";
    private int mode;
    /**
     * Together with QUERY_COUNT this gives 20 ticks of 6000 ms, a 120 s window before the failure
     * page.
     */
    public static final int DELAY_TIME_WIFI = 6000;
    public static final int QUERY_COUNT = 20;

    /**
     * Compared against msg.what in wHandler, so these codes must stay distinct from each other and
     * from 101, the HTTP online-query result code.
     */
    private int RECEVICE_DATA_MSG = 0x01;//接受到数据
    private static final int DELAY_QUERY = 0x02;//查询
    private static final int DELAY_WIFI = 0x03;//大循环
    /**
     * Posted by sendProgressMessage and again by each step it handles.
     */
    private static final int PROGRESS_UPDATE = 0x04;//进度条
    private String wifidata;
    private Disposable disposable;//定时器
    private ElianNative elian;//mtk的艾联

    private Socket socket;//用来建立socket
    private volatile OutputStream socketos;//用来发送socket数据包
    /**
     * Set on the main thread when the device answers with ret 0; read by the socket thread to end
     * its loop and by DELAY_WIFI handling to stop resending.
     */
    private volatile boolean isSuccessed;//接收到配网成功的json
    private BufferedReader inputbff;//用来接受服务器的返回数据

    /**
     * Between timer ticks the percentage creeps up by 1 every 1200 ms.
     */
    private static final int PROGRESS_TIMEMILSS = 1200;//进度条的时间间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_distribution);
        ButterKnife.bind(this);
        init();

        mode = getIntent().getIntExtra(CONNECT_MODE, 0);
        initBymode();
        //更新后台设备sn码
        String devSn = Sp.getSpInstance().getString("serinalno");
        double lat = App.getInstance().getLatitude();
        double lng = App.getInstance().getLongitude();
        // Sends the stored serial and current location with the other fields null; the reply goes
        // to the base handler from getmHandler, not to wHandler.
        createHandler();
        DeviceNetWork.updateDeviceConfig(devSn, null, null, null, lng, lat, getmHandler());

        // intervalRange(1, 20, 6000, 6000) emits 1 to 20, the first after 6 s, so value 20 arrives
        // at about 120 s.
        Observable.intervalRange(1, QUERY_COUNT, DELAY_TIME_WIFI, DELAY_TIME_WIFI, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        Init.showLog(TAG, "当前的值");
                        // Restarts the 1% creep, then snaps the text to the tick's share, e.g.
                        // value 5 gives 100*5/20 = 25%.
                        sendProgressMessage();
                        setProgressTv(value);
                        // The online branch in wHandler can dispose the timer between ticks, so a
                        // late tick must not query or fail.
                        if (!disposable.isDisposed()) {
                            // Ticks 1 to 19 keep querying; reaching 20 without success means
                            // failure.
                            if (value < QUERY_COUNT) {
                                initData();//发送网络数据
                            } else {
                                //失败回到配网失败页面
                                distributionfail();
                                disposeInterval();
                            }
                        }
                    }

                    // An error ends the timer with no feedback; the page then waits only on the
                    // progress creep.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Init.showLog(TAG, "onComplete");
                    }
                });
    }

    /**
     * Removing first keeps a single delayed creep chain; without it each call would add a parallel
     * chain and the percentage would climb faster.
     */
    private void sendProgressMessage() {
        wHandler.removeMessages(PROGRESS_UPDATE);
        wHandler.sendEmptyMessageDelayed(PROGRESS_UPDATE, PROGRESS_TIMEMILSS);
    }


    /**
     * Mode 2 connects off the main thread because connect and read block for up to 5 s each;
     * wifidata must be loaded before the thread starts, since it is sent on connect.
     */
    private void initBymode() {
        if (mode == 2) {
            wifidata = Sp.getSpInstance().getString("wifi_data");
            new Thread() {
                @Override
                public void run() {
                    connectTCPServer();
                }
            }.start();
        } else if (mode == 3) {
            wifidata = Sp.getSpInstance().getString("wifi_data");
            iCanDeviceConnect();
        }
    }

    /**
     * Mode 2 goes through DELAY_WIFI, which falls back to an online query when the phone is off
     * Wi-Fi or on another network; other modes query directly.
     */
    private void initData() {
        if (mode == 2)
            wHandler.sendEmptyMessage(DELAY_WIFI);
        else
            wHandler.sendEmptyMessage(DELAY_QUERY);
    }

    private void init() {
        tvLeft.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.GONE);
        tvTitle.setText("Network Connection");
        startAnim(ivPb);
        tvProgress.setText(getString(R.string.percent, 0));//默认百分比
        sendProgressMessage();
    }

    /**
     * disposable is assigned in onSubscribe during the subscribe call in onCreate, so it is
     * non-null whenever this runs.
     */
    private void disposeInterval() {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @OnClick(R.id.tvreturn)
    public void onClick() {
        Activitystack.finishOther(MainActivity.class.getSimpleName());
    }

    /**
     * Back is routed the same way as the return text, so super.onBackPressed never runs.
     */
    @Override
    public void onBackPressed() {
        Activitystack.finishOther(MainActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnim(ivPb);
        disposeInterval();
        removeAllMessages();
        disConnectIcan();
    }

    private void removeAllMessages() {
        wHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing until a socket is open; write errors are only printed. Called from the socket
     * thread on connect and from a short thread of its own on DELAY_WIFI; the stream is read once
     * since the socket thread may release it meanwhile.
     */
    private void sendData(String datastr) {
        OutputStream os = socketos;
        if (os != null) {
            try {
                System.out.println("发送数据给wifi");
                os.write(datastr.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread and lets the socket thread hand replies to the UI.
     */
    Handler wHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_WIFI) {
                // Phone off Wi-Fi or on another network than "iCAN-light", so the socket cannot
                // reach the device and the server is asked instead.
                if (isNotICANWifi()) {
                    wHandler.sendEmptyMessage(DELAY_QUERY);
                } else {
                    // A socket write is refused on the main thread, so it gets a thread of its own.
                    if (!isSuccessed) new Thread() {
                        @Override
                        public void run() {
                            sendData(wifidata);
                        }
                    }.start();
                }
            } else if (RECEVICE_DATA_MSG == msg.what) {
                try {
                    // Each socket chunk is parsed on its own; non-JSON or split replies are
                    // ignored, and ret 0 stops resending and lets the socket loop exit.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int retjson = jsonObject.getInt("ret");
                    if (retjson == 0) {
                        isSuccessed = true;
                    }
                } catch (Throwable e) {
                }
            } else if (msg.what == DELAY_QUERY) {
                String serinal = Sp.getSpInstance().getString("serinalno");
                // The reply comes back to this same handler with code 101.
                HttpsPost.getObj().sendPost("https://app-api.example/app/device/isonline", Params.buildAddPrePare(serinal), 101, wHandler);
            } else if (msg.what == 101) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int isOnline = jsonObject.getInt("IsOnline");
                    // Online: text becomes 100*20/20 = 100%, the success screen opens and the
                    // timer stops so no failure tick follows.
                    if (isOnline == 1) {
                        setProgressTv(QUERY_COUNT);
                        sucessBymode();
                        disposeInterval();
                    }
                } catch (Throwable e) {
                }
            } else if (msg.what == PROGRESS_UPDATE) {
                // Reads the number back from the TextView, so R.string.percent must render as
                // digits followed by "%"; growth stops at 100 without rescheduling.
                int currentProgress = getProgressValue();
                if (currentProgress < 100) {
                    tvProgress.setText(getString(R.string.percent, currentProgress + 1));
                    sendEmptyMessageDelayed(PROGRESS_UPDATE, PROGRESS_TIMEMILSS);
                }

            }
        }
    };

    /**
     * 初始化艾联
     */
    private void iCanDeviceConnect() {
        try {
            JSONObject jsonObject = new JSONObject(wifidata);
            String ssid = jsonObject.getString("SSID");
            String password = jsonObject.getString("PASSWD");
            // Auth mode 0 when the password is empty, 2 otherwise.
            byte authmode = TextUtils.isEmpty(password) ? (byte) 0 : (byte) 2;
            elian = new ElianNative();
            elian.InitSmartConnection(null, 1, 1);
            elian.StartSmartConnection(ssid, password, "", authmode);
        } catch (Throwable e) {
            // Bad JSON or missing keys leave elian null or not started; disConnectIcan checks for
            // null.
            e.printStackTrace();
        }

    }

    //断开艾联
    private void disConnectIcan() {
        if (elian != null) {
            elian.StopSmartConnection();
        }
    }


    /**
     * Long arithmetic: value 7 gives 100*7/20 = 35.
     */
    private void setProgressTv(long value) {
        tvProgress.setText(getString(R.string.percent, 100 * value / QUERY_COUNT));
    }

    private int getProgressValue() {
        // Any character besides digits, spaces and "%" makes this throw NumberFormatException.
        return Integer.valueOf(tvProgress.getText().toString().replace("%", "").trim());
    }


    /**
     * 根据模式来判断进入哪个成功界面
     */
    private void sucessBymode() {
        // Mode 3 opens NetworkSuccessActivity, every other mode MainActivity; this activity is not
        // finished here.
        if (mode == 3)
            icansucess();
        else
            lightsucess();
    }


    //是否不是ican的wifi
    private boolean isNotICANWifi() {

        String ssid = WifiUtils.getWifiSSID(WaitDistributionActivity.this);
        Boolean isWifi = WifiUtils.isWifiConnected(WaitDistributionActivity.this);
        // Returns true when Wi-Fi is off too, so the caller then asks the server.
        return !isWifi || ssid == null || !ssid.contains("iCAN-light");//没连wifi或wifi不是iCAN-light.
    }

    private void icansucess() {
        Intent intent = new Intent(this, NetworkSuccessActivity.class);
        intent.putExtra("is_only_home", true);//只有从等待配返回的时候才传这个参数
        startActivity(intent);
    }

    private void lightsucess() {
        returnMainActivity();
    }

    /**
     * Finishes before starting the error page so this screen is not left in the stack.
     */
    private void distributionfail() {
        finish();
        start(NetworkErrorActivity.class);
    }


    private void returnMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }



    /***********************************************************************
     * TCP
     * ***********************************************************************
     */

    /**
     * 连接tcp，发送和接受
     */
    private void connectTCPServer() {
        // Runs on the background thread until the activity finishes or success is seen, retrying a
        // failed connect once per second, then closes the socket.
        while (!isFinishing() && !isSuccessed) {
            if (!initSocketIfNeed()) {
                try {
                    Thread.sleep(1000);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                continue;
            }
            byte[] data = new byte[1024];
            try {
                int length = 0;
                // Each read blocks up to the 5 s socket timeout; a timeout lands in the catch and
                // the outer loop reads again on the same socket. Every chunk is posted as its own
                // message.
                while ((length = socket.getInputStream().read(data, 0, data.length)) > 0) {
                    String content = new String(data, 0, length);
                    Message msg = new Message();
                    msg.what = RECEVICE_DATA_MSG;
                    msg.obj = content;
                    wHandler.sendMessage(msg);
                }
                // End of stream: releasing the socket closes it and makes initSocketIfNeed open a
                // new connection on the next pass.
                if (length == -1) {//在wifi断开连接的过程中会有-1.
                    releaseSocket();
                }
            } catch (Throwable io) {
                io.printStackTrace();
            }
        }
        // Finished or succeeded: the socket is no longer needed.
        releaseSocket();
    }


    /**
     * Returns true when a socket already exists or a new connect succeeds; on any exception it
     * releases everything and returns false so the loop sleeps and retries.
     */
    private boolean initSocketIfNeed() {
        boolean isConnected = true;
        try {
            if (socket == null) {
                if ("10.10.10.254" == null || "10.10.10.254".trim().length() == 0) {
                    releaseSocket();//释放重来
                    isConnected = false;
                } else {
                    System.out.println("connect start");
                    socket = new Socket();
                    socket.setKeepAlive(true);
                    // 5 s read timeout and 5 s connect timeout keep the loop from blocking
                    // forever.
                    socket.setSoTimeout(5000);
                    SocketAddress socketAddress = new InetSocketAddress("10.10.10.254", 8988);
                    socket.connect(socketAddress, 5000);
                    socketos = socket.getOutputStream();
                    inputbff = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // The data is written once right after connecting and again on each DELAY_WIFI
                    // tick until success.
                    sendData(wifidata);//写入需要设置的数据
                    System.out.println("connect ok ");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("connect failed " + e.toString());
            releaseSocket();//释放重来
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Each field is nulled even when close throws, so the next initSocketIfNeed always starts from
     * scratch.
     */
    private void releaseSocket() {
        if (socketos != null) {
            try {
                socketos.close();
                socketos = null;
            } catch (Throwable e) {
                e.printStackTrace();
                socketos = null;
            }
        }
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (Throwable e) {
                e.printStackTrace();
                socket = null;
            }
        }
        if (inputbff != null) {
            try {
                inputbff.close();
                inputbff = null;
            } catch (java.io.IOException e) {
                e.printStackTrace();
                inputbff = null;
            }
        }
    }
}
