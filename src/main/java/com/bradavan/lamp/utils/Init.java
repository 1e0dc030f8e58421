/*
 * Holds one app-wide Context and Handler in static fields, which are set by constructing Init. It
 * also offers static helpers that show short toasts, log at error level under a "MyLog---" tag
 * prefix, and post work to that Handler. Construct Init before using any helper, on a thread with
 * a Looper, because new Handler() binds to the calling thread's Looper.
 */
package com.bradavan.lamp.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class Init {

    public static Handler handler;
    public static Context context;

    public Init(Context context) {
        // Writes the static field, so each new Init replaces the context and handler for every
        // caller.
        this.context = context;
        handler = new Handler();
    }
    /*
    * 显示短时弹框
    * */

    public static void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }



    public static void showToast(String tag, String msg) {
        Toast.makeText(context, tag + "---" + msg, Toast.LENGTH_SHORT).show();
    }

    /*
    * 打印日志
    * */
    public static void showLog(String tag, String msg) {
        Log.e("MyLog---" + tag, msg);
    }

    /*
    * Handler post
    * */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /*
    * Handler postDelay
    * */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }


}
