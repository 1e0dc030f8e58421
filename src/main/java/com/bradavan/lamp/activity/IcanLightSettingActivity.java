/*
 * Shows the device settings screen, opens a sub-screen for each row, and runs the network-backed
 * actions: the Wi-Fi check, delete and restore. Every request goes through DeviceNetWork with the
 * handler from getmHandler(), and each reply comes back to handlerMessage, which picks a branch by
 * msg.what. The owner flag is read from Sp on each resume and decides which rows are shown and
 * which delete path is taken. isForeground is true only between onResume and onPause, and it keeps
 * replies that open dialogs or screens from acting while the screen is hidden. The one exception
 * is the device-status reply, which is handled even then.
 */
package com.bradavan.lamp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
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
import com.bradavan.lamp.bean.DeviceStatusBean;
import com.bradavan.lamp.db.Device;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.bradavan.lamp.view.LoadingDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class IcanLightSettingActivity extends BaseActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.rl_device_information)
    RelativeLayout rlDeviceInformation;
    @BindView(R.id.rl_device_time_zone)
    RelativeLayout rlDeviceTimeZone;
    @BindView(R.id.rl_electricity_plan)
    RelativeLayout rlElectricityPlan;
    @BindView(R.id.rl_user_management)
    RelativeLayout rlUserManagement;
    @BindView(R.id.rl_weakup)
    RelativeLayout rlWeakup;
    @BindView(R.id.rl_light_schedules)
    RelativeLayout rlLightSchedules;
    @BindView(R.id.textView2)
    TextView textView2;
    @BindView(R.id.rl_wifi)
    RelativeLayout rlWifi;
    @BindView(R.id.btn_delete_device)
    Button btnDeleteDevice;
    @BindView(R.id.rl_charging_schedules)
    RelativeLayout rlChargingSchedules;
    @BindView(R.id.rl_report)
    RelativeLayout rlReport;
    @BindView(R.id.tv_restore_device)
    TextView tvRestoreDevice;
    /**
     * Serial number of the current device, read once in init. Every DeviceNetWork request and the
     * local Device delete use it.
     */
    private String devSn;
    private User currentUser;
    /**
     * Re-read from Sp on every onResume rather than once in init, so an ownership change made on
     * another screen applies when the user returns here.
     */
    private boolean isOwner;
    private Gson gson;
    /**
     * A new dialog is built on each Wi-Fi tap. It is closed only by the msg.what 110 branch or by
     * dissmissDialog on a network or server failure.
     */
    private LoadingDialog loadingDialog;
    /**
     * Foreground flag: set in onResume, cleared in onPause, and checked in handlerMessage before
     * any branch other than 110 runs.
     */
    private boolean isForeground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ican_light_setting);
        ButterKnife.bind(this);
        // init runs first so the title, devSn and the handler from createHandler are in place
        // before any listener can fire a request.
        init();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Owners see four extra entries: the electricity plan, user management, restore and Wi-Fi.
        // Non-owners have them set to GONE, so those click paths cannot be reached.
        isOwner = Sp.getSpInstance().getBoolean("isowner");
        if (isOwner) {
            rlElectricityPlan.setVisibility(View.VISIBLE);
            rlUserManagement.setVisibility(View.VISIBLE);
            tvRestoreDevice.setVisibility(View.VISIBLE);
            rlWifi.setVisibility(View.VISIBLE);
        } else {
            rlElectricityPlan.setVisibility(View.GONE);
            rlUserManagement.setVisibility(View.GONE);
            tvRestoreDevice.setVisibility(View.GONE);
            rlWifi.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so a delete or restore reply that arrives while another screen is on top
        // does not start MainActivity or pop a dialog over it.
        isForeground = false;
    }

    private void setListener() {
        //设备信息
        rlDeviceInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(DeviceInfoActivity.class);
            }
        });
        //设备时区
        rlDeviceTimeZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(DeviceTimeZoneActivity.class);
            }
        });
        //电费套餐
        rlElectricityPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(ElectricityPlanActivity.class);
            }
        });
        //用户管理
        rlUserManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(UserMannagementActivity.class);
            }
        });
        //返回
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //灯开关设置
        rlLightSchedules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(LightSchedulesActivity.class);
            }
        });
        //wifi
        rlWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转相应界面
                loadingDialog = new LoadingDialog(IcanLightSettingActivity.this);
                loadingDialog.show();
                // Wi-Fi has no fixed target screen; the device-status reply decides which Wi-Fi
                // management screen opens.
                DeviceNetWork.getDeviceStatus(devSn, getmHandler());
            }
        });
        //充电时间表
        rlChargingSchedules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(ChargingSchedulesActivity.class);
            }
        });
        //节能报告
        rlReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IcanLightSettingActivity.this, SavingActivity.class);
                // Passes false under the "report_mode_type" key; SavingActivity reads the meaning
                // of this value.
                intent.putExtra("report_mode_type", false);
                startActivity(intent);
            }
        });
        //唤醒
        rlWeakup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings.canDrawOverlays exists only from API 23, so older devices skip the
                // check and open WeakupActivity directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(IcanLightSettingActivity.this)) {
                        new AlertDialog.Builder(IcanLightSettingActivity.this)
                                .setMessage("PeakShaver hope that the implementation of the pop-up window in time to notify you, so you need permission to allow pop-up window, go to Settings?")
                                .setNegativeButton("Cancel", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both "Yes" and the granted path lead to WeakupActivity. "Cancel"
                                // has a null listener, so it only closes the dialog.
                                start(WeakupActivity.class);
                            }
                        }).show();
                    } else {
                        start(WeakupActivity.class);
                    }
                } else {
                    start(WeakupActivity.class);
                }

            }
        });
        //删除设备
        btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDevice();

            }
        });
        // Only visible to owners, as set in onResume.
        tvRestoreDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreDialog1();
            }
        });
    }

    /**
     * First of two confirmations. Its "Restore" button only opens the second dialog, so a single
     * tap never sends the request.
     */
    private void showRestoreDialog1() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to restore this device? It's unrecoverable.\nThe device data will be cheared and it will be removed from all user's account.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRestoreDialog2();
                    }
                })
                .show();
    }

    private void showRestoreDialog2() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to clear all the device data and remove it from all user's account?")
                .setNegativeButton("Restore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent from the negative button, which this dialog labels
                        // "Restore". The positive "Cancel" button does nothing, and the reply is
                        // handled in the msg.what 123 branch.
                        DeviceNetWork.restoreDevice(devSn, getmHandler());
                    }
                })
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * An owner cannot simply leave. The granted-user list is fetched first, and the msg.what 209
     * reply chooses between the sub-user confirmation and the assign-owner prompt. A non-owner
     * goes straight to the confirmation.
     */
    private void deleteDevice() {
        if (isOwner) {
            DeviceNetWork.getGrantedUsers(devSn, getmHandler());
        } else {
            showDeleteDialogSub();
        }
    }

    private void showDeleteDialogOwn() {
        new AlertDialog.Builder(this)
                .setMessage("Please assign A sub-user as the new owner before deleting this?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Assign", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(IcanLightSettingActivity.this, ChangeOwnerActivity.class);
                        // "will_delete" true tells ChangeOwnerActivity that this owner change is a
                        // step toward deleting the device.
                        intent.putExtra("will_delete", true);
                        startActivity(intent);
                    }
                }).show();
    }

    private void showDeleteDialogSub() {
        new AlertDialog.Builder(this)
                .setTitle("Are you sure you want to delete this device?")
                .setMessage("The device will be removed from your account.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reply is handled in the msg.what 106 branch, which removes the local
                        // record only when Error is 0.
                        DeviceNetWork.deleteDevice(devSn, getmHandler());
                    }
                }).show();
    }

    private void init() {
        tvTitle.setText("Settings");
        // The key "serinalno" is used exactly as spelled. If it is absent, devSn holds whatever
        // Sp.getString returns in that case.
        devSn = Sp.getSpInstance().getString("serinalno");
        currentUser = App.getInstance().getCurrentUser();
        // Must run before any getmHandler() call, because every request in this class hands that
        // handler to DeviceNetWork.
        createHandler();
        gson = new Gson();
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        //根据Eth0状态打开对应的WiFi管理界面
        if (msg.what == 110) {
            loadingDialog.dismiss();
            Init.showLog(TAG + "设备状态", msg.obj.toString());
            DeviceStatusBean deviceStatusBean;
            // A malformed reply returns quietly. The loading dialog has already been dismissed, so
            // the user is not left waiting.
            try {
                deviceStatusBean = new Gson().fromJson(msg.obj.toString(), DeviceStatusBean.class);
            } catch (Throwable mE) {
                return;
            }
            // The Eth0 field picks the screen: "on" opens WiFiManagementActivity_2 and "off" opens
            // WiFiManagementActivity_1. Any other value, including null, opens nothing, and
            // "on".equals guards against null.
            if ("on".equals(deviceStatusBean.Eth0)) {
                start(WiFiManagementActivity_2.class);
            } else if ("off".equals(deviceStatusBean.Eth0)) {
                start(WiFiManagementActivity_1.class);
            }
        }

        if (isForeground) {
            if (msg.what == 209) {
                ChildBean childBean;
                try {
                    childBean = gson.fromJson(msg.obj.toString(), ChildBean.class);
                    // Gson returns null for an empty input, which is why this check is needed
                    // besides the catch.
                    if (childBean == null)
                        return;
                } catch (Throwable mE) {
                    return;
                }
                // The two checks are independent. Error 2004, logged as no sub-user information,
                // leads to the plain delete confirmation. A non-null UserList leads to the
                // assign-owner prompt, and a reply that matches both shows both dialogs.
                if (childBean.Error == 2004) {
                    Init.showLog(TAG + "获取子账户", "无子用户信息");
                    showDeleteDialogSub();
                }
                if (childBean.UserList != null) {
                    showDeleteDialogOwn();
                }
            } else if (msg.what == 106) {
                BaseBean bean;
                try {
                    bean = gson.fromJson(msg.obj.toString(), BaseBean.class);
                } catch (Throwable mE) {
                    return;
                }
                // On Error 0 the local Device row for this serial and user email is removed, then
                // MainActivity starts, so the deleted device is no longer on this screen's path.
                // Any other Error value leaves everything as it was.
                if (bean != null && bean.Error == 0) {
                    Device.deleteDevice(devSn, currentUser.getUseremail());
                    start(MainActivity.class);
                }
            } else if(msg.what == 123) {
                // Parsed with org.json rather than Gson. getInt throws if "Error" is missing or
                // not a number, and the empty catch turns that into no action.
                try {
                    String jsonString = msg.obj.toString();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int errorcode = jsonObject.getInt("Error");
                    if(errorcode == 0) {
                        // A successful restore shows a toast, then drops the local device record
                        // and returns to MainActivity, the same as a delete.
                        ToastUtils.showToast(R.string.restore_success);
                        Device.deleteDevice(devSn, currentUser.getUseremail());
                        start(MainActivity.class);
                    }
                } catch (Throwable t) {

                }
            } else if(msg.what == 108) {
                // This reply is only logged; nothing on screen changes.
                Init.showLog(TAG, msg.obj.toString());
            }
        }
    }

    @Override
    public void netFailure() {
        super.netFailure();
        dissmissDialog();
    }

    @Override
    public void serverFailure() {
        super.serverFailure();
        dissmissDialog();
    }

    /**
     * The null check covers failures that arrive before the Wi-Fi row was ever tapped. The
     * isShowing check skips a dialog that the 110 branch has already dismissed.
     */
    private void dissmissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}
