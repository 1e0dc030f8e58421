/*
 * Copies the views of an AddTimeActivity layout into the activity's fields and later clears them
 * again. The constructor looks up each view under the given root by resource id and stores it on
 * the target. The unbind method sets every one of those fields to null and then drops its own
 * target reference, so it can succeed only once per instance. The constructor and unbind must list
 * the same fields: a field bound in one but not cleared in the other stays referenced after
 * unbinding.
 */
package com.bradavan.lamp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradavan.lamp.R;
import com.bradavan.lamp.view.MyScrollView;

/**
 * The type parameter accepts AddTimeActivity or any subclass, so one binding class serves a
 * subclass that inherits these fields.
 */
public class AddTimeActivity_ViewBinding<T extends AddTimeActivity> implements Unbinder {
  /**
   * Holds the activity whose fields are filled; it is null only after unbind, and unbind uses that
   * null as its already-cleared marker.
   */
  protected T target;

  @UiThread
  public AddTimeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the id is absent under source or the view is not of
    // the given class, and the quoted text names the field in that error, so a layout change fails
    // here rather than as a later null field.
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.rlStartTime = Utils.findRequiredViewAsType(source, R.id.rl_start_time, "field 'rlStartTime'", LinearLayout.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.rlEndTime = Utils.findRequiredViewAsType(source, R.id.rl_end_time, "field 'rlEndTime'", LinearLayout.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // ck0 to ck6 are bound one to one from ck_0 to ck_6; their grouping in llWeek comes from the
    // layout, not from this code.
    target.ck0 = Utils.findRequiredViewAsType(source, R.id.ck_0, "field 'ck0'", CheckBox.class);
    target.ck1 = Utils.findRequiredViewAsType(source, R.id.ck_1, "field 'ck1'", CheckBox.class);
    target.ck2 = Utils.findRequiredViewAsType(source, R.id.ck_2, "field 'ck2'", CheckBox.class);
    target.ck3 = Utils.findRequiredViewAsType(source, R.id.ck_3, "field 'ck3'", CheckBox.class);
    target.ck4 = Utils.findRequiredViewAsType(source, R.id.ck_4, "field 'ck4'", CheckBox.class);
    target.ck5 = Utils.findRequiredViewAsType(source, R.id.ck_5, "field 'ck5'", CheckBox.class);
    target.ck6 = Utils.findRequiredViewAsType(source, R.id.ck_6, "field 'ck6'", CheckBox.class);
    target.llWeek = Utils.findRequiredViewAsType(source, R.id.ll_week, "field 'llWeek'", LinearLayout.class);
    target.ivShrink = Utils.findRequiredViewAsType(source, R.id.iv_shrink, "field 'ivShrink'", ImageView.class);
    // The rbDis and rbCha buttons are bound only as individual fields; which RadioGroup they
    // belong to, if any, is decided by the layout.
    target.rbDis5 = Utils.findRequiredViewAsType(source, R.id.rb_dis_5, "field 'rbDis5'", RadioButton.class);
    target.rbDis4 = Utils.findRequiredViewAsType(source, R.id.rb_dis_4, "field 'rbDis4'", RadioButton.class);
    target.rbDis3 = Utils.findRequiredViewAsType(source, R.id.rb_dis_3, "field 'rbDis3'", RadioButton.class);
    target.rbDis2 = Utils.findRequiredViewAsType(source, R.id.rb_dis_2, "field 'rbDis2'", RadioButton.class);
    target.rbCha2 = Utils.findRequiredViewAsType(source, R.id.rb_cha_2, "field 'rbCha2'", RadioButton.class);
    target.rbCha3 = Utils.findRequiredViewAsType(source, R.id.rb_cha_3, "field 'rbCha3'", RadioButton.class);
    target.rbCha4 = Utils.findRequiredViewAsType(source, R.id.rb_cha_4, "field 'rbCha4'", RadioButton.class);
    target.rbCha5 = Utils.findRequiredViewAsType(source, R.id.rb_cha_5, "field 'rbCha5'", RadioButton.class);
    // The group rg is bound as a separate field, so its checked-state callbacks are available
    // without going through the buttons.
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.ivDis5 = Utils.findRequiredViewAsType(source, R.id.iv_dis_5, "field 'ivDis5'", ImageView.class);
    target.ivDis4 = Utils.findRequiredViewAsType(source, R.id.iv_dis_4, "field 'ivDis4'", ImageView.class);
    target.ivDis3 = Utils.findRequiredViewAsType(source, R.id.iv_dis_3, "field 'ivDis3'", ImageView.class);
    target.ivDis2 = Utils.findRequiredViewAsType(source, R.id.iv_dis_2, "field 'ivDis2'", ImageView.class);
    target.ivCha2 = Utils.findRequiredViewAsType(source, R.id.iv_cha_2, "field 'ivCha2'", ImageView.class);
    target.ivCha3 = Utils.findRequiredViewAsType(source, R.id.iv_cha_3, "field 'ivCha3'", ImageView.class);
    target.ivCha4 = Utils.findRequiredViewAsType(source, R.id.iv_cha_4, "field 'ivCha4'", ImageView.class);
    target.ivCha5 = Utils.findRequiredViewAsType(source, R.id.iv_cha_5, "field 'ivCha5'", ImageView.class);
    // The class passed here is the app's own MyScrollView, so the layout must declare that exact
    // view class or the lookup throws.
    target.slPower = Utils.findRequiredViewAsType(source, R.id.sl_power, "field 'slPower'", MyScrollView.class);
    target.rlPower = Utils.findRequiredViewAsType(source, R.id.rl_power, "field 'rlPower'", RelativeLayout.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    target.rlSchedules = Utils.findRequiredViewAsType(source, R.id.rl_schedules, "field 'rlSchedules'", LinearLayout.class);
    // Resource ids are case-sensitive, so rb_Standby and iv_Standby must keep the capital S used
    // in the layout.
    target.rbStandby = Utils.findRequiredViewAsType(source, R.id.rb_Standby, "field 'rbStandby'", RadioButton.class);
    target.ivStandby = Utils.findRequiredViewAsType(source, R.id.iv_Standby, "field 'ivStandby'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call, or any call after a failed constructor left target unset, throws here instead
    // of writing to a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field is set to null so that the activity no longer refers to views from a layout it
    // has left.
    target.ivLeft = null;
    target.tvLeft = null;
    target.tvTitle = null;
    target.ivRight = null;
    target.tvRight = null;
    target.toolbar = null;
    target.tvStartTime = null;
    target.rlStartTime = null;
    target.tvEndTime = null;
    target.rlEndTime = null;
    target.tvHint = null;
    target.ck0 = null;
    target.ck1 = null;
    target.ck2 = null;
    target.ck3 = null;
    target.ck4 = null;
    target.ck5 = null;
    target.ck6 = null;
    target.llWeek = null;
    target.ivShrink = null;
    target.rbDis5 = null;
    target.rbDis4 = null;
    target.rbDis3 = null;
    target.rbDis2 = null;
    target.rbCha2 = null;
    target.rbCha3 = null;
    target.rbCha4 = null;
    target.rbCha5 = null;
    target.rg = null;
    target.ivDis5 = null;
    target.ivDis4 = null;
    target.ivDis3 = null;
    target.ivDis2 = null;
    target.ivCha2 = null;
    target.ivCha3 = null;
    target.ivCha4 = null;
    target.ivCha5 = null;
    target.slPower = null;
    target.rlPower = null;
    target.tvPower = null;
    target.rlSchedules = null;
    target.rbStandby = null;
    target.ivStandby = null;

    // The target is cleared last, after its fields, so a repeat call is caught by the check above.
    this.target = null;
  }
}
