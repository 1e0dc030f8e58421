package com.bradavan.lamp.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * 获取items 数量
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Get a View that displays an item for the Wheel view specified by the position parameter.
     * 获取一个view 显示每个位置的position
     *
     * @param index       the item position in Wheel view
     * @param convertView the old view to reuse if possible
     * @param parent      the parent that this view will eventually be attached to
     * @return the item View
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays the empty item for the Wheel view
     * 获取一个view 显示为空的数据
     *
     * @param convertView the old view to reuse if possible
     * @param parent      the parent that this view will eventually be attached to
     * @return the empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
