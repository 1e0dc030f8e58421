/*
 * Shows the lamp's on/off schedules for the device whose serial number is saved in preferences,
 * and sends every create, modify, toggle and delete to that device through DeviceNetWork. At start
 * it asks for the device config, and the reply (message 109) fills the list and sorts it by start
 * time. Edits made in AddTimeActivity come back through onActivityResult. Each change sends one
 * command through setSchedules and records the pending action in resultCode, and the device's
 * reply (message 118) then applies that action to the local list, refreshes the adapter and saves
 * the list. resultCode, time and deletePosition are shared by every request, so each reply is
 * matched to whichever action was recorded last.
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

public class LightSchedulesActivity extends BaseActivity {
    /**
     * Used both when adding and when editing through AddTimeActivity; onActivityResult does not
     * check the request code.
     */
    private static final int REQUEST_CODE = 0;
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
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.have_tv_hint)
    TextView tvHave;
    @BindView(R.id.no_tv_hint)
    TextView tvNo;
    @BindView(R.id.btn_add_timer)
    TextView btnAddTimer;
    @BindView(R.id.ll_no_timer)
    LinearLayout llNoTimer;
    private TimerAdapter timerAdapter;
    /**
     * Local copy of the schedules, and the same list object the adapter shows; it changes only
     * after the device reports success, apart from the toggle, which changes a bean in place.
     */
    private ArrayList<TimeBean> timer;
    /**
     * Last TimeBean returned by AddTimeActivity, kept so that the reply handler can insert it or
     * put it back at its position.
     */
    private TimeBean time;
    /**
     * Index confirmed in the delete dialog; it is removed from the list only when the delete reply
     * arrives.
     */
    private int deletePosition =0;
    /**
     * Pending action read by setUi: 0 create, 2 modify (both taken from AddTimeActivity's result
     * code), 3 delete, -100 switch toggle; the starting -1 matches no case, so such a reply only
     * saves the list.
     */
    private int resultCode = -1;
    /**
     * The timer a switch toggle changed, and its flag and times from before (before), put back by
     * setUi when the device refuses the toggle.
     */
    private TimeBean switched, before;
    /**
     * Computed once, when the activity is constructed; the switch listener wraps the value 7 back
     * to 0.
     */
    private int toDay =DateUtils.getWeek()+1;
    /**
     * Serial number read in init and sent with every device request.
     */
    private String SN;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_light_schedules);
        ButterKnife.bind(this);
        // init must run before setListener, because setListener registers on timerAdapter, which
        // init creates.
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
            // The toolbar icon and the empty-state button both open a blank AddTimeActivity, whose
            // result code 0 means create.
            case R.id.iv_right:
                start();
                break;
            case R.id.btn_add_timer:
                start();
                break;
            default:
                break;
        }
    }

    private void setListener() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnAddTimer.setOnClickListener(this);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only "Yes" sends the delete command; the row stays in the list until setUi case
                // 3 sees a successful reply.
                new AlertDialog.Builder(LightSchedulesActivity.this).setMessage("Delete?").setNegativeButton("Cancel", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is stored in a field because the device's reply arrives
                        // later through the handler.
                        deletePosition = position;
                        resultCode = 3;
                        TimeBean timeBean = timer.get(position);
                        setSchedules(timeBean,"Delete",1);
                    }
                }).show();
                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(LightSchedulesActivity.this, AddTimeActivity.class);
                // The bean carries its own index, so a modify result (code 2) can replace the
                // entry at that same index in setUi.
                intent.putExtra("time",timer.get(position).setPosition(position));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        timerAdapter.setOnCkSwitchListener(new TimerAdapter.OnCkSwitchListener() {
            @Override
            public void onSwitch(final int position, boolean isOpen) {
                if (toDay==7){
                    toDay = 0;
                }
                // The bean's state is changed in place on the next lines, so the reply for -100
                // only needs to redraw the list (or put it back if refused).
                resultCode = -100;
                TimeBean timeBean = timer.get(position);
                switched = timeBean;
                before = timeBean.copyState();
                timeBean.is = isOpen;
               if (isOpen){
                   // A one-off timer (no weekday) that already passed is moved to the next day
                   if(timeBean.week != null && TextUtils.isEmpty(timeBean.week.get(0))){
                     if (System.currentTimeMillis() / 1000 > timeBean.startTime && System.currentTimeMillis() / 1000 > timeBean.endTime) {
                        // Both times have passed, so the window is moved forward by the whole days
                        // elapsed plus one: if start was 100000 s ago, days = 1, both times gain
                        // 172800 s and start is now 72800 s ahead.
                        long elapsed = System.currentTimeMillis() / 1000 - timeBean.startTime;
                        long days = elapsed / (60 * 60 * 24);
                        timeBean.startTime += (days+1) * 60 * 60 * 24;
                        timeBean.endTime += (days+1) * 60 * 60 * 24;
                        setSchedules(timeBean,"Modify",1);
                    }else {
                         setSchedules(timeBean,"Modify",1);
                     }
                   }else {
                       setSchedules(timeBean,"Modify",1);
                   }
                }else {
                    // Switching off sends the same times with valid 0 instead of 1.
                    setSchedules(timeBean,"Modify",0);
                }
            }
        });
    }

    private void init() {
        // The handler must exist before getDeviceConfig is given getmHandler(), since the config
        // reply is delivered through it.
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        // The call is asynchronous; the schedules arrive later as message 109.
        DeviceNetWork.getDeviceConfig(SN, getmHandler());
        tvHave.setText(R.string.light_schedule_tips);
        tvNo.setText(R.string.light_schedule_tips);
        timer = new ArrayList<TimeBean>();
        tvTitle.setText("Light Schedules");
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_ic_more));
        // The adapter wraps the timer list itself, so later adds and removes show after
        // notifyDataSetChanged.
        timerAdapter = new TimerAdapter(timer);
        lv.setAdapter(timerAdapter);
    }

    private void start() {
        Intent intent = new Intent(this, AddTimeActivity.class);
        startActivityForResult(intent, REQUEST_CODE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        time = data != null ? (TimeBean) data.getSerializableExtra("time") : null;
        // 0 is also Activity.RESULT_CANCELED, so the time != null check is what tells a returned
        // timer apart from a plain back press. The code is stored just before a command is sent,
        // so the reply handler knows which action to apply; a result that sends nothing keeps the
        // pending one.
        if (resultCode == 0 && time != null) {
            this.resultCode = resultCode;
            setSchedules(time,"Create",1);
        }
        if (resultCode == 2) {
            this.resultCode = resultCode;
            setSchedules(time,"Modify",1);
        }
    }

    private void setSchedules(TimeBean time,String cmd,int valid) {
        // An end earlier than the start means the window crosses midnight, so the end gains 86400
        // s; 23:00 to 01:00 becomes 23:00 to 01:00 the next day. This changes the caller's bean,
        // and that bean is the one kept in the list.
        if (time.endTime < time.startTime) {
            time.endTime += 60 * 60 * 24;
        }
        // Times are sent as int seconds, and the bean's own ID and week list are sent with them.
        DeviceNetWork.lightSchedules(SN, cmd,(int) time.startTime, (int)time.endTime, valid, time.ID, time.week, getmHandler());
    }
    private void saveObj() {
        // Writes the whole list under TAG after each successful reply.
        ObjectSaveUtils.saveObject(this, TAG, timer);
    }
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what){
            // 118 is the reply to a schedule command; 109 is the device config requested in init.
            case 118:
                setUi(msg);
                break;
            case 109:
                // Entries are appended, not replacing what the list already holds.
                ArrayList<TimeBean> timeBeans = JsonGetTime.getTime(msg.obj.toString(), "LightConfig");
                timer.addAll(timeBeans);
                if (timer != null) {
                    Collections.sort(timer, new Comparator<TimeBean>() {
                        @Override
                        public int compare(TimeBean o1, TimeBean o2) {
                            int compareTo = 0;
                            try {
                                return DateUtils.getStartTime(o1) - DateUtils.getStartTime(o2);
                            } catch (ParseException e) {
                                // unparsable start times compare as equal
                            }
                          return compareTo;
                        }
                    });
                }
                // The empty-state view is hidden here but never shown again on this path.
                if (timer!=null && timer.size()!=0 ) {
                    llNoTimer.setVisibility(View.GONE);
                }
                timerAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void setUi(Message msg) {
        if (msg.what != 109) {
            Init.showLog(TAG + "定时开关灯", msg.obj.toString());
            BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
            // Error 0 means success; any other value leaves the list unchanged and saves nothing,
            // a toggled timer's flag and times put back.
            if (baseBean.Error != 0 && resultCode == -100) {
                switched.restore(before);
                timerAdapter.notifyDataSetChanged();
            }
            if (baseBean.Error == 0 ){
                switch (resultCode) {
                    case -100:
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 0:
                        timer.add(time);
                        if(timer !=null && timer.size()!=0 ){
                            llNoTimer.setVisibility(View.GONE);
                        }
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Removing and then inserting at the same index replaces the edited entry
                        // in place.
                        timer.remove(time.position);
                        timer.add(time.position,time);
                        timerAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        timer.remove(deletePosition);
                        timerAdapter.notifyDataSetChanged();
                        if(timer.size() == 0) {
                            // Deleting the last entry brings back the empty-state view.
                            llNoTimer.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                saveObj();
            }
        }
        }
    }
