/*
 * Shows the device's charging schedules in a list and keeps that list in step with the device
 * through DeviceNetWork. On start it requests the device configuration, and the reply (message
 * 109) fills and sorts the list. Adding, editing, deleting and switching a schedule each send a
 * command through setSchedules and record the kind of pending change in the resultCode field. Only
 * when the reply (message 119) reports Error 0 does setUi apply that change to the list and save
 * it with ObjectSaveUtils. Because the pending change lives in one field, the most recent command
 * decides how the next accepted reply is applied.
 */
package com.bradavan.lamp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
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

public class ChargingSchedulesActivity extends BaseActivity {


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
    @BindView(R.id.ll_no_timer)
    LinearLayout llNoTimer;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.btn_add_timer)
    TextView btnAddTimer;

    private Sp sp = Sp.getSpInstance();
    /**
     * Device serial read in init and sent with every request, so all schedule commands target this
     * one device.
     */
    private String SN;
    private TimeBean time;
    /**
     * Backing list shared with timerAdapter and changed in place, so every change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TimeBean> timer;
    private TimerAdapter timerAdapter;
    /**
     * Index captured when a deletion is confirmed; setUi removes this index only once the device
     * accepts the Delete.
     */
    private int deletePosition = 0;
    /**
     * The schedule a switch toggle changed, and its flag and times from before (before), put back
     * by setUi when the device refuses the toggle.
     */
    private TimeBean switched, before;

    /**
     * Adding and editing use the same request code, so onActivityResult tells them apart only by
     * the result code.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Kind of pending change read by setUi: 0 create, 2 modify, 3 delete, -100 switch toggle. The
     * initial -1 matches no case, so an accepted reply before any change only saves the list.
     */
    private int resultCode = -1;
    private int toDay = DateUtils.getWeek() + 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_chedules);
        ButterKnife.bind(this);

        init();
        setListener();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_add_timer:
                start();
                break;
            case R.id.iv_right:
                start();
                break;
        }
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnAddTimer.setOnClickListener(this);

        // Long-press asks for confirmation; the entry stays in the list until the device answers
        // the Delete command.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargingSchedulesActivity.this).setMessage("Delete?").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before sending, so that when the reply arrives setUi knows to remove
                        // deletePosition.
                        resultCode = 3;
                        deletePosition = position;
                        TimeBean timeBean = timer.get(position);
                        setSchedules(timeBean, "Delete", 1, 60);
                    }
                }).show();


                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChargingSchedulesActivity.this, AddTimeActivity.class);
                // The position is stored on the bean so that, after a Modify result, setUi can put
                // the edited copy back at the same index.
                intent.putExtra("time", timer.get(position).setPosition(position));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        timerAdapter.setOnCkSwitchListener(new TimerAdapter.OnCkSwitchListener() {
            @Override
            public void onSwitch(int pos, boolean isOpen) {

                // Wraps 7 back to 0, keeping toDay within 0..6.
                if (toDay == 7) {
                    toDay = 0;
                }
                TimeBean timeBean = timer.get(pos);
                switched = timeBean;
                before = timeBean.copyState();
                // The flag is set on the list's own entry before the command is sent, so the -100
                // case in setUi only has to refresh the views (or put back before if refused).
                timeBean.is = isOpen;
                resultCode = -100;
                if (isOpen) {
                    if (timeBean.week != null) {
                        // An empty first week entry marks a one-off schedule; repeating schedules
                        // are sent with their times unchanged.
                        String s = timeBean.week.get(0);
                        if (TextUtils.isEmpty(s)) {
                            // a one-off schedule that already ended is moved forward to the next day
                            if ((System.currentTimeMillis()) / 1000 > timeBean.startTime && (System.currentTimeMillis()) / 1000 > timeBean.endTime) {
                                long now = (System.currentTimeMillis()) / 1000;
                                // days counts whole days since the old start. Example: a start
                                // 216000 s (2.5 days) ago gives days 2, so both times move 3 days
                                // (259200 s) and the start lands 43200 s (12 h) ahead.
                                long days = (now - timeBean.startTime) / (24 * 60 * 60);
                                timeBean.startTime += (1 + days) * 24 * 60 * 60;
                                timeBean.endTime += (1 + days) * 24 * 60 * 60;
                                setSchedules(timeBean, "Modify", 1, 60);
                            } else {

                                setSchedules(timeBean, "Modify", 1, 60);
                            }

                        } else {
                            setSchedules(timeBean, "Modify", 1, 60);
                        }
                    } else {
                        setSchedules(timeBean, "Modify", 1, 60);
                    }


                } else {
                    // Switching off sends Modify with Valid 0 rather than Delete, so the device
                    // keeps the schedule's ID and times.
                    setSchedules(timeBean, "Modify", 0, 60);
                }
            }
        });
    }

    private void init() {
        // Runs before any request so getmHandler() has a handler to receive the configuration
        // reply.
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        DeviceNetWork.getDeviceConfig(SN, getmHandler());
        timer = new ArrayList<>();
        // The adapter must exist before setListener registers the switch listener on it, which is
        // why onCreate calls init first.
        timerAdapter = new TimerAdapter(timer);
        lv.setAdapter(timerAdapter);
        tvTitle.setText("Charging Schedules");
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_ic_more));
    }

    private void start() {
        Intent intent = new Intent(this, AddTimeActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves time null, and then no command is sent.
        time = data != null ? (TimeBean) data.getSerializableExtra("time") : null;
        // Stored with the command so that setUi, when the device replies, knows whether this was a
        // create (0) or a modify (2); other codes send nothing and keep the pending change.
        if (resultCode == 0) {
            if (time != null) {
                this.resultCode = resultCode;
                setSchedules(time, "Create", 1, 60);
            }
        }
        if (resultCode == 2 && time != null) {
            this.resultCode = resultCode;
            setSchedules(time, "Modify", 1, 60);
        }
    }

    /**
     * Writes the whole list under TAG; called after every change the device accepts.
     */
    private void saveObj() {
        ObjectSaveUtils.saveObject(this, TAG, timer);
    }

    private void setSchedules(TimeBean time, String cmd, int Valid, int Power) {
        // An end earlier than the start is taken as the next day, e.g. an end 8 h before the start
        // becomes 16 h after it (plus 86400 s). The bean passed in is changed, so a list entry
        // keeps the adjusted end.
        if (time.endTime < time.startTime) {
            time.endTime += (24 * 60 * 60);
        }
        // Every caller here passes Power 60 and Valid 1 for active or 0 for switched-off
        // schedules; the times are narrowed to int seconds.
        DeviceNetWork.setCharging(Power, SN, cmd, (int) time.startTime, (int) time.endTime, Valid, time.ID, time.week,getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 119:
                setUi(msg);
                break;
            case 109:
                // Reservations from the reply are appended, then the list is sorted ascending by
                // the difference of DateUtils.getStartTime values.
                ArrayList<TimeBean> timeBeans = JsonGetTime.getTime(msg.obj.toString(), "Reservation");
                timer.addAll(timeBeans);
                if (timer != null) {
                    Collections.sort(timer, new Comparator<TimeBean>() {
                        @Override
                        public int compare(TimeBean o1, TimeBean o2) {
                            int temp = 0;
                            try {
                                temp = DateUtils.getStartTime(o1) - DateUtils.getStartTime(o2);
                            } catch (ParseException e) {
                                //date is invalid
                            }
                            return temp;
                        }
                    });
                }

                // Only hides the empty placeholder; it is shown again only after the last schedule
                // is deleted.
                if (timer.size() != 0) {
                    llNoTimer.setVisibility(View.GONE);
                }
                timerAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void setUi(Message msg) {
        Init.showLog(TAG + "定时开关灯", msg.obj.toString());
        try {
            BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
            // A non-zero Error leaves both the list and its saved copy unchanged, a toggled
            // schedule's flag and times put back.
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

                        if (timer.size() != 0) {
                            llNoTimer.setVisibility(View.GONE);
                        }
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Replaces the entry at the index carried from the item click with the
                        // edited bean.
                        timer.remove(time.position);
                        timer.add(time.position, time);
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        timer.remove(deletePosition);
                        timerAdapter.notifyDataSetChanged();

                        if (timer.size() == 0) {
                            llNoTimer.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                saveObj();
            }
        } catch (Throwable e) {
        }
    }

}
