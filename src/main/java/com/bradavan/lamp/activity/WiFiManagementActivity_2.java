/*
 * Shows the lamp's Wi-Fi name and on/off switch and keeps a list of Wi-Fi shut-off timers in step
 * with the device. On start it asks the device for its status and its config; the config reply
 * fills the SSID and the sorted timer list. Each create, modify, toggle or delete first records
 * the pending operation in resultCode and sends a lightWifi command. The local list changes and is
 * saved only when the reply for that command (message 120) reports Error 0, so a failed command
 * leaves the list as it was (a toggled timer gets its flag and times back).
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.TimerAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.DeviceConfigBean;
import com.bradavan.lamp.bean.DeviceStatusBean;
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

public class WiFiManagementActivity_2 extends BaseActivity {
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
    @BindView(R.id.tv_wifi_name)
    TextView tvWifiName;

    @BindView(R.id.ll_no_timer)
    LinearLayout llNoTimer;
    @BindView(R.id.btn_add_timer)
    TextView btnAddTimer;
    @BindView(R.id.have_tv_hint)
    TextView tvHave;
    @BindView(R.id.no_tv_hint)
    TextView tvNo;
    @BindView(R.id.ck_wifi_switch)
    CheckBox ckWifiSwitch;

    /**
     * Wraps the same list object held in timer, so changes to timer plus notifyDataSetChanged are
     * enough to redraw.
     */
    private TimerAdapter timerAdapter;
    private ArrayList<TimeBean> timer;
    /**
     * The bean last returned by AddTimeActivity; setUi inserts it or writes it back once the
     * device accepts the command.
     */
    private TimeBean time;
    private String SN;
    /**
     * Index chosen in the delete dialog, read later by setUi when the delete is confirmed.
     */
    private int deletePosition = 0;
    /**
     * The timer a switch toggle changed, and its on flag and times from before (before), put back
     * by setUi when the device refuses the toggle.
     */
    private TimeBean switched, before;
    private final static int REQUEST_CODE = 0;
    /**
     * Marks which list change setUi should apply after a successful reply: -100 toggle, 0 create,
     * 2 modify, 3 delete.
     */
    private int resultCode = -1;
    private int toDay = DateUtils.getWeek() + 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_management_2);
        ButterKnife.bind(this);
        // init must run before setListener, because setListener attaches a listener to
        // timerAdapter, which init creates.
        init();
        setListener();
        DeviceNetWork.getDeviceConfig(SN, getmHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so that an SSID saved by WiFiSettingActivity under the same
        // "SSID" key shows when the user comes back.
        String ssid = Sp.getSpInstance().getString("SSID");
        if (!TextUtils.isEmpty(ssid)) {
            tvWifiName.setText(ssid);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Both the add button and the right icon open AddTimeActivity with no "time" extra,
            // which is the create path.
            case R.id.btn_add_timer: {
                start();
                break;
            }
            case R.id.tv_wifi_name: {
                start(WiFiSettingActivity.class);
                break;
            }
            case R.id.iv_left: {
                finish();
                break;
            }
            case R.id.iv_right: {
                start();
                break;
            }
        }
    }


    private void setListener() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnAddTimer.setOnClickListener(this);
        tvWifiName.setOnClickListener(this);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                new AlertDialog.Builder(WiFiManagementActivity_2.this).setMessage("Delete?")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Nothing is removed here; the row is removed in setUi only after
                                // the device confirms the Delete command.
                                deletePosition = position;
                                resultCode = 3;
                                TimeBean timeBean = timer.get(position);
                                setWifi(timeBean, "Delete", 1);
                            }
                        }).show();
                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(WiFiManagementActivity_2.this, AddTimeActivity.class);
                // The row's index is stored in the bean so that a modify result can replace the
                // element at that same index in setUi.
                intent.putExtra("time", timer.get(position).setPosition(position));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        timerAdapter.setOnCkSwitchListener(new TimerAdapter.OnCkSwitchListener() {
            @Override
            public void onSwitch(int position, boolean isOn) {
                if (toDay == 7) {
                    toDay = 0;
                }
                // No structural change is needed after a toggle, because the bean below is changed
                // in place and setUi only refreshes the list.
                resultCode = -100;
                TimeBean timeBean = timer.get(position);
                switched = timeBean;
                before = timeBean.copyState();
                timeBean.is = isOn;
                if (isOn) {
                    if ((timeBean.week != null)) {
                        String firstWeekDay = timeBean.week.get(0);
                        if (TextUtils.isEmpty(firstWeekDay)) {
                            // a one-off timer that already passed is moved forward to the next day
                            if ((System.currentTimeMillis() / 1000) > timeBean.startTime && (System.currentTimeMillis() / 1000) > timeBean.endTime) {
                                long now = System.currentTimeMillis() / 1000;
                                long startTime = timeBean.startTime;
                                // Whole days elapsed since the old start are counted, and one more
                                // is added so the window lands in the future. For example,
                                // now=1000000, start=900000, end=903600 gives days=1, so both shift
                                // by 172800 to 1072800 and 1076400.
                                long days = (now - startTime) / 86400;
                                timeBean.startTime = timeBean.startTime + (1 + days) * 86400;
                                timeBean.endTime = timeBean.endTime + (1 + days) * 86400;
                                setWifi(timeBean, "Modify", 1);
                                return;
                            } else {
                                setWifi(timeBean, "Modify", 1);
                            }
                        } else {
                            setWifi(timeBean, "Modify", 1);
                        }
                    } else {
                        setWifi(timeBean, "Modify", 1);
                    }
                } else {
                    // Turning a timer off sends Modify with Valid 0 and keeps its times unchanged.
                    setWifi(timeBean, "Modify", 0);
                }
            }
        });
        ckWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // skipCheck is -1 only while handlerMessage sets the box from device status, so
                // that change is absorbed here and is not sent back to the device as a switch
                // command.
                if (skipCheck == -1) {
                    skipCheck = 0;
                } else {
                    String turn;
                    if (isChecked) {
                        turn = "1";
                    } else {
                        turn = "0";
                    }
                    DeviceNetWork.wifiSwitch(SN, turn, getmHandler());

                }
            }
        });
    }

    int skipCheck = 0;

    private void init() {
        // createHandler runs before any request is made with getmHandler(), because both requests
        // in onCreate and init reply through that handler.
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        timer = new ArrayList<TimeBean>();
        tvHave.setText(R.string.wifi_schedue_tips);
        tvNo.setText(R.string.wifi_schedue_tips);
        timerAdapter = new TimerAdapter(timer);
        lv.setAdapter(timerAdapter);
        tvTitle.setText("Wi-Fi");
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_ic_more));
        DeviceNetWork.getDeviceStatus(SN, getmHandler());
    }


    void start() {
        Intent intent = new Intent(this, AddTimeActivity.class);
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        time = data != null ? (TimeBean) data.getSerializableExtra("time") : null;
        // The result code from AddTimeActivity chooses the command: 0 sends Create with the
        // returned bean, and 2 sends Modify. Only then is it copied into the field so that setUi,
        // which runs later when the device reply arrives, knows which list change to make.
        if (resultCode == 0) {
            if (time != null) {
                this.resultCode = resultCode;
                setWifi(time, "Create", 1);
            }
        }

        if (resultCode == 2) {
            this.resultCode = resultCode;
            setWifi(time, "Modify", 1);
        }

    }

    private void saveObj() {
        // The whole list is written under TAG after every confirmed change, so the stored copy
        // always matches the list on screen.
        ObjectSaveUtils.saveObject(this, TAG, timer);
    }


    private void setWifi(TimeBean time, String cmd, int Valid) {
        // An end time earlier than the start is read as crossing midnight, so one day is added.
        // For example, start 79200 and end 7200 becomes end 93600. This changes the caller's bean
        // itself.
        if (time.endTime < time.startTime) {
            time.endTime = time.endTime + 86400;
        }

        // The times are cast to int before sending, and time.ID and time.week are passed as they
        // are.
        DeviceNetWork.lightWifi(SN, cmd, (int) time.startTime, (int) time.endTime, Valid, time.ID,
                time.week, getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 109: {
                DeviceConfigBean deviceConfigBean = new Gson().fromJson(msg.obj.toString(), DeviceConfigBean.class);
                // Without a config or SSID, the timer list is not loaded either, and the
                // empty-list view stays visible.
                if ((deviceConfigBean == null) || (deviceConfigBean.WifiConfig == null) || (deviceConfigBean.WifiConfig.SSID == null)) {
                    break;
                }
                tvWifiName.setText(deviceConfigBean.WifiConfig.SSID);
                Sp.getSpInstance().putString("SSID", deviceConfigBean.WifiConfig.SSID);
                ArrayList<TimeBean> arrayList = JsonGetTime.getTime(msg.obj.toString(), "ShutOffWifi");
                timer.addAll(arrayList);

                if (timer != null) {
                    // Timers are ordered by the start value from DateUtils.getStartTime, earliest
                    // first. If either value fails to parse, the comparison returns 0.
                    Collections.sort(timer, new Comparator<TimeBean>() {
                        @Override
                        public int compare(TimeBean timeBean, TimeBean t1) {
                            int t = 0;
                            try {
                                int startTime = DateUtils.getStartTime(timeBean);
                                int startTime1 = DateUtils.getStartTime(t1);
                                t = (startTime - startTime1);
                            } catch (ParseException e) {

                            }
                            return t;
                        }
                    });
                }

                if (timer.size() != 0) {
                    llNoTimer.setVisibility(View.GONE);
                }
                timerAdapter.notifyDataSetChanged();
                break;
            }
            case 110: {
                Init.showLog(TAG + "设备状态", msg.obj.toString());
                DeviceStatusBean deviceStatusBean = new Gson().fromJson(msg.obj.toString(), DeviceStatusBean.class);
                if (deviceStatusBean.Wifi != null) {
                    deviceStatusBean.Wifi = deviceStatusBean.Wifi.toLowerCase();
                }
                // Only an "on" status changes the box, compared without regard to case. skipCheck
                // is raised around setChecked so the listener does not send a command. setChecked
                // calls the listener only if the state actually changes, so skipCheck is also reset
                // afterwards.
                if ("on".equals(deviceStatusBean.Wifi)) {
                    skipCheck = -1;
                    ckWifiSwitch.setChecked(true);
                    skipCheck = 0;
                }
                break;
            }
            case 120: {
                setUi(msg);
                break;
            }
            case 121: {
                Init.showLog(TAG + "wifi开关", msg.obj.toString());
                break;
            }

        }
    }

    private void setUi(Message msg) {
        Init.showLog(TAG + "wifi灯光定时", msg.obj.toString());
        BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
        // A non-zero Error leaves the list and the saved copy unchanged, even though the command
        // was sent; a toggled timer gets back the flag and times the device kept.
        if (baseBean.Error != 0 && resultCode == -100) {
            switched.restore(before);
            timerAdapter.notifyDataSetChanged();
        }
        if (baseBean.Error == 0) {
            switch (resultCode) {
                case -100: {
                    timerAdapter.notifyDataSetChanged();
                    break;
                }
                case 0: {
                    timer.add(time);
                    if (timer.size() != 0) {
                        llNoTimer.setVisibility(View.GONE);
                    }
                    timerAdapter.notifyDataSetChanged();

                    break;
                }
                case 2: {
                    // Replaces the element in place at the index recorded by setPosition when the
                    // row was opened.
                    timer.remove(time.position);
                    timer.add(time.position, time);
                    timerAdapter.notifyDataSetChanged();
                    break;
                }
                case 3: {
                    timer.remove(deletePosition);
                    timerAdapter.notifyDataSetChanged();
                    // The empty-list view is shown again only when the last timer has been
                    // deleted.
                    if (timer.size() == 0) {
                        llNoTimer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }

            saveObj();
        }
    }
}
