package com.bradavan.lamp.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradavan.lamp.R;

/**
 * Binds each annotated holder field to its view in the row, and clears them again on unbind.
 */
public class SchedulesTimerAdapter$ViewHolder_ViewBinding<T extends SchedulesTimerAdapter.ViewHolder>
        implements Unbinder {
  protected T target;

  @UiThread
  public SchedulesTimerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    target.ck0 = Utils.findRequiredViewAsType(source, R.id.ck_0, "field 'ck0'", CheckBox.class);
    target.ck1 = Utils.findRequiredViewAsType(source, R.id.ck_1, "field 'ck1'", CheckBox.class);
    target.ck2 = Utils.findRequiredViewAsType(source, R.id.ck_2, "field 'ck2'", CheckBox.class);
    target.ck3 = Utils.findRequiredViewAsType(source, R.id.ck_3, "field 'ck3'", CheckBox.class);
    target.ck4 = Utils.findRequiredViewAsType(source, R.id.ck_4, "field 'ck4'", CheckBox.class);
    target.ck5 = Utils.findRequiredViewAsType(source, R.id.ck_5, "field 'ck5'", CheckBox.class);
    target.ck6 = Utils.findRequiredViewAsType(source, R.id.ck_6, "field 'ck6'", CheckBox.class);
    target.ckSwitch = Utils.findRequiredViewAsType(source, R.id.ck_switch, "field 'ckSwitch'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvPower = null;
    target.ck0 = null;
    target.ck1 = null;
    target.ck2 = null;
    target.ck3 = null;
    target.ck4 = null;
    target.ck5 = null;
    target.ck6 = null;
    target.ckSwitch = null;

    // Dropping the target reference is what makes a second unbind throw.
    this.target = null;
  }
}
