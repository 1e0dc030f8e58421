/*
 * Pages scene images in a ViewPager, one ImageView per scene loaded by URL through Glide. Each
 * page's view is also its key object, which ties instantiateItem, isViewFromObject and destroyItem
 * together.
 */
package com.bradavan.lamp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradavan.lamp.R;
import com.bradavan.lamp.bean.SceneListBean;
import com.bradavan.lamp.utils.Init;

import java.util.List;

public class MainViewpagerAdapter extends PagerAdapter {

    private List<SceneListBean.DataBean> sceneList;
    private Context context;

    public MainViewpagerAdapter(List<SceneListBean.DataBean> sceneList, Context context) {
        this.sceneList=sceneList;
        this.context=context;
    }

    @Override
    public int getCount() {
        return sceneList == null ? 0 : sceneList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check is enough to match a
        // page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout is inflated with Init.context, while Glide is bound to the constructor's
        // context, so image loading follows that context's lifecycle.
        View view = View.inflate(Init.context, R.layout.item_view_pager, null);
        ImageView iv = view.findViewById(R.id.iv);
        String imageUrl = sceneList.get(position).Image;
        // If the URL fails to load, img_party is shown instead.
        Glide.with(context).load(imageUrl).error(R.drawable.img_party).into(iv);
        container.addView(view);
        return view;
    }


}
