/*
 * Activity that shows a WeakupDialog as soon as it is created and overrides back handling so the
 * button cannot close it.
 */
package com.bradavan.lamp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bradavan.lamp.view.WeakupDialog;

public class A  extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeakupDialog weakupDialog =new WeakupDialog(this);
        weakupDialog.show();
    }

    // Back press is ignored
    @Override
    public void onBackPressed() {

    }
}
