/*
 * Lists the device's charge/discharge schedules and keeps the server in step with every change.
 * init requests the device config; reply 109 adds the "Reservation" entries to the list, sorted by
 * start time. Creating and editing go through AddTimeActivity; long-press deletes; the row switch
 * turns a schedule on or off. Each action sets resultCode and then calls setSchedules, which sends
 * the schedule through DeviceNetWork. Reply 206 applies the change to the local list according to
 * resultCode, only when the server reports Error 0, and then saves the list. Because resultCode is
 * one shared field, only one request should be pending at a time.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.SchedulesTimerAdapter;
import com.bradavan.lamp.adapter.TimerAdapter;
import com.bradavan.lamp.bean.BaseBean;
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

public class SchedulesActivity extends BaseActivity {

    @BindView(R.id.lv)
    ListView lv;
    private ArrayList<TimeBean> timer;
    private SchedulesTimerAdapter timerAdapter;
    private String SN;
    @BindView(R.id.btn_add_timer)
    TextView btnAddTimer;
    @BindView(R.id.rl_rl_no_timer)
    LinearLayout llNoTimer;
    @BindView(R.id.no_tv_hint)
    TextView tvHint;
    private static final int REQUEST_CODE = 0;
    /**
     * Today's weekday from DateUtils plus one; onSwitch wraps 7 to 0.
     */
    private int toDay = DateUtils.getWeek() + 1;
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
    /**
     * Schedule returned by AddTimeActivity; setUi inserts or replaces it once the server accepts
     * it.
     */
    private TimeBean time;
    /**
     * Which local change setUi should apply when reply 206 arrives: -100 toggle, 0 create, 2
     * modify, 3 delete.
     */
    private int resultCode = -1;
    /**
     * Row index captured at delete time, because setUi runs later, after the dialog has closed.
     */
    private int deletePosition = 0;
    /**
     * The schedule a switch toggle changed, and its flag and times from before (before), put back
     * when the server refuses the toggle.
     */
    private TimeBean switched, before;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedules);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    @OnClick({R.id.btn_add_timer, R.id.iv_left, R.id.iv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
            case R.id.btn_add_timer:
                start();
                break;
        }
    }

    private void setListener() {
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                new AlertDialog.Builder(SchedulesActivity.this).setMessage("Delete?").setNegativeButton("Cancel", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resultCode = 3;
                        deletePosition = position;
                        TimeBean timeBean = timer.get(position);
                        setSchedules(timeBean, "Delete", 1, getPower(timeBean));
                    }
                }).show();

                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SchedulesActivity.this, AddTimeActivity.class);
                intent.putExtra("who", "power");

                // The tapped schedule goes out with its list index stamped on it, so a modify
                // result (code 2) can replace it at the same index.
                intent.putExtra("time", timer.get(position).setPosition(position));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // The listener is attached to the adapter, so init must create timerAdapter before
        // setListener runs.
        timerAdapter.setOnCkSwitchListener(new TimerAdapter.OnCkSwitchListener() {

            @Override
            public void onSwitch(int position, boolean checked) {
                if (toDay == 7) {
                    toDay = 0;
                }
                TimeBean timeBean = timer.get(position);
                switched = timeBean;
                before = timeBean.copyState();
                timeBean.is = checked;
                resultCode = -100;
                if (checked) {
                    // A null week list or a non-empty first day counts as repeating and is sent
                    // unchanged. Only a one-time schedule whose start and end have both passed
                    // gets moved forward.
                    if (timeBean.week == null || !TextUtils.isEmpty(timeBean.week.get(0)))
                        setSchedules(timeBean, "Modify", 1, getPower(timeBean));
                    else if (System.currentTimeMillis() / 1000 > timeBean.startTime && System.currentTimeMillis() / 1000 > timeBean.endTime) {
                        // 单次定时已过期，顺延到当前时间之后的同一时刻
                        long now = System.currentTimeMillis() / 1000;
                        // Whole days since the start are counted, then one more day is added. E.g.
                        // with start 1000 and now 217000: (217000 − 1000) / 86400 = 2, so the new
                        // start is 3 × 86400 + 1000 = 260200, which is after now.
                        long day = (now - timeBean.startTime) / 86400;
                        timeBean.startTime = ((day + 1) * 86400 + timeBean.startTime);
                        timeBean.endTime = ((day + 1) * 86400 + timeBean.endTime);
                        setSchedules(timeBean, "Modify", 1, getPower(timeBean));

                    } else {
                        setSchedules(timeBean, "Modify", 1, getPower(timeBean));
                    }
                } else {
                    // Turning off resends the same schedule with Valid 0 instead of deleting it.
                    setSchedules(timeBean, "Modify", 0, getPower(timeBean));
                }
            }
        });
    }

    private void init() {
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        timer = new ArrayList<>();
        DeviceNetWork.getDeviceConfig(SN, getmHandler());
        tvHint.setVisibility(View.INVISIBLE);
        timerAdapter = new SchedulesTimerAdapter(timer);
        lv.setAdapter(timerAdapter);
        tvTitle.setText("Schedules");
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_ic_more));
        ivRight.setVisibility(View.VISIBLE);
    }

    void start() {
        Intent intent = new Intent(this, AddTimeActivity.class);
        intent.putExtra("who", "power");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's result code becomes the pending action when a request goes out: 0 means
        // a new schedule, 2 an edited one. The "time" extra, if any, is read from data before
        // either branch.
        super.onActivityResult(requestCode, resultCode, data);
        time = data != null ? (TimeBean) data.getSerializableExtra("time") : null;
        if (resultCode == 0 && time != null) {
            this.resultCode = resultCode;
            setSchedules(time, "Create", 1, getPower(time));
        }
        if (resultCode == 2 && time != null) {
            this.resultCode = resultCode;
            setSchedules(time, "Modify", 1, getPower(time));
        }
    }

    /**
     * Maps the schedule's power label to signed watts by comparing it with string resources:
     * discharge gives -200 to -500, charge gives 200 to 500. An unmatched label gives 0.
     */
    int getPower(TimeBean timeBean) {
        int power = 0;
        if (timeBean.power.equals(getResources().getString(R.string.discharge_at_500w))) {
            power = -500;
        }
        if (timeBean.power.equals(getResources().getString(R.string.discharge_at_400w))) {
            power = -400;
        }
        if (timeBean.power.equals(getResources().getString(R.string.discharge_at_300w))) {
            power = -300;
        }
        if (timeBean.power.equals(getResources().getString(R.string.discharge_at_200w))) {
            power = -200;
        }
        if (timeBean.power.equals(getResources().getString(R.string.charge_at_200w))) {
            power = 200;
        }
        if (timeBean.power.equals(getResources().getString(R.string.charge_at_300w))) {
            power = 300;
        }
        if (timeBean.power.equals(getResources().getString(R.string.charge_at_400w))) {
            power = 400;
        }
        if (timeBean.power.equals(getResources().getString(R.string.charge_at_500w))) {
            power = 500;
        }
        return power;
    }

    private void setSchedules(TimeBean time, String Action, int Valid, int Power) {
        // An end time earlier than the start is taken to cross midnight and moved one day later.
        // E.g. start 79200 and end 7200 gives end 93600. This changes the bean itself, not a copy.
        if (time.endTime < time.startTime) {
            time.endTime += 86400;
        }
        DeviceNetWork.icanSchedules(SN, Action, time.ID, Power, (int) time.startTime, (int) time.endTime, Valid, time.week, getmHandler());
    }

    public void saveObj() {
        // The whole list is stored under TAG after each accepted change.
        ObjectSaveUtils.saveObject(this, TAG, timer);
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 109:
                ArrayList<TimeBean> timers = JsonGetTime.getTime(msg.obj.toString(), "Reservation");
                // The reply is appended to the list, not swapped in, so a second 109 reply would
                // add duplicates.
                timer.addAll(timers);
                if (timer != null) {
                    Collections.sort(timer, new Comparator<TimeBean>() {
                        @Override
                        public int compare(TimeBean timeBean, TimeBean t1) {
                            // If either start time fails to parse, the comparison returns 0, so
                            // that pair is left unordered.
                            int result = 0;
                            try {
                                int s1 = DateUtils.getStartTime(timeBean);
                                int s2 = DateUtils.getStartTime(t1);
                                result = s1 - s2;
                            } catch (ParseException e) {
                            }
                            return result;
                        }
                    });
                }
                if (timer.size() != 0)
                    llNoTimer.setVisibility(View.GONE);
                timerAdapter.notifyDataSetChanged();
                break;
            case 206:
                setUi(msg);
                break;
        }
    }

    private void setUi(Message msg) {
        Init.showLog(TAG + "定时充放电", msg.obj.toString());
        BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
        // The local list and the saved copy change only when Error is 0; otherwise the list stays
        // as it was before the request, a toggled schedule's flag and times put back.
        if (baseBean.Error != 0 && resultCode == -100) {
            switched.restore(before);
            timerAdapter.notifyDataSetChanged();
        }
        if (baseBean.Error == 0) {
            switch (resultCode) {
                case -100:
                    timerAdapter.notifyDataSetChanged();
                    break;
                case 0:
                    timer.add(time);
                    if (timer.size() != 0)
                        llNoTimer.setVisibility(View.GONE);
                    timerAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Modify replaces the entry at the index carried on the returned bean, keeping
                    // the list's order.
                    timer.remove(time.position);
                    timer.add(time.position, time);
                    timerAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    timer.remove(deletePosition);
                    timerAdapter.notifyDataSetChanged();
                    // Deleting the last schedule brings back the empty-list layout.
                    if (timer.size() == 0)
                        llNoTimer.setVisibility(View.VISIBLE);
                    break;
            }
            saveObj();
        }
    }
}
