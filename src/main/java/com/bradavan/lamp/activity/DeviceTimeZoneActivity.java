/*
 * Shows the current date, time and zone name for the lamp whose serial number is stored under
 * "serinalno". It asks DeviceNetWork for the device's info, and when the reply arrives as message
 * 108 it formats the clock for the device's whole-hour GMT offset. If no reply has filled the time
 * view five seconds after init(), the phone's default zone is shown instead. The zone picked in
 * EditTimeZoneActivity is read back from Sp on each resume.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceInfoBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

public class DeviceTimeZoneActivity extends BaseActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_month_and_week)
    TextView tvMonthAndWeek;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rl_item)
    RelativeLayout rlItem;
    private String timeZone;
    /**
     * Set only by the fallback runnable; handlerMessage uses its own local TimeZone instead.
     */
    private TimeZone tz;
    private String deviceSn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_timezone);
        ButterKnife.bind(this);
        init();
        setListener();
        // Read first because it is passed to the info request below.
        deviceSn = Sp.getSpInstance().getString("serinalno");
        // The handler is made before getmHandler() is passed to the request that answers with
        // message 108.
        createHandler();
        DeviceNetWork.getDeviceInfo(deviceSn, getmHandler());
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(EditTimeZoneActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the ID that EditTimeZoneActivity saved under the same key when one of its rows
        // was tapped.
        timeZone = Sp.getSpInstance().getString("timeZone");
        // init() also ran in onCreate, so the first start posts two fallback runnables; the
        // empty-text check in each keeps the second one from overwriting anything.
        init();
    }

    private void init() {
        tvTitle.setText("Device Time Zone");
        // Fall back to the phone's time zone if the device info has not arrived yet
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Empty text means no 108 reply has set the time yet; once either path fills
                // tvTime, any later runnable does nothing.
                if (TextUtils.isEmpty(tvTime.getText().toString())) {
                    tz = TimeZone.getDefault();
                    tvCity.setText(tz.getID());
                    tvTime.setText(DateUtils.getH() + ":" + DateUtils.getM());
                    String yearStr = DateUtils.getYear() + "";
                    if (yearStr.length() < 2)
                        yearStr = "0" + yearStr;

                    String monthStr = DateUtils.getMonth() + "";
                    // Month and day are padded to two digits, so month 3 becomes "03" and day 5
                    // becomes "05", which keeps the key and the "MM-dd" label at a fixed width.
                    if (monthStr.length() < 2)
                        monthStr = "0" + monthStr;

                    String dayStr = DateUtils.getDay() + "";
                    if (dayStr.length() < 2)
                        dayStr = "0" + dayStr;
                    // The year followed by the two-digit month and day, with no separators, is the
                    // form DateUtils.getWeekByDateStr is given both here and in handlerMessage.
                    String year_month_day = yearStr + monthStr + dayStr;
                    String weekByDateStr = DateUtils.getWeekByDateStr(year_month_day);
                    tvMonthAndWeek.setText(monthStr + "-" + dayStr + " " + weekByDateStr);
                }
            }
        }, 5000);
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        if (msg.what == 108) {//获取设备对应的信息
            Gson gson = new Gson();
            // msg.obj holds the JSON body, and its TimezoneName goes straight to the city label.
            DeviceInfoBean deviceinfo = gson.fromJson(msg.obj.toString(), DeviceInfoBean.class);
            tvCity.setText(deviceinfo.TimezoneName);
            String timezone = "";
            // Builds a whole-hour GMT ID: 8 gives "GMT+08:00", 11 gives "GMT+11:00" and -5 gives
            // "GMT-05:00". Zero takes the else branch and gives "GMT-00:00", which is still a zero
            // offset.
            if (deviceinfo.Timezone > 0) {
                timezone = "GMT+" + (deviceinfo.Timezone < 10 ? "0" : "") + deviceinfo.Timezone + ":00";
            } else {
                timezone = "GMT-" + (Math.abs(deviceinfo.Timezone) < 10 ? "0" : "") + Math.abs(deviceinfo.Timezone) + ":00";
            }
            // TimeZone.getTimeZone returns GMT for an ID it cannot parse, so an unexpected offset
            // shows GMT time rather than throwing.
            TimeZone tz = TimeZone.getTimeZone(timezone);
            Calendar cl = Calendar.getInstance();
            cl.setTimeZone(tz);
            int date = cl.get(Calendar.DATE);
            tvTime.setText(String.format("%02d:%02d", cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE)));
            String yearStr = cl.get(Calendar.YEAR) + "";
            if (yearStr.length() < 2)
                yearStr = "0" + yearStr;

            // Calendar.MONTH counts from 0, so one is added: March reads as 2 and is shown as
            // "03".
            String monthStr = (cl.get(Calendar.MONTH) + 1) + "";
            if (monthStr.length() < 2)
                monthStr = "0" + monthStr;

            String dayStr = cl.get(Calendar.DATE) + "";
            if (dayStr.length() < 2)
                dayStr = "0" + dayStr;
            String year_month_day = yearStr + monthStr + dayStr;
            String weekByDateStr = DateUtils.getWeekByDateStr(year_month_day);
            tvMonthAndWeek.setText(monthStr + "-" + dayStr + " " + weekByDateStr);

        }
    }
}
