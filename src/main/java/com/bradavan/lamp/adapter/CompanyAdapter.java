/*
 * Shows plain strings as dialog rows, reusing recycled row views. updateCompany changes the list
 * given to the constructor in place and redraws.
 */
package com.bradavan.lamp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.Init;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {

    List<String> company;

    public CompanyAdapter(List<String> company) {
        this.company = company;
    }

    @Override
    public int getCount() {
        return company == null ? 0 : company.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed, so callers must work from the position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(Init.context, R.layout.item_dialog_plan, null);
        }
        TextView tv = view.findViewById(R.id.tv);
        tv.setText(company.get(i));

        return view;
    }

    /**
     * Requires a non-null list from the constructor. The list is emptied and refilled, so any
     * outside holder of that same list sees the change.
     */
    public void updateCompany(List<String> newcompany) {
        if (company.size() > 0) {
            company.clear();
        }
        company.addAll(newcompany);
        notifyDataSetChanged();
    }
}
