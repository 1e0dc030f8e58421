/*
 * Lets the user hand ownership of a device to one of its granted users, and optionally delete the
 * device afterwards. The init method reads the device serial from Sp and requests the list of
 * granted users; the reply (message 209) fills the list. Tapping a row asks for confirmation and
 * sends a change-owner request with that row's email. A 107 reply with Error 0 stores isowner as
 * false, then either requests deletion when IS_WILL_DELETE was true, or closes the user management
 * screen and this one. A successful 106 reply removes the device from the local database and opens
 * MainActivity.
 */
package com.bradavan.lamp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.UserSelectorAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.ChildBean;
import com.bradavan.lamp.db.Device;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChangeOwnerActivity extends BaseActivity {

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
    private UserSelectorAdapter userSelectorAdapter;
    /**
     * Raw list handed to the adapter at construction; later rows arrive through updateUser.
     */
    private ArrayList users;
    private String SN;
    private Gson gson;
    /**
     * Intent extra key; a caller sets it to true to have the device deleted once ownership has
     * moved.
     */
    public static final String IS_WILL_DELETE = "will_delete";
    private boolean will_delete;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_owner);
        ButterKnife.bind(this);
        init();
        // Reading this after init still comes in time, because the replies that use it are
        // delivered to the main-thread handler only after onCreate returns.
        will_delete = getIntent().getBooleanExtra(IS_WILL_DELETE, false);
        setListener();
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeOwner(position);
            }
        });
    }

    private void changeOwner(final int position) {
        new AlertDialog.Builder(ChangeOwnerActivity.this).setMessage("Are you sure you want to change owner?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The email is read when Yes is pressed, so it reflects the adapter's contents at
                // that moment rather than at the time of the tap.
                String email = userSelectorAdapter.getUserItem(position);
                // The server's reply comes back as message 107 in handlerMessage.
                DeviceNetWork.changeDeviceOwner(SN, getmHandler(), email);
            }
        }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; no request is sent.
                dialog.cancel();
            }
        }).show();
    }

    private void init() {
        // Must come before the getmHandler call in the last line of this method, or the request
        // would be given a null handler.
        createHandler();
        SN = Sp.getSpInstance().getString("serinalno");
        users = new ArrayList();
        tvTitle.setText("Change Owner");
        gson = new Gson();
        userSelectorAdapter = new UserSelectorAdapter(users, this);
        lv.setAdapter(userSelectorAdapter);
        // The reply arrives as message 209.
        DeviceNetWork.getGrantedUsers(SN, getmHandler());
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Keeps the base handling of codes 520 and 521 before the screen-specific codes.
        super.handlerMessage(msg);
        // 209: granted users, 107: change owner, 106: delete device
        if (msg.what == 209) {
            try {
                ChildBean childBean = gson.fromJson(msg.obj.toString(), ChildBean.class);
                if (childBean != null) {
                    // Error 2004 is only logged; the list keeps whatever it already showed.
                    if (childBean.Error == 2004) {
                        Init.showLog(TAG+"获取子账户", "无子用户信息");

                    }
                    // Only a non-null user list replaces the adapter's rows, so an empty reply
                    // leaves the old rows in place.
                    if (childBean.UserList != null) {
                        userSelectorAdapter.updateUser(childBean.UserList);
                    }
                }
            } catch (Throwable t) {

            }
        } else if (msg.what == 107) {
            try {
                String jsonstring = msg.obj.toString();
                JSONObject jsonObject = new JSONObject(jsonstring);
                // If the reply lacks Error, getInt throws and the catch below ends handling with
                // no change.
                int errorcode = jsonObject.getInt("Error");
                if (errorcode == 0) {
                    // The owner flag is cleared as soon as the transfer succeeds, before any
                    // deletion is attempted.
                    Sp.getSpInstance().putBoolean("isowner", false);
                    if (will_delete){
                        // The deletion reply comes back to this same method as message 106.
                        DeviceNetWork.deleteDevice(SN, getmHandler());
                    }else {
                        // Closes the user management screen as well as this one, so neither
                        // remains on the back stack.
                        Activitystack.finishActvtity(UserMannagementActivity.class.getSimpleName());
                        finish();
                    }
                }
            } catch (Throwable t) {

            }
        } else if (msg.what == 106) {
            BaseBean baseBean;
            try {
                baseBean = gson.fromJson(msg.obj.toString(), BaseBean.class);
            } catch (Throwable t) {
                // A reply that cannot be parsed ends handling without touching local data.
                return;
            }
            User currentUser = App.getInstance().getCurrentUser();
            if (baseBean != null && baseBean.Error == 0) {
                // The local record is removed by serial and the current user's email; the home
                // screen comes back and this one closes.
                Device.deleteDevice(SN, currentUser.getUseremail());
                start(MainActivity.class);
                finish();
            }
        }
    }


}
