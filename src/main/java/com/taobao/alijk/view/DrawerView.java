/*
 * Shows a collapsible header drawer whose handle bar opens into a paged image banner with a title,
 * a description and dot indicators, over a cover that closes it when tapped. Callers pass the item
 * list to init, which styles the closed handle at once but, while the drawer is open, only parks
 * the list in mNewDrawerDetails until the close listener hands it back. Opening runs doInit, which
 * rebuilds the banner and dots from mCurrentDrawerDetails, and page changes then update the title,
 * description and selected dot. Clicks on the drawer are passed on to the listener set through
 * setOnDrawerClickListener.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.adapter.BannerAdapter;
import com.taobao.selvodor.business.out.BTDeviceExtendDetail;
import com.taobao.alijk.smart.care.sdk.R;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图展开/收起类
 */
public class DrawerView extends RelativeLayout implements JKMultiDirectionSlidingDrawer.OnDrawerClickListener,View.OnClickListener {

    /**
     * Its layout height is switched by setLoadHeight between the bar height when closed and the
     * full drawer height when open.
     */
    private JKMultiDirectionSlidingDrawer mDrawer;

    private View mContentView;

    private View mBarContentView;

    private ViewPager mViewPager;

    private LinearLayout mDotLayout;

    private TextView mBarTitle;

    private TextView mBarDesc;

    private IconFont mBarTv;

    private BannerAdapter mBannerAdapter;

    /**
     * Scratch slot shared by doInit and the page listener; after either runs it holds the last
     * item they read.
     */
    private BTDeviceExtendDetail mExtendDetail;
    
    /**
     * List the banner is built from; it is replaced only by init while the drawer is closed, so an
     * open banner never changes under the user.
     */
    private List<BTDeviceExtendDetail> mCurrentDrawerDetails;
    
    /**
     * Latest list passed to init; the close listener applies it, so a list that arrives while the
     * drawer is open waits here.
     */
    private List<BTDeviceExtendDetail> mNewDrawerDetails;

    /**
     * Holds one dot per banner item, but only when there are two or more items; with a single item
     * it stays empty.
     */
    private List<ImageView> mDots = new ArrayList<ImageView>();

    private View mHandleView;
    
    private View mCoverBg;

    /**
     * May be null, in which case drawer clicks are dropped in onDrawerClick.
     */
    private JKMultiDirectionSlidingDrawer.OnDrawerClickListener mOnDrawerClickListener;
    private Context mContext;
    
    public DrawerView(Context context) {
        this(context, null);
    }
    
    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout must be inflated into this view before initView, because every findViewById
        // there looks up its children.
        inflate(context, R.layout.selvodor_draw_layout, this);
        mBannerAdapter = new BannerAdapter();
        initView();
        setUpListener();
    }
    
    public View getBarTv(){
        return mBarTv;
    }

    private void initView() {
        mCoverBg = findViewById(R.id.cover_bg);
        mDrawer = (JKMultiDirectionSlidingDrawer) findViewById(R.id.drawer);
        mHandleView = findViewById(R.id.handle);
        mContentView = findViewById(R.id.content);
        mBarContentView = findViewById(R.id.bar_content_view);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        mBarTitle = (TextView) findViewById(R.id.bar_title);
        mBarDesc = (TextView) findViewById(R.id.bar_desc);
        mBarTv = (IconFont) findViewById(R.id.bar_tv);
        // Starts in the closed, empty state: the drawer ignores clicks, the banner and bar content
        // are hidden, and the handle uses the no-device background until init supplies items.
        mDrawer.setClickable(false);
        mHandleView.setBackgroundResource(R.drawable.selvodor_header_bar_no_device);
        mBarContentView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mCoverBg.setOnClickListener(this);
    }
    
    public JKMultiDirectionSlidingDrawer getDrawer(){
        return mDrawer;
    }
    
    
    /**
     * 设置箭头图标的颜色
     * 
     */
    public void setBarTvColorValue(int color){
        // The drawer is invalidated as well, so the arrow is redrawn with its new colour.
        if(mBarTv!=null){
            mBarTv.setTextColor(color);
            mDrawer.invalidate();
        }
    }
    
    
    /**
     * 设置箭头图标的颜色（颜色资源）
     * 
     */
    public void setBarTvColor(int colorId){
        if(mBarTv!=null){
            // colorId must be a colour resource id; it is resolved here through getResources().
            mBarTv.setTextColor(getResources().getColor(colorId));
            mDrawer.invalidate();
        }
    }

    private void setUpListener() {

        // Called when the drawer is opened
        mDrawer.setOnDrawerOpenListener(new JKMultiDirectionSlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                // The banner is rebuilt before its views become visible, so the opened drawer
                // shows the current list instead of the previous pages.
                doInit();
                mContentView.setVisibility(View.VISIBLE);
                mBarContentView.setVisibility(View.VISIBLE);
                mCoverBg.setVisibility(View.VISIBLE);
                mDrawer.setClickable(true);
                mBarTv.setText(R.string.selvodor_iconfont_triangle_up);
                mHandleView.setBackgroundResource(R.drawable.selvodor_header_bar_open);
                // Grows the drawer to full height; the close listener shrinks it back to the bar
                // height.
                setLoadHeight(getResources().getDimensionPixelSize(R.dimen.header_drawer_height));
            }
        });

        // Called when the drawer is closed
        mDrawer.setOnDrawerCloseListener(new JKMultiDirectionSlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                // Applies the latest list given to init, with its arrow and handle state, once
                // the drawer is closed.
                mCoverBg.setVisibility(View.GONE);
                mBarContentView.setVisibility(View.GONE);
                mContentView.setVisibility(View.GONE);
                mDrawer.setClickable(false);
                mBarTv.setText(R.string.selvodor_iconfont_triangle_bottom);
                mHandleView.setBackgroundResource(R.drawable.selvodor_header_bar_close);
                setLoadHeight(getResources().getDimensionPixelSize(R.dimen.header_drawer_bar_height));
                init(mNewDrawerDetails);
            }
        });

        // 指示点变化
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // position indexes mCurrentDrawerDetails; a null entry returns at once, leaving
                // the title, description and dots as they were.
                if (mCurrentDrawerDetails != null) {
               
                mExtendDetail = mCurrentDrawerDetails.get(position);
                if (mExtendDetail == null) {
                    return;
                }
                mBarTitle.setText(mExtendDetail.title);
                mBarDesc.setText(mExtendDetail.desc);
                }

                for (int i = 0; i < mDots.size(); i++) {
                    ImageView img = mDots.get(i);
                    // The modulo maps the page onto a dot, e.g. 3 dots and page 4 select dot 1;
                    // when mDots is empty the loop never runs, so there is no division by zero.
                    if (i == position % mDots.size()) {
                        img.setImageResource(R.drawable.selvodor_dot_selected);
                    } else {
                        img.setImageResource(R.drawable.selvodor_dot_normal);
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
    /**
     * Changes the drawer's existing layout params in place and asks for a new layout; the params
     * come from the inflated layout.
     */
    public void setLoadHeight(int value) {
        ViewGroup.LayoutParams params = mDrawer.getLayoutParams();
        params.height = value;
        mDrawer.requestLayout();
    }
    
    public void setOnDrawerClickListener(JKMultiDirectionSlidingDrawer.OnDrawerClickListener onDrawerClickListener ){
        mOnDrawerClickListener = onDrawerClickListener;
    }

    /**
     * Entry point for new data, e.g. init(null) on an open drawer parks null and animates it
     * closed, and the close listener then calls init(null) again, which now takes the closed
     * branch and hides the arrow.
     */
    public void init(List<BTDeviceExtendDetail> drawerDetails) {
        if (mDrawer.isOpened()) {
            mNewDrawerDetails = drawerDetails;
            if (mNewDrawerDetails == null) {
                mDrawer.animateClose();
            }
        } else {
            // Both fields are set, so the close listener's later init call changes nothing unless
            // another list arrives first.
            mNewDrawerDetails = drawerDetails;
            mCurrentDrawerDetails = drawerDetails;
            ViewGroup.LayoutParams params = mHandleView.getLayoutParams();
            // A null or empty list hides the arrow and uses the shorter no-detail bar height; the
            // drawer's click listener is left as it was.
            if (mCurrentDrawerDetails == null || mCurrentDrawerDetails.size()==0) {
                mBarTv.setVisibility(View.GONE);
                mHandleView.setBackgroundResource(R.drawable.selvodor_header_bar_no_device);
                params.height = getResources().getDimensionPixelSize(R.dimen.header_drawer_no_detail_bar_height);
            } else {
                // Registers this view so that drawer clicks reach onDrawerClick and from there the
                // outside listener.
                mDrawer.setOnDrawerClickListener(this);
                mBarTv.setVisibility(View.VISIBLE);
                mBarTv.setText(R.string.selvodor_iconfont_triangle_bottom);
                mHandleView.setBackgroundResource(R.drawable.selvodor_header_bar_close);
                params.height = getResources().getDimensionPixelSize(R.dimen.header_drawer_bar_height);
            }
            // The handle's params were changed in place, so the drawer must be laid out again for
            // the new height to apply.
            mDrawer.requestLayout();
        }
    }
    
    @SuppressWarnings("deprecation")
    private void doInit() {
        // Everything from the last opening is cleared first, so reopening never appends a second
        // set of images or dots.
        mDots.clear();
        mBannerAdapter.clear();
        mBannerAdapter.notifyDataSetChanged();
        mDotLayout.removeAllViews();
        if (mCurrentDrawerDetails!= null && mCurrentDrawerDetails.size()!= 0) {
            int size = mCurrentDrawerDetails.size();
            for (int i = 0; i < size; i++) {
                mExtendDetail = mCurrentDrawerDetails.get(i);
                JKUrlImageView imageView = new JKUrlImageView(mContext);
                imageView.setImageUrl(mExtendDetail.url);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setRoundCornerViewFeature();
                imageView.setBackgroundColor(0);
                mBannerAdapter.addImageView(imageView);
                // The first item's text is shown to match the first dot, which is the one marked
                // selected below.
                if (i == 0) {
                    mBarTitle.setText(mExtendDetail.title);
                    mBarDesc.setText(mExtendDetail.desc);
                }
                // Dots are made only for two or more items; a single banner has no indicator.
                if (size > 1) {
                    // Size and margins are raw pixels, not density-scaled, e.g. 20 by 20 pixels at
                    // any density.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                    params.setMargins(5, 0, 5, 5);
                    ImageView dotImage = new ImageView(mContext);
                    if (i == 0) {
                        dotImage.setImageResource(R.drawable.selvodor_dot_selected);
                    } else {
                        dotImage.setImageResource(R.drawable.selvodor_dot_normal);
                    }
                    dotImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mDotLayout.addView(dotImage, params);
                    mDots.add(dotImage);
                }
            }
            // The adapter is attached only once it is filled; with an empty list it was cleared
            // above but is not set again.
            mViewPager.setAdapter(mBannerAdapter);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    @Override
    public void onDrawerClick() {
        if(mOnDrawerClickListener!=null){
            mOnDrawerClickListener.onDrawerClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the cover closes the drawer, and the close listener then hides the cover.
        if (v.getId() == R.id.cover_bg) {
            mDrawer.animateClose();
        }
    }
}
