/*
 * A three-page pager whose page count comes from the length of mPic. Each page gets only a
 * background colour chosen by position; the drawables themselves are never displayed.
 */
package com.bradavan.lamp.adapter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.lamp.R;
import com.bradavan.lamp.utils.Init;

public class SavingWebViewAdapter extends PagerAdapter {
    /**
     * Adding an entry adds a page, and any position past 2 keeps the layout's default background.
     */
    private int[] mPic = new int[]{R.drawable.img_sunset, R.drawable.img_romance, R.drawable.img_reading};

    @Override
    public int getCount() {
        return mPic.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(Init.context, R.layout.saving_webview, null);
        TextView tv = view.findViewById(R.id.tv_tv_tv);
        // Position 0 is red, 1 is yellow and 2 is blue.
        switch (position) {
            case 0:
                tv.setBackgroundColor(Color.RED);
                break;
            case 1:
                tv.setBackgroundColor(Color.YELLOW);
                break;
            case 2:
                tv.setBackgroundColor(Color.BLUE);
                break;
        }

        // The view must be added to the container and returned, because isViewFromObject matches
        // pages by identity and destroyItem removes this same object.
        container.addView(view);

        return view;
    }
}
