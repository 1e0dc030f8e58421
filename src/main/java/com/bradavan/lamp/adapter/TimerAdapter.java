/*
 * Shows a list of TimeBean timers as rows with zero-padded start and end times, seven day boxes
 * and an on/off switch, using the item_timer layout. Unlike SchedulesTimerAdapter, it shows no
 * power value. It defines the OnCkSwitchListener interface that both adapters use. getView reuses
 * rows through the ViewHolder stored in each view's tag and resets the day boxes on every bind.
 * The static font needs Init.context to be set before this class is first loaded.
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

public class TimerAdapter extends BaseAdapter {

    /**
     * The caller's list is read but never changed here; a null list gives zero rows.
     */
    private ArrayList<TimeBean> timer;

    public TimerAdapter(ArrayList<TimeBean> timer) {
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
        // Safe to index because positions passed to getView stay below getCount.
        TimeBean timeBean = timer.get(position);
        ArrayList<String> week = timeBean.week;
        ViewHolder holder;
        // A row is inflated and its holder attached as the tag only when nothing is recycled. A
        // reused row keeps its old widget states until they are set again below.
        if (convertView == null) {
            convertView = View.inflate(Init.context, R.layout.item_timer, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each number's decimal text gets a leading zero when it is one character long. For
        // example, endH 9 and endM 30 become "09:30".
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
        holder.tvStartTime.setTypeface(customFont);
        holder.tvEndTime.setTypeface(customFont);
        // The boxes are cleared so ticks left from a recycled row's previous timer do not remain.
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
                // Times are treated as seconds since the epoch. The switch is forced off only when
                // both start and end are before now.
                if (System.currentTimeMillis() / 1000 > timeBean.startTime && System.currentTimeMillis() / 1000 > timeBean.endTime) {
                    holder.ckSwitch.setChecked(false);
                } else
                    holder.ckSwitch.setChecked(timeBean.is);
            } else
                holder.ckSwitch.setChecked(timeBean.is);
        } else
            holder.ckSwitch.setChecked(timeBean.is);

        final ViewHolder finalHolder = holder;
        // The listener is replaced on each bind so the captured position matches the timer now
        // shown. By the time onClick runs, the CheckBox has toggled, so isChecked is the state
        // after the tap.
        holder.ckSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCkSwitchListener != null) {
                    onCkSwitchListener.onSwitch(position, finalHolder.ckSwitch.isChecked());
                }
            }
        });

        // A null week ticks nothing, as the switch check above allows. Only the strings "0" to "6"
        // tick a box.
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
     * Optional; while it is null, switch taps change only the CheckBox on screen.
     */
    OnCkSwitchListener onCkSwitchListener;

    public void setOnCkSwitchListener(OnCkSwitchListener onCkSwitchListener) {
        this.onCkSwitchListener = onCkSwitchListener;
    }

    /**
     * Receives the row index and the switch state after the tap.
     */
    public interface OnCkSwitchListener {
        void onSwitch(int position, boolean isOpen);
    }

    /**
     * Loaded once from the assets and shared by all rows of this adapter.
     */
    private static Typeface customFont = Typeface.createFromAsset(Init.context.getAssets(), "fonts/dincondbold.ttf");

    /**
     * ButterKnife binds the views by id from item_timer.
     */
    static class ViewHolder {
        @BindView(R.id.tv_start_time)
        TextView tvStartTime;
        @BindView(R.id.tv_end_time)
        TextView tvEndTime;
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
        @BindView(R.id.ck_0)
        CheckBox ck0;
        @BindView(R.id.ck_switch)
        CheckBox ckSwitch;

        /**
         * init runs after bind because it uses the bound day boxes.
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
