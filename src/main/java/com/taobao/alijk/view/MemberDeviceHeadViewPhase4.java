package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.help.PanelUiManager;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The header card of a member's panel page: the member and a line under the name (target, BMI),
 * the latest reading in a value view, its colour by state, the device button, the manual record
 * button, and a note while new readings upload. Values handed to showData are the upload count
 * (or "") followed by the reading's values.
 */
public class MemberDeviceHeadViewPhase4 extends RelativeLayout implements View.OnClickListener,
        PanelUiManager.AnimListener {

    /** The page's answers to the clicks on the manual record button and on the reading. */
    public interface PanelClickListener {
        void onManualMeasClick();

        void onDataClick();
    }

    private final TextView mMemberName;
    private final TextView mLeftDesc;
    private final TextView mManualMeasure;
    private final TextView mUploadTip;
    private final FrameLayout mValueContainer;
    private IHeadValueView mValueView;
    private View.OnClickListener mClickListener;
    private PanelClickListener mPanelClickListener;
    private FamilyInfoOutData mMember;

    public MemberDeviceHeadViewPhase4(Context context) {
        this(context, null);
    }

    public MemberDeviceHeadViewPhase4(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.panels_member_device_head, this);
        mMemberName = (TextView) findViewById(R.id.member_device_head_member_name);
        mLeftDesc = (TextView) findViewById(R.id.member_device_head_left_desc);
        mManualMeasure = (TextView) findViewById(R.id.member_device_head_manual_measure);
        mUploadTip = (TextView) findViewById(R.id.member_device_head_upload_tip);
        mValueContainer = (FrameLayout) findViewById(R.id.member_device_head_value_container);
        findViewById(R.id.member_device_head_member_info).setOnClickListener(this);
        findViewById(R.id.member_device_head_action_right).setOnClickListener(this);
        mManualMeasure.setOnClickListener(this);
        mValueContainer.setOnClickListener(this);
    }

    /** The header colour (a colour resource) that goes with a header background. */
    public static int getColor(int resId) {
        if (resId == R.drawable.fd_member_divice_head_bg_blue) {
            return R.color.panels_head_blue;
        } else if (resId == R.drawable.fd_member_divice_head_bg_yellow) {
            return R.color.panels_head_yellow;
        } else if (resId == R.drawable.fd_member_divice_head_bg_pink) {
            return R.color.panels_head_pink;
        }
        return R.color.panels_head_green;
    }

    /** The page gets the header's view clicks and, as a PanelClickListener, its panel clicks. */
    public <T extends View.OnClickListener & PanelClickListener> void setViewClickListener(T listener) {
        mClickListener = listener;
        mPanelClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.member_device_head_manual_measure) {
            if (mPanelClickListener != null) {
                mPanelClickListener.onManualMeasClick();
            }
        } else if (id == R.id.member_device_head_value_container) {
            if (mPanelClickListener != null) {
                mPanelClickListener.onDataClick();
            }
        } else if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }

    /** Replaces the value view (an IHeadValueView that is a View). */
    public void addValueView(IHeadValueView valueView) {
        mValueContainer.removeAllViews();
        mValueView = valueView;
        if (valueView instanceof View) {
            mValueContainer.addView((View) valueView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setLeftDesc(String desc) {
        mLeftDesc.setText(desc);
        mLeftDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }

    public void setFamilyInfo(FamilyInfoOutData member) {
        mMember = member;
        mMemberName.setText(member == null ? "" : member.relationName);
    }

    public void showManualMeasView(boolean show) {
        mManualMeasure.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setmManualMeasureColor(int color) {
        mManualMeasure.setTextColor(color);
    }

    /**
     * Sets the background by the reading's state; notify tells the rest of the panel (the device
     * bar) the colour, as the page is the one on screen.
     */
    public void setBackgroundResource(int resId, int state, String category, boolean notify) {
        setBackgroundResource(resId);
        if (notify) {
            PanelUiManager.getInstance().notifyColorChanged(getColor(resId), state, category, 0);
        }
    }

    public void showData(String status, String time, String[] values) {
        mUploadTip.setVisibility(View.GONE);
        if (mValueView != null) {
            mValueView.showData(status, time, readings(values));
        }
    }

    /** Shows the reading that just arrived, with the number of readings uploaded. */
    public void showDataWithAnim(String status, String time, String[] values) {
        if (values != null && values.length > 0 && !TextUtils.isEmpty(values[0])) {
            mUploadTip.setText(getContext().getString(R.string.panels_head_upload_count, values[0]));
            mUploadTip.setVisibility(View.VISIBLE);
        }
        if (mValueView != null) {
            mValueView.showDataWithAnim(status, time, readings(values));
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(600);
            mValueContainer.startAnimation(fadeIn);
        }
    }

    private static String[] readings(String[] values) {
        if (values == null || values.length == 0) {
            return new String[0];
        }
        String[] readings = new String[values.length - 1];
        System.arraycopy(values, 1, readings, 0, readings.length);
        return readings;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PanelUiManager.getInstance().registerAnimListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        PanelUiManager.getInstance().unregisterAnimListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onAnimStart(int type) {
        mUploadTip.setText(R.string.panels_head_uploading);
        mUploadTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimStop(int type, FamilyInfoOutData member) {
        // The upload is over on every page: the page of the member it stopped for shows its count.
        if (getContext().getString(R.string.panels_head_uploading).contentEquals(mUploadTip.getText())) {
            mUploadTip.setVisibility(View.GONE);
        }
    }
}
