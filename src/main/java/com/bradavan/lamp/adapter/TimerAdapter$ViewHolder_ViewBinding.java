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
 * Binds TimerAdapter's holder fields to the row views by id and releases them on unbind.
 */
public class TimerAdapter$ViewHolder_ViewBinding<T extends TimerAdapter.ViewHolder>
        implements Unbinder {
  protected T target;

  @UiThread
  public TimerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each view is required: a missing id or a wrong view type fails at bind time, naming the
    // field.
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.ck1 = Utils.findRequiredViewAsType(source, R.id.ck_1, "field 'ck1'", CheckBox.class);
    target.ck2 = Utils.findRequiredViewAsType(source, R.id.ck_2, "field 'ck2'", CheckBox.class);
    target.ck3 = Utils.findRequiredViewAsType(source, R.id.ck_3, "field 'ck3'", CheckBox.class);
    target.ck4 = Utils.findRequiredViewAsType(source, R.id.ck_4, "field 'ck4'", CheckBox.class);
    target.ck5 = Utils.findRequiredViewAsType(source, R.id.ck_5, "field 'ck5'", CheckBox.class);
    target.ck6 = Utils.findRequiredViewAsType(source, R.id.ck_6, "field 'ck6'", CheckBox.class);
    target.ck0 = Utils.findRequiredViewAsType(source, R.id.ck_0, "field 'ck0'", CheckBox.class);
    target.ckSwitch = Utils.findRequiredViewAsType(source, R.id.ck_switch, "field 'ckSwitch'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise null fields on an already released
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvStartTime = null;
    target.tvEndTime = null;
    target.ck1 = null;
    target.ck2 = null;
    target.ck3 = null;
    target.ck4 = null;
    target.ck5 = null;
    target.ck6 = null;
    target.ck0 = null;
    target.ckSwitch = null;

    // Releasing the target makes any later unbind throw.
    this.target = null;
  }
}
