package com.bradavan.lamp.listener;

import android.support.v4.view.ViewPager;

/**
 * OnPageChangeListener whose methods do nothing, so a caller overrides only the one it needs.
 */
public class ViewPagerListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
