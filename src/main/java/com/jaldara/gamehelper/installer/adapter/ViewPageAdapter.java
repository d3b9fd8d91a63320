package com.jaldara.gamehelper.installer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One pager page per view. Each page is added at index 0, so page 1 sits before page 0 in the
 * pager, as RemakeTileteViewPager reads its children.
 */
public class ViewPageAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPageAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // The list is held, not copied; after changing it, notifyDataSetChanged must be called.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's key object is the view itself, so instantiateItem must return the view it
        // adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the views list stays as it was.
        container.removeView((View) object);
    }
}
