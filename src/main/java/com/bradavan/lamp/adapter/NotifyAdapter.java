/*
 * Renders notification messages in two layouts. DEV_AUTH messages get an authorization card with
 * reject and accept controls, and all others get a plain text row. Taps report only the row
 * position to an OnAuthorizationListener set by the owner; the adapter just reflects each item's
 * yesOrNo answer. Message times are in milliseconds and shown as local date and time text.
 */
package com.bradavan.lamp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.MsgBean;
import com.bradavan.lamp.utils.Init;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotifyAdapter extends BaseAdapter {

    /**
     * Read directly by getItemViewType and getView. getCount treats null as empty.
     */
    public ArrayList<MsgBean.MessageBean> Message;
    /**
     * type and type2 are scratch values overwritten on every getItemViewType call; they hold no
     * per-row state.
     */
    String type;
    String type2;
    OnAuthorizationListener onAuthorizationListener;

    public NotifyAdapter(ArrayList<MsgBean.MessageBean> message) {
        Message = message;
    }

    /**
     * Trace: a DEV_AUTH item maps type to "other", type2 also becomes "other", and 0 is returned.
     * A "NEWS" item at any position gets type2 "other" and returns 1. type is never "DEV_AUTH"
     * after the first mapping, so the result is 0 for DEV_AUTH or MsgType "other" and 1 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        MsgBean.MessageBean item = Message.get(position);
        if (item.MsgType.equals("DEV_AUTH")) {
            type = "other";
        } else {
            type = item.MsgType;
        }

        if (position == 0 && type.equals("DEV_AUTH")) {
            type2 = "DEV_AUTH";
        } else {
            type2 = "other";
        }

        if (type.equals("other")) {
            if (type2.equals("other")) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (type2.equals("DEV_AUTH")) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return Message == null ? 0 : Message.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Every call inflates a fresh view, so the view type only affects which recycling pool the
     * list uses.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MsgBean.MessageBean item = Message.get(position);
        if (item.MsgType.equals("DEV_AUTH")) {
            view = View.inflate(Init.context, R.layout.item_notify_1, null);
            ImageView ivIsRead = view.findViewById(R.id.iv_is_read);
            TextView tvMsg = view.findViewById(R.id.tv_msg);
            TextView tvTime = view.findViewById(R.id.tv_day_and_time);
            TextView tvReject = view.findViewById(R.id.tv_reject);
            TextView tvAccepced = view.findViewById(R.id.tv_accepted);
            Button btnAccept = view.findViewById(R.id.btn_accept);
            LinearLayout ll = view.findViewById(R.id.ll);


            // "yes" hides the buttons and shows the accepted label. "no" does the same but sets
            // the text to "Refused". Any other value, including null, keeps the buttons visible.
            if("yes".equals(item.yesOrNo)){
                ll.setVisibility(View.GONE);
                tvAccepced.setVisibility(View.VISIBLE);
            }else if("no".equals(item.yesOrNo)){
                ll.setVisibility(View.GONE);
                tvAccepced.setVisibility(View.VISIBLE);
                tvAccepced.setText("Refused");
            }

            // position is captured when the row is built and handed to the listener at tap time.
            tvReject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Taps do nothing until setOnAuthorizationListener has been called.
                    if (onAuthorizationListener!=null){
                        onAuthorizationListener.reject(position);
                    }
                }
            });
            btnAccept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onAuthorizationListener!=null){
                        onAuthorizationListener.accecpt(position);
                    }
                }
            });

            if (item.isRead)
                ivIsRead.setVisibility(View.GONE);//NEW字样显示与否

            //消息详情
            if (item.MsgDesc != null) {
                String strMsg = "Sub-owner authorazation request from " + item.FromUserEmail + ".If you approve it,He/She will be to control the device(" + item.DevSn + ")through Peakshaver";
                tvMsg.setText(strMsg);
            }

            // 时间
            if (item.Time != 0) {
                // Time is in milliseconds. A Time of 0 leaves the layout's default text.
                Date date = new Date(item.Time);
                // Formats in the device's default time zone, with four spaces between the date and
                // the time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd    HH:mm");
                String data = sdf.format(date);
                tvTime.setText(data);
            }
        } else {
            view = View.inflate(Init.context, R.layout.item_notify_2, null);
            ImageView ivIsRead = view.findViewById(R.id.iv_is_read);
            TextView tvMsg = view.findViewById(R.id.tv_msg);
            TextView tvTime = view.findViewById(R.id.tv_day_and_time);

            if (item.isRead)
                ivIsRead.setVisibility(View.GONE);//NEW字样显示与否

            //消息详情
            if (item.MsgDesc != null) {
                tvMsg.setText(item.MsgDesc);
            }

            // 时间
            if (item.Time != 0) {
                Date date = new Date(item.Time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd    HH:mm");
                String data = sdf.format(date);
                tvTime.setText(data);
            }

        }
        return view;
    }

    public void setOnAuthorizationListener(OnAuthorizationListener onAuthorizationListener) {
        this.onAuthorizationListener = onAuthorizationListener;
    }

    /**
     * Implemented by the owner, which receives the adapter position of the tapped card and
     * performs the reject or accept.
     */
    public interface OnAuthorizationListener {
        void reject(int position);
        void accecpt(int position);
    }
}
