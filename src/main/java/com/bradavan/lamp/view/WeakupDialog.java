/*
 * Modal dialog over an Activity with one button. The button reads the device serial stored under
 * "serinalno", sends an "Off" command for it through DeviceNetWork, then dismisses the dialog and
 * finishes the host Activity. Outside touches and the back key are ignored, so the button is the
 * only way out.
 */
package com.bradavan.lamp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.bradavan.lamp.R;
import com.bradavan.lamp.network.DeviceNetWork;
import com.bradavan.lamp.utils.Sp;

public class WeakupDialog extends Dialog {
    Activity activity;
    private static WeakupDialog weakupDialog;
    public WeakupDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weakup);
        setCanceledOnTouchOutside(false);
        Button btn= findViewById(R.id.btn_turn_off);
        btn.setOnClickListener(new View.OnClickListener() {
            private String devsn;
            @Override
            public void onClick(View view) {
                devsn= Sp.getSpInstance().getString("serinalno");
                DeviceNetWork.openOrClose("Off",devsn,new Handler());
                dismiss();
                activity.finish();

            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
