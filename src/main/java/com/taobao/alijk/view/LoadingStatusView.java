/*
 * Shows a loading panel with an icon-font glyph and a description on a background root view. show
 * and hide toggle visibility and attach a one-second vertical slide, downward into place when
 * shown and upward out of it when hidden. startAnim and stopAnim run the icon's loaded animation
 * and hide the icon when stopped, and the mIsStart flag turns repeated calls into no-ops.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.smart.care.sdk.R;
import com.taobao.alijk.view.iconfont.IconFont;

public class LoadingStatusView extends RelativeLayout {

	private IconFont mIcon;
	private View mRoot;
	private TextView mDescription;
	private Animation mAnim;
	/**
	 * True between startAnim and stopAnim; it keeps the animation from being restarted or cleared
	 * twice.
	 */
	private boolean mIsStart = false;

	public LoadingStatusView(Context context) {
		super(context);
		init(context);
	}

	public LoadingStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.loading_status_view,
				this);
		mRoot = findViewById(R.id.loading_root);
		mIcon = (IconFont) findViewById(R.id.loading_anim_icon);
		mDescription = (TextView) findViewById(R.id.loading_description);

		// Loaded once and reused on every startAnim; the linear interpolator gives it a constant
		// speed.
		mAnim = AnimationUtils.loadAnimation(context,
				R.anim.loading_status_animation);
		LinearInterpolator lin = new LinearInterpolator();
		mAnim.setInterpolator(lin);
		// The icon stays hidden until startAnim.
		mIcon.setVisibility(View.GONE);
	}

	/**
	 * 设置文字和图标的颜色
	 * 
	 * @param color
	 */
	public void setColorValue(int color) {
		mDescription.setTextColor(color);
		mIcon.setTextColor(color);
	}

	/**
	 * 设置文字和图标的颜色（颜色资源）
	 * 
	 * @param colorId
	 */
	public void setColor(int colorId) {
		// colorId must be a colour resource id; both the text and the icon get the same colour.
		mDescription.setTextColor(getResources().getColor(colorId));
		mIcon.setTextColor(getResources().getColor(colorId));
	}

	public void show() {
		setVisibility(View.VISIBLE);

		// Moves from one full own height above its place (-1.0) down to its place (0.0).
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(1000);

		// The slide is attached with setAnimation rather than started with startAnimation.
		setAnimation(mHiddenAction);

	}

	public void hide() {
		setVisibility(View.GONE);

		// Moves from its place (0.0) to one full own height above it (-1.0).
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(1000);

		setAnimation(mHiddenAction);
	}

	public void setIconResId(int resId) {
		// resId names a string resource whose text is the glyph that IconFont shows.
		mIcon.setText(getContext().getResources().getText(resId));
	}

	@Override
	public void setBackgroundColor(int color) {
		// Background calls are sent to the inner root view instead of this layout, so the panel's
		// own background stays untouched.
		mRoot.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundResource(int resid) {
		mRoot.setBackgroundResource(resid);
	}

	public void setText(String description) {
		mDescription.setText(description);
	}

	public void setTextColor(int color) {
		mDescription.setTextColor(color);
	}

	public void startAnim() {
		// The flag guard means that a second startAnim does not restart the animation from its
		// beginning.
		if (!mIsStart) {
			mIcon.setVisibility(View.VISIBLE);
			mIcon.startAnimation(mAnim);
			mIsStart = true;
		}
	}

	public void stopAnim() {
		if (mIsStart) {
			mIcon.setVisibility(View.GONE);
			mIcon.clearAnimation();
			mIsStart = false;
		}
	}
}
