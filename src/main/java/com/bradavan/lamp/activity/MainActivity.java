/*
 * The main screen after login: it lists the user's bound devices in a grid, holds a drawer menu,
 * and runs the add, delete, restore and logout flows. Devices cached in the local Device table are
 * shown first, then the server list is fetched on create, on resume and on pull-to-refresh. Every
 * server reply comes back as a Message through getmHandler into handlerMessage, which dispatches
 * on msg.what; a good list reply replaces the grid and rewrites the cache. A long press saves the
 * chosen device in longDevice and longposition, and the later delete and restore replies act on
 * them. Tapping a device saves its details in Sp and checks whether it is online before opening a
 * control screen.
 */
package com.bradavan.lamp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.adapter.MainAdapter;
import com.bradavan.lamp.adapter.MainDeviceAdapter;
import com.bradavan.lamp.bean.BaseBean;
import com.bradavan.lamp.bean.ChildBean;
import com.bradavan.lamp.bean.DeviceBean;
import com.bradavan.lamp.bean.IsOnLineBean;
import com.bradavan.lamp.bean.MenuBean;
import com.bradavan.lamp.bean.MsgBean;
import com.bradavan.lamp.db.Device;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.location.Locator;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.utils.ObjectSaveUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;
import com.bradavan.lamp.view.LoadingDialog;
import com.google.gson.Gson;
import com.elvilio.WebsocketConn;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @describe : 主页面
 */
public class MainActivity extends BaseActivity implements Locator.Listener {

    /**
     * Request code passed to startActivityForResult when the add-device screen is opened.
     */
    private static final int SCANNING_REQUEST_CODE = 1;
    public static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    /**
     * Request code for the fine-location request; onRequestPermissionsResult matches it to start
     * the locator once permission is granted.
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 2;
    /**
     * Intent extra key read in onNewIntent; a true value makes the offline help dialog appear when
     * this activity is brought back.
     */
    public static final String DEVICE_OFFLINE = "device_offline";
    @BindView(R.id.dlMenu)
    DrawerLayout dlMenu;
    @BindView(R.id.lvMenu)
    ListView lvMenu;
    @BindView(R.id.tbHeadBar)
    Toolbar tbHeadBar;
    private List<MenuBean> menuList = new ArrayList<>();
    @BindView(R.id.iv_menu_bg)
    ImageView ivMenuBg;
    @BindView(R.id.ll_Content)
    LinearLayout llContent;
    @BindView(R.id.ll_Menu)
    LinearLayout llMenu;

    /**
     * Row positions of the drawer menu; they must follow the order in which initMenu adds items,
     * because the menu click handler switches on the list position.
     */
    private final int NOTIFY_CATION = 0;
    private final int REPORT = 1;
    private final int CHANGE_PASSWORD = 2;
    private final int FEEDBACK = 3;
    private final int ABOUT = 4;
    private ActionBarDrawerToggle mToggle;
    /**
     * True only while the drawer is fully open, so onBackPressed closes the drawer rather than
     * finishing the activity.
     */
    private boolean isToggle = false;
    private Gson gson;
    @BindView(R.id.gv_cevice)
    GridView gvCevice;
    private MainDeviceAdapter mainDeviceAdapter;
    private User mCurrentUser;
    @BindView(R.id.activity_main)
    LinearLayout activityMain;
    @BindView(R.id.tv_user)
    TextView tvUser;
    private Typeface customFont;
    @BindView(R.id.SwipeRefreshLayout)
    SwipeRefreshLayout SwipeRefreshLayout;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.btn_add_device)
    TextView btnAddDevice;
    @BindView(R.id.ll_have_device)
    LinearLayout llHaveDevice;
    @BindView(R.id.ll_no_device)
    LinearLayout llNoDevice;
    private LoadingDialog dialog;
    private String devicemodel;
    private WebsocketConn websocketconn;
    /**
     * One Dialog instance reused for every long press; its content view is replaced each time
     * before it is shown.
     */
    private Dialog longItemDialog;
    /**
     * Grid index of the long-pressed device; the delete and restore replies use it to remove the
     * same cell from the adapter.
     */
    private int longposition;
    private boolean isOwner;
    /**
     * Long-pressed device, read later by the restore and delete requests and by the restore reply
     * for its serial number.
     */
    private   DeviceBean.DevListBean longDevice;
    /**
     * List handed to MainDeviceAdapter at construction; the click and long-click handlers index
     * into it by grid position.
     */
    List<DeviceBean.DevListBean> deviceList = new ArrayList<>();
    private MsgBean msgBean;
    /**
     * Request code used when asking for the camera permission; a granted result for it starts the
     * add-device screen.
     */
    private int OPEN_CAMERA_REQUESTCODE=100;
    private Locator mLocator;
    /**
     * Scratch buffer for messages from the 211 reply; within a single handler call it is filled,
     * sorted, saved and cleared.
     */
    ArrayList<MsgBean.MessageBean> fetchedMessages = new ArrayList<>();
    private MainAdapter adapter;

    /**
     * Order matters here: init creates the device adapter and reads the current user, and initMenu
     * creates the menu adapter that onResume uses right after. The cached devices are shown from
     * the local table first, and the server list is requested once more one second later, on top
     * of the request made in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        //设置Toolbar的背景颜色
        tbHeadBar.setBackgroundColor(getResources().getColor(R.color.theme_bg));
        init();
        initToolBarAndDrawableLayout();
        initMenu();
        setListener();
        requestCodeLocationPermission();
        createHandler();
        getUserInfo();
        getAllDevicesByDb();
        Init.postDelayed(new Runnable() {
            @Override
            public void run() {
                getdevicelist();
            }
        }, 1000);
    }


    /**
     * Assumes a logged-in user exists: mCurrentUser comes from App and its email is shown at once,
     * so a null user would throw here.
     */
    private void init() {
        longItemDialog = new Dialog(this, R.style.CustomDialog);
        SwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.text_bg));
        customFont = Typeface.createFromAsset(Init.context.getAssets(), "fonts/dincondbold.ttf");
        tvUser.setTypeface(customFont);
        mainDeviceAdapter = new MainDeviceAdapter(deviceList);
        gvCevice.setAdapter(mainDeviceAdapter);
        mCurrentUser = App.getInstance().getCurrentUser();
        tvUser.setText(mCurrentUser.getUseremail());
        initWebSocket();
        gson = new Gson();
    }

    private void setListener() {

        // A long press opens the action dialog for the device; returning true consumes the event,
        // so no normal click follows.
        gvCevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions equal to deviceList.size() are ignored, so only cells backed by a
                // device open the dialog; with three devices, a long press at position 3 does
                // nothing.
                if (position != deviceList.size()) {
                     longDevice = deviceList.get(position);
                    isOwner=longDevice.getIsOwner()>0;
                    longposition = position;
                    // Written to shared preferences before the dialog opens, so any screen started
                    // from it reads the long-pressed device's serial number under this key.
                    Sp.getSpInstance().putString("serinalno",longDevice.getDevSn());
                    View dialogView = View.inflate(MainActivity.this, R.layout.dialog_main, null);
                    longItemDialog.setContentView(dialogView);
                    longItemDialog.show();
                    Button btnDeleteDevice = dialogView.findViewById(R.id.btn_delete_device);
                    Button btnRestoreDevice = dialogView.findViewById(R.id.btn_restore_device);
                    // Only owners get the restore button; the delete button is wired for every
                    // user, and both route to this activity's onClick.
                    if(isOwner  ){
                        btnRestoreDevice.setVisibility(View.VISIBLE);
                        btnRestoreDevice.setOnClickListener(MainActivity.this);
                    }else{
                        btnRestoreDevice.setVisibility(View.GONE);
                    }
                    btnDeleteDevice.setOnClickListener(MainActivity.this);
                }
                return true;
            }
        });

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case NOTIFY_CATION:         //通知
                        //跳转至通知界面
                        start(NotifyActivity.class, null, null);
                        // The badge on the first menu row is cleared only when the message buffer
                        // still holds entries.
                        if (fetchedMessages.size() > 0) {
                            MenuBean menuBean = menuList.get(0);
                            menuBean.isNewMsg = false;
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case REPORT:            //报表
                        Intent intent = new Intent(MainActivity.this, SavingActivity.class);
                        // The boolean extra asks SavingActivity for the all-devices report view.
                        intent.putExtra("report_mode_type", true);
                        startActivity(intent);
                        break;
                    case CHANGE_PASSWORD:  //修改密码
                        start(ChangePasswordActivity.class, null, null);
                        break;
                    case FEEDBACK:          //反馈
                        start(FeedBackActivity.class, null, null);
                        break;
                    case ABOUT:             //关于
                        start(AboutActivity.class, null, null);
                        break;
                }
            }
        });
        //设置下拉刷新
        SwipeRefreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh re-requests the list; the spinner stops in handlerMessage on the 111
            // reply or in the failure callbacks.
            getdevicelist();
        });
        //选中设备
        gvCevice.setOnItemClickListener((adapterView, view, position, id) -> {
            //选中"MORE"时扫描二维码添加设备
            TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
            // The add tile is recognised by its label text "MORE", not by its position; tapping it
            // goes through the camera-permission check before the add-device screen.
            if (tvDeviceName.getText().toString().equals("MORE")) {
                requestCodeQrcodePermissions();
            } else {
                // A loading dialog stays up until the online-status reply or a failure callback
                // dismisses it.
                dialog = new LoadingDialog(this);
                dialog.show();
                DeviceBean.DevListBean devListBean = deviceList.get(position);
                devicemodel = devListBean.getModel();
                String devsn = devListBean.getDevSn();
                // The tapped device's serial, model, owner flag and name go into Sp so the control
                // screens opened after the online check can read them.
                Sp.getSpInstance().putString("serinalno",devsn);
                Sp.getSpInstance().putString("scan_mode", devicemodel);
                Sp.getSpInstance().putBoolean("isowner", devListBean.getIsOwner() > 0);
                Sp.getSpInstance().putString("device_name", devListBean.getName());
                // The online-status reply is handled in handlerMessage, where the saved
                // devicemodel picks the screen to open.
                DeviceNetWork.deviceIsonline(devsn,getmHandler());
            }

        });
        //注销登录
        btnLogout.setOnClickListener(this);
        //设备添加
        btnAddDevice.setOnClickListener(this);
    }

    /**
     * The add order fixes each row's position, which the constants NOTIFY_CATION to ABOUT and the
     * click switch depend on; index 0 is the row whose isNewMsg flag marks new messages.
     */
    private void initMenu() {
        menuList.add(new MenuBean("Notification"));
        menuList.add(new MenuBean("Report(All Devices)"));
        menuList.add(new MenuBean("Change Password"));
        menuList.add(new MenuBean("Feedback"));
        menuList.add(new MenuBean("About"));
        adapter = new MainAdapter(menuList);
        lvMenu.setAdapter(adapter);
    }

    /**
     * The toolbar becomes the support action bar with the home button enabled, and the toggle ties
     * the drawer to it; syncState updates the toggle icon to the drawer's current state.
     */
    private void initToolBarAndDrawableLayout() {
        //使用Mbar去实现旋转箭头的效果
        setSupportActionBar(tbHeadBar);
        //设置为true是打开监听
        getSupportActionBar().setHomeButtonEnabled(true);
        //显示返回键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //不显示Lable
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //创建ActionBarDrawerToggle对象
        mToggle = new ActionBarDrawerToggle(this, dlMenu, tbHeadBar, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                //完全打开的回调
                isToggle = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                //完全关闭的回调
                isToggle = false;
            }
        };
        //注册监听器，switch显示当前旋转箭头的状态
        dlMenu.addDrawerListener(mToggle);
        mToggle.syncState();
    }

    /**
     * Each resume clears the new-message badge and requests both the device list and the messages;
     * the 211 reply sets the badge again if any messages arrive.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MenuBean menuBean = menuList.get(0);
        menuBean.isNewMsg = false;
        adapter.notifyDataSetChanged();
        //获取设备列表
        getdevicelist();
        DeviceNetWork.getMsg(getmHandler());
    }

    /**
     * The extra is added only when both key and value are non-null; every call in this class
     * passes nulls.
     */
    void start(Class clazz, String key, String value) {
        Intent intent = new Intent(this, clazz);
        if (key != null && value != null) {
            intent.putExtra(key, value);
        }
        startActivity(intent);
    }

    /**
     * Shared click handler for the long-press dialog buttons and the logout and add-device
     * buttons.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_delete_device:  //删除设备(解绑)
                deleteDevice();
                break;
            case R.id.btn_restore_device:  //恢复出厂设置
                    RestoreDevice();
                break;
            case R.id.btn_logout:        //注销登录
                logout();
                break;
            case R.id.btn_add_device:  //添加设备(绑定)
                requestCodeQrcodePermissions();
                break;
        }
    }

    /**
     * Closes the long-press dialog before the first of two restore confirmations.
     */
    private void RestoreDevice() {
        longItemDialog.dismiss();
        showRestoreDialog1();
    }
    private void showRestoreDialog1() {
        new AlertDialog.Builder(MainActivity.this)
            .setMessage("Are you sure you want to restore this device? It's unrecoverable.\nThe device data will be cheared and it will be removed from all user's account.")
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRestoreDialog2();
            }
        }).show();
    }

    /**
     * Second confirmation; here the negative button is labelled "Restore" and sends the restore
     * request for longDevice, while the positive button is "Cancel". The reply is handled under
     * msg.what 123.
     */
    private void showRestoreDialog2() {
        new AlertDialog.Builder(MainActivity.this)
            .setMessage("Are you sure you want to clear all the device data and remove it from all user's account? ")
            .setNegativeButton("Restore", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DeviceNetWork.restoreDevice(longDevice.getDevSn(),getmHandler());
                }
            }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Owners first request the device's granted users, and the 209 reply chooses between the
     * assign-owner dialog and the plain delete dialog; non-owners go straight to the delete
     * confirmation.
     */
    private void deleteDevice() {
        longItemDialog.dismiss();
        if(isOwner){
            DeviceNetWork.getGrantedUsers(longDevice.getDevSn(),getmHandler());
        }else{
            showDeleteDialogSub();
        }

    }

    private void showDeleteDialogOwn() {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage("Please assign A sub-user as the new owner before deleting this?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton("Assign", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =new Intent(MainActivity.this,ChangeOwnerActivity.class);
                        // The will_delete extra tells ChangeOwnerActivity that the owner change
                        // comes before a delete.
                        intent.putExtra("will_delete",true);
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void showDeleteDialogSub() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Are you sure you want to delete this device?")
                .setMessage("The device will be removed from your account.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The unbind reply is handled under msg.what 106, which removes the cell at
                // longposition.
                DeviceNetWork.deleteDevice(longDevice.getDevSn(),getmHandler());
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // While the drawer is fully open, Back only closes it; otherwise the activity finishes.
        if (isToggle) {
            dlMenu.closeDrawers();
        } else {
            finish();
        }
    }

    private void getUserInfo() {
        // The reply is tagged 4, and handlerMessage saves the returned email and name on the
        // current user.
        HttpsPost.getObj().sendPost("https://api.example/app/user/getuserinfo", Params.buildUserInfo(), 4, getmHandler());
    }

    /**
     * Only the positive button sends the server logout; the local logout in logoutByApp runs only
     * when reply 5 carries Error 0.
     */
    private void logout() {
        new MaterialDialog.Builder(this)
                .content(R.string.logout)
                .contentColorRes(R.color.content_dlg_color)
                .contentGravity(GravityEnum.START)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .positiveText(R.string.quit)
                .positiveColorRes(R.color.positive_dlg_btn_color)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.negative_dlg_btn_color)
                .onPositive((dialog, which) -> {
                    logoutByNet();
                    dialog.cancel();
                })
                .onNegative((dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean offline = intent.getBooleanExtra(DEVICE_OFFLINE, false);
        if (offline) { //如果跳转过来的设备不在线，显示弹框，提示帮助
            showOfflineDialog();
        }
    }
    /**
     * Clears the saved cookie, saves the user with type set to 2, returns to the login screen and
     * then clears App's current user.
     */
    private void logoutByApp() {
        Sp.getSpInstance().putString("cookie", "");
        User currentUser = App.getInstance().getCurrentUser();
        currentUser.setType(2);
        currentUser.save();
        Activitystack.returnLoginActivity(this);
        App.getInstance().setCurrentUser(null);
    }

    private void getdevicelist() {
        // The reply is tagged 111 and either replaces the grid and the cache or clears both.
        HttpsPost.getObj().sendPost("https://api.example/app/device/getuserdevices", Params.buildUserInfo(), 111, getmHandler());
    }

    private void logoutByNet() {
        HttpsPost.getObj().sendPost("https://api.example/app/user/logout", Params.buildUserInfo(), 5, getmHandler());
    }

    /**
     * Asks for a network-based location; the result comes back through onLocationFound or
     * onLocationNotFound.
     */
    private void initLocator() {
        mLocator = new Locator(this);
        mLocator.getLocation(Locator.Method.NETWORK, this);
    }

    /**
     * On a network failure, both the loading dialog and the refresh spinner are stopped so the
     * screen does not stay busy.
     */
    @Override
    public void netFailure() {
        super.netFailure();
        if (dialog != null) {
            dialog.dismiss();
        }
        dissmissDialog();
        cancelRefresh();
    }

    @Override
    public void serverFailure() {
        super.serverFailure();
        dissmissDialog();
        cancelRefresh();
    }

    /**
     * Cancels the loading dialog only if it exists and is showing, so repeated calls do nothing.
     */
    private void dissmissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private void cancelRefresh() {
        if (SwipeRefreshLayout.isRefreshing()) {
            SwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replies 4, 5 and 111 are parsed as JSON inside one try block; any parse error there is
     * ignored and the later msg.what checks still run on the same message.
     */
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        try {
            JSONObject jsonObject = new JSONObject(msg.obj.toString());
            if (msg.what == 4) {       //获取用户信息
                String userEmail = jsonObject.getString("UserEmail");
                String userName = jsonObject.getString("UserName");
                mCurrentUser.setUseremail(userEmail);
                mCurrentUser.setUsername(userName);
                mCurrentUser.save();
            } else if (msg.what == 5) {
                int errorcode = jsonObject.getInt("Error");
                if (errorcode == 0) {      //退出成功
                    logoutByApp();
                } else {
                    showToastByErrorCode(errorcode);
                }
            } else if (msg.what == 111) {     //获取设备列表
                cancelRefresh();
                // The list reply counts as an error if it has an "Error" field; the error code is
                // shown, and then the grid and the user's cached rows are cleared.
                if (jsonObject.has("Error")) {
                    int errorcode = jsonObject.getInt("Error");
                    showToastByErrorCode(errorcode);
                    clearDevice();
                } else {
                    // On success the grid is refilled and the local table is rewritten with the
                    // same list.
                    DeviceBean devicebean = gson.fromJson(jsonObject.toString(), DeviceBean.class);
                    List<DeviceBean.DevListBean> devicelist = devicebean.getDevList();
                    ShowOrHideHome(devicelist);
                    saveDevicesDB(devicelist);
                }
            }
        } catch (Throwable e) {
        }

        // The message reply is read with Gson; a null bean or null Message list ends the handler
        // here, skipping the checks below.
        if (msg.what == 211) {
            msgBean = new Gson().fromJson(msg.obj.toString(), MsgBean.class);
            if (msgBean == null || msgBean.Message == null) {
                return;
            }
            fetchedMessages.addAll(msgBean.Message);

            // Sorts newest first by Time when there are two entries or more; for example, Times
            // 5, 9, 7 become 9, 7, 5.
            if (fetchedMessages.size() > 1) {
                //降序排序
                Collections.sort(fetchedMessages, new Comparator<MsgBean.MessageBean>() {
                    @Override
                    public int compare(MsgBean.MessageBean lhs, MsgBean.MessageBean rhs) {
                        return (int) (rhs.Time - lhs.Time);
                    }
                });
            }


            // Any message sets the badge on the first drawer row.
            if (fetchedMessages.size() != 0) {  //有消息时标记新消息
                MenuBean menuBean = menuList.get(0);
                menuBean.isNewMsg = true;
                adapter.notifyDataSetChanged();
            }

            String useremail = User.getCurrentUser().getUseremail();
            // The list is saved under the user's email followed by "mainmsg", then cleared so the
            // next reply starts from an empty buffer.
            ObjectSaveUtils.saveObject(this, useremail + "mainmsg", fetchedMessages);
            fetchedMessages.clear();
        }


        // The online-status reply: IsOnline 0 shows the help dialog; otherwise a model containing
        // "PO1-AAW1" opens IcanMianActivity, a model equal to "PA2-AAS1-V1" opens
        // IcanLightMainActivityCopy, and any other model opens nothing.
        if (msg.what == 101) {
            if (dialog != null) {
                dialog.dismiss();
            }
            IsOnLineBean isOnLineBean = gson.fromJson(msg.obj.toString(), IsOnLineBean.class);
            Init.showLog(TAG, msg.obj.toString());
            if ( isOnLineBean.IsOnline == 0) {
                showOfflineDialog();
            } else {
                if (devicemodel.contains("PO1-AAW1")) {
                    start(IcanMianActivity.class);
                } else if (devicemodel.equals("PA2-AAS1-V1")) {
                    start(IcanLightMainActivityCopy.class);
                }
            }
        }

        // When the unbind reply has Error 0, the cell at longposition is removed, the device's row
        // for the current user is deleted, and the empty view is shown once deviceList is empty.
        if (msg.what == 106) {   //删除绑定设备
            BaseBean baseBean = gson.fromJson(msg.obj.toString(), BaseBean.class);

            if (baseBean.Error == 0) {
                DeviceBean.DevListBean devicebean = deviceList.get(longposition);
                mainDeviceAdapter.deleteDevice(longposition);
                User currentUser = App.getInstance().getCurrentUser();
                if(devicebean!=null){
                    Device.deleteDevice(devicebean.getDevSn(), currentUser.getUseremail());
                }
                if (deviceList.size() == 0) {
                    llNoDevice.setVisibility(View.VISIBLE);
                    llHaveDevice.setVisibility(View.GONE);
                }
            }
        }

        // Granted-users reply for an owner's delete: Error 2004, which the code logs as no
        // sub-user info, opens the plain delete dialog, and a non-null UserList opens the
        // assign-owner dialog.
        if(msg.what ==209){
            ChildBean childBean =gson.fromJson(msg.obj.toString(),ChildBean.class);
            if(childBean!=null){
                if(childBean.Error ==2004){
                    Init.showLog(TAG+"获取子账户","无子用户信息");
                    showDeleteDialogSub();
                }
//               有子账户信息
                if(childBean.UserList!=null){
                    showDeleteDialogOwn();
                }

            }

        }

        // The restore reply; with Error 0 it shows a toast, deletes the device's row for the
        // current user and removes the cell at longposition.
        if (msg.what == 123) {  //恢复出厂设置
          try{
              String jsonString = msg.obj.toString();
              JSONObject jsonObject1 = new JSONObject(jsonString);
              int errorcode = jsonObject1.getInt("Error");
              User currentUser = App.getInstance().getCurrentUser();
              if (errorcode == 0) {
                  ToastUtils.showToast(R.string.restore_success);
                  Device.deleteDevice(longDevice.getDevSn(), currentUser.getUseremail());
                  mainDeviceAdapter.deleteDevice(longposition);
              }
          }catch (Throwable e){

          }

        }
    }

    /**
     * Offers the help screen when a device is offline; used after a failed online check and from
     * onNewIntent.
     */
    private void showOfflineDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.device_offline)
                .setMessage(R.string.help_tips)
                .setPositiveButton("See Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start(SeeHelpActivity.class);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Hands the list to the adapter, then shows the grid for a non-empty list or the no-device
     * layout for an empty one.
     */
    private void ShowOrHideHome(List<DeviceBean.DevListBean> devicelist) {
        mainDeviceAdapter.addAllDevice(devicelist);
        if (devicelist.size() > 0) { //显示GridView
            llNoDevice.setVisibility(View.GONE);
            llHaveDevice.setVisibility(View.VISIBLE);
        } else {  //显示图片
            llNoDevice.setVisibility(View.VISIBLE);
            llHaveDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the grid, deletes every cached row for the current user and shows the no-device
     * layout.
     */
    private void clearDevice() {
        mainDeviceAdapter.deleteAllDevice();
        User mCurrentUser = App.getInstance().getCurrentUser();
        deleteAllDBDevice(mCurrentUser.getUseremail(), null);
        llNoDevice.setVisibility(View.VISIBLE);
        llHaveDevice.setVisibility(View.GONE);
    }

    /**
     * Rewrites the cache: all the user's rows are deleted first, then the given list is inserted.
     */
    private void saveDevicesDB(List<DeviceBean.DevListBean> devicelist) {
        User mCurrentUser = App.getInstance().getCurrentUser();
        deleteAllDBDevice(mCurrentUser.getUseremail(), devicelist);
    }

    /**
     * On an io thread, deletes all rows for the email and then emits the list only when it is
     * non-null. With null, as clearDevice passes, only the delete happens. Since there is no
     * observeOn, the consumer also runs on the io thread and saves one Device row per entry,
     * tagged with mCurrentUser's email.
     */
    private void deleteAllDBDevice(String email, List<DeviceBean.DevListBean> devicelist) {
        Observable.create(new ObservableOnSubscribe<List<DeviceBean.DevListBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean.DevListBean>> e) throws Exception {
                Device.deleteAll(email);
                System.out.println("清空数据库了");
                if (devicelist != null) {
                    e.onNext(devicelist);
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<DeviceBean.DevListBean>>() {
                    @Override
                    public void accept(List<DeviceBean.DevListBean> devListBeen) throws Exception {
                        for (DeviceBean.DevListBean devicebean : devicelist) {
                            Device device = new Device();
                            device.setDevSn(devicebean.getDevSn());
                            device.setIsOwner(devicebean.getIsOwner());
                            device.setModel(devicebean.getModel());
                            device.setName(devicebean.getName());
                            device.setUserEmail(mCurrentUser.getUseremail());
                            device.save();
                        }
                    }
                });
    }

    /**
     * Reads the user's cached Device rows on an io thread, turns each into a DevListBean, and
     * shows the result on the main thread, so the grid fills before the server replies.
     */
    private void getAllDevicesByDb() {
        User mCurrentUser = App.getInstance().getCurrentUser();
        Observable.create(new ObservableOnSubscribe<List<DeviceBean.DevListBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean.DevListBean>> e) throws Exception {
                List<Device> devices = Device.getDeviceByEmail(mCurrentUser.getUseremail());
                List<DeviceBean.DevListBean> devicelist = new ArrayList<DeviceBean.DevListBean>();
                for (Device device : devices) {
                    DeviceBean.DevListBean devicebean = new DeviceBean.DevListBean();
                    devicebean.setDevSn(device.getDevSn());
                    devicebean.setIsOwner(device.getIsOwner());
                    devicebean.setName(device.getName());
                    devicebean.setModel(device.getModel());
                    devicelist.add(devicebean);
                }

                e.onNext(devicelist);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceBean.DevListBean>>() {
                    @Override
                    public void accept(List<DeviceBean.DevListBean> devListBeen) throws Exception {
                        //显示数据库中的设备
                        ShowOrHideHome(devListBeen);
                    }
                });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 去到新添设备界面
     */
    private void startAddDevice() {
        Intent intent = new Intent();
        intent.setClass(this, AddDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);
    }



    /**
     * 初始化webSocket接口
     */
    private void initWebSocket() {
        websocketconn = WebsocketConn.getInstance();
    }

    /**
     * On API 21 and above, a missing camera permission is requested and the add-device screen
     * opens from the permission result; if it is already granted, or on older APIs, it opens at
     * once.
     */
    private void requestCodeQrcodePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //判断权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA_REQUESTCODE);
            } else {
                startAddDevice();
            }
        } else {
            startAddDevice();
        }
    }

    /**
     * Same pattern for fine location: start the locator directly if it is granted or the API is
     * below 21, otherwise request it and start the locator from the result.
     */
    private void requestCodeLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //判断权限

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
            } else {
                initLocator();
            }
        } else {
            initLocator();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results are forwarded to EasyPermissions first; the two request codes are then checked
        // independently, and a denial shows a toast asking the user to allow access in Settings.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if(requestCode ==OPEN_CAMERA_REQUESTCODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAddDevice();
            }else{
                Init.showToast("You are not allowed to access the camera, please authorize the camera access in Settings.");
            }

        }
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocator();
            }else{
               Init.showToast("You are not allowed to access the position, please authorize the position access in Settings.");
           }
        }
}

    /**
     * Found coordinates are stored on App for use elsewhere; onLocationNotFound leaves them
     * unchanged.
     */
    @Override
    public void onLocationFound(Location location) {
        App.getInstance().setLatitude(location.getLatitude());
        App.getInstance().setLongitude(location.getLongitude());
    }

    @Override
    public void onLocationNotFound() {
    }
}
