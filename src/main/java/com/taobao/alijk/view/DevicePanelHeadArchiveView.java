/*
 * Builds a row of member heads tied to a ViewPager, plus an archive button and its pop.
 * setViewPager installs its own page listener on the pager; it marks the selected page's head and
 * passes every event on to the listener from setPageChangeListener. addHeadsScrollViewChild
 * rebuilds the heads, one per member in list order, so head i stands for page i. A tap goes to the
 * tab strip listener if one is set; otherwise it moves the pager to that head's page. markSelected
 * keeps only the current position's head at full opacity.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.List;

/**
 * The strip under a panel's device bar: one head per family member (tapping one shows that
 * member's page, or is handed to the tab strip listener when one is set), and the archive button
 * with its pop that tells of readings that belong to no member yet.
 */
public class DevicePanelHeadArchiveView extends LinearLayout {

    public PanelHeadSlidingTabStrip mHeadsStrip;
    private final LinearLayout mHeads;
    private final View mArchiveButton;
    private final TextView mArchivePop;
    private ViewPager mViewPager;
    /**
     * Read at each pager event, so it may be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Read at each tap, so setting it after the heads are built still takes effect.
     */
    private View.OnClickListener mTabStripListener;
    /** The panel's root view, over which the panel lays its pages. */
    private ViewGroup mRootView;

    public DevicePanelHeadArchiveView(Context context) {
        this(context, null);
    }

    public DevicePanelHeadArchiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.panels_head_archive_view, this);
        mHeadsStrip = (PanelHeadSlidingTabStrip) findViewById(R.id.head_archive_strip);
        mHeads = (LinearLayout) findViewById(R.id.head_archive_heads);
        mArchiveButton = findViewById(R.id.head_archive_button);
        mArchivePop = (TextView) findViewById(R.id.head_archive_pop);
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /** The pager whose pages the heads stand for; the selected page's head is marked. */
    public void setViewPager(ViewPager viewPager) {
        // The pager must not be null. The listener set here replaces any page listener already on
        // the pager; other code gets page events through setPageChangeListener.
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Marks the head before passing the event on, so the heads already show the new
                // page when the outer listener runs.
                markSelected(position);
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mPageChangeListener != null) {
                    mPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setRootView(ViewGroup rootView) {
        mRootView = rootView;
    }

    /** Shows one head per member, in order. */
    public void addHeadsScrollViewChild(List<FamilyInfoOutData> members) {
        // Old heads are dropped first; a null list leaves no heads.
        mHeads.removeAllViews();
        if (members == null) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            FamilyInfoOutData member = members.get(i);
            // Inflated with no parent; mHeads.addView below gives it its layout params.
            View head = inflate(getContext(), R.layout.panels_head_archive_item, null);
            JKUrlImageView photo = (JKUrlImageView) head.findViewById(R.id.head_archive_item_photo);
            photo.setFastCircleViewFeature();
            // With no photo URL, the image view keeps whatever its layout shows.
            if (member != null && !TextUtils.isEmpty(member.photoUrl)) {
                photo.setImageUrl(member.photoUrl);
            }
            ((TextView) head.findViewById(R.id.head_archive_item_name)).setText(member == null ? "" : member.relationName);
            // Copied into a final so that each head's click handler keeps its own position.
            final int index = i;
            head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabStripListener != null) {
                        mTabStripListener.onClick(v);
                    } else if (mViewPager != null && index < mViewPager.getAdapter().getCount()) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            mHeads.addView(head);
        }
        // With no pager set yet, the first head is marked.
        markSelected(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    /**
     * Marks the head at position as selected with alpha 1 and dims the rest to 0.6; a position
     * outside the heads leaves all of them dimmed. For example, with 3 heads and position 1, the
     * alphas are 0.6, 1, 0.6.
     */
    private void markSelected(int position) {
        for (int i = 0; i < mHeads.getChildCount(); i++) {
            mHeads.getChildAt(i).setSelected(i == position);
            mHeads.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }

    /** Taps on a head go to this listener instead of changing the page (null: change the page). */
    public void setTabStripListener(View.OnClickListener listener) {
        mTabStripListener = listener;
    }

    public void setArchiveOnClickListener(View.OnClickListener listener) {
        mArchiveButton.setOnClickListener(listener);
    }

    public void showArchivePop(boolean show) {
        mArchivePop.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setArchiveGone() {
        // Hides the button and its pop together.
        mArchiveButton.setVisibility(View.GONE);
        mArchivePop.setVisibility(View.GONE);
    }
}
