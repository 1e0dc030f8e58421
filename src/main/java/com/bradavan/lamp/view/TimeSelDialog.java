/*
 * Dialog that holds the starting time and kind until onCreate builds it. Two cyclic WheelViews get
 * a NumberAdapter of 24 or 60 items and are moved to that time. OK sends the wheels' current items
 * to the listener and then dismisses. The listener is read at click time, so setting it at any
 * point before OK works.
 */
package com.bradavan.lamp.view;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.view.wheel.WheelView;
import com.bradavan.lamp.view.wheel.WheelViewAdapter;

/**
 * Time picker: an hour wheel (0-23) and a minute wheel (0-59) that start at the given time, titled
 * for a start or an end time. OK reports the two wheels' items to the listener and closes.
 */
public class TimeSelDialog extends Dialog {
    private int hour;
    private int minute;
    private boolean isStart;
    private OnTimeSelectListener onTimeSelectListener;

    public interface OnTimeSelectListener {
        void onTime(int hour, int min);
    }

    public TimeSelDialog(Context context, int hour, int minute, boolean isStart) {
        super(context, R.style.mystyle);
        this.hour = hour;
        this.minute = minute;
        this.isStart = isStart;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_sel);
        TextView tvTitle = (TextView) findViewById(R.id.tv_time_title);
        // Only the title depends on isStart; both kinds return the hour and minute the same way.
        tvTitle.setText(isStart ? "Start time" : "End time");
        final WheelView wvHour = (WheelView) findViewById(R.id.wv_hour);
        final WheelView wvMinute = (WheelView) findViewById(R.id.wv_minute);
        // The adapter goes in before setCurrentItem, which does nothing while the wheel has no
        // items.
        wvHour.setViewAdapter(new NumberAdapter(getContext(), 24));
        // Cyclic is set before the current item, so an out-of-range value wraps: hour 24 becomes 0
        // and -1 becomes 23, where a non-cyclic wheel would clamp -1 to 0.
        wvHour.setCyclic(true);
        wvHour.setCurrentItem(hour);
        wvMinute.setViewAdapter(new NumberAdapter(getContext(), 60));
        wvMinute.setCyclic(true);
        wvMinute.setCurrentItem(minute);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, OK only closes the dialog.
                if (onTimeSelectListener != null) {
                    onTimeSelectListener.onTime(wvHour.getCurrentItem(), wvMinute.getCurrentItem());
                }
                dismiss();
            }
        });
    }

    /**
     * The numbers 0 .. count-1 as two-digit centred texts; the data never changes, so observers
     * are not kept.
     */
    private static class NumberAdapter implements WheelViewAdapter {
        private Context context;
        private int count;

        NumberAdapter(Context context, int count) {
            this.context = context;
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // convertView is the view this adapter made earlier for the same wheel slot, so only
            // its text is changed.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);
                textView.setTextColor(context.getResources().getColor(R.color.text_bg));
            }
            // Two digits, so 7 shows as 07.
            textView.setText(String.format("%02d", index));
            return textView;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * Item counts are fixed, so no observer ever needs a change notice.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
