/*
 * Shows one row per city name, each with the current time and the month, day and weekday read from
 * DateUtils.
 */
package com.bradavan.lamp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.DateUtils;
import com.bradavan.lamp.utils.Init;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount works before setTimeZone is called. It must not become
     * null, because getCount calls size on it directly.
     */
    List<String> timeZone = new ArrayList<>();

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must call it for a
     * list already on screen to update.
     */
    public void setTimeZone(List<String> timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public int getCount() {
        return timeZone.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        String city = timeZone.get(position);
        // A recycled row is reused as it is, and its views are looked up by id on every call.
        if (convertView == null)
            convertView = View.inflate(Init.context, R.layout.item_time_zone, null);
        TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
        tvCity.setText(city);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        // DateUtils is called here with no city, so every row shows the same hour and minute.
        tvTime.setText(DateUtils.getH() + ":" + DateUtils.getM());
        TextView tvMonthAndWeek = (TextView) convertView.findViewById(R.id.tv_month_and_week);

        String year = DateUtils.getYear() + "";
        String month = DateUtils.getMonth() + "";
        String day = DateUtils.getDay() + "";
        // Each part is padded to at least two characters before joining. Month 3 and day 9 become
        // "03" and "09" and follow the year in the compact string passed to getWeekByDateStr.
        if (year.length() < 2)
            year = "0" + year;
        if (month.length() < 2)
            month = "0" + month;
        if (day.length() < 2)
            day = "0" + day;
        String date = year + month + day;
        String week = DateUtils.getWeekByDateStr(date);
        // The label uses the unpadded month and day, so the same values show as "3-9" followed by
        // the weekday.
        tvMonthAndWeek.setText(DateUtils.getMonth() + "-" + DateUtils.getDay() + " " + week);
        return convertView;
    }
}
