/*
 * Lists EPBean entries by getEPName in dialog rows, reusing recycled row views and the same row
 * layout as CompanyAdapter. updatePlan refills the list given to the constructor and redraws.
 */
package com.bradavan.lamp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.PlanBean;
import com.bradavan.lamp.utils.Init;

import java.util.List;

public class PlanAdapter extends BaseAdapter {

    List<PlanBean.DataBean.EPBean> plans;

    public PlanAdapter(List<PlanBean.DataBean.EPBean> plans) {
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int i) {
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
        // The row text comes only from getEPName; other EPBean fields are not shown.
        PlanBean.DataBean.EPBean epBean = plans.get(i);
        tv.setText(epBean.getEPName());

        return view;
    }

    /**
     * Requires the constructor's list to be non-null. It is cleared and refilled in place, so
     * every holder of that list sees the new plans.
     */
    public void updatePlan(List<PlanBean.DataBean.EPBean> planlist) {
        if (plans.size() > 0) {
            plans.clear();
        }
        plans.addAll(planlist);
        notifyDataSetChanged();
    }
}
