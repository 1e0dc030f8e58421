/*
 * Lists the accounts granted access to the device whose serial number is stored under "serinalno",
 * and lets the user remove them or open the owner-change screen. init creates the handler,
 * attaches the adapter to an empty list and requests the granted users; a reply with what 209
 * fills the list. On delete, the adapter callback records the row's account and sends deleteChild,
 * and a reply with what 210 and Error 0 removes that account's row.
 */
package com.bradavan.lamp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.UserAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.ChildBean;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UserMannagementActivity extends BaseActivity {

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
    @BindView(R.id.rl_owner)
    RelativeLayout rlOwner;
    @BindView(R.id.lv_user)
    ListView lvUser;

    /**
     * The same list instance is held by UserAdapter, so adding to it and calling
     * notifyDataSetChanged shows the new rows.
     */
    private List<String> user;
    private UserAdapter userAdapter;
    private String SN;
    /**
     * The account of each delete request, in the order sent; each 210 reply takes the first one.
     */
    private List<String> deleteUsers = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mannagement);
        ButterKnife.bind(this);
        init();
        // setListener must follow init, because userAdapter is only created there.
        setListener();
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rlOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserMannagementActivity.this, ChangeOwnerActivity.class);
                intent.putExtra("will_delete", false);
                startActivity(intent);
            }
        });

        userAdapter.setOnDeleteItemListener(new UserAdapter.OnDeleteItemListener() {
            @Override
            public void itemPosition(int position) {
                deleteUsers.add(user.get(position));
                // The account is recorded before sending, and the account name sent is the list
                // entry at that row.
                DeviceNetWork.deleteChild(SN, getmHandler(), user.get(position));
            }
        });
    }

    private void init() {
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        tvTitle.setText(R.string.user_mannagement);
        user = new ArrayList<String>();
        userAdapter = new UserAdapter(user, this);
        lvUser.setAdapter(userAdapter);
        DeviceNetWork.getGrantedUsers(SN, getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 209://获取子账户
                Init.showLog(TAG + "获取子账户", msg.obj.toString());
                ChildBean childBean = new Gson().fromJson(msg.obj.toString(),ChildBean.class);
                if (childBean != null) {
                    // Error 2004 is only logged; the list is filled whenever UserList is present
                    // and otherwise stays empty.
                    if (childBean.Error == 2004) {
                        Init.showLog(TAG + "获取子账户", "无子用户信息");
                    }
                    if (childBean.UserList != null) {
                        // addAll appends, so a second 209 reply adds its names after the existing
                        // ones instead of replacing them.
                        user.addAll(childBean.UserList);
                        userAdapter.notifyDataSetChanged();
                    }


                }
                break;
            case 210://删除子账户
                Init.showLog(TAG + "删除子账户", msg.obj.toString());
                BaseBean baseBean = new Gson().fromJson(msg.obj.toString(),BaseBean.class);
                // Only Error 0 removes the row of the recorded account; any other code leaves the
                // list unchanged and shows nothing.
                String deleteUser = deleteUsers.remove(0);
                if (baseBean.Error == 0) {
                    userAdapter.deleteSuccess(user.indexOf(deleteUser));
                }

                break;
            case 520://a delete request that failed gets no 210 reply
                if (!deleteUsers.isEmpty()) {
                    deleteUsers.remove(0);
                }
                break;

        }
    }

}
