/*
 * Lists user names in DeleteView rows, each with a delete icon that opens a confirmation dialog.
 * Confirming only reports the position through OnDeleteItemListener. The caller then calls
 * deleteSuccess, which removes the name, refreshes the list and calls smoothClose on every
 * DeleteView this adapter has made.
 */
package com.bradavan.lamp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.Init;
import com.bradavan.lamp.view.DeleteView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so removals in deleteSuccess also change the
     * caller's list.
     */
    private List<String> user;
    /**
     * Used only to build the dialog; the rows are made with Init.context.
     */
    private Context context;

    public UserAdapter(List<String> user, Context context) {
        this.user = user;
        this.context = context;
    }

    @Override
    public int getCount() {
        return user == null ? 0 : user.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every view made in getView is kept here so deleteSuccess can call smoothClose on all of them.
     */
    List<DeleteView> deleteViews = new ArrayList<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new DeleteView is made and stored only when no recycled view is given.
        if (convertView == null) {
            // The row is built in code as a DeleteView, and its text and icon are then found by id
            // inside it.
            convertView = new DeleteView(Init.context);
            deleteViews.add((DeleteView) convertView);
        }
        TextView tvUser = convertView.findViewById(R.id.tv_user);
        ImageView iv = convertView.findViewById(R.id.iv_delete);
        tvUser.setText(user.get(position));
        // A new listener is set on each bind, so it holds the position of the name this row now
        // shows.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog. Yes passes the position to the listener and
                // removes nothing itself.
                new AlertDialog.Builder(context).setMessage("Are you sure you want to remove  the sub-user?").setNegativeButton("Cancel"
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (deleteItemListener != null) {
                            deleteItemListener.itemPosition(position);
                        }
                    }
                }).show();
            }
        });
        return convertView;
    }

    public interface OnDeleteItemListener {
        void itemPosition(int position);
    }

    OnDeleteItemListener deleteItemListener;

    public void setOnDeleteItemListener(OnDeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }

    /**
     * Removing before notifyDataSetChanged makes the redraw use the shorter list. A position
     * outside the list makes List.remove throw IndexOutOfBoundsException.
     */
    public void deleteSuccess(int position) {
        user.remove(position);
        notifyDataSetChanged();
        // smoothClose is called on every stored view, not just the tapped one, because recycling
        // can move a name to a different view.
        for (int i = 0; i < deleteViews.size(); i++) {
            deleteViews.get(i).smoothClose();
        }
    }
}
