/*
 * Serves a list of image views as ViewPager pages and hands the stored view objects to the pager
 * instead of creating new ones. instantiateItem and destroyItem reduce the position modulo the
 * list size, so positions past the count map back onto the list. Saving and restoring state do
 * nothing.
 */
package com.taobao.selvodor.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    //界面列表
    private List<JKUrlImageView> imageViews = new ArrayList<JKUrlImageView>();

    /**
     * Replaces the list by reference. A null list makes getCount return 0.
     */
    public void setImageViews(List<JKUrlImageView> imageViews) {
        this.imageViews = imageViews;
    }

    public void clear() {
        imageViews.clear();
    }

    public void addImageView(JKUrlImageView imageView) {
        if (imageView != null) {
            imageViews.add(imageView);
        }
    }

    @Override
    public int getCount() {
        return imageViews == null ? 0 : imageViews.size();
    }

    public JKUrlImageView getItem(int position) {
        return imageViews != null && position < imageViews.size() && position >= 0 ? imageViews.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its own view.
        return arg0 == arg1;
    }

    @Override
    public JKUrlImageView instantiateItem(ViewGroup container, int position) {
        int size = getCount();
        // Wraps the position onto the list. For example, with size 3, position 7 becomes 1.
        position = size == 0 ? 0 : position % size;
        ViewPager viewPager = (ViewPager) container;
        JKUrlImageView imageView = imageViews.get(position);
        // A view can have only one parent, so it is detached from any previous parent before
        // addView, which would otherwise throw IllegalStateException.
        if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) imageView.getParent();
            viewGroup.removeView(imageView);
        }
        viewPager.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        int size = getCount();
        if(size == 0) {
            position = 0;
        } else {
            position = position % size;
        }
        JKUrlImageView view = null;
        // Guards against the list having shrunk since the page was created.
        if (position < imageViews.size()) {
            view = imageViews.get(position);
        }
        if (view != null) {
            ((ViewPager) container).removeView(view);
        }

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no state for this adapter.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public void finishUpdate(View arg0) {
    }
}
