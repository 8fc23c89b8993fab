/*
 * Pages through a fixed list of views given by the caller. Each page's object is its view, so
 * isViewFromObject compares identity, and a null list counts as zero pages.
 */
package com.cyrero.movetrack.ui.help;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HelpViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public HelpViewPagerAdapter(List<View> views, Context context) {
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Index 0 puts the view first among the container's children.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
