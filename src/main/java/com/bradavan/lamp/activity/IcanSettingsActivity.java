/*
 * Shows a device's settings screen and sends each row tap to a sub-screen, a confirmation dialog
 * or a network request keyed by the device serial read from Sp. Owner status, also read from Sp,
 * decides in onResume which rows are visible and whether deleting first asks for a new owner.
 * Network replies arrive as Messages through the BaseActivity handler into handlerMessage, which
 * acts on them only while the screen is in the foreground. The discharge test encrypts a JSON
 * command, and the encrypted bytes come back through the same handler to be sent by
 * MulticastConnect, whose replies are decrypted and logged.
 */
package com.bradavan.lamp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.ChildBean;
import com.bradavan.lamp.bean.Discharge;
import com.bradavan.lamp.db.Device;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.udpbroadcast.DevicePost;
import com.bradavan.lamp.udpbroadcast.MulticastConnect;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.MyUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

public class IcanSettingsActivity extends BaseActivity implements MulticastConnect.OnReceiveListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    /**
     * Serial of the device this screen configures, read from Sp key serinalno in init and passed
     * to every DeviceNetWork call and to the discharge command.
     */
    private String devSn;
    @BindView(R.id.rl_device_information)
    RelativeLayout rlDeviceInformation;
    @BindView(R.id.rl_device_time_zone)
    RelativeLayout rlDeviceTimeZone;
    @BindView(R.id.rl_electricity_plan)
    RelativeLayout rlElectricityPlan;

    @BindView(R.id.rl_zigbee_information)
    RelativeLayout rlZigbeeInformation;
    @BindView(R.id.rl_user_management)
    RelativeLayout rlUserManagement;
    @BindView(R.id.tv_restore_device)
    TextView tvRestoreDevice;
    @BindView(R.id.btn_delete_device)
    Button btnDeleteDevice;
    @BindView(R.id.rl_discharging_test)
    RelativeLayout rlDischargingTest;

    /**
     * Read from Sp only in init; onResume and deleteDevice both branch on it.
     */
    private boolean isOwner;
    /**
     * True between onResume and onPause; handlerMessage ignores the network replies while it is
     * false, so no dialog or navigation starts from a hidden screen.
     */
    private boolean isForeground;
    private Gson gson;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;

    private User currentUser;

    /**
     * Message what codes for DevicePost encrypt and decrypt results; DisChargeMsg dispatches on
     * them, so they must stay distinct from the codes handlerMessage checks (209, 106, 123, 215).
     */
    public static final int DISCHARGE_DEVICE_ENCRYPT = 1000;
    public static final int DISCHARGE_DEVICE_DECRYPT = 1001;
    /**
     * At most one live connection: a new encrypted command stops the previous one first, and
     * onDestroy stops the last.
     */
    private MulticastConnect multicastConnect;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ican_setting);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Owner-only rows (electricity plan, user management, restore) are hidden for sub-users;
        // this runs on every resume.
        if (isOwner) {
            rlElectricityPlan.setVisibility(View.VISIBLE);
            rlUserManagement.setVisibility(View.VISIBLE);
            tvRestoreDevice.setVisibility(View.VISIBLE);
        } else {
            rlElectricityPlan.setVisibility(View.GONE);
            rlUserManagement.setVisibility(View.GONE);
            tvRestoreDevice.setVisibility(View.GONE);
        }
    }

    /**
     * The activity itself is the listener for every row, and onClick dispatches by view id.
     */
    private void setListener() {
        ivLeft.setOnClickListener(this);
        rlDischargingTest.setOnClickListener(this);
        rlDeviceInformation.setOnClickListener(this);
        rlDeviceTimeZone.setOnClickListener(this);
        rlElectricityPlan.setOnClickListener(this);
        rlZigbeeInformation.setOnClickListener(this);
        rlUserManagement.setOnClickListener(this);
        tvRestoreDevice.setOnClickListener(this);
        btnDeleteDevice.setOnClickListener(this);
    }

    private void init() {
        createHandler();
        devSn = Sp.getSpInstance().getString("serinalno");
        tvTitle.setText("Settings");
        devSn = Sp.getSpInstance().getString("serinalno");
        isOwner = Sp.getSpInstance().getBoolean("isowner");
        // Its email is used to delete the local Device record after a successful delete or
        // restore.
        currentUser = App.getInstance().getCurrentUser();
        createHandler();
        gson = new Gson();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_electricity_plan:
                start(ElectricityPlanActivity.class);
                break;
            case R.id.tv_restore_device:
                showRestoreDialog1();
                break;
            case R.id.btn_delete_device:
                deleteDevice();
                break;
            case R.id.rl_device_information:
                start(DeviceInfoActivity.class);
                break;
            case R.id.rl_device_time_zone:
                start(DeviceTimeZoneActivity.class);
                break;
            case R.id.rl_user_management:
                start(UserMannagementActivity.class);
                break;
            case R.id.rl_discharging_test:
                showDischargeDialog();
                break;
            // Uses an explicit Intent instead of start() because NetworkSuccessActivity needs the
            // is_only_home extra set to false.
            case R.id.rl_zigbee_information:
                intent = new Intent(this, NetworkSuccessActivity.class);
                intent.putExtra(NetworkSuccessActivity.IS_ONLY_HOME, false);
                startActivity(intent);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * First of two confirmations; only its Restore button leads on to showRestoreDialog2, which is
     * where the request is sent.
     */
    private void showRestoreDialog1() {
        new AlertDialog.Builder(this).setMessage("Are you sure you want to restore this device? It's unrecoverable." +
                "\nThe device data will be cheared and it will be removed from all user's account.").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showRestoreDialog2();
            }
        }).show();
    }

    /**
     * Here the negative button is the one labelled Restore and it issues
     * DeviceNetWork.restoreDevice; the positive Cancel button does nothing. The reply is handled
     * in handlerMessage.
     */
    private void showRestoreDialog2() {
        new AlertDialog.Builder(this).setMessage("Are you sure you want to clear all the device data and remove it from all user's account?").setNegativeButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeviceNetWork.restoreDevice(devSn, getmHandler());
            }
        }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * Owners do not get a delete dialog directly: the granted users are fetched first and
     * handlerMessage picks the dialog from that reply. Sub-users go straight to the delete
     * confirmation.
     */
    private void deleteDevice() {
        if (isOwner) {
            DeviceNetWork.getGrantedUsers(devSn, getmHandler());
        } else {
            showDeleteDialogSub();
        }
    }

    /**
     * The Assign button opens ChangeOwnerActivity with will_delete set to true; Cancel does
     * nothing.
     */
    private void showDeleteDialogOwn() {
        new AlertDialog.Builder(this).setMessage("Please assign A sub-user as the new owner before deleting this?").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("Assign", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(IcanSettingsActivity.this, ChangeOwnerActivity.class);
                intent.putExtra(ChangeOwnerActivity.IS_WILL_DELETE, true);
                startActivity(intent);
            }
        }).show();
    }

    private void showDeleteDialogSub() {
        new AlertDialog.Builder(this).setTitle("Are you sure you want to delete this device?").
                setMessage("The device will be removed from your account.").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).
                setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DeviceNetWork.deleteDevice(devSn, getmHandler());
                    }
                }).show();
    }

    /**
     * Blocks the test when the App ac state is "off", or when it is "on" and the battery is below
     * 5. For example, ac "on" with battery 4 shows low_battery, while battery 5 opens the dialog.
     * Any other ac value, including null, also reaches the dialog.
     */
    private void showDischargeDialog() {
        String ac = App.getInstance().getAc();
        int battery = App.getInstance().getBattery();
        if ("off".equals(ac)) {
            ToastUtils.showToast(R.string.power_disrupt);
        } else if ("on".equals(ac) && battery < 5) {
            ToastUtils.showToast(R.string.low_battery);
        } else {
            new AlertDialog.Builder(this).setTitle("Are you sure you want to perform discharging test?").
                    setMessage("This device will discharge 10s later and the discharging will last about 3 minutes").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setPositiveButton("Discharge", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dischargeTest();
                }
            }).show();
        }

    }


    /**
     * Builds the BATTERY_TEST command as JSON with the serial and the current time in whole
     * seconds; for example 12,345 ms becomes 12.
     */
    private String getdischarge() {
        Discharge discharge = new Discharge();
        discharge.setDeviceSn(devSn);
        discharge.setTime(System.currentTimeMillis() / 1000);
        discharge.setMsgType("BATTERY_TEST");
        return gson.toJson(discharge);
    }

    /**
     * super runs first for every message. The network replies are then acted on only while
     * isForeground is true, and DisChargeMsg runs for every message whether or not the screen is in
     * the foreground.
     */
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        if (isForeground) {
            if (msg.what == 209) {
                // Error 2004 leads to the sub-user delete confirmation, and a non-null UserList
                // leads to the reassign-owner dialog.
                ChildBean childBean = gson.fromJson(msg.obj.toString(), ChildBean.class);
                if (childBean != null) {
                    if (childBean.Error == 2004) {
                        Init.showLog(TAG + "获取子账户", "无子用户信息");
                        showDeleteDialogSub();
                    }
                    if (childBean.UserList != null) {
                        showDeleteDialogOwn();
                    }
                }
            } else if (msg.what == 106) {
                // On Error 0 the local Device row for this serial and user is removed, then
                // MainActivity is started.
                BaseBean bean = gson.fromJson(msg.obj.toString(), BaseBean.class);
                if (bean.Error == 0) {
                    Device.deleteDevice(devSn, currentUser.getUseremail());
                    start(MainActivity.class);
                }

            } else if (msg.what == 123) {
                // A malformed body or a missing Error field throws, and the empty catch leaves the
                // screen unchanged.
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    int errorcode = object.getInt("Error");
                    if (errorcode == 0) {
                        ToastUtils.showToast(R.string.restore_success);
                        // Same local cleanup as a delete, done after the success toast.
                        Device.deleteDevice(devSn, currentUser.getUseremail());
                        start(MainActivity.class);
                    }

                } catch (Throwable e) {

                }
            } else if (msg.what == 215) {
                try {
                    JSONObject object = new JSONObject(msg.obj.toString());
                    int errorcode = object.getInt("Error");
                    // Error 0 only closes this screen.
                    if (errorcode == 0) {
                        finish();
                    }
                } catch (Throwable e) {

                }
            }
        }
        DisChargeMsg(msg);

    }

    // Encrypted discharge command is sent over multicast; decrypted replies are only logged
    private void DisChargeMsg(Message msg) {
        switch (msg.what) {
            case DISCHARGE_DEVICE_ENCRYPT:
                // msg.obj holds the encrypted command bytes; any earlier connection is stopped
                // first so only one MulticastConnect runs.
                byte[] command = (byte[]) msg.obj;
                if (multicastConnect != null) {
                    multicastConnect.stopConnect();
                }
                multicastConnect = new MulticastConnect(command);
                // Packets received by the connection come back through onReceive.
                multicastConnect.setOnReceiveListener(this);
                multicastConnect.startConnect();
                break;
            case DISCHARGE_DEVICE_DECRYPT:
                Init.showLog(TAG, msg.obj.toString());
                break;
        }
    }

    /**
     * Stops any remaining multicast connection so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (multicastConnect != null) {
            multicastConnect.stopConnect();
        }
    }

    /**
     * The encrypted command reaches the multicast path only after DevicePost posts it back as
     * DISCHARGE_DEVICE_ENCRYPT. dischargenow also sends its own request through DeviceNetWork. The
     * RSA key is the App value passed through MyUtils.decode.
     */
    private void dischargeTest() {
        String rsakey = MyUtils.decode(App.getInstance().getRsaPublicKey());
        DevicePost.getObj().encryptData(getdischarge(), DISCHARGE_DEVICE_ENCRYPT, getmHandler(), rsakey);
        DeviceNetWork.dischargenow(devSn, getmHandler());
    }

    /**
     * Each received packet is decrypted with the App ECDSA public key, and the result returns
     * through the handler as DISCHARGE_DEVICE_DECRYPT.
     */
    @Override
    public void onReceive(byte[] bytes, int length) {
        DevicePost.getObj().decryptData(bytes, length, getmHandler(), App.getInstance().getEcdsaPublicKey(), DISCHARGE_DEVICE_DECRYPT);
    }
}
