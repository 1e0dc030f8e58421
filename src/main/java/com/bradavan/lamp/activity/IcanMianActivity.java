/*
 * Shows one power device's live state: battery level, charge mode, mains status, output power and
 * meter readings, plus links to its sub-screens. The serial number comes from Sp and is used for
 * every request. Config is fetched once in onCreate, and info and status on every onResume, with
 * replies arriving as handler messages. Websocket pushes come in through devicestate and overwrite
 * the same views field by field. Foreground state (isForeground) and the offline latch (isOffline)
 * decide whether a push re-creates the action or closes the screen.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.bean.IcanDeviceStatus;
import com.bradavan.lamp.bean.IcanPushState;
import com.bradavan.lamp.bean.PushBean;
import com.bradavan.lamp.bean.WebSocketBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.network.WebSocketSend;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;
import com.elvilio.WebsocketConn;

import org.json.JSONObject;

public class IcanMianActivity extends BaseActivity implements WebsocketConn.DeviceStateListener {

    /*  待机状态，正在充电，正在放电*/
    public final static String IDLE = "IDLE";
    public final static String CHARGING = "Charging";
    public final static String DISCHARGING = "Discharging";
    /**
     * The status and push paths compare against IDLE, not this value, when they show the "Standby"
     * label.
     */
    public final static String STANDBY = "Standby";// 待机


    @BindView(R.id.iv_battery)
    ImageView ivBattery;
    @BindView(R.id.tv_battery)
    TextView tvBattery;
    @BindView(R.id.tv_percent)
    TextView tvPercent;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_disrupt)
    TextView tvDisrupt;
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.tv_plugs)
    TextView tvPlugs;
    @BindView(R.id.tv_device_power)
    TextView tvDevicePower;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_summation)
    TextView tvSummation;
    @BindView(R.id.tv_home_load)
    TextView tvHomeLoad;
    @BindView(R.id.tv_electric_rate)
    TextView tvElectricRate;
    @BindView(R.id.et_wifi)
    TextView tvWifi;
    @BindView(R.id.tv_schedules)
    TextView tvSchedules;


    /**
     * Loaded from assets in init and applied only to the battery number.
     */
    private Typeface customFont;
    private String deviceSn;
    private String devicename;
    private DeviceInfoBean deviceinfo;
    private DeviceConfigBean deviceConfigBean;
    /**
     * Last parsed status; setTopView and setBottomView read it and assume it is non-null.
     */
    private IcanDeviceStatus deviceStatusBean;
    private Gson gson;
    /**
     * Sp key under which deviceStatus stores the first socket's mode as "EPS" or "UPS".
     */
    String plugsMode = "plugsMode";
    /**
     * Latches once an offline push has opened MainActivity, so later offline pushes don't start it
     * again.
     */
    private boolean isOffline;
    /**
     * True between onResume and onPause; only then does a "New Connection" push re-create the
     * action.
     */
    private boolean isForeground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ican_main);
        // Binding must come before init, because init writes to tvTitle and tvBattery.
        ButterKnife.bind(this);
        init();

        // The handler must exist before getmHandler is passed to the request; the config reply
        // arrives later as message 109.
        createHandler();
        DeviceNetWork.getDeviceConfig(deviceSn, getmHandler());

        // Registered here and cleared in onDestroy, so pushes reach this screen for its whole
        // lifetime and not after it.
        WebsocketConn.getInstance().setDeviceStateListener(this);
    }


    private void init() {
        deviceSn = Sp.getSpInstance().getString("serinalno");
        devicename = Sp.getSpInstance().getString("device_name");
        if (TextUtils.isEmpty(devicename)) {
            // With no saved name the title is the last dash-separated part of the serial, e.g.
            // "AB-CD-1234" gives "1234"; a serial without dashes is shown whole.
            String[] splitStr = deviceSn.split("-");
            tvTitle.setText(splitStr[splitStr.length - 1]);
        } else {
            tvTitle.setText(devicename);
        }
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_ic_set));

        customFont = Typeface.createFromAsset(Init.context.getAssets(), "fonts/dincondbold.ttf");
        tvBattery.setTypeface(customFont);
        gson = new Gson();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deleteAction in onPause, so the action exists only while the screen is
        // visible.
        WebSocketSend.createAction();
        isForeground = true;
        // Info and status are fetched on every resume, so values missed while paused are
        // refreshed; replies come back as messages 108 and 110.
        DeviceNetWork.getDeviceInfo(deviceSn, getmHandler());
        DeviceNetWork.getDeviceStatus(deviceSn, getmHandler());
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebSocketSend.deleteAction();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebsocketConn.getInstance().setDeviceStateListener(null);
    }


    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 108:    //信息
                Init.showLog(TAG + "信息", msg.obj.toString());
                deviceinfo(msg);
                break;
            case 110:    //状态
                Init.showLog(TAG + "状态", msg.obj.toString());
                deviceStatus(msg);
                break;
            case 109:    //配置
                Init.showLog(TAG + "配置", msg.obj.toString());
                deviceConfig(msg);
                break;

        }
    }

    private void deviceinfo(Message msg) {
        try {
            deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
        } catch (Throwable throwable) {

        }
        // If parsing throws, deviceinfo keeps whatever it held before, so this check sees the
        // earlier value.
        if (deviceinfo != null) {
            saveDeviceInfo();
        }
    }

    private void deviceStatus(Message msg) {
        try {
            deviceStatusBean = gson.fromJson(msg.obj.toString(), IcanDeviceStatus.class);
            if (deviceStatusBean != null && deviceStatusBean.getSocket() != null && !deviceStatusBean.getSocket().isEmpty()) {
                // Only the first socket entry is read; an empty list leaves the mode as it was.
                IcanDeviceStatus.SocketBean socketBean = deviceStatusBean.getSocket().get(0);
                String mode = socketBean.getMode();
                if (mode != null) {
                    // The match ignores case, so "Emergency" becomes "EPS" and any other non-null
                    // mode becomes "UPS". A null mode is stored unchanged.
                    if (mode.toLowerCase().equals("emergency")) {
                        mode = "EPS";
                    } else {
                        mode = "UPS";
                    }
                }
                Sp.getSpInstance().putString(plugsMode, mode);
            }
            // Runs even when the socket list is null, but a null bean makes setTopView throw, and
            // the catch below swallows it.
            initIcanView();
        } catch (Throwable throwable) {

        }
    }

    private void deviceConfig(Message msg) {
        try {
            deviceConfigBean = gson.fromJson(msg.obj.toString(), DeviceConfigBean.class);
        } catch (Throwable throwable) {
            // On a parse failure initIcanModel is skipped; a null result from Gson still reaches
            // it.
            return;
        }
        if (deviceConfigBean != null) {
            if (deviceConfigBean.SocketConfig1 != null && deviceConfigBean.SocketConfig1.Mode != null) {
            }
        }
        initIcanModel();
    }

    private void saveDeviceInfo() {
        // This local shadows the field of the same name, so the field read in init is left
        // unchanged.
        String devicename = deviceinfo.DevName;
        if (TextUtils.isEmpty(devicename)) {
            String[] splitStr = deviceSn.split("-");
            tvTitle.setText(splitStr[splitStr.length - 1]);
        } else {
            tvTitle.setText(devicename);
        }
        // Public keys from the info reply are kept on the App singleton for other screens.
        App.getInstance().setEcdsaPublicKey(deviceinfo.EcdsaPublicKey);
        App.getInstance().setRsaPublicKey(deviceinfo.RsaPublicKey);
    }

    private void initIcanView() {
        // Order matters only for failures: an exception in setTopView, caught by deviceStatus,
        // leaves the bottom row unchanged.
        setTopView();
        setBottomView();
    }

    private void setBottomView() {
        IcanDeviceStatus.ZigbeeBean zigbeedata = deviceStatusBean.getZigbee();
        if (zigbeedata != null) {
            // The whole bottom row changes only when Zigbee data is present; device power is read
            // from the status itself.
            tvDevicePower.setText(formatIntValue((int) deviceStatusBean.getPower()));
            // Sum is divided by 1000, e.g. 12340 is shown as "12.34".
            tvSummation.setText(formatPositiveValue(zigbeedata.getSum() / 1000f));
            tvHomeLoad.setText(formatIntValue((int) zigbeedata.getPower()));
            // Price is divided by 1000 and then by 100, e.g. 150000 is shown as "1.50".
            tvElectricRate.setText(formatPositiveValue(zigbeedata.getPrice() / 1000f / 100f));
        }
    }

    private void setTopView() {
        String workmode = deviceStatusBean.getWorkMode();
        String ac = MyUtils.toLower(deviceStatusBean.getAC());
        // MyUtils.toLower is assumed to return non-null. Any value other than "on" shows the
        // interruption notice.
        if (ac.equals("on")) {
            tvDisrupt.setVisibility(View.INVISIBLE);
        } else {
            tvDisrupt.setVisibility(View.VISIBLE);
        }
        int battery = deviceStatusBean.getUsage();
        App.getInstance().setBattery(battery);
        App.getInstance().setAc(ac);
        tvBattery.setText(String.valueOf(battery));
        // The battery percentage drives the drawable level directly, so the icon assumes a 0–100
        // scale.
        ivBattery.setImageLevel(battery);

        // A work mode matching none of the three keeps the previous colours and label.
        if (workmode.equals(CHARGING)) {
            tvBattery.setTextColor(ContextCompat.getColor(this, R.color.battery_charge));
            tvPercent.setTextColor(ContextCompat.getColor(this, R.color.battery_charge));
            tvState.setText("Charging");
        } else if (workmode.equals(DISCHARGING)) {
            tvBattery.setTextColor(ContextCompat.getColor(this, R.color.battery_discharging));
            tvPercent.setTextColor(ContextCompat.getColor(this, R.color.battery_discharging));
            tvState.setText("Discharging");
        } else if (workmode.equals(IDLE)) {
            tvBattery.setTextColor(ContextCompat.getColor(this, R.color.battery_standby));
            tvPercent.setTextColor(ContextCompat.getColor(this, R.color.battery_standby));
            tvState.setText("Standby");
        }
    }

    private String formatIntValue(int value) {
        // Only Integer.MAX_VALUE can match. A Java cast from a too-large double saturates to that
        // value, e.g. (int) 3e10 gives 2147483647 and shows "--".
        if (value >= Integer.MAX_VALUE) {
            return "--";
        } else {
            return String.valueOf(value);
        }
    }

    private String formatPositiveValue(float data) {
        // Negative values and values at or above about 2.1e9 show "--". String.format uses the
        // default locale, so the decimal separator can be a comma.
        if ((data < 0) || (data >= Integer.MAX_VALUE)) {
            return "--";
        } else {
            return String.format("%.2f", data);
        }
    }

    private String formatValue(float data) {
        // Like formatPositiveValue, except that negative values are formatted rather than
        // replaced.
        if (data >= Integer.MAX_VALUE) {
            return "--";
        } else {
            return String.format("%.2f", data);
        }
    }

    private void initIcanModel() {
    }

    @Override
    @OnClick({R.id.tv_schedules, R.id.et_wifi, R.id.tv_plugs, R.id.iv_left, R.id.iv_right, R.id.tv_report})
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the report screen with report_mode_type set to false.
            case R.id.tv_report:
                Intent intent = new Intent(this, SavingActivity.class);
                intent.putExtra(SavingActivity.REPORT_MODE_TYPE, false);
                startActivity(intent);
                break;
            case R.id.tv_schedules:
                start(SchedulesActivity.class);
                break;
            case R.id.et_wifi:
                clickWifi();
                break;
            case R.id.tv_plugs:
                start(PlugsActivity.class);
                break;
            // The left toolbar icon acts as back and closes this screen.
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                start(IcanSettingsActivity.class);
                break;
        }
    }

    private void clickWifi() {
        /** 判断是否为owner */
        boolean isOwner = Sp.getSpInstance().getBoolean("isowner");
        if (isOwner) {
            start(WiFiActivity.class);
        } else {
            showisOwnerDialog();
        }
    }

    private AlertDialog alertDialog;

    private void showisOwnerDialog() {
        // The dialog is built once and reused on later taps.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setMessage(R.string.you_are_not_autorized).create();
        }
        alertDialog.show();
    }


    @Override
    public void devicestate(final String state) {
        WebSocketBean websocket = null;
        try {
            // Parse failure leaves websocket null, and the push is then handled by the branch
            // below.
            websocket = gson.fromJson(state, WebSocketBean.class);
        } catch (Throwable throwable) {

        }
        // A "New Connection" event while in the foreground re-creates the action, so a reconnected
        // socket keeps receiving data; this branch does not update any views.
        if (websocket != null && websocket.getEvent() != null && "New Connection".equals(websocket.getEvent()) && isForeground) {
            WebSocketSend.createAction();
        } else {
            // View updates from pushes run inside this Runnable handed to Init.post.
            Init.post(new Runnable() {

                private IcanPushState icanPushState;
                private PushBean pushBean;

                @Override
                public void run() {
                    try {
                        pushBean = gson.fromJson(state, PushBean.class);
                        if (pushBean != null) {
                            // The raw-text check for "IsOnline" matters: a push without that field
                            // would parse with IsOnline defaulting to 0 and wrongly look offline.
                            if (deviceSn.equals(pushBean.DeviceSN) && !isOffline && state.contains("IsOnline") && pushBean.IsOnline == 0) {
                                isOffline = true;
                                // MainActivity is told the device went offline, and this screen
                                // closes.
                                Intent intent = new Intent(IcanMianActivity.this, MainActivity.class);
                                intent.putExtra(MainActivity.DEVICE_OFFLINE, true);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }


                    } catch (Exception e) {

                    }
                    try {
                        JSONObject jsonObject = new JSONObject(state);
                        // Pushes without a serial are ignored; when both keys exist, DeviceSN wins
                        // over DevSN.
                        if (jsonObject.has("DeviceSN") || jsonObject.has("DevSN")) {
                            String devsn;
                            if (jsonObject.has("DeviceSN")) {
                                devsn = jsonObject.getString("DeviceSN");
                            } else {
                                devsn = jsonObject.getString("DevSN");
                            }
                            if (deviceSn.equals(devsn)) {
                                // Each key is optional and updates only its own views. A type
                                // error on one key ends the whole update, so later keys are not
                                // applied.
                                if (jsonObject.has("Usage")) {
                                    int battery = jsonObject.getInt("Usage");
                                    App.getInstance().setBattery(battery);
                                    tvBattery.setText(String.valueOf(battery));
                                    ivBattery.setImageLevel(battery);
                                }

                                if (jsonObject.has("Power")) {
                                    // Power arrives as a double and goes through the same int
                                    // saturation as the status path.
                                    tvDevicePower.setText(formatIntValue((int) jsonObject.getDouble("Power")));
                                }

                                if (jsonObject.has("WorkMode")) {
                                    String workmode = jsonObject.getString("WorkMode");

                                    // Same colour and label mapping as setTopView, applied only to
                                    // the mode field of the push.
                                    if (workmode.equals(CHARGING)) {
                                        tvBattery.setTextColor(ContextCompat.getColor(IcanMianActivity.this, R.color.battery_charge));
                                        tvPercent.setTextColor(ContextCompat.getColor(IcanMianActivity.this, R.color.battery_charge));
                                        tvState.setText("Charging");
                                    } else if (workmode.equals(DISCHARGING)) {
                                        tvBattery.setTextColor(ContextCompat.getColor(IcanMianActivity.this, R.color.battery_discharging));
                                        tvPercent.setTextColor(ContextCompat.getColor(IcanMianActivity.this, R.color.battery_discharging));
                                        tvState.setText("Discharging");
                                    } else if (workmode.equals(IDLE)) {
                                        tvBattery.setTextColor(ContextCompat.getColor(IcanMianActivity.this, R.color.battery_standby));
                                        tvPercent.setTextColor(ContextCompat.getColor(IcanMianActivity.this, R.color.battery_standby));
                                        tvState.setText("Standby");
                                    }
                                }
                                if (jsonObject.has("Zigbee")) {
                                    JSONObject zigbee = jsonObject.getJSONObject("Zigbee");
                                    if (zigbee.has("Power")){
                                        tvHomeLoad.setText(formatIntValue((int) zigbee.getDouble("Power")));
                                    }
                                    if (zigbee.has("Price")){
                                        // Same scaling as the status path: Price 150000 gives 1.5,
                                        // shown as "1.50".
                                        tvElectricRate.setText(formatPositiveValue(zigbee.getDouble("Price") / 1000 / 100));
                                    }
                                    if (zigbee.has("Sum")){
                                        // Sum 12340 gives 12.34.
                                        tvSummation.setText(formatPositiveValue(zigbee.getDouble("Sum") / 1000));
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {

                    }
                }
            });
        }
    }

    /**
     * Double overload used for JSONObject.getDouble values; the float overload serves the bean
     * getters. Both use the same "--" rule.
     */
    private String formatPositiveValue(double data) {
        if ((data < 0) || (data >= Integer.MAX_VALUE)) {
            return "--";
        } else {
            return String.format("%.2f", data);
        }
    }

    /**
     * Double form of formatValue: negatives are formatted, and only values at or above
     * Integer.MAX_VALUE become "--".
     */
    private String formatValue(double data) {
        if (data >= Integer.MAX_VALUE) {
            return "--";
        } else {
            return String.format("%.2f", data);
        }
    }
}
