/*
 * Holds process-wide state for the lamp app and reaches it through the static instance from
 * getInstance(). On creation it sets up Stetho, the ActiveAndroid database, the PSL object with a
 * key read from assets, and the Elian native library. It then loads the stored user and installs a
 * global uncaught exception handler. Other code reads and writes the shared location, battery, AC
 * status, SSID and public-key fields through plain unsynchronized getters and setters.
 */
package com.bradavan.lamp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.retrofit.HttpsPost;
import com.bradavan.lamp.utils.Init;
import com.facebook.stetho.Stetho;
import com.mediatek.elian.ElianNative;
import com.dortevia.PSL.PSL;

import java.io.InputStream;
import java.util.List;

public class App extends Application {

    private String EcdsaPublicKey;
    private String RsaPublicKey;

    private double longitude;
    private double latitude;
    private int battery;
    private String acStatus;
    private String LightSSID;

    private User currentUser = null;

    private static App app;

    private PSL psl;

    @Override
    public void onCreate() {
        super.onCreate();
        new Init(this);
        // Must be assigned before initCurrentUser runs, because that method reaches this object
        // through getInstance() and would otherwise call setCurrentUser on null.
        app = this;
        Stetho.initializeWithDefaults(this);
        ActiveAndroid.initialize(this);
        initPSl();
        initElian();
        initCurrentUser();
        Thread.setDefaultUncaughtExceptionHandler(AppUncaughtExceptionHandler.getInstance());

    }

    private void initElian() {
        // A load failure is only reported on standard error; startup carries on regardless.
        boolean result = ElianNative.LoadLib();
        if (!result) {
            System.err.println("Error , can't load elianjni lib");
        }
    }

    /**
     * Stores the PSL object in the field before calling loadPslKey, which calls psl.init and would
     * otherwise throw a NullPointerException that its catch block just prints.
     */
    private void initPSl() {
        psl = PSL.GetObj();
        HttpsPost.getObj();
        loadPslKey();
    }

    private void initCurrentUser() {
        User currentUser = User.getCurrentUser();
        // Goes through getInstance() rather than this, which works only because app was set
        // earlier in onCreate.
        App.getInstance().setCurrentUser(currentUser);
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public static App getInstance() {
        return app;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the ActiveAndroid setup made in onCreate.
        ActiveAndroid.dispose();
    }

    /**
     * Reads the app.key asset into a byte array sized by available() and passes it to psl.init
     * with its length. Any exception, such as a missing asset, is printed and psl.init is skipped.
     */
    void loadPslKey() {
        try {
            InputStream in = App.this.getResources().getAssets()
                    .open("app.key");
            int size = in.available();
            byte[] key = new byte[size];
            in.read(key);
            in.close();
            psl.init(key, key.length, "aaaaaaaa1111111123");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getRsaPublicKey() {
        return RsaPublicKey;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        RsaPublicKey = rsaPublicKey;
    }

    public String getEcdsaPublicKey() {
        return EcdsaPublicKey;
    }

    public void setEcdsaPublicKey(String ecdsaPublicKey) {
        EcdsaPublicKey = ecdsaPublicKey;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getAc() {
        return acStatus;
    }

    public void setAc(String ac) {
        this.acStatus = ac;
    }

    public String getLightSSID() {
        return LightSSID;
    }

    public void setLightSSID(String lightSSID) {
        LightSSID = lightSSID;
    }

    // True if the top activity of the foreground task is the given class of this app
    public static boolean isClsRunning(String cls) {
        boolean isRunning = false;
        // The package is fixed, so an activity from another app with the same class name never
        // counts as running.
        String pkg = "com.bradavan.lamp";

        ActivityManager am = (ActivityManager) Init.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task; for example, cls "com.bradavan.lamp.activity.A" gives
        // true only while that activity sits on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo task = tasks.isEmpty() ? null : tasks.get(0);
        if (task != null) {
            if (TextUtils.equals(task.topActivity.getPackageName(),
                    pkg) && TextUtils.equals(task.topActivity.getClassName(), cls)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
