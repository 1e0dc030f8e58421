package com.bradavan.lamp.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the pages beside the centred one: a page one full width away is drawn at 85%
 * size and half opacity, the centred page at full size and opacity.
 */
public class CustPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    public CustPagerTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        float near = 1 - Math.min(1, Math.abs(position));
        float scale = MIN_SCALE + (1 - MIN_SCALE) * near;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * near);
    }
}
