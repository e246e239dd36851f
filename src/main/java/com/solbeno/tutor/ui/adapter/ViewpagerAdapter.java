/*
 * Supplies a ViewPager with one ImageView per image URI in list, loading each through the
 * Universal Image Loader singleton and stretching it to fill the page. Each page's object is the
 * view itself, which ties instantiateItem, destroyItem and isViewFromObject together.
 */
package com.solbeno.tutor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ViewpagerAdapter extends PagerAdapter {

    Context context;
    List<String> list;

    public ViewpagerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        // Each construction calls init on the shared ImageLoader with a default configuration
        // built from context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        // Because getCount equals list.size(), the modulo leaves every valid position unchanged:
        // position 2 of 3 gives 2.
        ImageLoader.getInstance().displayImage(list.get(position % list.size()), iv);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
