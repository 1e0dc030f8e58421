/*
 * Lets the user create or edit a timed schedule with a start time, end time, weekdays and a power
 * mode, and returns it to the caller as a TimeBean extra. onCreate runs init, which fills the
 * views from the incoming "time" extra or from defaults, and then setListener, which wires the
 * pickers, checkboxes, radio group and Save button. The fields startH, startM, endH, endM, week
 * and power hold the user's edits until Save copies them into timeBean. Result code 0 means a new
 * timer, 2 means an edited one, and 1 means the user backed out.
 */
package com.bradavan.lamp.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.TimeBean;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.ToastUtils;
import com.bradavan.lamp.view.MyScrollView;
import com.bradavan.lamp.view.TimeSelDialog;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Implements OnCheckedChangeListener so one callback can keep the week list in step with all seven
 * day checkboxes.
 */
public class AddTimeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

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
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.rl_start_time)
    LinearLayout rlStartTime;
    @BindView(R.id.rl_end_time)
    LinearLayout rlEndTime;
    @BindView(R.id.rb_dis_5)
    RadioButton rbDis5;
    @BindView(R.id.iv_dis_5)
    ImageView ivDis5;
    @BindView(R.id.rb_cha_2)
    RadioButton rbCha2;
    @BindView(R.id.iv_cha_2)
    ImageView ivCha2;
    @BindView(R.id.rb_cha_3)
    RadioButton rbCha3;
    @BindView(R.id.iv_cha_3)
    ImageView ivCha3;
    @BindView(R.id.rb_cha_4)
    RadioButton rbCha4;
    @BindView(R.id.iv_cha_4)
    ImageView ivCha4;
    @BindView(R.id.rb_cha_5)
    RadioButton rbCha5;
    @BindView(R.id.iv_cha_5)
    ImageView ivCha5;
    @BindView(R.id.rb_dis_2)
    RadioButton rbDis2;
    @BindView(R.id.iv_dis_2)
    ImageView ivDis2;
    @BindView(R.id.rb_dis_3)
    RadioButton rbDis3;
    @BindView(R.id.iv_dis_3)
    ImageView ivDis3;
    @BindView(R.id.rb_dis_4)
    RadioButton rbDis4;
    @BindView(R.id.iv_dis_4)
    ImageView ivDis4;
    @BindView(R.id.ll_week)
    LinearLayout llWeek;
    @BindView(R.id.rb_Standby)
    RadioButton rbStandby;
    @BindView(R.id.iv_Standby)
    ImageView ivStandby;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.rl_schedules)
    LinearLayout rlSchedules;
    @BindView(R.id.ck_1)
    CheckBox ck1;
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
    @BindView(R.id.ck_0)
    CheckBox ck0;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.iv_shrink)
    ImageView ivShrink;
    @BindView(R.id.sl_power)
    MyScrollView slPower;
    @BindView(R.id.rl_power)
    RelativeLayout rlPower;
    /**
     * -1 means the user has not picked that time in this session, and Save then falls back to the
     * edited timer or the current clock; the same holds for startM, endH and endM.
     */
    private int startH = -1;
    private int startM = -1;
    private int endH = -1;
    private int endM = -1;
    /**
     * Day codes as strings "0" to "6", matching checkboxes ck0 to ck6; entries are appended in the
     * order they are checked.
     */
    private ArrayList<String> week;
    /**
     * Current hour and minute as strings from DateUtils, used by Save as the fallback time for a
     * new timer.
     */
    private String nowH;
    private String nowM;
    /**
     * The timer passed in to be edited, or null when adding a new one; its presence decides the
     * result code and the ID.
     */
    private TimeBean time;
    /**
     * The object returned to the caller; init seeds it and Save overwrites every field before
     * sending it back.
     */
    private TimeBean timeBean;
    /**
     * The displayed text of the chosen power radio button, not a key, so it is stored exactly as
     * shown to the user.
     */
    private String power = "";
    /**
     * Tracks which way the next startAnim call goes; every caller flips it right after starting
     * the animation.
     */
    boolean isShrink = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        ButterKnife.bind(this);
        // init must run before setListener: init checks the day boxes and appends to week itself,
        // so if the checkbox listener were already attached, each setChecked would append the same
        // day a second time.
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String toDay = "" + (DateUtils.getWeek() - 1);

    private void init() {
        rlPower.setVisibility(View.GONE);
        // Runs the first panel animation 100 ms later, after layout has had a chance to run, and
        // then flips isShrink so the next tap on ivShrink plays the reverse direction.
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnim();
                isShrink = !isShrink;
            }
        }, 100);
        nowH = DateUtils.getH();
        nowM = DateUtils.getM();
        nowH = nowH.length() > 2 ? ("0" + nowH) : nowH;
        nowM = nowM.length() > 2 ? ("0" + nowM) : nowM;
        // Kept in a field so that the back arrow and onBackPressed can return the same intent with
        // result code 1.
        intent = getIntent();
        String who = intent.getStringExtra("who");
        time = (TimeBean) intent.getSerializableExtra("time");
        week = new ArrayList<>();
        timeBean = new TimeBean();
        power = rbDis5.getText().toString();
        tvPower.setText(power);
        // Seeds the bean with the -1 "not set" times and the default power; the ID is epoch
        // seconds for a new timer and 0 otherwise, and Save replaces it in both cases.
        timeBean.setStartH(startH).setStartM(startM).setEndH(endH).setEndM(endM).setWeek(week)
                .setPower(power).setID(time == null ? ((int) (System.currentTimeMillis() / 1000)) : 0);

        Typeface customFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/dincondbold.ttf");
        tvRight.setText("Save");
        tvRight.setTextColor(getResources().getColor(R.color.text_bg));
        tvEndTime.setTypeface(customFont);
        tvStartTime.setTypeface(customFont);
        tvStartTime.setText("--:--");
        tvEndTime.setText("--:--");
        tvTitle.setText("Timer");
        // Only callers that pass who = "power" see the schedules panel, and only an existing timer
        // in that mode has its radio button restored.
        if ("power".equals(who)) {
            rlSchedules.setVisibility(View.VISIBLE);
            if (time != null) {
                initRb();
            }
        }
        if (time != null) {
            String startH = time.startH + "";
            String startM = time.startM + "";
            String endH = time.endH + "";
            String endM = time.endM + "";
            // Pads single-digit values to two digits, so for example hour 7 and minute 5 show as
            // "07:05", while 12 is left as it is.
            startH = (time.startH + "").length() == 1 ? ("0" + time.startH) : startH;
            startM = (time.startM + "").length() == 1 ? ("0" + time.startM) : startM;
            endH = (time.endH + "").length() == 1 ? ("0" + time.endH) : endH;
            endM = (time.endM + "").length() == 1 ? ("0" + time.endM) : endM;
            tvStartTime.setText(startH + ":" + startM);
            tvEndTime.setText(endH + ":" + endM);
        }
        // Rebuilds week from the edited timer and ticks the matching boxes; each entry is turned
        // into a string first, and any value outside "0" to "6" is skipped, so it is neither kept
        // nor shown.
        if (time != null) {
            week.clear();
            for (int i = 0; i < time.week.size(); i++) {
                switch (time.week.get(i) + "") {
                    case "1":
                        week.add(time.week.get(i));
                        ck1.setChecked(true);
                        break;
                    case "2":
                        week.add(time.week.get(i));
                        ck2.setChecked(true);
                        break;
                    case "3":
                        week.add(time.week.get(i));
                        ck3.setChecked(true);
                        break;
                    case "4":
                        week.add(time.week.get(i));
                        ck4.setChecked(true);
                        break;
                    case "5":
                        week.add(time.week.get(i));
                        ck5.setChecked(true);
                        break;
                    case "6":
                        week.add(time.week.get(i));
                        ck6.setChecked(true);
                        break;
                    case "0":
                        ck0.setChecked(true);
                        week.add(time.week.get(i));
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A new timer defaults to every day; the list order 1 to 6 and then 0 is what an
            // unchanged new timer sends back.
            ck0.setChecked(true);
            ck1.setChecked(true);
            ck2.setChecked(true);
            ck3.setChecked(true);
            ck4.setChecked(true);
            ck5.setChecked(true);
            ck6.setChecked(true);
            week.add("1");
            week.add("2");
            week.add("3");
            week.add("4");
            week.add("5");
            week.add("6");
            week.add("0");
        }
        // Sets the arrow's starting angle so that it matches the first angle startAnim uses when
        // isShrink is false (180 to 360).
        ivShrink.setRotation(180);
    }

    /**
     * Checks the radio button whose label text equals the stored power string. It runs before the
     * group listener is attached, so it sets power and tvPower directly and does not update the
     * marker images.
     */
    private void initRb() {
        String power = time.power;
        if (power != null) {
            if (power.equals(getString(R.string.discharge_at_500w))) {
                rbDis5.setChecked(true);
            }
            if (power.equals(getString(R.string.Standby))) {
                rbStandby.setChecked(true);
            }
            if (power.equals(getString(R.string.discharge_at_400w))) {
                rbDis4.setChecked(true);
            }
            if (power.equals(getString(R.string.discharge_at_300w))) {
                rbDis3.setChecked(true);
            }
            if (power.equals(getString(R.string.discharge_at_200w))) {
                rbDis2.setChecked(true);
            }
            if (power.equals(getString(R.string.charge_at_200w))) {
                rbCha2.setChecked(true);
            }
            if (power.equals(getString(R.string.charge_at_300w))) {
                rbCha3.setChecked(true);
            }
            if (power.equals(getString(R.string.charge_at_400w))) {
                rbCha4.setChecked(true);
            }
            if (power.equals(getString(R.string.charge_at_500w))) {
                rbCha5.setChecked(true);
            }
            // Reads the label back from whichever button the group now reports as checked, so that
            // power holds the button's own text.
            RadioButton button = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
            this.power = button.getText().toString();
            tvPower.setText(power);
        }
    }

    /**
     * Keys that setIvVisibility compares against; each one matches a single marker image.
     */
    private String standby = "Standby";
    private String dis5 = "dis5";
    private String dis4 = "dis4";
    private String dis3 = "dis3";
    private String dis2 = "dis2";
    private String cha2 = "cha2";
    private String cha3 = "cha3";
    private String cha4 = "cha4";
    private String cha5 = "cha5";

    private Intent intent;

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 1 tells the caller the user left without saving; the same code is
                // used for the system back button.
                setResult(1, intent);
                finish();
            }
        });
        rlStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts at the edited timer's saved start time, or at 00:00 for a new
                // timer, not at any value picked earlier in this session.
                int h = 0;
                int m = 0;
                if (time != null) {
                    h = time.startH;
                    m = time.startM;
                }
                TimeSelDialog timeSelDialog = new TimeSelDialog(AddTimeActivity.this, h, m, true);
                Window window = timeSelDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mystyle);
                timeSelDialog.show();
                WindowManager manager = getWindowManager();
                Display display = manager.getDefaultDisplay();
                WindowManager.LayoutParams lp = timeSelDialog.getWindow().getAttributes();
                // Stretches the dialog to the full display width so it sits as a full-width sheet
                // along the bottom of the screen.
                lp.width = display.getWidth();
                timeSelDialog.getWindow().setAttributes(lp);
                timeSelDialog.setOnTimeSelectListener(new TimeSelDialog.OnTimeSelectListener() {
                    @Override
                    public void onTime(int hour, int min) {
                        String h = hour + "";
                        String m = min + "";
                        // Saving the numeric values here is what stops Save from falling back to
                        // defaults, because startH is then no longer -1.
                        startH = hour;
                        startM = min;
                        h = h.length() == 1 ? ("0" + h) : h;
                        m = m.length() == 1 ? ("0" + m) : m;
                        tvStartTime.setText(h + ":" + m);
                    }
                });
            }
        });
        rlEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int h = 0;
                int m = 0;
                if (time != null) {
                    h = time.endH;
                    m = time.endM;
                }
                TimeSelDialog timeSelDialog = new TimeSelDialog(AddTimeActivity.this, h, m, false);
                Window window = timeSelDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.mystyle);
                timeSelDialog.show();
                WindowManager manager = getWindowManager();
                Display display = manager.getDefaultDisplay();
                WindowManager.LayoutParams lp = timeSelDialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                timeSelDialog.getWindow().setAttributes(lp);
                timeSelDialog.setOnTimeSelectListener(new TimeSelDialog.OnTimeSelectListener() {
                    @Override
                    public void onTime(int hour, int min) {
                        endH = hour;
                        endM = min;
                        String h = hour + "";
                        String m = min + "";
                        h = h.length() == 1 ? ("0" + h) : h;
                        m = m.length() == 1 ? ("0" + m) : m;
                        tvEndTime.setText(h + ":" + m);
                    }
                });
            }
        });
        // Save checks the shown text first: "--:--" means no time was ever set, so the user gets a
        // toast and the screen stays open.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tv_start = tvStartTime.getText().toString();
                String tv_end = tvEndTime.getText().toString();
                if (tv_start.contains("--")) {
                    ToastUtils.showToast(R.string.pls_set_start_time);
                } else if (tv_end.contains("--")) {
                    ToastUtils.showToast(R.string.pls_set_end_time);
                } else {
                    int resultCode = 0;
                    if (time != null) {
                        resultCode = 2;
                    }
                    // Any time the user did not pick keeps the edited timer's value; for a new
                    // timer it falls back to the clock time read in init.
                    if (startH == -1) {
                        if (time != null) {
                            startH = time.startH;
                            startM = time.startM;
                        } else {
                            startH = Integer.parseInt(nowH);
                            startM = Integer.parseInt(nowM);
                        }
                    }
                    if (endH == -1) {
                        if (time != null) {
                            endH = time.endH;
                            endM = time.endM;
                        } else {
                            endH = Integer.parseInt(nowH);
                            endM = Integer.parseInt(nowM);
                        }
                    }
                    // An empty day selection is sent as a single empty string rather than an empty
                    // list.
                    if (week.size() == 0) {
                        week.add("");
                    }
                    timeBean.setStartH(startH).setStartM(startM).setEndH(endH).setEndM(endM).setWeek(week)
                            .setPower(power).setPosition(time == null ? 0 : time.position);
                    // A new timer gets the current epoch seconds as its ID; an edited timer keeps
                    // its old ID and position so the caller can replace the entry.
                    if (time == null) {
                        timeBean.setID((int) (System.currentTimeMillis() / 1000));
                    } else {
                        timeBean.setID(time.ID);
                    }

                    // startTime and endTime are epoch seconds computed by DateUtils from the
                    // bean's hours and minutes. If both are already in the past, both move forward
                    // one day (86400 s); for example, at 10:00 a timer of 08:00 to 09:00 is set
                    // for tomorrow. A ParseException leaves them as they were.
                    try {
                        timeBean.startTime = DateUtils.getStartTime(timeBean);
                        timeBean.endTime = DateUtils.getEndTime(timeBean);
                        // Both times already passed today: move them to the next day
                        if (System.currentTimeMillis() / 1000 > timeBean.startTime && System.currentTimeMillis() / 1000 > timeBean.endTime) {
                            timeBean.startTime += 24 * 60 * 60;
                            timeBean.endTime += 24 * 60 * 60;
                        }
                    } catch (ParseException e) {
                    }
                    // Puts the bean into the activity's own launch intent and returns it with code
                    // 0 (new) or 2 (edited).
                    Intent intent = getIntent();
                    intent.putExtra("time", timeBean);
                    setResult(resultCode, intent);
                    finish();
                }
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The new id from the group is used to read the button's label into power and
                // tvPower, and then to pick the marker that setIvVisibility shows.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                tvPower.setText(rb.getText().toString());
                power = rb.getText().toString();
                switch (checkedId) {
                    case R.id.rb_dis_5:
                        setIvVisibility(dis5);
                        break;
                    case R.id.rb_dis_4:
                        setIvVisibility(dis4);
                        break;
                    case R.id.rb_dis_3:
                        setIvVisibility(dis3);
                        break;
                    case R.id.rb_dis_2:
                        setIvVisibility(dis2);
                        break;
                    case R.id.rb_cha_2:
                        setIvVisibility(cha2);
                        break;
                    case R.id.rb_cha_3:
                        setIvVisibility(cha3);
                        break;
                    case R.id.rb_cha_4:
                        setIvVisibility(cha4);
                        break;
                    case R.id.rb_cha_5:
                        setIvVisibility(cha5);
                        break;
                    case R.id.rb_Standby:
                        setIvVisibility(standby);
                        break;
                    default:
                        break;
                }

            }
        });
        // Disabling the arrow until startAnim re-enables it 300 ms later stops taps from starting
        // overlapping animations that would leave the panel at a wrong Y.
        ivShrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlPower.setVisibility(View.VISIBLE);
                ivShrink.setEnabled(false);
                startAnim();
                isShrink = !isShrink;
            }
        });
        ck1.setOnCheckedChangeListener(this);
        ck2.setOnCheckedChangeListener(this);
        ck3.setOnCheckedChangeListener(this);
        ck4.setOnCheckedChangeListener(this);
        ck5.setOnCheckedChangeListener(this);
        ck6.setOnCheckedChangeListener(this);
        ck0.setOnCheckedChangeListener(this);
    }

    /**
     * Rotates the arrow and slides rlPower by its own height in one 300 ms step. With isShrink
     * false the arrow goes 180 to 360 and the panel moves up; with it true the arrow goes 360 to
     * 180 and the panel moves down. For example, Y 800 and height 300 go to 1100 when shrinking.
     * The end position is taken from the current Y, so each call is relative to the last.
     */
    public void startAnim() {
        int fromAngle = isShrink ? 360 : 180;
        int toAngle = isShrink ? 180 : 360;
        ObjectAnimator arrowAnim = ObjectAnimator.ofFloat(ivShrink, "Rotation", fromAngle, toAngle);
        arrowAnim.setDuration(300);
        arrowAnim.start();
        int fromY = (int) rlPower.getY();
        int toY = (int) (isShrink ? rlPower.getY() + rlPower.getHeight() : rlPower.getY() - rlPower.getHeight());
        ObjectAnimator panelAnim = ObjectAnimator.ofFloat(rlPower, "Y", fromY, toY);
        panelAnim.setDuration(300);
        panelAnim.start();
        // The delay matches the 300 ms animation length, so the arrow only becomes clickable once
        // both animations have ended.
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivShrink.setEnabled(true);
            }
        }, 300);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.ck_0:
                    week.add("0");
                    break;
                case R.id.ck_1:
                    week.add("1");
                    break;
                case R.id.ck_2:
                    week.add("2");
                    break;
                case R.id.ck_3:
                    week.add("3");
                    break;
                case R.id.ck_4:
                    week.add("4");
                    break;
                case R.id.ck_5:
                    week.add("5");
                    break;
                case R.id.ck_6:
                    week.add("6");
                    break;
                default:
                    break;
            }
        } else {
            switch (compoundButton.getId()) {
                case R.id.ck_0:
                    week.remove("0");
                    break;
                case R.id.ck_1:
                    week.remove("1");
                    break;
                case R.id.ck_2:
                    week.remove("2");
                    break;
                case R.id.ck_3:
                    week.remove("3");
                    break;
                case R.id.ck_4:
                    week.remove("4");
                    break;
                case R.id.ck_5:
                    week.remove("5");
                    break;
                case R.id.ck_6:
                    week.remove("6");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows only the marker whose key equals who and hides the rest with INVISIBLE, so they keep
     * their space and the rows do not shift.
     */
    public void setIvVisibility(String who) {
        ivStandby.setVisibility(who.equals(standby) ? View.VISIBLE : View.INVISIBLE);
        ivDis5.setVisibility(who.equals(dis5) ? View.VISIBLE : View.INVISIBLE);
        ivDis4.setVisibility(who.equals(dis4) ? View.VISIBLE : View.INVISIBLE);
        ivDis3.setVisibility(who.equals(dis3) ? View.VISIBLE : View.INVISIBLE);
        ivDis2.setVisibility(who.equals(dis2) ? View.VISIBLE : View.INVISIBLE);
        ivCha2.setVisibility(who.equals(cha2) ? View.VISIBLE : View.INVISIBLE);
        ivCha3.setVisibility(who.equals(cha3) ? View.VISIBLE : View.INVISIBLE);
        ivCha4.setVisibility(who.equals(cha4) ? View.VISIBLE : View.INVISIBLE);
        ivCha5.setVisibility(who.equals(cha5) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Same cancel path as the back arrow: result code 1 with the launch intent, and timeBean
        // is not attached.
        setResult(1, intent);
        finish();
    }
}
