/*
 * Drives a lamp's control screen: power toggle, colour or white dimming through a colour wheel and
 * brightness bar, and scene choice through a pager. On start a background thread asks for device
 * status, config and scene list, and each reply arrives on the handler under its own code (110,
 * 109, 117), which fills in battery, status text, mode and scenes. User changes send commands
 * through DeviceNetWork, and the power command's successful reply (113) plays the on or off
 * animation whose end enables or locks the controls. Flags vpFirst, rbFirst and seekbarFirst are
 * set to -1 before a widget is changed from code, so the listener that fires skips sending a
 * command back to the device.
 */
package com.bradavan.lamp.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.MainViewpagerAdapter;
import com.bradavan.lamp.anim.IcanLightAnim;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.bean.DeviceStatusBean;
import com.bradavan.lamp.bean.SceneListBean;
import com.bradavan.lamp.listener.AnimListener;
import com.bradavan.lamp.listener.ViewPagerListener;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.network.WebSocketSend;
import com.bradavan.lamp.utils.CustPagerTransformer;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.view.LoadingDialog;
import com.bradavan.lamp.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.elvilio.WebsocketConn;

import java.util.ArrayList;
import java.util.List;

public class IcanLightMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ColorPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, WebsocketConn.DeviceStateListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.iv_battery)
    ImageView ivBattery;
    @BindView(R.id.tv_battery)
    TextView tvBattery;
    @BindView(R.id.picker)
    ColorPicker picker;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.rb_color)
    RadioButton rbColor;
    @BindView(R.id.rb_white)
    RadioButton rbWhite;
    @BindView(R.id.rb_scene)
    RadioButton rbScene;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rg_indicator)
    RadioGroup rgIndicator;
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.iv_on_off)
    ImageView ivOnOff;
    @BindView(R.id.tv_off)
    TextView tvOff;
    @BindView(R.id.tv_on)
    TextView tvOn;
    @BindView(R.id.rl_rg)
    RelativeLayout rlRg;
    @BindView(R.id.ll_text)
    LinearLayout llText;
    @BindView(R.id.rl_lamp)
    RelativeLayout rlLamp;
    @BindView(R.id.ll_seek_bar)
    LinearLayout llSeekBar;
    @BindView(R.id.ll_vp)
    LinearLayout llVp;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.ll_on_off)
    LinearLayout llOnOff;
    @BindView(R.id.rl)
    RelativeLayout rl;
    private ObjectAnimator on;
    private ObjectAnimator off;
    @BindView(R.id.tv_disrupt)
    TextView tvDisrupt;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_no_Internet)
    ImageView ivNoInternet;
    private DeviceStatusBean deviceStatusBean;

    /**
     * The four mode values are passed straight to picker.setType, so they must match the types the
     * colour picker understands; OFF_MODEL is only shown while the lamp is off.
     */
    private int COLOR_MODEL = 0;
    private int WHITE_MODEL = 1;
    private int SCENE_MODEL = 2;
    private int OFF_MODEL = 3;
    private int CURRENT_MODEL = COLOR_MODEL;

    /**
     * CURRENT_SWITCH holds the action the next power tap will request, not the lamp's present
     * state: after the on animation it becomes SWITCH_OFF, and after the off animation it becomes
     * SWITCH_ON.
     */
    private int SWITCH_ON = 4;
    private int SWITCH_OFF = 5;
    private int CURRENT_SWITCH = SWITCH_OFF;

    private String COLOR_WHITE = "White";
    private String COLOR_RGB = "RGB";
    private String CURRENT_COLOR = COLOR_RGB;
    private boolean lampOff;
    /**
     * vpFirst, rbFirst and seekbarFirst are one-shot flags: 0 lets the next listener call send a
     * command, -1 suppresses it once, and the listener resets it to 0.
     */
    private int vpFirst;
    private int rbFirst = 0;
    private int seekbarFirst = 0;
    private int color = 0;
    private int rgb;
    private int alpha;
    /**
     * Size in pixels of each scene indicator dot, 8dp converted with the display density.
     */
    private float dotSize;
    private String devicename;
    private String devsn;
    private MainViewpagerAdapter mainViewpagerAdapter;
    private SceneListBean sceneListBean;
    private Gson gson;
    private List<SceneListBean.DataBean> sceneList;
    private int sceneNum;
    private boolean isScene;
    private DeviceConfigBean deviceConfigBean;
    private IcanLightAnim icanLightAnim;
    private LoadingDialog loadingDialog;
    private boolean isForeground;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_ican_light_main);
        ButterKnife.bind(this);
        init();
        setListener();
        // The websocket connection is a shared instance, so this listener is cleared again in
        // onDestroy.
        WebsocketConn.getInstance().setDeviceStateListener(this);

    }


    private void setListener() {
        picker.setOnColorChangedListener(this);
        rg.setOnCheckedChangeListener(this);
        ivLeft.setOnClickListener(this);
        ivOnOff.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        viewPager.addOnPageChangeListener(viewPagerListener);
        ivOnOff.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        ivNoInternet.setOnClickListener(this);
        rbColor.setOnClickListener(this);
        rbWhite.setOnClickListener(this);
        rbScene.setOnClickListener(this);
    }


    private void init() {
        // The serial number read here is the devsn argument of every DeviceNetWork call in this
        // screen.
        devsn = Sp.getSpInstance().getString("serinalno");
        devicename = Sp.getSpInstance().getString("device_name");
        dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        alpha = seekBar.getProgress();

        gson = new Gson();
        sceneList = new ArrayList<>();
        viewPager.setPageTransformer(false, new CustPagerTransformer(this));
        mainViewpagerAdapter = new MainViewpagerAdapter(sceneList, this);
        viewPager.setAdapter(mainViewpagerAdapter);
        viewPager.setNoScroll(false);
        tvTitle.setText(devicename);
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_ic_set));
        picker.setType(COLOR_MODEL);
        icanLightAnim = new IcanLightAnim(llOnOff, rlRg, llText, ivOnOff, tvOff, tvOn);
        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until the scene list reply is handled in getScene.
        loadingDialog.show();
        createHandler();
        // The three requests go out one after another, 200 ms apart, off the main thread. lampOff
        // is set by the status reply and read by initLampModel from the config reply, and sceneNum
        // comes from the config reply before getScene uses it, so the screen is set up as intended
        // when replies are handled in that order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceNetWork.getDeviceStatus(devsn, getmHandler());
                SystemClock.sleep(200);
                DeviceNetWork.getDeviceConfig(devsn, getmHandler());
                SystemClock.sleep(200);
                DeviceNetWork.getSceneList(devsn, getmHandler());
            }
        }).start();

    }

    ViewPagerListener viewPagerListener = new ViewPagerListener() {
        @Override
        public void onPageSelected(int position) {
            // sceneNum always follows the shown page, so switching back to scene mode in
            // onCheckedChanged re-sends the last page seen.
            sceneNum = sceneList.get(position).SceneID;
            // When getScene moves the pager to a stored scene it sets vpFirst to -1, so that
            // programmatic page change does not send the scene back to the device; a user swipe
            // finds 0 and sends it.
            if (vpFirst == 0) {
                DeviceNetWork.setScene(devsn, getmHandler(), "" + sceneList.get(position).SceneID);
                ((RadioButton) rgIndicator.getChildAt(position)).setChecked(true);
            }
            vpFirst = 0;

        }
    };

    void setRb(boolean enabled) {
        rbColor.setEnabled(enabled);
        rbWhite.setEnabled(enabled);
        rbScene.setEnabled(enabled);
    }

    /**
     * Scene mode hides the brightness bar and the lamp view and shows the scene pager; both colour
     * modes do the reverse.
     */
    public void setModel(int model) {
        picker.setType(model);
        isScene = model == SCENE_MODEL;
        llSeekBar.setVisibility(isScene ? View.GONE : View.VISIBLE);
        rlLamp.setVisibility(isScene ? View.GONE : View.VISIBLE);
        llVp.setVisibility(isScene ? View.VISIBLE : View.GONE);
    }

    /**
     * Controls are locked here and unlocked only when the animation ends in setLampModel. If the
     * animator comes back null no listener is attached, so the controls stay disabled. Example:
     * after a tap while the lamp is off, CURRENT_SWITCH is SWITCH_ON, the on animation plays, and
     * CURRENT_SWITCH becomes SWITCH_OFF for the next tap.
     */
    public void switchLamp(int action) {

        ivOnOff.setEnabled(false);
        picker.setEnabled(false);
        seekBar.setEnabled(false);
        if (action == SWITCH_ON) {
            on = icanLightAnim.startAnimOn();
            if (on != null) {
                on.addListener(animListener);
            }
            CURRENT_SWITCH = SWITCH_OFF;
        }
        if (action == SWITCH_OFF) {
            setRb(false);
            off = icanLightAnim.startAnimOff();
            if (off != null) {
                off.addListener(animListener);
            }
            CURRENT_SWITCH = SWITCH_ON;
        }
    }

    AnimListener animListener = new AnimListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            setLampModel(animation);
        }
    };

    /**
     * Runs when either animator ends, and tells them apart by comparing with the off animator. Off
     * locks the mode buttons, bar, picker and pager and puts the picker in OFF_MODEL; on restores
     * CURRENT_MODEL.
     */
    public void setLampModel(Animator animation) {
        boolean isOff = animation == off;
        setRb(!isOff);
        seekBar.setEnabled(!isOff);
        picker.setEnabled(!isOff);
        ivOnOff.setEnabled(true);
        viewPager.setNoScroll(isOff);
        picker.setType(isOff ? OFF_MODEL : CURRENT_MODEL);
        tvOff.setTextColor(isOff ? Color.BLACK : Color.GRAY);
        tvOn.setTextColor(isOff ? Color.GRAY : Color.BLACK);
        ivOnOff.setImageDrawable(!isOff ? getResources().getDrawable(R.mipmap.apollo_ic_onoff_sel) : getResources().getDrawable(R.mipmap.apollo_ic_onoff_off));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_on_off:
                // The button stays disabled until the reply (113) starts the animation and that
                // animation ends, or until a failed request or reply that starts none.
                ivOnOff.setEnabled(false);
                DeviceNetWork.openOrClose(CURRENT_SWITCH == SWITCH_ON ? "On" : "Off", devsn, getmHandler());
                break;
            case R.id.rb_color:
                // A real tap clears any pending suppression, so the onCheckedChanged that follows
                // the click is allowed to send commands.
                rbFirst = 0;
                break;
            case R.id.rb_white:
                rbFirst = 0;
                break;
            case R.id.rb_scene:
                rbFirst = 0;
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                start(IcanLightSettingActivity.class);
                break;
            default:

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires both for user taps and for setChecked calls made from initLampModel; rbFirst tells
        // the two apart. The colour and white cases only change the local mode; nothing is sent
        // until the picker or bar moves.
        switch (checkedId) {
            case R.id.rb_color:
                CURRENT_COLOR = COLOR_RGB;
                CURRENT_MODEL = COLOR_MODEL;
                setModel(CURRENT_MODEL);
                if (rbFirst == 0) {
                }
                rbFirst = 0;
                break;
            case R.id.rb_white:
                CURRENT_COLOR = COLOR_WHITE;
                CURRENT_MODEL = WHITE_MODEL;
                setModel(CURRENT_MODEL);
                if (rbFirst == 0) {
                }
                rbFirst = 0;
                break;
            case R.id.rb_scene:
                CURRENT_MODEL = SCENE_MODEL;
                setModel(CURRENT_MODEL);
                // With an empty scene list nothing is sent. getSceneIndex falls back to index 0,
                // so an unknown sceneNum selects the first scene.
                if (rbFirst == 0 && sceneList.size() != 0) {
                    DeviceNetWork.setScene(devsn, getmHandler(), "" + sceneList.get(getSceneIndex(sceneNum)).SceneID);
                }
                rbFirst = 0;
                break;
            default:
        }
    }

    /**
     * Brightness comes from the bar and is divided by 100 as a percentage of each channel of the
     * picked colour. Example: progress 50 with red 200, green 100, blue 0 and alpha 255 gives
     * r=100, g=50, b=0, a=127, packed red-first. A scaled red of 128 or more sets the int's sign
     * bit, so rgb can be negative.
     */
    private void setColor(String mode) {
        color = picker.getColor();
        alpha = seekBar.getProgress();
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float a1 = alpha * a / 100f;
        float r1 = alpha * r / 100f;
        float g1 = alpha * g / 100f;
        float b1 = alpha * b / 100f;
        // brightness-scaled channels packed as RGBA
        rgb = ((int) r1) << 24 | ((int) g1) << 16 | ((int) b1) << 8 | (int) a1;
        // The unscaled progress is sent as well as the scaled colour, together with the mode
        // string "RGB" or "White".
        DeviceNetWork.setLampColor(devsn, getmHandler(), rgb, mode, alpha);
    }

    @Override
    public void onColorChanged(int color) {
        // The title text takes on the picked colour even in scene mode, where no command is sent.
        tvTitle.setTextColor(picker.getColor());
        if (CURRENT_MODEL != SCENE_MODEL) {
            setColor(CURRENT_COLOR);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // initLampModel sets seekbarFirst to -1 before setProgress, so loading the stored
        // brightness does not send a colour command back; any later change sends one.
        if (seekbarFirst == 0) {
            setColor(CURRENT_COLOR);
        }
        seekbarFirst = 0;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            // Message codes match the request that produced the reply: 110 status, 109 config, 117
            // scene list, 116 set scene, 113 power, 114 set colour, 108 device info. Replies 116
            // and 114 are only logged.
            case 110:
                deviceStatus(msg);
                break;
            case 109:
                deviceConfig(msg);
                break;
            case 117:
                getScene(msg);
                break;
            case 116:
                Init.showLog(TAG + "设置场景", msg.obj.toString());
                break;
            case 113:
                offOrOn(msg);
                break;
            case 114:
                Init.showLog(TAG + "设置灯光", msg.obj.toString());
                break;
            case 108:
                try {
                    // A reply that cannot be parsed leaves the title unchanged, because the empty
                    // catch swallows the error.
                    DeviceInfoBean deviceInfoBean = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
                    tvTitle.setText(deviceInfoBean.DevName);
                } catch (Throwable ex) {
                }
                break;
            default:
        }
    }

    @Override
    public void netFailure() {
        super.netFailure();
        // The icon is shown here; nothing in this screen hides it again.
        ivNoInternet.setVisibility(View.VISIBLE);
        // No power reply will come to start the animation, so the button is usable again.
        ivOnOff.setEnabled(true);
    }

    private void offOrOn(Message msg) {
        Init.showLog(TAG + "开关", msg.obj.toString());
        // A reply with Error 0 plays the animation for the action that was just requested; any
        // other reply, or one that fails to parse, leaves the lamp as it was and the button usable.
        try {
            if (gson.fromJson(msg.obj.toString(), BaseBean.class).Error == 0) {
                switchLamp(CURRENT_SWITCH);
                return;
            }
        } catch (Throwable ex) {
        }
        ivOnOff.setEnabled(true);

    }

    private void getScene(Message msg) {
        // The loading dialog closes on the scene list reply, whether or not the list parses.
        loadingDialog.dismiss();
        Init.showLog(TAG + "获取场景", msg.obj.toString().trim());
        String s = msg.obj.toString().trim();
        try {
            sceneListBean = new Gson().fromJson(s, SceneListBean.class);
            if (sceneListBean.Data != null) {
                // The parsed scenes are appended to the same list object the adapter holds, so
                // resetting the adapter below is enough to show them.
                sceneList.addAll(sceneListBean.Data);
            }
            int index = getSceneIndex(sceneNum);
            // Moving to a page other than 0 fires onPageSelected, so vpFirst is set to -1 to keep
            // that move from sending the scene again.
            if (index != 0) {
                vpFirst = -1;
            }
            viewPager.setAdapter(mainViewpagerAdapter);
            viewPager.setCurrentItem(index);
            // One indicator dot is added per scene, dotSize square with a 20 px left margin, and
            // the dot for the current scene is checked.
            for (int i = 0; i < sceneList.size(); i++) {
                RadioButton rb = new RadioButton(this);
                rb.setButtonDrawable(null);
                rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rb_indicator_bg));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dotSize, (int) dotSize);
                rgIndicator.addView(rb, i, params);
                params.setMargins(20, 0, 0, 0);
                rb.setLayoutParams(params);
                if (i == getSceneIndex(sceneNum)) {
                    rb.setChecked(true);
                }
            }
        } catch (Throwable ex) {
        }
    }

    private void deviceStatus(Message msg) {
        Init.showLog(TAG + "设备状态", msg.obj.toString());
        // A reply that fails to parse changes nothing.
        try {
            deviceStatusBean = gson.fromJson(msg.obj.toString(), DeviceStatusBean.class);
        } catch (Throwable ex) {
            return;
        }
        if (deviceStatusBean != null) {
            setStatus();
            initLampSwitch();
        }
    }

    int battery;

    private void setStatus() {
        // Usage is cast to an int and used as the battery image's drawable level.
        battery = (int) deviceStatusBean.Usage;
        ivBattery.setImageLevel(battery);

        // The checks run in order and a later match overwrites the text. Since && binds tighter
        // than ||, Standby means idle with the light off, or discharging with the light off and
        // |Power| under 5.
        if (deviceStatusBean.WorkMode != null) {
            String WorkMode = deviceStatusBean.WorkMode.toLowerCase();
            String Light = MyUtils.toLower(deviceStatusBean.Light);
            int Power = deviceStatusBean.Power;
            String ac = MyUtils.toLower(deviceStatusBean.Ac);

            if ("charging".equals(WorkMode)) {
                tvStatus.setText("Charging");
            }
            if ("discharging".equals(WorkMode) && "on".equals(Light)) {
                tvStatus.setText("Battery Powered");
            }
            if ("idle".equals(WorkMode) && "on".equals(Light)) {
                tvStatus.setText("Grid Powered");
            }
            if ("idle".equals(WorkMode) && "off".equals(Light) || "discharging".equals(WorkMode) && Math.abs(Power) < 5 && "off".equals(Light)) {
                tvStatus.setText("Standby");
            }
            // The notice is only ever made visible here when Ac is "off"; a missing Light or Ac
            // matches none of these.
            if ("off".equals(ac)) {
                tvDisrupt.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deviceConfig(Message msg) {
        Init.showLog(TAG + "配置信息", msg.obj.toString());
        try {
            // Any parse or field error is swallowed, leaving the mode and stored Wi-Fi values
            // unchanged.
            deviceConfigBean = gson.fromJson(msg.obj.toString(), DeviceConfigBean.class);
            if (deviceConfigBean != null) {
                initLampModel();
                Sp sp = Sp.getSpInstance();
                if (deviceConfigBean != null) {
                    DeviceConfigBean.WifiConfigBean wifiConfig = deviceConfigBean.WifiConfig;
                    if (wifiConfig != null) {
                        if (wifiConfig.SSID != null) {
                            // The device's Wi-Fi name and password are copied into Sp, but only
                            // when present, so an absent field keeps the stored value.
                            sp.putString("SSID", wifiConfig.SSID);
                        }
                        if (wifiConfig.Password != null) {
                            sp.putString("Password", wifiConfig.Password);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
        }
    }

    void initLampSwitch() {
        // An off lamp goes straight to the off animation, which locks the controls and sets
        // CURRENT_SWITCH to SWITCH_ON so the next tap turns it on. lampOff then stops
        // initLampModel from changing the brightness bar or the visible mode.
        if ("off".equals(deviceStatusBean.Light)) {
            CURRENT_SWITCH = SWITCH_OFF;
            CURRENT_MODEL = OFF_MODEL;
            switchLamp(CURRENT_SWITCH);
            lampOff = true;
        } else {
            lampOff = false;
        }

    }

    /**
     * Returns the position of the scene with this ID, or 0 when it is absent or the list is empty,
     * so callers cannot tell "first scene" from "not found".
     */
    private int getSceneIndex(int scene) {
        for (int i = 0; i < sceneList.size(); i++) {
            if (sceneList.get(i).SceneID == scene) {
                return i;
            }
        }
        return 0;
    }

    void initLampModel() {
        DeviceConfigBean.LightDimmingBean LightDimming = deviceConfigBean.LightDimming;
        if (LightDimming != null) {
            color = LightDimming.RGBA;
            alpha = LightDimming.Alpha;
            // A stored brightness of 0 leaves the bar where it is.
            if (alpha != 0 && !lampOff) {
                seekbarFirst = -1;
                seekBar.setProgress(alpha);
                // An unchanged progress fires no callback to clear the flag.
                seekbarFirst = 0;
            }
            if ("RGB".equals(LightDimming.Mode)) {
                CURRENT_MODEL = COLOR_MODEL;
                // No rbFirst guard is needed here because the colour case of onCheckedChanged
                // sends nothing.
                rbColor.setChecked(true);
            } else if ("White".equals(LightDimming.Mode)) {
                CURRENT_MODEL = WHITE_MODEL;
                rbFirst = -1;
                rbWhite.setChecked(true);
            } else if (LightDimming.Scene != 0) {
                sceneNum = LightDimming.Scene;
                rbFirst = -1;
                CURRENT_MODEL = SCENE_MODEL;
                rbScene.setChecked(true);
                // Scene mode is applied here even when the lamp is off, while the other modes wait
                // for the lamp-on check below.
                setModel(CURRENT_MODEL);
            }
            if (!lampOff) {
                setModel(CURRENT_MODEL);
            } else {
                // Checking the mode's button above set the picker to that mode; an off lamp keeps
                // the off picker.
                picker.setType(OFF_MODEL);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        // Clearing the listener stops the shared websocket instance from keeping a reference to
        // this closed activity.
        WebsocketConn.getInstance().setDeviceStateListener(null);
    }

    @Override
    public void devicestate(String msg) {



    }

    @Override
    protected void onResume() {
        super.onResume();
        // createAction here and deleteAction in onPause are paired with the visible lifetime of
        // the screen.
        WebSocketSend.createAction();
        isForeground=true;
        // Device info is fetched again on every resume, so a name changed on the settings screen
        // shows in the title through reply 108.
        DeviceNetWork.getDeviceInfo(devsn,getmHandler());
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebSocketSend.deleteAction();
        isForeground=false;
    }
}
