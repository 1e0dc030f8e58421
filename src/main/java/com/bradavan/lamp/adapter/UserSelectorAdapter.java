/*
 * Lists the sub-users of a device by email, for picking the new owner.
 */
package com.bradavan.lamp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UserSelectorAdapter extends BaseAdapter {

    private List<String> user;
    private Context context;

    /**
     * The passed list is kept, not copied, so updateUser clears and refills the caller's list too.
     */
    public UserSelectorAdapter(ArrayList user, Context context) {
        this.user = user;
        this.context = context;
    }

    public void updateUser(List<String> users) {
        user.clear();
        user.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Same as getItem but typed, for reading the picked email after a click.
     */
    public String getUserItem(int position) {
        return user.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return user == null ? 0 : user.size();
    }

    @Override
    public Object getItem(int position) {
        return user.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is the platform's one-line item, whose TextView has
        // the id text1.
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.get(position));
        return convertView;
    }
}
