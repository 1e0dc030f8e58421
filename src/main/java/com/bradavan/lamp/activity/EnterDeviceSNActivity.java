/*
 * Lets the user type a device serial and add that device to their account. Submit posts an
 * add-prepare request, and the reply's Error code is routed by startActivityByCode. Code 1025
 * posts an add-device request carrying the stored location and time zone offset. When that reply
 * carries Error 1024, the device is renamed after its serial, saved locally, made the current
 * serial under "serinalno", and the user is sent to the network setup screen that matches the
 * model. Location permission is requested at startup, and any fix found is stored on App for
 * addDevice to read.
 */
package com.bradavan.lamp.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.App;
import com.bradavan.lamp.R;
import com.bradavan.lamp.db.Device;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.location.Locator;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.retrofit.Params;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Sp;
import com.bradavan.lamp.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EnterDeviceSNActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,Locator.Listener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ll_enter_sn)
    LinearLayout llEnterSn;
    @BindView(R.id.et_device_sn)
    EditText etDeviceSn;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    private String devsn;
    private String changeDeviceName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_device_sn);
        ButterKnife.bind(this);
        init();
        setListener();
        createHandler();
        requestCodeLocationPermission();
    }

    private void setListener() {
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is trimmed to empty and rejected with a toast, so no
                // request is sent.
                devsn = etDeviceSn.getText().toString().trim();
                if (TextUtils.isEmpty(devsn)) {
                    ToastUtils.showToast(R.string.device_sn_null);
                    return;
                }

                HttpsPost.getObj().sendPost("https://api.lamp-vendor.example/app/device/addprepare", Params.buildAddPrePare(devsn), 102, getmHandler());

            }
        });
    }

    private void init() {
        tvTitle.setText("Enter Device SN");
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        if (msg.what == 102) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int errorcode = jsonObject.getInt("Error");
                // Unparsable replies are dropped silently, and the screen stays as it is.
                startActivityByCode(errorcode);
            } catch (Throwable ignore) {
            }
        } else if (msg.what == 103) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int errorcode = jsonObject.getInt("Error");
                // Any other code is shown as the prepare path shows it.
                if (errorcode != 1024) {
                    showToastByErrorCode(errorcode);
                }
                // getString throws when "Model" is absent, so such a reply is ignored even when
                // Error is 1024.
                String model = jsonObject.getString("Model");
                if (errorcode == 1024) {
                    ToastUtils.showToast(R.string.code1024);
                    // setDeviceName runs first because it sets changeDeviceName, which
                    // addDeviceSuccess uses to name the saved Device.
                    setDeviceName();
                    addDeviceSuccess(model);
                }
            } catch (Throwable ignore) {
            }
        } else if (msg.what == 108) {
            // getdeviceinfo's SSID is the lamp's own access point, joined on a Wi-Fi setup.
            try {
                App.getInstance().setLightSSID(new JSONObject(msg.obj.toString()).getString("SSID"));
            } catch (Throwable ignore) {
            }
        }

    }

    private void startActivityByCode(int errorcode) {
        switch (errorcode) {
            case 1008:
                ToastUtils.showToast(R.string.device_not_exist);
                break;
            case 1009:
                ToastUtils.showToast(R.string.code1009);
                break;
            case 1025:
                addDevice();
                break;
            case 1026:
                start(MainActivity.class);
                Toast.makeText(this, R.string.wait_for_approval, Toast.LENGTH_LONG).show();
                break;
            default:
                showToastByErrorCode(errorcode);
                break;
        }
    }

    private void addDeviceSuccess(String mode) {
        // Storing the serial here makes it the device other screens read under "serinalno", for
        // example ElectricityPlanActivity.
        Sp.getSpInstance().putString("serinalno", devsn);
        Device device = new Device();
        User currentUser = App.getInstance().getCurrentUser();
        device.setModel(mode);
        device.setDevSn(devsn);
        if (TextUtils.isEmpty(changeDeviceName)) {
            device.setName(devsn);
        } else {
            device.setName(changeDeviceName);
        }
        device.setUserEmail(currentUser.getUseremail());
        device.save();
        // PO1-AAW1 matches anywhere in the model string, while PA2-AAS1-V1 must match exactly; any
        // other model is saved, but no further screen is opened.
        if (mode.contains("PO1-AAW1")) {
            Sp.getSpInstance().putString("scan_mode", "PO1-AAW1");
            start(IconNetworkConnectionActivity.class);
        } else if (mode.equals("PA2-AAS1-V1")) {
            Sp.getSpInstance().putString("scan_mode", "PA2-AAS1-V1");
            DeviceNetWork.getDeviceInfo(devsn, getmHandler());
            Intent intent = new Intent(EnterDeviceSNActivity.this, EthernetCableNetWorkActivity.class);
            // With ETHERNET_CABLE as DEFAULT_TYPE, the cable option
            // starts preselected.
            intent.putExtra(EthernetCableNetWorkActivity.DEFAULT_TYPE, EthernetCableNetWorkActivity.ETHERNET_CABLE);
            startActivity(intent);
        }
    }

    private void setDeviceName() {
        // The device name is the last dash-separated part of the serial number just added
        // For example, "AB-12-XYZ" splits into three parts and gives "XYZ"; a serial without a
        // dash gives the whole serial.
        String[] splitStr = devsn.split("-");
        String devicename = splitStr[splitStr.length - 1];
        changeDeviceName = devicename;
        DeviceNetWork.updateDeviceInfo(devsn, getmHandler(), devicename);
    }


    private void addDevice() {
        // These are whatever App holds at call time; if onLocationFound never ran, nothing here
        // waits for a fix.
        double lat = App.getInstance().getLatitude();
        double lng = App.getInstance().getLongitude();
        // If the offset string is not an integer, parseInt throws inside handlerMessage's try
        // block, and no add-device request is sent.
        int timezone = Integer.parseInt(DateUtils.getCurrentTimeOffset());
        HttpsPost.getObj().sendPost("https://api.lamp-vendor.example/app/device/adddevice", Params.buildAddDevice(devsn,lng,lat,timezone), 103, getmHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLocationFound(Location loc) {
        // Stored on App rather than in this activity, so addDevice can read the values after the
        // callback has returned.
        App.getInstance().setLatitude(loc.getLatitude());
        App.getInstance().setLongitude(loc.getLongitude());
    }

    @Override
    public void onLocationNotFound() {

    }

    private void initLocator(){
        Locator mLocator = new Locator(this);
        // The network provider is used, and the result comes back through onLocationFound or
        // onLocationNotFound.
        mLocator.getLocation(Locator.Method.NETWORK, this);
    }
    /**
     * Request code 2 links this method, the rationale dialog and onPermissionsGranted;
     * EasyPermissions calls the annotated method again once all listed permissions are granted.
     */
    @AfterPermissionGranted(2)
    private void requestCodeLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.location_permission),
                    2, perms);
        } else {
            initLocator();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Coarse location granted on its own does not start the locator; fine location must be
        // among the granted permissions.
        if (requestCode == 2 && perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocator();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted,
        // onPermissionsDenied and the method annotated with code 2.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
