/*
 * Manages the Wi-Fi timers for the device whose serial number is saved under "serinalno", plus a
 * master 5 GHz Wi-Fi switch. On create it requests the device config, the device status and the
 * timer list. All replies come back through handlerMessage on the shared handler. Timer create,
 * modify and delete requests all go through setWifi. Each action first records what it intends in
 * resultCode (and in deletePosition or time). Only when a reply handled by setUi reports no error
 * is that change applied to the local list, which is then saved with ObjectSaveUtils.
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
import butterknife.OnClick;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.TimerAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.IcanDeviceStatusBean;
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

/***
 * wifi管理
 */
public class WiFiActivity extends BaseActivity  {
    /**
     * Hint text shown while the timer list is empty; init gives it the same string as tvHave.
     */
    @BindView(R.id.no_tv_hint)
    TextView tvNo;
    @BindView(R.id.have_tv_hint)
    TextView tvHave;
    @BindView(R.id.nolayout)
    LinearLayout llNoTimer;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.ck_wifi_switch)
    CheckBox ckWifiSwitch;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.btn_add_timer)//添加定时 button
            TextView btnAddTimer;
    /**
     * Device serial number read from Sp in init; every network request in this screen uses it.
     */
    private String SN;
    /**
     * Backing list of the adapter, kept sorted by start time after the initial load; setUi changes
     * it only after a successful reply.
     */
    private ArrayList<TimeBean> timer;//时间bean
    private TimerAdapter timerAdapter;
    private static final int REQUEST_CODE=0;
    /**
     * Guard flag for the master switch: while it is nonzero, the next check-change event is
     * swallowed and the flag is reset, so a programmatic setChecked sends no request.
     */
    private int skipCheck=0;
    /**
     * Timer bean returned by AddTimeActivity, kept so setUi can insert or replace it once the
     * device accepts it.
     */
    private TimeBean time;
    /**
     * Row index chosen for deletion, stored before the request because the reply arrives later in
     * setUi.
     */
    private int deletePosition=0;
    /**
     * The timer a switch toggle changed, and its on flag and times from before (before), put back
     * by setUi when the device refuses the toggle.
     */
    private TimeBean switched,before;
    /**
     * Pending-action code read by setUi: 0 create and 2 modify (both from AddTimeActivity), 3
     * delete, -100 on/off toggle.
     */
    private  int resultCode=-1;
    /**
     * Today's weekday shifted down by one; onSwitch wraps a value of 7 to 0.
     */
    private int toDay= DateUtils.getWeek()-1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        ButterKnife.bind(this);
        init();
        setListener();
        // The timer list arrives later as message 109 and is appended to the list created in init.
        DeviceNetWork.getWifiTime(getmHandler());
    }

    @OnClick({R.id.iv_left,R.id.iv_right,R.id.btn_add_timer})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // The toolbar more icon and the add button both open an empty AddTimeActivity,
                // which creates a new timer.
                start();
                break;
            case R.id.btn_add_timer:
                start();
                break;
            default:
                break;
        }
    }

    void start(){
        Intent intent=new Intent(WiFiActivity.this,AddTimeActivity.class);
        startActivityForResult(intent,REQUEST_CODE);
    }
    private void setListener() {//设置监听
        //长按删除定时
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(WiFiActivity.this)
                        .setMessage("Delete?")
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both values must be set before setWifi, because setUi reads them
                                // only when the asynchronous reply arrives.
                                deletePosition=position;
                                resultCode=3;
                                TimeBean timeBean=timer.get(position);
                                setWifi(timeBean,"Delete",1);
                            }
                        }).show();
                return true;
            }
        });
        //修改定时
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(WiFiActivity.this,AddTimeActivity.class);
                // Tags the bean with its row index so that, on a modify result, setUi can replace
                // the same row.
                intent.putExtra("time",timer.get(position).setPosition(position));
                startActivityForResult(intent,REQUEST_CODE);
            }
        });

        //定时开关
        timerAdapter.setOnCkSwitchListener(new TimerAdapter.OnCkSwitchListener() {
            @Override
            public void onSwitch(int pos, boolean isOn) {
                // The wrapped toDay value is not used further in this method.
                if(toDay==7)toDay=0;
                // -100 makes setUi only refresh the view, because the bean's is flag and times are
                // changed here in place.
                resultCode=-100;
                TimeBean timeBean=timer.get(pos);
                switched=timeBean;
                before=timeBean.copyState();
                timeBean.is=isOn;
                if(isOn){
                    if(timeBean.week!=null){
                        String firstDay=timeBean.week.get(0);
                        if(TextUtils.isEmpty(firstDay)){
                            // A one-shot timer has an empty first week entry and is only moved
                            // when both its start and end are already past. It is pushed forward
                            // by whole days past now. Example: if now is 90000 s after startTime,
                            // days = 1, so both times move 2 × 86400 = 172800 s.
                            if(System.currentTimeMillis()/1000>timeBean.startTime&&System.currentTimeMillis()/1000>timeBean.endTime){
                                long days=(System.currentTimeMillis()/1000-timeBean.startTime)/(3600*24);
                                timeBean.startTime+=(1+days)*24*3600;
                                timeBean.endTime+=(1+days)*24*3600;
                                setWifi(timeBean,"Modify",1);
                            }else setWifi(timeBean,"Modify",1);
                        }else {
                            setWifi(timeBean,"Modify",1);
                        }
                    }else {
                        setWifi(timeBean,"Modify",1);
                    }
                }else {
                    // Turning a timer off sends the same Modify action with Valid 0 instead of 1.
                    setWifi(timeBean,"Modify",0);
                }
            }
        });
        //总开关
        ckWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A nonzero skipCheck means the change came from the status handler, so it is
                // ignored once.
                if(skipCheck!=0){
                    skipCheck=0;
                    return;
                }
                // The switch state is sent as the string "1" or "0".
                String turn=isChecked?"1":"0";
                DeviceNetWork.wifiSwitch(SN,turn,getmHandler());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        time= data==null?null:(TimeBean) data.getSerializableExtra("time");
        // Stores the result code as the pending action just before the request is sent, so setUi
        // knows whether to add or replace; a result that sends nothing keeps the pending one.
        if(resultCode==0&&time!=null){
            this.resultCode=resultCode;
            setWifi(time,"Create",1);
        }
        if(resultCode==2&&time!=null){
            this.resultCode=resultCode;
            setWifi(time,"Modify",1);
        }
    }
    private void setWifi(TimeBean time,String action,int Valid){
        // An end time before the start time is taken to fall on the next day. Example: start 1000,
        // end 500 becomes end 86900. Both times are then narrowed to int for the request.
        if(time.endTime<time.startTime)time.endTime+=86400L;
        DeviceNetWork.lightWifi(SN,action, (int) time.startTime, (int) time.endTime,Valid,time.ID,time.week,getmHandler());
    }
    private void init() {
        // The handler must exist before any request below, because each request receives
        // getmHandler().
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        DeviceNetWork.getDeviceConfig(SN,getmHandler());
        timer = new ArrayList<>();
        tvHave.setText(R.string.wifi_schedue_tips);
        tvNo.setText(R.string.wifi_schedue_tips);
        // The adapter holds the same list instance, so later changes to timer only need
        // notifyDataSetChanged.
        timerAdapter = new TimerAdapter(timer);
        lv.setAdapter(timerAdapter);
        tvTitle.setText("Wi-Fi");
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_ic_more));
        DeviceNetWork.getDeviceStatus(SN, getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what){
            case 109:
                // Parses the timer list out of the reply, using the key "ShutOffWifi".
                ArrayList<TimeBean> timers=JsonGetTime.getTime(msg.obj.toString(),"ShutOffWifi");
                timer.addAll(timers);
                if (timer != null) {
                    // Sorts ascending by DateUtils.getStartTime. If parsing fails the comparator
                    // returns 0, so those pairs keep no defined order.
                    Collections.sort(timer, new Comparator<TimeBean>() {
                        public int compare(TimeBean o1, TimeBean o2) {
                            int flag = 0;
                            try {
                                 flag = DateUtils.getStartTime(o1) - DateUtils.getStartTime(o2);
                            }catch (ParseException e){

                            }

                            return flag;
                        }
                    });
                }
                if(timer.size()!=0){
                    llNoTimer.setVisibility(View.GONE);
                }
                timerAdapter.notifyDataSetChanged();
                break;
            case 110:
                Init.showLog(TAG + "设备状态", msg.obj.toString());
               IcanDeviceStatusBean deviceStatusBean = new Gson().fromJson(
                        msg.obj.toString(), IcanDeviceStatusBean.class);
                if(deviceStatusBean.WIFI5G!=null){
                    deviceStatusBean.WIFI5G=deviceStatusBean.WIFI5G.toLowerCase();
                }
               // The status value is lower-cased first, so any case of "on" matches. Only "on"
               // changes the switch. skipCheck is raised around setChecked so the listener skips
               // the request.
               if("on".equals(deviceStatusBean.WIFI5G)){
                   skipCheck=-1;
                   ckWifiSwitch.setChecked(true);
                   skipCheck=0;
               }

                break;
            case 120:
                setUi(msg);
                break;
            case 121:
                Init.showLog(TAG+"wifi开关",msg.obj.toString());
                break;
            default:
                break;
        }
    }
    private void setUi(Message msg){//实现定时开关功能
        Init.showLog(TAG+"定时开关灯",msg.obj.toString());
        BaseBean baseBean=new Gson().fromJson(msg.obj.toString(),BaseBean.class);
        // A refused toggle puts back the timer's flag and times, as the device kept them.
        if(baseBean.Error!=0&&resultCode==-100){
            switched.restore(before);
            timerAdapter.notifyDataSetChanged();
        }
        if(baseBean.Error==0){
            // Applies the change recorded in resultCode. Any other code, such as -1 or a cancelled
            // result, changes nothing but still saves the list.
            switch (resultCode){
                case 0:
                    timer.add(time);
                    if(timer.size()!=0){
                        llNoTimer.setVisibility(View.GONE);
                    }
                    timerAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Removes by the row index stored when the delete was confirmed. This assumes
                    // the list has not been reordered since then.
                    timer.remove(deletePosition);
                    timerAdapter.notifyDataSetChanged();
                    if(timer.size()==0){
                        llNoTimer.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // Replaces the bean in place at the index it was tagged with in the item
                    // click, so the sorted order is not recomputed.
                    timer.remove(time.position);
                    timer.add(time.position,time);
                    timerAdapter.notifyDataSetChanged();
                    break;
                case -100:
                    timerAdapter.notifyDataSetChanged();
                    break;
            }
            saveObj();
        }
    }

    private void saveObj() {
        // Persists the whole list under this activity's TAG key after every successful reply.
        ObjectSaveUtils.saveObject(this,TAG,timer);
    }
}
