/*
 * Edits the wakeup-light schedule: start time, an on/off switch and seven weekday checkboxes. On
 * API 23 and later onCreate asks for overlay permission, then init requests the device config for
 * the stored serial; the reply arrives as message 109 in handlerMessage and fills the views. The
 * time dialog stores the chosen hour and minute in startH and startM. Back or the left icon, once
 * a time is shown, runs commitSave, which builds a WeakupBean, turns the time into epoch seconds
 * for today and sends it with DeviceNetWork.weakup; reply 213 with Error 0 closes the screen.
 * Without a time they close it at once.
 */
package com.bradavan.lamp.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.bean.WeakupBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.view.TimeSelDialog;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 唤醒光线设置界面
 */
public class WeakupActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.rl_start_time)
    RelativeLayout rlStartTime;
    @BindView(R.id.ck_switch)
    CheckBox ckSwitch;
    @BindView(R.id.ck_0)
    CheckBox ck0;
    @BindView(R.id.ck_1)
    CheckBox ck1;
    @BindView(R.id.ll_week)
    LinearLayout llWeek;
    @BindView(R.id.ck_2)
    CheckBox ck2;
    @BindView(R.id.ck_3)
    CheckBox ck3;
    @BindView(R.id.ck_4)
    CheckBox ck4;
    @BindView(R.id.ck_5)
    CheckBox ck5;
    @BindView(R.id.ck_6)
    CheckBox ck6;


    private WeakupBean object;//光线设置对象
    /**
     * Hour and minute to send; 0 until filled from the config or the dialog.
     */
    private int startH;
    private int startM;
    /**
     * Loaded while the activity is constructed, from Init.context assets.
     */
    private Typeface customFont = Typeface.createFromAsset(Init.context.getAssets(),
            "fonts/dincondbold.ttf");
    /**
     * Weekday codes "0" to "6"; reused both for parsing the config and for building the request.
     */
    private ArrayList<String> weeks;
    /**
     * 1 when the schedule is on, 0 when off.
     */
    private int valid;
    private WeakupBean weakupBean;
    private int today = DateUtils.getWeek();
    private String devsn;
    /**
     * Cleared when overlay permission is still missing after the settings screen returns.
     */
    boolean canDrawOverlays = true;
    boolean isSeting = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weakup);
        ButterKnife.bind(this);
        init();
        setListener();
        //检测系统版本是否在M以上
        if (Build.VERSION.SDK_INT >= 23) {
            //检测悬浮窗权限是否开启
            if (Settings.canDrawOverlays(this)) {
                // Permission already granted, so no settings screen is needed.
                return;
            }
            //请求悬浮窗权限
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // Request code 10 is the one onActivityResult accepts.
            startActivityForResult(intent, 10);
        }
    }

    @Override
    @TargetApi(23)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10) {
            return;
        }
        if (!Settings.canDrawOverlays(WeakupActivity.this)) {
            canDrawOverlays = false;
        }
    }

    private void setListener() {
        ckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // commitSave reads the checkbox again, so this only mirrors the switch between
                // saves.
                valid = isChecked ? 1 : 0;
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {

        createHandler();
        devsn = Sp.getSpInstance().getString("serinalno");
        tvStartTime.setTypeface(customFont);
        weeks = new ArrayList<>();
        weakupBean = new WeakupBean();
        // Asynchronous: until message 109 arrives the screen shows every day checked and valid 1.
        DeviceNetWork.getDeviceConfig(devsn, getmHandler());
        tvTitle.setText("Wakeup");
        ck0.setChecked(true);
        ck1.setChecked(true);
        ck2.setChecked(true);
        ck3.setChecked(true);
        ck4.setChecked(true);
        ck5.setChecked(true);
        ck6.setChecked(true);
        valid = 1;
    }


    @Override
    @OnClick({R.id.rl_start_time, R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_start_time:
                showDialog();
                break;
            case R.id.iv_left:
                // "--:--" means no time yet, so there is nothing to save and the screen just closes.
                if (!tvStartTime.getText().toString().equals("--:--")) {
                    saveSetting();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 显示时间选择器
     */
    private void showDialog() {
        // The dialog starts at the time shown (0:00 when none).
        TimeSelDialog timeSelDialog = new TimeSelDialog(WeakupActivity.this, startH, startM, true);
        Window window = timeSelDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle); //添加动画
        timeSelDialog.show();
        // 获取窗口管理器,获取当前的视图管理器
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = timeSelDialog.getWindow().getAttributes(); //获取对话框当前的参值
        // Applied after show so the dialog spans the full screen width.
        p.width = d.getWidth(); //宽度设置为屏幕
        timeSelDialog.getWindow().setAttributes(p); //设置生效
        timeSelDialog.setOnTimeSelectListener(new TimeSelDialog.OnTimeSelectListener() {
            @Override
            public void onTime(int hour, int min) {
                String hourText = "" + hour;
                String minuteText = "" + min;
                // Pads to two digits, e.g. 7 and 5 give "07:05".
                if (hourText.length() == 1) {
                    hourText = "0" + hour;
                }
                if (minuteText.length() == 1) {
                    minuteText = "0" + min;
                }
                tvStartTime.setText(hourText + ":" + minuteText);
                WeakupActivity.this.startH = hour;
                WeakupActivity.this.startM = min;
            }
        });
    }


    /**
     * 根据时间获取时间戳
     *
     * @return
     */
    public static int getStartTime(int startH, int startM) {

        String year = DateUtils.getYear();
        String month = DateUtils.getMonth();
        String day = DateUtils.getDay();
        String t = year + "/" + month + "/" + day + ":" + startH + "/" + startM;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd:HH/mm");
        Date parse = null;
        try {
            parse = simpleDateFormat.parse(t);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) (parse.getTime() / 1000);
    }


    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 109: {
                // 109 is the config reply from getDeviceConfig, delivered through the base class's
                // handlerMessage.
                DeviceConfigBean deviceConfigBean = new Gson().fromJson(msg.obj.toString(), DeviceConfigBean.class);
                if (deviceConfigBean != null && deviceConfigBean.LightWakeup != null) {
                    // A StartTime of 0 means no time, so "--:--" stays; otherwise seconds are
                    // multiplied by 1000 for the millisecond helpers.
                    if (deviceConfigBean.LightWakeup.StartTime != 0) {
                        startH = DateUtils.getStartOrEndTime(deviceConfigBean.LightWakeup.StartTime * 1000, "H");
                        startM = DateUtils.getStartOrEndTime(deviceConfigBean.LightWakeup.StartTime * 1000, "m");
                        String h = "" + startH;
                        String m = "" + startM;
                        if (h.length() < 2) {
                            h = "0" + h;
                        }
                        if (m.length() < 2) {
                            m = "0" + m;
                        }
                        tvStartTime.setText(h + ":" + m);
                    }
                    // -1 marks a missing Valid, which leaves the switch as it is.
                    if (deviceConfigBean.LightWakeup.Valid != -1) {
                        valid = deviceConfigBean.LightWakeup.Valid;
                        ckSwitch.setChecked(valid != 0);
                    }
                    if (deviceConfigBean.LightWakeup.Week != null) {//如果有星期
                        // Comma-separated day codes; an empty string splits to a single "" entry,
                        // which marks a one-time wakeup.
                        String[] week = deviceConfigBean.LightWakeup.Week.split(",");
                        for (String s : week) {
                            weeks.add(s);
                        }
                        // A one-time wakeup whose start has already passed is shown as off.
                        if (weeks.size() > 0 && TextUtils.isEmpty(weeks.get(0))) {//单次唤醒且时间已过则关闭
                            if (deviceConfigBean.LightWakeup.StartTime < System.currentTimeMillis() / 1000) {
                                ckSwitch.setChecked(false);
                            }
                        }
                        // Clears all days first so only listed codes end checked; unknown codes
                        // are ignored.
                        ck0.setChecked(false);
                        ck1.setChecked(false);
                        ck2.setChecked(false);
                        ck3.setChecked(false);
                        ck4.setChecked(false);
                        ck5.setChecked(false);
                        ck6.setChecked(false);
                        for (int i = 0; i < weeks.size(); i++) {
                            switch ("" + weeks.get(i)) {
                                case "0":
                                    ck0.setChecked(true);
                                    break;
                                case "1":
                                    ck1.setChecked(true);
                                    break;
                                case "2":
                                    ck2.setChecked(true);
                                    break;
                                case "3":
                                    ck3.setChecked(true);
                                    break;
                                case "4":
                                    ck4.setChecked(true);
                                    break;
                                case "5":
                                    ck5.setChecked(true);
                                    break;
                                case "6":
                                    ck6.setChecked(true);
                                    break;
                            }
                        }
                    }

                }
            }
            break;
            case 213:
                try {
                    Init.showLog(TAG + "唤醒模式", msg.obj.toString());
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // Error 0 closes the screen; any other code or a parse failure leaves it open.
                    int errorcode = jsonObject.getInt("Error");
                    if (errorcode == 0) {
                        finish();
                    }
                } catch (Throwable e) {
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Without a chosen time there is nothing to save, so the back key just leaves.
        if (!tvStartTime.getText().toString().equals("--:--")) {
            saveSetting();
        } else {
            super.onBackPressed();
        }
    }

    void saveSetting() {
        commitSave();
    }

    /**
     * 提交保存
     */
    private void commitSave() {
        // Save time in epoch seconds, sent as the bean's time.
        long time = System.currentTimeMillis() / 1000;
        valid = ckSwitch.isChecked() ? 1 : 0;
        // Rebuilt from the checkboxes in order 0 to 6, replacing whatever the config load added.
        weeks.clear();
        if (ck0.isChecked())
            weeks.add("0");
        if (ck1.isChecked())
            weeks.add("1");
        if (ck2.isChecked())
            weeks.add("2");
        if (ck3.isChecked())
            weeks.add("3");
        if (ck4.isChecked())
            weeks.add("4");
        if (ck5.isChecked())
            weeks.add("5");
        if (ck6.isChecked())
            weeks.add("6");
        weakupBean.setValid(valid).setScene(1).setTime(time)
                .setStartH(startH).setStartM(startM).setWeek(weeks);
        Init.showLog(TAG, weakupBean.toString());
        long startTime = getStartTime(weakupBean.startH, weakupBean.startM);
        // No day checked means a one-time wakeup: weeks gets the "" marker, and a start already
        // past moves a day on, e.g. now 08:00 with start 07:05 gives 07:05 tomorrow.
        if (weeks.size() == 0) {
            weeks.add("");
            //过滤时间时间小于当前时间的
            if (startTime < System.currentTimeMillis() / 1000)
                startTime += 86400;//24小时的时间戳
        }
        weakupBean.setStartTime(startTime);
        // The server reply comes back as message 213.
        DeviceNetWork.weakup(devsn, weakupBean.time, startTime,
                weakupBean.week, weakupBean.valid, weakupBean.scene, getmHandler());
    }
}
