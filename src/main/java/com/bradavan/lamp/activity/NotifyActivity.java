/*
 * Lists the current user's notification messages and lets the user mark them read, delete them, or
 * accept or deny them. The list merges copies saved on the device through ObjectSaveUtils, under
 * keys built from the user's email, with messages fetched from the network. Every change is
 * written back under the email plus TAG key by saveObject. Network calls receive the activity's
 * handler, and their replies reach handlerMessage: what 211 carries the message list and 212 the
 * authorization result. Accept and deny leave the pending answer and item position in fields that
 * the 212 reply then reads.
 */
package com.bradavan.lamp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.NotifyAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.MsgBean;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.JsonUtils;
import com.bradavan.lamp.utils.ObjectSaveUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotifyActivity extends BaseActivity {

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

    @BindView(R.id.SwipeRefreshLayout)
    SwipeRefreshLayout SwipeRefreshLayout;

    @BindView(R.id.ll_no_notifiy)
    LinearLayout llNoNotifiy;

    @BindView(R.id.ll_notify)
    LinearLayout llNotify;


    private NotifyAdapter notifyAdapter;
    /**
     * Backing list shared with NotifyAdapter; each change is followed by notifyDataSetChanged and
     * saveObject so the screen and storage stay in step.
     */
    ArrayList<MsgBean.MessageBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches messages again; handlerMessage stops the spinner when
                // the reply comes in.
                DeviceNetWork.getMsg(getmHandler());
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int positon, long l) {
                // Tapping an item only marks it read, then redraws the list and saves it.
                list.get(positon).isRead = true;
                notifyAdapter.notifyDataSetChanged();
                saveObject(list);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int poistion, long l) {
                // Deletion happens only after the user confirms; poistion is final so the dialog
                // callback can still use it.
                new AlertDialog.Builder(NotifyActivity.this).setMessage("Delete this message").setNegativeButton("Cancel", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        list.remove(poistion);
                        saveObject(list);
                        notifyAdapter.notifyDataSetChanged();
                    }
                }).show();

                return true;
            }
        });

        // Accept and deny both mark the item read, build its JSON with JsonUtils.getDataJson, and
        // send it with "Accecpt" or "Deny". They keep yesOrNo and the item so the 212 reply can
        // record the answer on the right item.
        notifyAdapter.setOnAuthorizationListener(new NotifyAdapter.OnAuthorizationListener() {
            @Override
            public void accecpt(int position) {

                list.get(position).isRead = true;

                yesOrNo = "yes";
                String dataJson = JsonUtils.getDataJson(list, position);
                DeviceNetWork.authorization(dataJson, "Accecpt", getmHandler());
                answered = list.get(position);
            }

            @Override
            public void reject(int position) {
                 yesOrNo = "no";
                list.get(position).isRead = true;
                String dataJson = JsonUtils.getDataJson(list, position);
                DeviceNetWork.authorization(dataJson, "Deny", getmHandler());
                answered = list.get(position);
            }
        });

    }

    private void init() {
        // The handler is created first because getMsg below is given getmHandler.
        createHandler();
        tvTitle.setText("Notification");
        DeviceNetWork.getMsg(getmHandler());

        list = new ArrayList<>();

        User user = User.getCurrentUser();
        String useremail = user.getUseremail();

        // Two saved lists are read: one under email plus "mainmsg" and this screen's own under
        // email plus TAG; either can be null when nothing was saved.
        ArrayList<MsgBean.MessageBean> mainMessages = (ArrayList<MsgBean.MessageBean>) ObjectSaveUtils.getObject(this, useremail + "mainmsg");
        ArrayList<MsgBean.MessageBean> savedMessages = (ArrayList<MsgBean.MessageBean>) ObjectSaveUtils.getObject(this, useremail + TAG);



        if (mainMessages != null){
            // The "mainmsg" entries are merged only once: the first element's isSave flag is set
            // and saved back, so later visits skip them. After merging they persist under the TAG
            // key through saveObject.
            if (!(mainMessages.get(0).isSave)){
                list.addAll(mainMessages);
                mainMessages.get(0).isSave = true;
                ObjectSaveUtils.saveObject(this,useremail + "mainmsg",mainMessages);
            }
        }

        if (savedMessages != null) {
            list.addAll(savedMessages);
        }

        // The "no notification" placeholder stays visible only when both saved lists add nothing.
        if (list.size() != 0) {
            llNoNotifiy.setVisibility(View.GONE);
        }
        notifyAdapter = new NotifyAdapter(list);
        lv.setAdapter(notifyAdapter);
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen marks every message read and saves the list, so items shown once no
        // longer count as unread.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isRead = true;
        }
        saveObject(list);
    }

    /**
     * Pending authorization answer ("yes" or "no") and the item it belongs to, set by the adapter
     * callbacks and read in the 212 case.
     */
    private String yesOrNo;
    private MsgBean.MessageBean answered;
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            // message list response
            case 211:
                Init.showLog(TAG + "获取消息", msg.obj.toString());
                MsgBean msgBean = new Gson().fromJson(msg.obj.toString(), MsgBean.class);

                // An empty reply (Error 1018 or any other) also stops the refresh spinner, because
                // the check below breaks before the later setRefreshing call.
                if (msgBean == null || msgBean.Message == null || msgBean.Message.size() == 0){
                    SwipeRefreshLayout.setRefreshing(false);
                }
                // A missing or empty message list leaves the shown list unchanged.
                if (msgBean == null || msgBean.Message == null || msgBean.Message.size() == 0) {
                    break;
                }
                llNoNotifiy.setVisibility(View.GONE);
                list.addAll(msgBean.Message);

                // Sorts newest first by Time: with bean1 at 100 and bean2 at 250, compare returns
                // 150, so the item at 250 comes first.
                Collections.sort(list, new Comparator<MsgBean.MessageBean>() {
                    @Override
                    public int compare(MsgBean.MessageBean bean1, MsgBean.MessageBean bean2) {
                        return (int) (bean2.Time - bean1.Time);
                    }
                });

                SwipeRefreshLayout.setRefreshing(false);
                notifyAdapter.notifyDataSetChanged();
                saveObject(list);
                break;
            // authorization response
            case 212:
                Init.showLog(TAG + "授权", msg.toString());
                BaseBean baseBean = new Gson().fromJson(msg.obj.toString(), BaseBean.class);
                // Only an Error of 0 stores the answer on the saved item, then saves and redraws.
                if (baseBean.Error == 0) {
                    answered.yesOrNo = yesOrNo;
                    saveObject(list);
                    notifyAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * Writes under the current user's email plus TAG, the same key init reads its second saved
     * list from.
     */
    private void saveObject(ArrayList<MsgBean.MessageBean> list) {
        User user = User.getCurrentUser();
        String useremail = user.getUseremail();
        ObjectSaveUtils.saveObject(this, useremail + TAG, list);
    }
}
