package com.bradavan.lamp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bradavan.lamp.R;

/**
 * Progress box shown while a request is pending; a touch outside does not close it.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
