/*
 * Shows and controls one socket device: its on/off state, its UPS or EPS mode, and a sorted list
 * of timers. init reads the device serial from preferences and asks for its config and status. The
 * replies arrive as handler messages, which fill the timer list and set the widgets. User actions
 * send set requests through DeviceNetWork and record in resultCode what kind of edit is in flight.
 * When the reply with what 208 arrives with Error 0, resultCode decides how the local list changes,
 * and the list is then saved with ObjectSaveUtils.
 */
package com.bradavan.lamp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.TimerAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.bean.DeviceStatus2;
import com.bradavan.lamp.bean.TimeBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.JsonGetTime;
import com.bradavan.lamp.utils.ObjectSaveUtils;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlugsActivity extends BaseActivity {
    private static final int REQUEST_CODE = 0x00;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ck_switch)
    CheckBox ckSwitch;
    @BindView(R.id.rb_ups)
    RadioButton rbUps;
    @BindView(R.id.rb_eps)
    RadioButton rbEps;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.btn_add_timer)
    TextView btnAddTimer;
    @BindView(R.id.tv_no_timer)
    TextView tvNoTimer;

    /**
     * Mode last picked by the user, "UPS" or "EPS". It is written to preferences under plugsMode
     * only when a 207 reply reports Error 0.
     */
    String mode = "";
    String plugsMode = "plugsMode";

    private String SN;
    /**
     * Backs timerAdapter. Delete and modify replies find their entries by index, so the order here
     * must match the order on screen.
     */
    private ArrayList<TimeBean> timer;
    private TimerAdapter timerAdapter;
    /**
     * Bean returned by AddTimeActivity, kept until the 208 reply so it can be appended (create) or
     * put back in its slot (modify).
     */
    private TimeBean time;

    /**
     * Index chosen for deletion; case 3 of the 208 reply removes this index.
     */
    private int deletePosition = 0;
    /**
     * The timer a switch toggle changed, and its on flag and times from before (before), put
     * back when the device refuses the toggle.
     */
    private TimeBean switched, before;
    /**
     * Weekday plus one. The switch listener wraps 7 back to 0.
     */
    private int toDay = DateUtils.getWeek()+1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugs);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    //点击事件
    @OnClick({R.id.iv_left, R.id.iv_right, R.id.btn_add_timer})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                start(TipsActivity.class);
                break;
            case R.id.btn_add_timer:
                // 添加定时
                start();
                break;
        }
    }

    private void setListener() {
        // A long press asks for confirmation, then sends a Delete request for that timer. Nothing
        // is removed locally until the 208 reply arrives.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(PlugsActivity.this)
                        .setMessage("Delete?")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both values must be set before the request goes out, because the
                                // reply handler reads them to know which entry to drop.
                                deletePosition = position;
                                resultCode = 3;
                                TimeBean timeBean = timer.get(position);
                                setPlugs(timeBean, "Delete", 1);
                            }
                        })
                        .show();
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PlugsActivity.this, AddTimeActivity.class);
                // The list index travels inside the bean, so a modified result can later replace
                // the same slot through time.position.
                i.putExtra("time",timer.get(position).setPosition(position));
                startActivityForResult(i, REQUEST_CODE);
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // skipCheck is non-zero only while handlerMessage sets the buttons from device
                // status. This skips that programmatic change so it is not sent back to the device.
                if (skipCheck!=0){
                    skipCheck = 0;
                    return;
                }
                // Requests carry the current time in epoch seconds, cast to int.
                long time = System.currentTimeMillis() / 1000;

                switch (checkedId) {
                    case R.id.rb_ups:
                        DeviceNetWork.setSocketConfig1(SN, (int) time, "UPS", getmHandler());
                        mode = "UPS";
                        break;
                    case R.id.rb_eps:
                        // EPS is sent to the device as "Emergency" but stored locally as "EPS".
                        DeviceNetWork.setSocketConfig1(SN, (int) time, "Emergency", getmHandler());
                        mode = "EPS";
                        break;
                }
            }
        });

        ckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (skipCheck!=0){
                    skipCheck = 0;
                    return;
                }
                if(isChecked){
                    DeviceNetWork.setSocket(SN,(int) (System.currentTimeMillis()/1000),"On",getmHandler());
                    return;
                }
                DeviceNetWork.setSocket(SN,(int) (System.currentTimeMillis()/1000),"Off",getmHandler());
                return;
            }
        });

        timerAdapter.setOnCkSwitchListener(new TimerAdapter.OnCkSwitchListener() {
            @Override
            public void onSwitch(int position, boolean isCheck) {
                if (toDay == 7) toDay = 0;// 兼容星期天
                // -100 tells the 208 handler to refresh the adapter only, since the bean was
                // already changed in place.
                resultCode = -100;
                TimeBean timeBean = timer.get(position);
                switched = timeBean;
                before = timeBean.copyState();
                timeBean.is = isCheck;
                if (isCheck) {
                    // 打开开关时，当使能定时功能，需要对时间进行处理
                    if (timeBean.week != null) {
                        // An empty first week entry marks a one-shot timer. week must have at
                        // least one element here.
                        String firstDay = timeBean.week.get(0);
                        if (TextUtils.isEmpty(firstDay)) {
                            // 已过期的一次性定时顺延到下一天
                            if (System.currentTimeMillis() / 1000 > timeBean.startTime
                                    && System.currentTimeMillis() / 1000 > timeBean.endTime) {
                                long now = System.currentTimeMillis() / 1000;
                                // Whole days since the start, e.g. start 1000, end 4600, now
                                // 174300 gives day 2. Both times then move forward 3 days, to
                                // 260200 and 263800, the first occurrence after now.
                                long day = (now - timeBean.startTime) / 86400;

                                timeBean.startTime = timeBean.startTime + (day + 1) * 86400;
                                timeBean.endTime = timeBean.endTime + (day + 1) * 86400;

                                setPlugs(timeBean, "Modify", 1);
                                return;
                            } else {
                                setPlugs(timeBean, "Modify", 1);
                                return;
                            }

                        } else {
                            setPlugs(timeBean, "Modify", 1);
                        }
                    } else {
                        setPlugs(timeBean, "Modify", 1);
                    }
                } else {
                    // Turning a timer off sends Modify with valid 0, so the device keeps the
                    // schedule but disables it.
                    setPlugs(timeBean, "Modify", 0);
                }
                saveObj();
            }
        });
    }

    // 初始化
    private void init() {
        // The handler is created before any request passes getmHandler().
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        timer = new ArrayList<>();
        // The config reply comes back as what 109 and the status reply as what 110.
        DeviceNetWork.getDeviceConfig(SN, getmHandler());
        timerAdapter = new TimerAdapter(timer);
        lv.setAdapter(timerAdapter);
        tvTitle.setText("Receptacle");
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_question));
        ivRight.setVisibility(View.VISIBLE);

        DeviceNetWork.getDeviceStatus(SN,getmHandler());
    }

    void start() {
        Intent intent = new Intent(this, AddTimeActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Kind of edit in flight: 0 create, 2 modify, 3 delete, -100 switch toggle. The 208 reply
     * branches on it.
     */
    private int resultCode = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        time = data != null ? (TimeBean) data.getSerializableExtra("time") : null;
        // 0 means a new timer was added and 2 means an existing one was edited. The field changes
        // only when a request goes out, so backing out keeps the edit still in flight.
        if (resultCode == 0) {
            if (time != null) {
                this.resultCode = resultCode;
                setPlugs(time, "Create", 1);
            }
        }
        if (resultCode == 2) {
            this.resultCode = resultCode;
            setPlugs(time, "Modify", 1);
        }
    }

    public void saveObj() {
        ObjectSaveUtils.saveObject(PlugsActivity.this, TAG, timer);
    }

    /**
     * Sends one timer with the given command and enable flag. Times are cast to int seconds.
     */
    private void setPlugs(TimeBean time, String cmd, int valid) {
        // 结束时间早于开始时间时视为次日
        if(time.endTime < time.startTime){
            // An end earlier than the start is taken as the next day. For example, 22:00 to 06:00
            // moves the end 86400 s later. The bean itself is changed.
            time.endTime = time.endTime + 24*60*60;
        }

        DeviceNetWork.setSocketConfig2(SN, cmd, (int) time.startTime, (int) time.endTime, valid, time.ID, time.week, getmHandler());
    }

    // 非0时忽略下一次由代码触发的选中变化
    private int skipCheck = 0;
    /**
     * Routes network replies by msg.what, each carrying a JSON string in msg.obj.
     */
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 109:
                DeviceConfigBean deviceConfigBean = new Gson().fromJson(msg.obj.toString(), DeviceConfigBean.class);
                if (deviceConfigBean != null){
                    if(deviceConfigBean.Socket!=null){
                        String turn = deviceConfigBean.Socket.Turn;
                    }
                    if(deviceConfigBean.SocketConfig1!=null){
                        if(deviceConfigBean.SocketConfig1.Mode!=null){
                            String mode = deviceConfigBean.SocketConfig1.Mode;
                        }
                    }
                }

                // Timers are parsed from the SocketConfig2 part of the config reply and added to
                // the existing list.
                ArrayList<TimeBean> timers = JsonGetTime.getTime(msg.obj.toString(),"SocketConfig2");
                timer.addAll(timers);
                if (timer != null) {
                    // Sorted by DateUtils.getStartTime, so the list shows in time-of-day order and
                    // later index-based edits match the screen.
                    Collections.sort(timer, new Comparator<TimeBean>() {
                        @Override
                        public int compare(TimeBean o1, TimeBean o2) {
                            int r;
                            try {
                                int ts1 = DateUtils.getStartTime(o1);
                                int ts2 = DateUtils.getStartTime(o2);
                                r = ts1 - ts2;
                            } catch (ParseException e) {
                                // A start time that cannot be parsed leaves the pair unordered.
                                r = 0;
                            }

                            return r;
                        }
                    });
                }

                if (timer.size() != 0) {
                    tvNoTimer.setVisibility(View.GONE);
                }
                timerAdapter.notifyDataSetChanged();
                break;
            case 110:
                DeviceStatus2 deviceStatus2 = new Gson().fromJson(msg.obj.toString(),DeviceStatus2.class);
                if(deviceStatus2!=null){
                    if(deviceStatus2.Socket!=null&&deviceStatus2.Socket.size()>0){
                        // The on/off value comes from the second Socket entry, if there is one,
                        // and the mode from the first.
                        String value2 = deviceStatus2.Socket.size()>1 ? deviceStatus2.Socket.get(1).value2 : null;
                        String mode = deviceStatus2.Socket.get(0).Mode;
                        if(value2!=null)
                            value2 = value2.toLowerCase();
                        // Mark these setChecked calls so the listeners skip them. skipCheck is
                        // cleared afterwards in case the state did not change and no listener ran.
                        skipCheck = -1;
                        if("off".equals(value2)){
                            ckSwitch.setChecked(false);
                        }else
                            ckSwitch.setChecked(true);
                        skipCheck = 0;

                        skipCheck = -1;
                        // Any mode other than "ups", ignoring case, selects EPS, a missing one too.
                        // Likewise, any value other than "off" checks the switch.
                        if("ups".equalsIgnoreCase(mode)){
                            rbUps.setChecked(true);
                        }else
                            rbEps.setChecked(true);
                        skipCheck = 0;
                    }
                }
                break;
            // Reply to a create, modify or delete request. Only now, and only when it reports
            // Error 0, is the local list changed to match.
            case 208:
                Init.showLog(TAG + "设置时间", msg.obj.toString());
                if (new Gson().fromJson(msg.obj.toString(), BaseBean.class).Error != 0) {
                    // Refused: a toggled timer gets back its flag and times, as the device kept them.
                    if (resultCode == -100) {
                        switched.restore(before);
                        timerAdapter.notifyDataSetChanged();
                        saveObj();
                    }
                    break;
                }
                // 针对不同情况
                switch (resultCode) {
                    case -100:
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 0:
                        timer.add(time);
                        if (timer.size() != 0) {
                            tvNoTimer.setVisibility(View.GONE);
                        }
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Replaces the entry in place, so its position in the list stays the same.
                        timer.remove(time.position);
                        timer.add(time.position, time);
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Removes the index saved when the delete was confirmed, and shows the
                        // empty hint if nothing is left.
                        timer.remove(deletePosition);
                        timerAdapter.notifyDataSetChanged();
                        if (timer.size() == 0) {
                            tvNoTimer.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Persists the list after every accepted 208 reply, whichever branch ran.
                saveObj();
                break;
            case 214:
                Init.showLog(TAG + "插座开关", msg.obj.toString());
                break;
            case 207:// EPS/UPS
                Init.showLog(TAG + "EPS/UPS", msg.obj.toString());
                BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                if (baseBean.Error == 0) {
                    Sp.getSpInstance().putString(plugsMode, mode);
                }
                break;
        }
    }
}
