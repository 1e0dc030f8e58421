/*
 * Controls one lamp from a single screen, using the serial stored under "serinalno": a colour
 * wheel, a white-tone arc, a brightness bar, an on/off switch and a pager of scenes. On create it
 * asks the server for status. Each reply then chains the next request (status, then config, then
 * scene list) through handlerMessage, and onResume fetches the device name. User input is
 * throttled and sent through DeviceNetWork.setLampColor, setScene and openOrClose, while websocket
 * pushes arrive in devicestate and redraw the same widgets. Flags such as fstRgb, fstWhite,
 * fstScene, frist, seek and isMy are set just before a programmatic widget change so the listener
 * it triggers skips sending a command back.
 */
package com.bradavan.lamp.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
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

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.MainViewpagerAdapter;
import com.bradavan.lamp.anim.IcanLightAnim;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.bean.DeviceStatusBean;
import com.bradavan.lamp.bean.PushBean;
import com.bradavan.lamp.bean.SceneListBean;
import com.bradavan.lamp.bean.WebSocketBean;
import com.bradavan.lamp.common.Cons;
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
import com.bradavan.lamp.view.WeakupDialog;
import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.ColorBean;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.elvilio.WebsocketConn;

import java.util.ArrayList;
import java.util.List;

public class IcanLightMainActivityCopy extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ColorPicker.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, WebsocketConn.DeviceStateListener, View.OnTouchListener {
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.picker)
    ColorPicker picker;
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.rg_indicator)
    RadioGroup rgIndicator;
    @BindView(R.id.ll_vp)
    LinearLayout llVp;
    @BindView(R.id.iv_on_off)
    ImageView ivOnOff;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rb_color)
    RadioButton rbColor;
    @BindView(R.id.rb_white)
    RadioButton rbWhite;
    @BindView(R.id.rb_scene)
    RadioButton rbScene;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_off)
    TextView tvOff;
    @BindView(R.id.ll_on_off)
    LinearLayout llOnOff;
    @BindView(R.id.tv_on)
    TextView tvOn;
    @BindView(R.id.ll_text)
    LinearLayout llText;
    @BindView(R.id.ll_seek_bar)
    LinearLayout llSeekBar;
    @BindView(R.id.rl_rg)
    RelativeLayout rlRg;
    @BindView(R.id.rl_lamp)
    RelativeLayout rlLamp;
    @BindView(R.id.picker2)
    ColorPicker picker2;
    @BindView(R.id.picker3)
    ColorPicker picker3;
    @BindView(R.id.tv_disrupt)
    TextView tvDisrupt;

    /**
     * Shared parser for every server reply and websocket push.
     */
    private Gson gson;
    /**
     * Device serial read from Sp in init; every network call uses it, and the title falls back to
     * its last dash-separated part.
     */
    private String devsn;
    /**
     * Mode codes passed to ColorPicker.setType: 0 shows the colour wheel, 1 the white arc and 3
     * the grey off wheel (picker3).
     */
    private int RGB_MODEL = 0;
    private int WHITE_MODEL = 1;
    private int OFF_MODEL = 3;
    /**
     * The active picker, set by the radio group, by status replies and by pushes; it decides which
     * alpha field the brightness bar writes.
     */
    private int current_model = RGB_MODEL;
    /**
     * Indicator dot size: 8dp converted to pixels in init and used for the scene RadioButtons.
     */
    private float dotSize;
    /**
     * Last brightness, never below 1, as set by init and alphaDelayed.
     */
    private int alpha;
    /*场景*/
    private List<SceneListBean.DataBean> sceneList;
    private MainViewpagerAdapter mainViewpagerAdapter;
    /**
     * Last parsed scene list, kept so a scene push can rebuild the pager without a new request.
     */
    private SceneListBean sceneListBean;
    private WeakupDialog weakupDialog;
    private ColorBean colorBean1;
    private ColorBean colorBean2;
    private DeviceConfigBean deviceConfigBean;
    /**
     * Latest status reply; setStatus() reads battery, work mode and light from it, so it must be
     * parsed before that method runs.
     */
    private DeviceStatusBean deviceStatusBean;
    private IcanLightAnim icanLightAnim;
    private LoadingDialog loadingDialog;
    /**
     * Set by the first offline push so the jump back to MainActivity happens only once.
     */
    private boolean isOffline;
    private String devicename;
    private int rgb;
    private int sceneNum;
    private int battery;
    /**
     * Mode string sent with each colour command; setColor reads it when its delayed task runs, not
     * when it is called.
     */
    private String dimmingMode = "RGB";
    /**
     * Kept so the shared animation listener can tell which animation finished.
     */
    private ObjectAnimator off;
    private ObjectAnimator on;
    /**
     * True while the device is in a scene (number above 1); decides whether turning on shows the
     * scene pager or a picker.
     */
    boolean isScene = false;
    /**
     * isWhiteUp is set when a picker is touched outside RGB mode; offOrOn then ignores one switch
     * reply and clears it.
     */
    boolean isColorUp = false;
    boolean isWhiteUp = false;
    /**
     * Skip flags: -1 makes the next matching radio or page callback return without sending, after
     * which the flag is set back to 0.
     */
    int fstScene = 0;
    int fstRgb = 0;
    int fstWhite = 0;
    /**
     * frist is set to -1 by setPicker and makes the next colorDelayed skip its send; seek is set
     * to -1 by deviceStatus and makes the next alphaDelayed skip its send.
     */
    int frist = 0;
    int seek = 0;


    //滑动viewpaget
    ViewPagerListener viewPagerListener = new ViewPagerListener() {
        // A page change sends that page's SceneID only when isMy is true and fstScene is 0, so
        // pages moved by code stay silent. isMy is reset to true afterwards either way, so each
        // isMy = false suppresses only one callback.
        @Override
        public void onPageSelected(int position) {
            if (isMy) {
                SceneListBean.DataBean dataBean = sceneList.get(position);
                if (fstScene == 0) {
                    DeviceNetWork.setScene(devsn, getmHandler(), dataBean.SceneID + "");
                }
                fstScene = 0;
                RadioButton radioButton = (RadioButton) rgIndicator.getChildAt(position);
                if (radioButton != null)
                    radioButton.setChecked(true);
            }
            isMy = true;
        }
    };
    //灯动画
    AnimListener animListener = new AnimListener() {
        // Runs for both the on and the off animation. When the off animation finishes it shows the
        // off icon, darkens the "off" label and disables the brightness bar; the on animation does
        // the reverse. It also re-enables the switch that onClick disabled, so a second tap cannot
        // go out while an animation runs.
        @Override
        public void onAnimationEnd(Animator animator) {
            boolean isOff = animator == off;
            ivOnOff.setImageDrawable(isOff ? getResources().getDrawable(R.mipmap.apollo_ic_onoff_off)
                    : getResources().getDrawable(R.mipmap.apollo_ic_onoff_sel));
            tvOff.setTextColor(isOff ? Color.BLACK : Color.GRAY);
            tvOn.setTextColor(!isOff ? Color.BLACK : Color.GRAY);
            ivOnOff.setEnabled(true);
            seekBar.setEnabled(!isOff);
        }
    };
    /**
     * Local view of the lamp power, flipped by a successful switch reply, by pushes and by
     * turnOn/turnOff; it chooses which command the switch sends.
     */
    private boolean isOn = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ButterKnife.bind has to run before init and setListener because both use the bound
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_ican_light_main);
        ButterKnife.bind(this);
        weakupDialog = new WeakupDialog(this);
        init();
        setListener();
        // The websocket listener and the action created here are undone in onDestroy.
        WebsocketConn.getInstance().setDeviceStateListener(this);
        WebSocketSend.createAction();

    }


    private void setListener() {
        // The white arc reports its angle as progress, and the angle is also saved in Sp so
        // brightness changes can rebuild the white colour at the same tone. Moves send at most
        // once per 200 ms, down and up always send, and a null event sends nothing.
        picker2.setOnProgresssListener(new ColorPicker.OnProgressListener() {
            @Override
            public void progress(int progress, MotionEvent event) {
                Sp.getSpInstance().putString("angle", "" + picker2.getAngle());
                if (event != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            timeMillis = System.currentTimeMillis();
                            setWhiteColor(progress, event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            long timeMillis2 = System.currentTimeMillis();
                            if (timeMillis2 - timeMillis > 200) {
                                timeMillis = timeMillis2;
                                setWhiteColor(progress, event);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            setWhiteColor(progress, event);
                            break;
                    }
                }
            }

        });
        picker2.setOnTouchListener(this);
        picker.setOnColorChangedListener(this);
        picker.setOnTouchListener(this);
        // The activity itself is the click, touch and check listener, so the bound views route to
        // onClick, onTouch and onCheckedChanged.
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
        seekBar.setOnTouchListener(this);

    }


    /**
     * Turns an arc angle into the packed white value sent to the lamp. The angle is clamped to
     * 5..175, so red falls from 255 to 0 and blue rises from 0 to 255 as it grows. Both are scaled
     * by whiteAlpha (clamped to 5..80) as a percentage, green copies red and the low byte copies
     * blue. Example: angle 90 with whiteAlpha 50 gives r = b = 127.5, scaled to 63.75, so 63 fills
     * every byte: 0x3F3F3F3F. The result replaces whiteColor and is sent after setColor's delay.
     */
    private void setWhiteColor(int progress, MotionEvent event) {
        Init.showLog("AABBCC", progress + "");
        if (progress < 5) progress = 5;
        if (progress > 175) {
            progress = 175;
        }
        float r = 0;
        float g = 0;
        float b = 0;
        if (progress == 0 || progress == 360) {
            r = 255;
            g = 0;
            b = 0;
        }
        if (progress == 180) {
            r = 0;
            g = 0;
            b = 255;
        }
        if (progress < 180) {
            r = (1 - progress / 180f) * 255;
            b = b + progress / 180f * 255;
        }
        if (progress > 180) {
            r = 255 * (1 - (360 - progress) / 180f);
            b = b + 255 * (360 - progress) / 180f;
        }
        if (whiteAlpha < 5) {
            whiteAlpha = 5;
        }
        if (whiteAlpha > 80) {
            whiteAlpha = 80;
        }
        r = whiteAlpha * 0.01F * r;
        g = r;
        b = whiteAlpha * 0.01F * b;
        float a = b;
        whiteColor = ((int) r << 24) | ((int) g << 16) | ((int) b << 8) | ((int) a);
        Init.showLog("AABBCC", whiteColor + "");
        setColor(whiteColor, whiteAlpha, false);
    }

    /**
     * Reverses setWhiteColor's packing so the arc returns to where the lamp reports it. Blue is
     * taken from the third byte, divided by whiteAlpha as a fraction, mapped onto 0..180 degrees
     * and clamped to 5..175. whiteAlpha must already hold the alpha the value was packed with, and
     * callers set it first. Example: 0x3F3F3F3F with whiteAlpha 50 gives b = 126 and an angle of
     * 88.
     */
    int colorToAngle(int color) {
        float r = color >>> 24;
        float g = color >> 16 & 0xFF;
        float b = color >> 8 & 0xFF;
        float a = color & 0xFF;
        int angle = 0;
        r = r / (whiteAlpha * 0.01F);
        b = b / (whiteAlpha * 0.01F);
        // An exact pure-blue or pure-red value maps to the arc ends before clamping.
        if (r == 0 && b == 255) {
            angle = 180;
        } else if (r == 255 && b == 0) {
            angle = 0;
        } else angle = (int) (b / 255F * 180F);
        if (angle < 5) angle = 5;
        if (angle > 175) angle = 175;
        return angle;
    }

    /**
     * Saved colours are decimal strings written by onTouch on finger up. A value of 0 means
     * nothing is saved, and the mode switch then derives a colour from the picker instead.
     */
    private void init() {
        String rColor = Sp.getSpInstance().getString("rgbColor");
        String wColorSp = Sp.getSpInstance().getString("whiteColor");
        if (!TextUtils.isEmpty(rColor)) {
            rgbColor = Integer.parseInt(rColor);
        } else {
            rgbColor = 0;
        }
        if (!TextUtils.isEmpty(wColorSp)) {
            whiteColor = Integer.parseInt(wColorSp);
        } else {
            whiteColor = 0;
        }
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    seekBarisDown = true;
                }
                return false;
            }
        });
        seekBar.setOnTouchListener(this);
        devsn = Sp.getSpInstance().getString("serinalno");
        devicename = Sp.getSpInstance().getString("device_name");
        // applyDimension turns 8dp into screen pixels for the indicator dots.
        dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8f, getResources().getDisplayMetrics());
        alpha = seekBar.getProgress() >= 1 ? seekBar.getProgress() : 1;

        gson = new Gson();
        sceneList = new ArrayList<>();
        viewPager.setPageTransformer(false, new CustPagerTransformer(this));
        mainViewpagerAdapter = new MainViewpagerAdapter(sceneList, this);
        viewPager.setAdapter(mainViewpagerAdapter);
        viewPager.setNoScroll(false);
        // Without a saved name the title is the part after the last dash of the serial;
        // "AB-12-XYZ" shows "XYZ".
        if (TextUtils.isEmpty(devicename)) {
            String[] split = devsn.split("-");
            tvTitle.setText(split[split.length - 1]);
        } else {
            tvTitle.setText(devicename);
        }
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_ic_set));
        icanLightAnim = new IcanLightAnim(llOnOff, rlRg, llText, ivOnOff, tvOff, tvOn);
        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until the status reply (110) or a failure callback closes it.
        loadingDialog.show();
        createHandler();
        // First request of the status, config, scene-list chain that handlerMessage drives.
        DeviceNetWork.getDeviceStatus(devsn, getmHandler());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_on_off:
                // The switch stays disabled until the on/off animation finishes, or until a reply
                // or failure that starts none. isOn only flips when the reply succeeds, so the
                // command is always the opposite of the current state.
                ivOnOff.setEnabled(false);
                if (isOn) {
                    DeviceNetWork.openOrClose("Off", devsn, getmHandler());
                } else {
                    DeviceNetWork.openOrClose("On", devsn, getmHandler());
                }
                break;
            case R.id.rb_color:
                // The saved picker position is re-applied after 200 ms, once the tab switch has
                // had time to show the picker.
                if (colorBean1 != null) {
                    Init.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            picker.setCxCy(colorBean1, -1);
                        }
                    }, 200);
                }
                break;
            case R.id.rb_white:
                if (colorBean2 != null) {
                    Init.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            picker2.setCxCy(colorBean2, 0xff888888);
                        }
                    }, 200);
                }
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(this, IcanLightSettingActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_color:

                if (fstRgb != 0) {
                    fstRgb = 0;
                    break;
                }
                isScene = false;
                noScene();
                current_model = RGB_MODEL;
                dimmingMode = "RGB";
                setPicker(current_model);
                // With no saved colour, the current wheel colour is scaled by rgbAlpha through
                // getPsColor before sending.
                if (rgbColor == 0)
                    setColor(getPsColor(picker.getColor()), rgbAlpha, false);
                else
                    setColor(rgbColor, rgbAlpha, false);
                seekBar.setProgress(rgbAlpha);
                break;
            case R.id.rb_white:

                if (fstWhite != 0) {
                    fstWhite = 0;
                    break;
                }
                isScene = false;
                noScene();
                current_model = WHITE_MODEL;
                dimmingMode = "White";
                setPicker(current_model);
                // With no saved white, a default is built at the lowest angle, which setWhiteColor
                // clamps to 5.
                if (whiteColor == 0) {
                    setWhiteColor(0, null);
                } else
                    setColor(whiteColor, whiteAlpha, false);
                seekBar.setProgress(whiteAlpha);
                break;
            case R.id.rb_scene:
                if (fstScene != 0) {
                    fstScene = 0;
                    break;
                }
                isScene = true;
                scene();
                // Entering scene mode applies the scene on the page already shown, if the list has
                // loaded.
                int currentItem = viewPager.getCurrentItem();
                if (sceneList != null && sceneList.size() > 0) {
                    SceneListBean.DataBean dataBean = sceneList.get(currentItem);
                    if (fstScene == 0) {
                        DeviceNetWork.setScene(devsn, getmHandler(), dataBean.SceneID + "");
                    }
                    fstScene = 0;
                }
                break;
        }
    }

    /**
     * Scales all four channels of an Android ARGB colour by rgbAlpha percent. It repacks them in
     * the order sent to the lamp: red in the top byte, then green, blue, and alpha in the low
     * byte. An rgbAlpha of 80 is stored back as 79. Example: opaque red 0xFFFF0000 at rgbAlpha 50
     * gives r = a = 127.5, so 0x7F00007F.
     */
    int getPsColor(int color) {
        int srcA = Color.alpha(color);
        int srcR = Color.red(color);
        int srcG = Color.green(color);
        int srcB = Color.blue(color);
        if (rgbAlpha == 80)
            rgbAlpha = 79;
        float a = (rgbAlpha * srcA) / 100F;
        float r = (rgbAlpha * srcR) / 100F;
        float g = (rgbAlpha * srcG) / 100F;
        float b = (rgbAlpha * srcB) / 100F;
        return ((int) r << 24) | ((int) g << 16) | ((int) b << 8) | ((int) a);

    }

    /**
     * Undoes getPsColor for a lamp value. Each byte is divided by rgbAlpha, multiplied by 100 and
     * raised by 1 (to at most 255), then built into an Android colour with Color.argb. Example:
     * 0x7F00007F at rgbAlpha 50 gives red 255, green 1, blue 1 and alpha 255. It reads rgbAlpha,
     * so the caller must set it first.
     */
    int deColor(int color) {
        float r = color >>> 24;
        float g = color >> 16 & 0xFF;
        float b = color >> 8 & 0xFF;
        float a = color & 0xFF;
        if (rgbAlpha == 80)
            rgbAlpha = 79;
        r = (r / rgbAlpha) * 100F;
        g = (g / rgbAlpha) * 100F;
        b = (b / rgbAlpha) * 100F;
        a = (a / rgbAlpha) * 100F;
        return Color.argb(Math.min((int) a + 1, 255), Math.min((int) r + 1, 255),
                Math.min((int) g + 1, 255), Math.min((int) b + 1, 255));
    }

    /**
     * Every colour command waits 200 ms before it goes out. Color and alpha are fixed at call
     * time, while the mode string is read when the task runs.
     */
    private void setColor(final int color, final int alpha, boolean isManual) {
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceNetWork.setLampColor(devsn, getmHandler(), color, dimmingMode, alpha);
            }
        }, 200);
    }

    @Override
    public void onColorChanged(int color) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Applies a brightness change to the current mode unless seek is -1, in which case that one
     * call sends nothing and seek returns to 0. In RGB mode the wheel colour is rescaled by the
     * new alpha and stored as rgbColor before sending. In white mode the stored white is sent with
     * the new alpha, and it is built first if none exists.
     */
    private void alphaDelayed(final int value) {
        final int alpha = value < 1 ? 1 : value;
        this.alpha = alpha;
        if (seek == 0) {
            if (current_model == RGB_MODEL) {
                rgbAlpha = alpha;
                if (rgbColor == 0) {
                }
                rgbColor = picker.getColor();

                rgbColor = getPsColor(rgbColor);
                setColor(rgbColor, alpha, true);
            }
            if (current_model == WHITE_MODEL) {
                whiteAlpha = alpha;
                if (whiteColor == 0) setWhiteColor(0, null);
                setColor(whiteColor, alpha, true);
            }
        }
        seek = 0;
    }

    /**
     * Time of the last white-arc send, used for its 200 ms throttle.
     */
    long timeMillis;

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 108://获取设备名字
                // A reply that fails to parse leaves the title unchanged.
                try {
                    DeviceInfoBean deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
                    String devicename = deviceinfo.DevName;
                    if (TextUtils.isEmpty(devicename)){
                        String[] split = devsn.split("-");
                        tvTitle.setText(split[split.length - 1]);
                    } else {
                        tvTitle.setText(devicename);
                    }
                } catch (Throwable e){

                }

                break;
            case 109://获取设备配置
                deviceConfig(msg);
                DeviceNetWork.getSceneList(devsn, getmHandler());
                break;
            case 110://获取设备状态
                deviceStatus(msg);
                loadingDialog.dismiss();
                DeviceNetWork.getDeviceConfig(devsn, getmHandler());

                break;

            case 113://开关
                offOrOn(msg);

                break;
            case 114://设置灯光
                Init.showLog(TAG+"设置灯光", msg.obj.toString());
                break;
            case 116://设置场景
                Init.showLog(TAG+"设置场景", msg.obj.toString());
                break;
            case 117://获取场景
                getScene(msg);
                break;
        }
    }


    @Override
    public void netFailure() {
        super.netFailure();
        dissmissDialog();
        // The no-internet icon is shown on network failure; setListener registers it for clicks.
        ivNoInternet.setVisibility(View.VISIBLE);
        // No switch reply will come to start an animation, so the switch is usable again.
        ivOnOff.setEnabled(true);
    }

    @Override
    public void serverFailure() {
        super.serverFailure();
        dissmissDialog();
    }

    private void dissmissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Only a reply with Error 0 flips the power state. Switching on restores the scene pager or
     * the current picker, and switching off runs the off animation, whose end re-enables the
     * switch. Any other reply, a parse failure or a skipped one leaves the lamp as it was and
     * re-enables the switch at once.
     */
    private void offOrOn(Message msg) {
        if (isWhiteUp) {
            isWhiteUp = false;
            ivOnOff.setEnabled(true);
        } else {
            Init.showLog(TAG+"开关", msg.obj.toString());
            try {
                BaseBean baseBean = gson.fromJson(msg.obj.toString(), BaseBean.class);
                if (baseBean.Error == 0) {
                    isOn = !isOn;
                    if (isOn) {
                        turnOn();
                        if (isScene) {
                            scene();
                        } else setPicker(current_model);
                    } else {
                        turnOff();
                    }
                } else {
                    ivOnOff.setEnabled(true);
                }
            } catch (Throwable e) {
                ivOnOff.setEnabled(true);
            }
        }

    }

    /**
     * Fills the scene pager from the reply and selects the page whose SceneID equals the
     * configured scene. fstScene is -1 while the adapter is set and the page chosen, so that
     * selection sends nothing; it returns to 0 afterwards.
     */
    private void getScene(Message msg) {
        Init.showLog(TAG+"获取场景", msg.obj.toString().trim());
        if (deviceConfigBean != null && deviceConfigBean.LightDimmingScene != null) {
            sceneNum = deviceConfigBean.LightDimmingScene.Scene;
        }
        try {
            sceneListBean = gson.fromJson(msg.obj.toString(), SceneListBean.class);

        } catch (Throwable e) {
            return;
        }
        if (sceneListBean != null && sceneListBean.Data != null && sceneListBean.Data.size() != 0) {

            int scenePosition = getScenePosition(sceneListBean.Data);
            sceneList.clear();
            for (SceneListBean.DataBean dataBean : sceneListBean.Data) {
                sceneList.add(dataBean);
            }
            fstScene = -1;
            viewPager.setAdapter(mainViewpagerAdapter);
            viewPager.setCurrentItem(scenePosition);
            fstScene = 0;

            // One indicator dot per scene, dotSize pixels square with a 20-pixel left margin; the
            // dot at the current scene's position starts checked.
            for (int i = 0; i < sceneList.size(); i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setButtonDrawable(null);
                radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_rb_indicator_bg));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) dotSize, (int) dotSize);
                rgIndicator.addView(radioButton, i, layoutParams);
                layoutParams.setMargins(20, 0, 0, 0);
                radioButton.setLayoutParams(layoutParams);
                if (i == getScenePosition(sceneList)) {
                    radioButton.setChecked(true);
                }
            }
        }
    }

    /**
     * Applies the status reply. It first selects the reported mode's tab with its skip flag set,
     * so nothing is sent back, then follows the light state. Light "on" with a scene above 1 shows
     * the pager, and "off" with a scene above 1 marks scene mode so turning on returns to it.
     * Scene 1 while on turns the lamp view off and opens WeakupActivity2. A null Light leaves
     * everything unchanged, and Dimming is read without a null check.
     */
    private void deviceStatus(Message msg) {
        Init.showLog(TAG+"设备状态", msg.obj.toString());
        try {
            deviceStatusBean = gson.fromJson(msg.obj.toString(), DeviceStatusBean.class);
        }catch (Throwable e){
            return;
        }
        if (deviceStatusBean != null && deviceStatusBean.Light!=null) {
            if (deviceStatusBean != null) {
                // seek = -1 makes the next brightness touch skip its send.
                seek = -1;
                if ("RGB".equals(deviceStatusBean.Dimming.Mode) && isOn) {
                    current_model = RGB_MODEL;
                    dimmingMode = "RGB";
                    setPicker(RGB_MODEL);
                    fstRgb = -1;
                    rbColor.setChecked(true);
                }
                if ("White".equals(deviceStatusBean.Dimming.Mode) && isOn) {
                    current_model = WHITE_MODEL;
                    dimmingMode = "White";
                    setPicker(WHITE_MODEL);
                    fstWhite = -1;
                    rbWhite.setChecked(true);
                }
            }

            switch (deviceStatusBean.Light.toLowerCase()) {
                case "on":
                    seekBar.setEnabled(true);
                    if (deviceStatusBean.Dimming.Scene>1) {
                        isScene = true;
                        scene();
                    }

                    break;
                case "off":
                    seekBar.setEnabled(false);
                    if(deviceStatusBean.Dimming.Scene>1){
                        isScene = true;
                        fstScene = -1;
                    }
                    if (isOn) {
                        turnOff();
                    }
                    break;

            }

            if (deviceStatusBean.Dimming.Scene == 1 && isOn) {
                if (isOn) {
                    turnOff();
                }
                if (!weakupDialog.isShowing()) {
                    if (!App.isClsRunning(A.class.getName())) {
                        start(A.class);
                    }
                }
            }
            setStatus();
        }

    }

    //设备配置
    private void deviceConfig(Message msg) {
        // Loads the stored RGB and white settings into the pickers, and into the brightness bar
        // for the active mode only. rgbAlpha and whiteAlpha are set before deColor and
        // colorToAngle because both divide by them. rgbColor and whiteColor keep the lamp's packed
        // values, which later sends reuse. setStatus() at the end needs deviceStatusBean, which
        // the status reply sets first; it is skipped when that reply did not parse.
        Init.showLog(TAG+"设备配置", msg.obj.toString());
        try {
            deviceConfigBean = gson.fromJson(msg.obj.toString(), DeviceConfigBean.class);
        } catch (Throwable e) {
            return;
        }
        if (deviceConfigBean != null) {
            if (deviceConfigBean.LightDimmingWhite != null && deviceConfigBean.LightDimmingWhite.RGBA != 0) {

            }
            if (deviceConfigBean.LightDimmingRGB != null) {
                DeviceConfigBean.LightDimmingRGBBean lightDimmingRGB = deviceConfigBean.LightDimmingRGB;
                rgbColor = lightDimmingRGB.RGBA;
                rgbAlpha = lightDimmingRGB.Alpha;
                if (lightDimmingRGB.RGBA != 0) {
                    int color = deColor(lightDimmingRGB.RGBA);
                    picker.setColor(color);
                    Init.showLog("颜色", color + ": 透明度" + rgbAlpha);
                }
                if (current_model == RGB_MODEL) {
                    seekBar.setProgress(rgbAlpha);
                }
            }
            if (deviceConfigBean.LightDimmingWhite != null) {
                DeviceConfigBean.LightDimmingWhiteBean lightDimmingWhite = deviceConfigBean.LightDimmingWhite;
                whiteColor = lightDimmingWhite.RGBA;
                whiteAlpha = lightDimmingWhite.Alpha;
                picker2.setAngle(colorToAngle(deviceConfigBean.LightDimmingWhite.RGBA));
                if (current_model == WHITE_MODEL) {
                    seekBar.setProgress(whiteAlpha);
                }
            }
        }
        if (deviceStatusBean != null)
            setStatus();
    }

    /**
     * Last power label shown, kept alongside tvStatus.
     */
    String state;
    boolean seekBarisDown;




    /**
     * False while a push changes the page or mode from code, so the page change that fires then
     * sends nothing; it is set back to true right after, as the change may fire no callback.
     */
    boolean isMy = true;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        // Undoes the websocket registration from onCreate so pushes stop reaching this activity.
        WebSocketSend.deleteAction();
        WebsocketConn.getInstance().setDeviceStateListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the title follows the device name from the
        // server.
        DeviceNetWork.getDeviceInfo(devsn, getmHandler());
    }

    @Override
    public void devicestate(final String state) {
        try {
            WebSocketBean websocket = gson.fromJson(state, WebSocketBean.class);
            if(websocket == null){
                return;
            }
            String event = websocket.getEvent();
            if(event != null){
                if("New Connection".equals(event)){
                    WebSocketSend.createAction();
                    return;
                }
            }
        }catch (Throwable e){
            return;
        }

        Init.post(new Runnable() {
            private PushBean pushBean;

            @Override
            public void run() {
                Init.showLog(TAG+"推送16842755", state);
                try {
                    pushBean = gson.fromJson(state, PushBean.class);
                } catch (Exception w) {
                    return;
                }

                if (pushBean != null) {

                    setStatus(pushBean);
                    // The raw text must contain IsOnline, because a push without that field would
                    // also parse as 0 and be taken as offline.
                    if (!isOffline && state.contains("IsOnline") && pushBean.IsOnline == 0) {
                        isOffline = true;
                        Intent intent = new Intent(IcanLightMainActivityCopy.this, MainActivity.class);
                        intent.putExtra("device_offline", true);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // A push whose SID equals Cons.SID is dropped unless it reports scene 1.
                    if (Cons.SID == pushBean.SID ) {
                        if(pushBean.Dimming!=null&&pushBean.Dimming.Scene==1){
                        }else {
                            return;
                        }
                    }
                    if (pushBean.Dimming == null) return;
                    seekBar.setProgress(pushBean.Dimming.Alpha);
                    if (pushBean.Dimming.RGBA != 0) {
                        if (pushBean.Dimming.Mode.toLowerCase().equals("rgb")) {
                            // rgbAlpha is set before deColor, which divides by it.
                            rgbAlpha = pushBean.Dimming.Alpha + 1;
                            int color = deColor((int) pushBean.Dimming.RGBA);
                            picker.setColor(color);
                            Init.showLog("颜色", color + ": 透明度" + rgbAlpha);
                        } else {
                            whiteAlpha = pushBean.Dimming.Alpha;
                            int angle = colorToAngle((int) pushBean.Dimming.RGBA);
                            picker2.setAngle(angle);
                        }
                    }
                    // Power is only synced for scenes other than 1, and only when it differs from
                    // isOn, so repeated pushes don't restart the animations.
                    if (pushBean.Dimming.Scene != 1 && pushBean.Light != null) {
                        if ("on".equals(pushBean.Light.toLowerCase())&&!isOn) {
                            turnOn();
                            seekBar.setEnabled(true);
                            isOn = true;
                        }
                        if ("off".equals(pushBean.Light.toLowerCase())&&isOn) {
                            if(isWeakUp){
                                weakupDialog.dismiss();
                                isWeakUp = false;
                            }
                            turnOff();
                            seekBar.setEnabled(false);
                            isOn = false;
                        }
                    }


                    // Scene 1 turns the lamp view off at most once every 30 seconds, counted in
                    // whole seconds against time.
                    if (pushBean.Dimming.Scene == 1) {
                        long now = System.currentTimeMillis() / 1000;
                        if (now - time > 30) {
                            if (!weakupDialog.isShowing()) {
                            }
                            time = now;
                            isWeakUp = true;
                            if (isOn) {
                                turnOff();
                            }
                        }

                    } else if (pushBean.Dimming.Scene > 1) {
                        isScene = true;
                        if (isOn) {
                            // Checking the scene radio here must not send the page still shown.
                            if (!rbScene.isChecked()) fstScene = -1;
                            scene();
                        }
                        sceneNum = pushBean.Dimming.Scene;
                        if (sceneListBean != null && sceneListBean.Data != null) {

                            int scenePosition = getScenePosition(sceneListBean.Data);
                            sceneList.clear();
                            for (SceneListBean.DataBean dataBean : sceneListBean.Data) {
                                sceneList.add(dataBean);
                            }
                            viewPager.setAdapter(mainViewpagerAdapter);
                            isMy = false;
                            viewPager.setCurrentItem(scenePosition);
                            isMy = true;
                        }
                    } else if(pushBean.Dimming.Mode!=null) {//灯光
                        noScene();

                        if ("rgb".equals(pushBean.Dimming.Mode.toLowerCase())&&isOn) {
                            dimmingMode = "RGB";
                            frist = -1;
                            current_model = RGB_MODEL;
                            setPicker(current_model);
                            isMy = false;
                            if (!rbColor.isChecked()) fstRgb = -1;
                            rbColor.setChecked(true);
                            isMy = true;
                        }
                        if ("white".equals(pushBean.Dimming.Mode.toLowerCase())&&isOn) {
                            frist = -1;
                            dimmingMode = "White";
                            current_model = WHITE_MODEL;
                            setPicker(current_model);
                            isMy = false;
                            if (!rbWhite.isChecked()) fstWhite = -1;
                            rbWhite.setChecked(true);
                            isMy = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Seconds of the last handled scene-1 push; 0 lets the first one through.
     */
    long time = 0;
    boolean isWeakUp = false;

    /**
     * Hides the pager, blocks paging and the wheel, and shows the grey off wheel. If the returned
     * animation is null, no listener is attached.
     */
    void turnOff() {
        noScene();
        viewPager.setNoScroll(true);
        picker.setEnabled(false);
        isOn = false;
        off = icanLightAnim.startAnimOff();
        if (off != null)
            off.addListener(animListener);
        setPicker(OFF_MODEL);
    }

    /**
     * Reverses turnOff and shows the picker for current_model, which is left unchanged while off.
     */
    void turnOn() {
        viewPager.setNoScroll(false);
        picker.setEnabled(true);
        isOn = true;
        on = icanLightAnim.startAnimOn();
        if (on != null)
            on.addListener(animListener);
        setPicker(current_model);
    }

    /**
     * If rbScene was not already checked, this fires onCheckedChanged, which sends the current
     * page's scene unless fstScene is not 0.
     */
    void scene() {
        rbScene.setChecked(true);
        rlLamp.setVisibility(View.GONE);
        llSeekBar.setVisibility(View.GONE);
        llVp.setVisibility(View.VISIBLE);
    }

    void noScene() {
        rlLamp.setVisibility(View.VISIBLE);
        llSeekBar.setVisibility(View.VISIBLE);
        llVp.setVisibility(View.GONE);
    }

    /**
     * Shows exactly one of the three pickers for code 0, 1 or 3; any other code changes nothing.
     * frist = -1 makes the next colorDelayed skip its send.
     */
    void setPicker(int model) {
        frist = -1;
        if (model == RGB_MODEL) {
            picker.setType(RGB_MODEL);
            picker.setVisibility(View.VISIBLE);
            picker2.setVisibility(View.GONE);
            picker3.setVisibility(View.GONE);
        }
        if (model == WHITE_MODEL) {
            picker2.setType(WHITE_MODEL);
            picker2.setVisibility(View.VISIBLE);
            picker.setVisibility(View.GONE);
            picker3.setVisibility(View.GONE);
        }
        if (model == OFF_MODEL) {
            picker3.setType(OFF_MODEL);
            picker3.setVisibility(View.VISIBLE);
            picker.setVisibility(View.GONE);
            picker2.setVisibility(View.GONE);
        }
    }

    //获取当前场景的位置
    int getScenePosition(List<SceneListBean.DataBean> data) {
        // Returns the last index whose SceneID equals sceneNum, or 0 for a null, empty or
        // non-matching list. Example: sceneNum 3 with IDs 2, 3, 5 gives 1.
        if (data == null) {
            return 0;
        }
        if (data != null && data.size() > 0) {
            int scenePosition = 0;
            for (int i = 0; i < data.size(); i++) {
                if (sceneNum == data.get(i).SceneID) {//获取当前场景
                    scenePosition = i;
                }
            }
            return scenePosition;
        }
        return 0;
    }

    /**
     * Sets the power label from a push, ignoring case. Later checks win over earlier ones, and a
     * combination that matches none leaves the label unchanged. Example: mode "DISCHARGING", light
     * "off" and power -3 give Standby, since 3 is below 5.
     */
    private void setStatus(PushBean pushBean) {
        if (pushBean != null) {
            String mode = pushBean.WorkMode;
            String light = pushBean.Light;
            int power = pushBean.Power;
            if(mode != null) {
                mode = mode.toLowerCase();
            }
            if(light != null){
                light = light.toLowerCase();
            }
            if ("charging".equals(mode)) {//充电
                state = "Charging";
                tvStatus.setText("Charging");
            }
            if ("discharging".equals(mode) && "on".equals(light)) {//电池供电
                state = "Discharging";
                tvStatus.setText("Battery Powered");
            }
            if ("idle".equals(mode) && "on".equals(light)) {
                state = "Grid Powered";
                tvStatus.setText("Grid Powered");
            }
           if (("idle".equals(mode) && "off".equals(light)) ||
                   ("discharging".equals(mode) && Math.abs(power)<5 && "off".equals(light))) {
                state = "Standby";
                tvStatus.setText("Standby");
            }

        }
    }

    @BindView(R.id.tv_battery)
    TextView tvBattery;
    @BindView(R.id.iv_battery)
    ImageView ivBattery;
    @BindView(R.id.iv_no_Internet)
    ImageView ivNoInternet;
    @BindView(R.id.tv_status)
    TextView tvStatus;

    /**
     * Shows the status reply's Usage as a whole number and as the battery image level, then sets
     * the power label with the same rules as the push version. An Ac value of "off" shows the
     * disrupt notice; a missing Ac shows none. deviceStatusBean is read without a null check.
     */
    private void setStatus() {
        battery = (int) deviceStatusBean.Usage;
        String text = "" + battery;
        if (text.contains("\\.")) {
            String[] split = text.split("\\.");
            text = split[0];
        }
        tvBattery.setText(text);
        ivBattery.setImageLevel(battery);
        if (deviceStatusBean.WorkMode != null && deviceStatusBean.Light != null) {
            String mode = deviceStatusBean.WorkMode.toLowerCase();
            String light = deviceStatusBean.Light.toLowerCase();
            int power = deviceStatusBean.Power;
            String ac = MyUtils.toLower(deviceStatusBean.Ac);
            if ("charging".equals(mode)) {//充电
                state = "Charging";
                tvStatus.setText("Charging");
            }
            if ("discharging".equals(mode) && "on".equals(light)) {//电池供电
                state = "Discharging";
                tvStatus.setText("Battery Powered");
            }
            if ("idle".equals(mode) && "on".equals(light)) {
                state = "Grid Powered";
                tvStatus.setText("Grid Powered");
            }
            if (("idle".equals(mode) && "off".equals(light)) ||
                    ("discharging".equals(mode) && Math.abs(power)<5 && "off".equals(light))) {
                state = "Standby";
                tvStatus.setText("Standby");
            }
            if ("off".equals(ac)) {
                tvDisrupt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Start of the current 200 ms throttle window for wheel moves.
     */
    long downTime;
    long moveTime;
    int psColor;
    /**
     * Brightness percentages per mode. getPsColor and deColor divide by rgbAlpha and colorToAngle
     * by whiteAlpha, so they must match the value a colour was packed with.
     */
    int rgbAlpha;
    int whiteAlpha;
    /**
     * Packed lamp values with red in the high byte and alpha in the low byte; 0 means none is
     * stored.
     */
    int rgbColor;
    int whiteColor;
    /**
     * The same 200 ms throttle window, for the brightness bar.
     */
    long seekDTime;
    long seekMTime;

    /**
     * Shared touch handler for the seek bar and the colour wheel; picker2 returns at once because
     * its progress listener handles it. It always returns false, so the views still process the
     * event themselves.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.picker2)
            return false;
        // Brightness is clamped to 5..80 for both modes. In white mode the colour is rebuilt after
        // 100 ms from the arc angle last saved in Sp (0 if none), with whiteAlpha set to the new
        // value first.
        if (view.getId() == R.id.seek_bar) {
            float lastAngel = 0;
            String angle = Sp.getSpInstance().getString("angle");

            if (!TextUtils.isEmpty(angle)) {
                lastAngel = Float.parseFloat(angle);
            }
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    seekDTime = System.currentTimeMillis();
                    int progress = seekBar.getProgress();
                    if (progress < 5) {
                        progress = 5;
                    }
                    if (progress > 80) {
                        progress = 80;
                    }
                    if (current_model == RGB_MODEL) {
                        rgbAlpha = progress;
                        alphaDelayed(progress);
                    } else {
                        final int finalProgress = progress;
                        final float finalLastAngel = lastAngel;
                        Init.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                whiteAlpha = finalProgress;
                                setWhiteColor((int) finalLastAngel, motionEvent);
                            }
                        }, 100);
                    }
                    break;
                // Moves send at most once per 200 ms, measured from the last send.
                case MotionEvent.ACTION_MOVE:
                    seekMTime = System.currentTimeMillis();
                    if (seekMTime - seekDTime > 200) {
                        seekDTime = seekMTime;
                        int pg = seekBar.getProgress();
                        if (pg < 5) {
                            pg = 5;
                        }
                        if (pg > 80) {
                            pg = 80;
                        }
                        if (current_model == RGB_MODEL) {
                            alphaDelayed(pg);
                        } else {
                            final int finalProgress = pg;
                            final float finalLastAngel = lastAngel;
                            Init.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    whiteAlpha = finalProgress;
                                    setWhiteColor((int) finalLastAngel, motionEvent);
                                }
                            }, 100);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int pgss = seekBar.getProgress();
                    if (pgss < 5) {
                        pgss = 5;
                    }
                    if (pgss > 80) {
                        pgss = 80;
                    }
                    if (current_model == RGB_MODEL) {
                        alphaDelayed(pgss);
                    } else {
                        final float finalLastAngel = lastAngel;
                        final int finalProgress = pgss;
                        Init.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                whiteAlpha = finalProgress;
                                setWhiteColor((int) finalLastAngel, motionEvent);
                            }
                        }, 100);
                    }
                    break;

            }
            return false;
        }
        // Wheel touches send the picked colour with the bar's brightness (at least 1), throttled
        // to one send per 200 ms while moving.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                if (current_model == RGB_MODEL) {
                    isColorUp = true;
                    colorDelayed(picker.getColor(), seekBar.getProgress() < 1 ? 1 : seekBar.getProgress());
                } else {
                    isWhiteUp = true;
                    colorDelayed(picker2.getColor(), seekBar.getProgress() < 1 ? 1 : seekBar.getProgress());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveTime = System.currentTimeMillis();
                if (moveTime - downTime > 200) {
                    downTime = moveTime;
                    if (current_model == RGB_MODEL) {
                        colorDelayed(picker.getColor(), seekBar.getProgress() < 1 ? 1 : seekBar.getProgress());
                    } else {
                        colorDelayed(picker2.getColor(), seekBar.getProgress() < 1 ? 1 : seekBar.getProgress());
                    }
                }
                break;
            // On release the colour is stored in Sp for the next start, and the send uses a
            // brightness of at least 5.
            case MotionEvent.ACTION_UP:
                // In RGB mode the stored value is scaled by getPsColor, matching what init later
                // loads into rgbColor.
                if (current_model == RGB_MODEL) {
                    rgbColor = getPsColor(picker.getColor());
                    Sp.getSpInstance().putString("rgbColor", rgbColor + "");
                    colorDelayed(picker.getColor(), seekBar.getProgress() < 5 ? 5 : seekBar.getProgress());
                } else {
                    whiteColor = picker2.getColor();
                    Sp.getSpInstance().putString("whiteColor", whiteColor + "");
                    colorDelayed(picker2.getColor(), seekBar.getProgress() < 5 ? 5 : seekBar.getProgress());
                }
                break;

        }
        return false;
    }

    /**
     * Stores alpha as rgbAlpha or whiteAlpha for the active mode. It then sends the colour scaled
     * by getPsColor, which uses rgbAlpha, but only when neither frist nor isMy asks to skip. Both
     * are reset afterwards, so a skip lasts one call.
     */
    private void colorDelayed(final int color, final int alpha) {
        if (current_model == RGB_MODEL) {
            if (rgbColor == 0) {
            }
            this.rgbAlpha = alpha;
        }
        if (current_model == WHITE_MODEL) {
            if (whiteColor == 0) {
            }
            this.whiteAlpha = alpha;
        }
        this.rgb = color;
        if (frist == 0 && isMy)
            setColor(getPsColor(color), alpha, true);
        isMy = true;
        frist = 0;

    }

}
