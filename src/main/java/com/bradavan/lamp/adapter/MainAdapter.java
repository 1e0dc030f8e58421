/*
 * Builds side-menu rows from MenuBean items, showing each label and choosing its icon by matching
 * the label text. A new-message badge is shown only on items flagged isNewMsg.
 */
package com.bradavan.lamp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.MenuBean;
import com.bradavan.lamp.utils.Init;

import java.util.List;

public class MainAdapter extends BaseAdapter {

    List<MenuBean> list;

    public MainAdapter(List<MenuBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        // A new row is inflated on every call and the recycled view is ignored. Each row therefore
        // starts from the layout defaults, with no stale badge or icon from an earlier item.
        view = View.inflate(Init.context, R.layout.item_menu, null);
        // The name field supplies the label here; it is both displayed and used as the icon key
        // below.
        String itemName = list.get(i).name;
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        ImageView ivNewMsg = view.findViewById(R.id.iv_new_msg);
        // The badge is hidden first and shown again only when isNewMsg is true.
        ivNewMsg.setVisibility(View.INVISIBLE);
        TextView tvItem = view.findViewById(R.id.tv_item);
        tvItem.setText(itemName);

        if (list.get(i).isNewMsg)
            ivNewMsg.setVisibility(View.VISIBLE);

        // Labels must match exactly, including case and spacing, as in "Report(All Devices)". Any
        // other label keeps the layout's default icon, and a null label throws
        // NullPointerException at the switch.
        switch (itemName) {
            case "Notification":
                ivIcon.setImageDrawable(Init.context.getResources().getDrawable(R.mipmap.leftbar_ic_not));
                break;
            case "Report(All Devices)":
                ivIcon.setImageDrawable(Init.context.getResources().getDrawable(R.mipmap.leftbar_ic_rep));
                break;
            case "Change Password":
                ivIcon.setImageDrawable(Init.context.getResources().getDrawable(R.mipmap.leftbar_ic_cha));
                break;
            case "Feedback":
                ivIcon.setImageDrawable(Init.context.getResources().getDrawable(R.mipmap.leftbar_ic_feedback));
                break;
            case "About":
                ivIcon.setImageDrawable(Init.context.getResources().getDrawable(R.mipmap.leftbar_ic_about));
                break;
        }
        return view;
    }
}
