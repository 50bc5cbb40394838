/*
 * Header view that follows a panel's shared scroll, refresh and color events and sends taps on its
 * device buttons to the device screens. Both constructors call setUpListener, which registers this
 * view with the PanelUiManager singleton and attaches the two click listeners. Incoming device
 * data rebuilds the inherited list of owning users, posts it on the default EventBus, then passes
 * the data on to mListener. Scroll offsets between 0 and the manager's maximum slide the header up
 * and cross-fade it into the connection-state text.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.selvodor.event.BelongUserEvent;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

public class BTLoadingNativeHeaderView extends BTLoadingHeaderView implements PanelUiManager.PanelScrollViewRefreshListener, PanelUiManager.ColorChangeListener, PanelUiManager.ScrollYListener {

    public BTLoadingNativeHeaderView(Context context) {
        super(context);
        setUpListener();
    }

    public BTLoadingNativeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpListener();
    }

    /**
     * Field initializers run after super() returns and before the rest of the constructor body, so
     * both click listener fields are already non-null when this is called.
     */
    public void setUpListener() {
        PanelUiManager.getInstance().registerColorListener(this);
        PanelUiManager.getInstance().registerScrollYListener(this);
        PanelUiManager.getInstance().registerRefreshListener(this);

        setOndeviceManagerListener(mDeviceManagerListener);
        setOndeviceSelectListener(mDeviceSelectListener);
    }

    /**
     * With at least one bound device this opens the device manager list, passing type 0, a fixed
     * category name and linkType -1. Otherwise it opens the device type list so a device can be
     * bound.
     */
    View.OnClickListener mDeviceManagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Category "103" logs the tap as a weight-panel click before the jump; other
            // categories jump without logging.
            if (mBoundDeviceInfo.getBoundDeviceNum() > 0) {
                if ("103".equals(PanelUiManager.mCategoryType)) {
                    //UT
                    UTHelper.ctrlClicked("Page_Selvodor_WeightPanel", "WeightPanel_DeviceMng_Button", new String[0]);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("categoryType", getCategoryType());
                bundle.putString("categoryName", "设备管理");
                bundle.putString("bundle_memberUserId", PanelUiManager.mCurPageMemUserId);
                // deviceName is added only when a current device exists, so the target screen may
                // receive no device name.
                if (mBoundDeviceInfo.getCurrentDevice() != null) {
                    bundle.putString("deviceName", mBoundDeviceInfo.getCurrentDevice().deviceName);
                }
                bundle.putInt("linkType", -1);
                ActivityJumpUtil.getInstance().switchPanel(getContext(), "com.taobao.alijk.activity.DeviceManagerListActivity", bundle);
            } else {
                if ("103".equals(PanelUiManager.mCategoryType)) {
                    //UT
                    UTHelper.ctrlClicked("Page_Selvodor_WeightPanel", "WeightPanel_DeviceBind_Button", new String[0]);
                }

                Bundle bundle = new Bundle();
                bundle.putString("categoryType", getCategoryType());
                bundle.putString("bundle_memberUserId", PanelUiManager.mCurPageMemUserId);
                ActivityJumpUtil.getInstance().switchPanel(getContext(), "com.taobao.alijk.activity.DeviceTypeListActivity", bundle);
            }
        }
    };

    /**
     * Uses the same branches and extras as mDeviceManagerListener, so both header buttons lead to
     * the same screens.
     */
    View.OnClickListener mDeviceSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBoundDeviceInfo.getBoundDeviceNum() > 0) {
                if ("103".equals(PanelUiManager.mCategoryType)) {
                    //UT
                    UTHelper.ctrlClicked("Page_Selvodor_WeightPanel", "WeightPanel_DeviceMng_Button", new String[0]);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("categoryType", getCategoryType());
                bundle.putString("categoryName", "设备管理");
                bundle.putString("bundle_memberUserId", PanelUiManager.mCurPageMemUserId);
                if (mBoundDeviceInfo.getCurrentDevice() != null) {
                    bundle.putString("deviceName", mBoundDeviceInfo.getCurrentDevice().deviceName);
                }
                bundle.putInt("linkType", -1);
                ActivityJumpUtil.getInstance().switchPanel(getContext(), "com.taobao.alijk.activity.DeviceManagerListActivity", bundle);
            } else {
                if ("103".equals(PanelUiManager.mCategoryType)) {
                    //UT
                    UTHelper.ctrlClicked("Page_Selvodor_WeightPanel", "WeightPanel_DeviceBind_Button", new String[0]);
                }

                Bundle bundle = new Bundle();
                bundle.putString("categoryType", getCategoryType());
                bundle.putString("bundle_memberUserId", PanelUiManager.mCurPageMemUserId);
                ActivityJumpUtil.getInstance().switchPanel(getContext(), "com.taobao.alijk.activity.DeviceTypeListActivity", bundle);
            }
        }
    };

    /**
     * A null dataInfo is ignored completely. The owners event is posted only when initBelongUsers
     * leaves belongUserIds non-null, and it is posted before mListener is told.
     */
    @Override
    public void onDataReceived(DeviceEvent.DeviceDataInfo dataInfo) {
        if (dataInfo != null) {
            super.initBelongUsers(dataInfo);
            if (super.belongUserIds != null) {
                EventBus.getDefault().post(new BelongUserEvent(super.belongUserIds));
            }
            if (mListener != null) {
                mListener.onDataReceived(dataInfo);
            }
        }
    }

    @Override
    public void onRefreshChange(int value) {
        // Moves the whole header up by the refresh offset; a value of 0 puts it back in place.
        setTranslationY(-value);
    }

    @Override
    public void onScrolled(int scrollY) {
        int scrollMax = PanelUiManager.getInstance().mScollYMaxPx;
        // Out-of-range offsets are dropped rather than clamped, so the header keeps its last
        // position and fade. Scroll events that arrive before the layouts are bound are also
        // skipped.
        if (scrollY < 0 || scrollY > scrollMax || mLayoutA == null) {
            return;
        }
        // Example: with scrollMax 200 and scrollY 50 the ratio is 0.25. The layouts move up 50 px
        // at alpha 0.75, and the connect-state text shows at alpha 0.25.
        float mScrollRatio = scrollY / (float) scrollMax;
        mLayoutA.setTranslationY(-scrollY);
        mDrawerView.setTranslationY(-scrollY);
        mDiverStatusView.setTranslationY(-scrollY);
        mLayoutA.setAlpha((1 - mScrollRatio));
        mDrawerView.setAlpha((1 - mScrollRatio));
        mDiverStatusView.setAlpha((1 - mScrollRatio));
        mConnectStateTv.setAlpha((mScrollRatio));
        // The icon and right text colors are each blended with mBlendColorTo by the same ratio.
        // mBlendColor only holds the result until it is applied.
        mBlendColor = PanelHeadSlidingTabStrip.blendColors(mBlendColorTo, mLeftIconColorFrom, mScrollRatio);
        mLeftIcon.setTextColor(mBlendColor);
        mBlendColor = PanelHeadSlidingTabStrip.blendColors(mBlendColorTo, mRightColorFrom, mScrollRatio);
        mRightTextView.setTextColor(mBlendColor);

    }

    /**
     * colorId is a color resource id, resolved through getResources for the border.
     */
    @Override
    public void onColorChanged(int colorId,int valueState,String category,int reason) {
        mDrawerView.setBarTvColor(colorId);
        mStatusView.setColor(colorId);
        if(mBoundDeviceInfo!=null){
            int state = mBoundDeviceInfo.getBoundDeviceNum();
            // The right text gets the border only while no device is bound, which matches the
            // bind-button state of the click listeners.
            if(state==0){
                mRightTextView.setBorderColor(getResources().getColor(colorId));
            }
        }
    }

}
