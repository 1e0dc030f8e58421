/*
 * Shows a list of TimeBean schedules as rows, each with zero-padded start and end times, a power
 * value, seven day boxes and an on/off switch. getView reuses recycled rows through the ViewHolder
 * kept in the view's tag, so it resets every box before setting this timer's state. Switch taps go
 * to a listener set from outside, which receives the row position and the switch's new state. The
 * custom font is a static field loaded from assets when the class first loads, so Init.context
 * must already be set by then.
 */
package com.bradavan.lamp.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.TimeBean;
import com.bradavan.lamp.utils.Init;

import java.util.ArrayList;

public class SchedulesTimerAdapter extends BaseAdapter {

    /**
     * The caller's list is held as it is and is only read here; a null list shows as zero rows.
     */
    private ArrayList<TimeBean> timer;

    public SchedulesTimerAdapter(ArrayList<TimeBean> timer) {
        this.timer = timer;
    }

    @Override
    public int getCount() {
        return timer == null ? 0 : timer.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getView is only asked for positions below getCount, so the list is non-null here.
        TimeBean timeBean = timer.get(position);
        ArrayList<String> week = timeBean.week;
        ViewHolder holder;
        // A new row is inflated, and its holder stored as the tag, only when no recycled view is
        // given. Otherwise the stored holder is reused, which is why every widget below is set
        // again on each call.
        if (convertView == null) {
            convertView = View.inflate(Init.context, R.layout.item_timer_schedules, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each part is padded to two digits when its decimal text has one character, so startH 7
        // and startM 5 become "07:05" while 12 stays "12".
        String startH = timeBean.startH + "";
        String startM = timeBean.startM + "";
        String endH = timeBean.endH + "";
        String endM = timeBean.endM + "";

        if ((timeBean.startH + "").length() == 1)
            startH = "0" + timeBean.startH;
        if ((timeBean.startM + "").length() == 1)
            startM = "0" + timeBean.startM;
        if ((timeBean.endH + "").length() == 1)
            endH = "0" + timeBean.endH;
        if ((timeBean.endM + "").length() == 1)
            endM = "0" + timeBean.endM;
        holder.tvStartTime.setText(startH + ":" + startM);
        holder.tvEndTime.setText(endH + ":" + endM);
        // The time texts get the shared font on every bind, while the day boxes get it once, when
        // their holder is made.
        holder.tvStartTime.setTypeface(customFont);
        holder.tvEndTime.setTypeface(customFont);
        // The power value is passed to setText with no formatting.
        holder.tvPower.setText(timeBean.power);
        // All seven day boxes are cleared first because a recycled row still holds the previous
        // timer's ticks. The loop below then ticks only this timer's days.
        holder.ck0.setChecked(false);
        holder.ck1.setChecked(false);
        holder.ck2.setChecked(false);
        holder.ck3.setChecked(false);
        holder.ck4.setChecked(false);
        holder.ck5.setChecked(false);
        holder.ck6.setChecked(false);
        // a one-off timer (no repeat day) whose start and end have passed is shown as off
        if (week != null && week.size() == 1) {
            if (TextUtils.isEmpty(week.get(0))) {
                // Both times are compared with the current time in whole seconds since the epoch,
                // and both must be earlier to force the switch off. With now at 1000, start 900
                // and end 1100, the saved state is kept.
                if (System.currentTimeMillis() / 1000 > timeBean.startTime && System.currentTimeMillis() / 1000 > timeBean.endTime) {
                    holder.ckSwitch.setChecked(false);
                } else
                    holder.ckSwitch.setChecked(timeBean.is);
            } else
                holder.ckSwitch.setChecked(timeBean.is);
        } else
            holder.ckSwitch.setChecked(timeBean.is);

        final ViewHolder finalHolder = holder;
        // A new listener replaces the old one on every bind, so it reports this row's current
        // position. A CheckBox has already toggled when its click listener runs, so isChecked
        // gives the new state. Nothing here writes that state back to the TimeBean.
        holder.ckSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCkSwitchListener != null) {
                    onCkSwitchListener.onSwitch(position, finalHolder.ckSwitch.isChecked());
                }
            }
        });

        // Like the switch check above, this loop allows a null week, which ticks nothing. Entries
        // "0" to "6" tick the matching box; other values, such as the empty one-off marker, tick
        // nothing.
        for (int i = 0; week != null && i < week.size(); i++) {
            String weekDay = week.get(i);
            switch (weekDay) {
                case "0":
                    holder.ck0.setChecked(true);
                    break;
                case "1":
                    holder.ck1.setChecked(true);
                    break;
                case "2":
                    holder.ck2.setChecked(true);
                    break;
                case "3":
                    holder.ck3.setChecked(true);
                    break;
                case "4":
                    holder.ck4.setChecked(true);
                    break;
                case "5":
                    holder.ck5.setChecked(true);
                    break;
                case "6":
                    holder.ck6.setChecked(true);
                    break;
            }
        }


        return convertView;
    }

    /**
     * Typed with TimerAdapter's interface, so the same callback object can serve both adapters.
     */
    TimerAdapter.OnCkSwitchListener onCkSwitchListener;

    public void setOnCkSwitchListener(TimerAdapter.OnCkSwitchListener onCkSwitchListener) {
        this.onCkSwitchListener = onCkSwitchListener;
    }

    public interface OnCkSwitchListener {
        void onSwitch(int position, boolean isOpen);
    }

    /**
     * Created once when the class initializes and shared by every row and holder.
     */
    private static Typeface customFont = Typeface.createFromAsset(Init.context.getAssets(), "fonts/dincondbold.ttf");

    /**
     * ButterKnife fills these fields by id from the inflated schedule row.
     */
    static class ViewHolder {
        @BindView(R.id.tv_start_time)
        TextView tvStartTime;
        @BindView(R.id.tv_end_time)
        TextView tvEndTime;
        @BindView(R.id.tv_power)
        TextView tvPower;
        @BindView(R.id.ck_0)
        CheckBox ck0;
        @BindView(R.id.ck_1)
        CheckBox ck1;
        @BindView(R.id.ck_2)
        CheckBox ck2;
        @BindView(R.id.ck_3)
        CheckBox ck3;
        @BindView(R.id.ck_4)
        CheckBox ck4;
        @BindView(R.id.ck_5)
        CheckBox ck5;
        @BindView(R.id.ck_6)
        CheckBox ck6;
        @BindView(R.id.ck_switch)
        CheckBox ckSwitch;

        /**
         * bind has to run first because init reads the bound day boxes.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            init();
        }

        private void init() {
            ck0.setTypeface(customFont);
            ck1.setTypeface(customFont);
            ck2.setTypeface(customFont);
            ck3.setTypeface(customFont);
            ck4.setTypeface(customFont);
            ck5.setTypeface(customFont);
            ck6.setTypeface(customFont);

        }
    }
}
