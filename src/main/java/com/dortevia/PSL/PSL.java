/*
 * Connects a native "psl" library to Android Handlers through integer codes. Callers register a
 * Handler under a code, and encrypt_callback and decrypt_callback turn a result and its code into
 * a Message for the Handler found under that code. The handler map is the only shared state, so a
 * Handler must be registered before a result with its code arrives. A decrypted payload carrying
 * Error 1004 also queues a cookie reset and an automatic re-login on that Handler's thread.
 */
package com.dortevia.PSL;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bradavan.lamp.App;
import com.bradavan.lamp.activity.LoginActivity;
import com.bradavan.lamp.db.User;
import com.bradavan.lamp.utils.Activitystack;
import com.bradavan.lamp.utils.Sp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PSL 
{
    static {
        // The library loads during class initialisation, so it is in place before any native
        // method of this class can run.
        System.loadLibrary("psl");
    }

    private static PSL instance;

    /**
     * The synchronized wrapper lets register, unregister and the callbacks use the map from
     * different threads. A second register with the same code replaces the earlier Handler.
     */
    private Map<Integer, Handler> handlers = Collections.synchronizedMap(new HashMap<Integer, Handler>());

    private PSL() {}

    /**
     * The first call creates the instance through syncInit, and later calls return that same
     * object.
     */
    public static PSL GetObj()
    {
        if (instance == null) syncInit();
        return instance;
    }

    synchronized private static void syncInit()
    {
        // This second null check runs under the class lock, so two threads that both passed the
        // check in GetObj still create only one instance.
        if (instance == null) instance = new PSL();
    }

    public void register(int code, Handler h)
    {
        handlers.put(code, h);
    }

    public void unregister(int code)
    {
        handlers.remove(code);
    }

    public void encrypt_callback(byte[] ad, int len, int code)
    {
        // With no Handler registered for the code (unregistered already), the result is dropped.
        Handler h = handlers.get(code);
        Message dat = new Message();
        dat.what = (code);
        dat.obj = ad;
        // what carries the full code, obj carries the raw byte array, and arg1 carries the length
        // as given.
        dat.arg1 = len;
        if (h != null) h.sendMessage(dat);
    }

    private boolean isOne=true;
    public void decrypt_callback(byte[] tt, byte[] ad, int len, int code)
    {
        try {
            // With no Handler under this code, h is null and the h.post or h.sendMessage call
            // below throws. The catch then takes it, so nothing is delivered and only a stack
            // trace is printed.
            final Handler h = handlers.get(code);
            Message dat = new Message();
            // Only the low 16 bits reach what, while the lookup above used the whole code. For
            // example, code 0x10005 finds the Handler registered under 0x10005 but delivers what =
            // 5.
            dat.what = (0xffff & code);
            // The whole array is decoded as UTF-8. len is not used to trim it and only travels in
            // arg1.
            dat.obj = (new String(ad, "UTF-8"));
            dat.arg1 = len;

            // Any payload containing "Error" is parsed as a JSON object, and one that isn't valid
            // JSON falls to the catch, so its message is never sent; one with the text but no
            // Error field (a device named so) reads as 0 and is sent.
            if(dat.obj.toString().contains("Error")){
                JSONObject object=new JSONObject(dat.obj.toString());
                int Error=object.optInt("Error");
                if(Error==1004){  // error 1004: clear the cookie and log in again
                    // The runnable is posted before dat is sent, so on this Handler's queue the
                    // re-login work is queued ahead of the message.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            Sp.getSpInstance().putString("cookie","");
                            Activitystack.finishAll();
                            User mUser=App.getInstance().getCurrentUser();
                            Intent intent=new Intent(App.getInstance(),LoginActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("user_email",mUser.getUseremail());
                            intent.putExtra("user_password",mUser.getPassword());
                            intent.putExtra("auto_login",true);
                            App.getInstance().startActivity(intent);
                        }
                    });

                }
            }

            // The message is still delivered for error payloads, including 1004.
            h.sendMessage(dat);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each byte-array argument comes with its length passed separately.
     */
    public native int init(byte[] AESKey, int AESKeyLen, String salt);
    public native int encrypt2server(byte[] ad, int len, int code);
    public native int decrypt_from_server(byte[] tt, int len, int code);
    public native void close();

    public native int encrypt2device(byte[] ad, int len, String deviceId, int code);
    public native int decrypt_from_device(byte[] ad, int len, String deviceId, int code);
}
