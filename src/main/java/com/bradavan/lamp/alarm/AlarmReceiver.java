/*
 * Shows a wake-up dialog when an alarm broadcast arrives, but only if a saved WeakupBean exists
 * and its week string lists today. The bean is read from ObjectSaveUtils under the key
 * "WeakupActivity", and the dialog opens as a system-alert window so it can appear without an
 * activity.
 */
package com.bradavan.lamp.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import com.bradavan.lamp.bean.WeakupBean;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.ObjectSaveUtils;
import com.bradavan.lamp.view.WeakupDialog;

public class AlarmReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the context in a field because getObject reads it, so this assignment must come
        // before the getObject call.
        this.context = context;
        WeakupBean weakupBean = getObject();
        int week = DateUtils.getWeek();
        if (weakupBean != null && weakupBean.week != null){
            // The match is a substring test on the stored string, so a week of "135" passes when
            // getWeek returns 3.
            if (weakupBean.week.contains("" + week)) {
                final WeakupDialog weakupDialog = new WeakupDialog(context);

                weakupDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        weakupDialog.show();
                    }
                };
                // A zero delay still posts the show call to the Handler's queue rather than
                // running it here inside onReceive.
                handler.postDelayed(r, 0);//无延迟
            }
        }
    }

    WeakupBean getObject(){
        return (WeakupBean) ObjectSaveUtils.getObject(context, "WeakupActivity");
  }

}
