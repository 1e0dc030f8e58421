/*
 * Grid of the home screen: one cell a device, named by its name, and a last cell "MORE" that adds
 * a device. It works on the list MainActivity hands in, so grid positions index that list.
 */
package com.bradavan.lamp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.DeviceBean;
import com.bradavan.lamp.utils.Init;

import java.util.List;

public class MainDeviceAdapter extends BaseAdapter {

    List<DeviceBean.DevListBean> list;

    public MainDeviceAdapter(List<DeviceBean.DevListBean> list) {
        this.list = list;
    }

    public void addAllDevice(List<DeviceBean.DevListBean> devices) {
        list.clear();
        list.addAll(devices);
        notifyDataSetChanged();
    }

    public void deleteDevice(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void deleteAllDevice() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return i < list.size() ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(Init.context).inflate(R.layout.item_main_device, viewGroup, false);
        TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
        ImageView ivMore = view.findViewById(R.id.iv_more);
        if (i == list.size()) {
            tvDeviceName.setText("MORE");
            ivMore.setVisibility(View.VISIBLE);
        } else {
            String name = list.get(i).getName();
            String sn = list.get(i).getDevSn();
            // Without a name the cell shows the serial's last dash part, as the device screens do.
            tvDeviceName.setText(TextUtils.isEmpty(name) ? sn.substring(sn.lastIndexOf('-') + 1) : name);
            ivMore.setVisibility(View.GONE);
        }
        return view;
    }
}
