/*
 * Builds two overlay views on first use and places them on a page container. One is a full-size
 * loading layer; the other is a single exception panel whose text and retry button serve both the
 * empty and the error state. show() always puts the panel into mContainer, while showLoading may
 * pick a different parent on each call and moves its one layer there. mHiddenChildren records the
 * siblings that show() set GONE, and hideAllExceptionView restores exactly those.
 */
package com.taobao.alijk.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The loading spinner and the empty, error and network-error views of one page. They are laid
 * over the page's container; in a container that cannot stack views (a LinearLayout, say) the
 * other children are hidden while an exception view shows. The retry button of the error views
 * calls the page back with the button.
 */
public class StateViewHelper {

    /** Told when the retry button of an error view is tapped. */
    public interface RetryListener {
        void onRetry(View button);
    }

    private final Context mContext;
    private final RetryListener mRetryListener;
    private ViewGroup mContainer;
    private View mLoadingView;
    /**
     * Parent the loading layer was last added to. showLoading compares against it to move the
     * layer instead of adding it twice, since adding a view that already has a parent throws.
     */
    private ViewGroup mLoadingParent;
    private LinearLayout mExceptionView;
    private TextView mExceptionText;
    private Button mRetryButton;
    /**
     * Children this helper set GONE itself. While it is non-empty, show() skips its hiding pass,
     * and restoring leaves alone any children the page had hidden on its own.
     */
    private final List<View> mHiddenChildren = new ArrayList<>();

    public StateViewHelper(Context context, RetryListener retryListener) {
        mContext = context;
        mRetryListener = retryListener;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    /** Views shown from now on go into this container; those showing elsewhere are removed. */
    public void setContainer(ViewGroup container) {
        // Same container: nothing moves, and children hidden earlier stay hidden.
        if (container == mContainer) {
            return;
        }
        // Runs before the switch, so siblings hidden in the old container become visible again
        // rather than staying hidden for good.
        hideAllExceptionView();
        // Only the panel is detached; the next show() adds it to the new container. The loading
        // layer stays under mLoadingParent until showLoading picks another parent.
        if (mExceptionView != null && mExceptionView.getParent() != null) {
            ((ViewGroup) mExceptionView.getParent()).removeView(mExceptionView);
        }
        mContainer = container;
    }

    private static boolean canStack(ViewGroup group) {
        // Only these layouts draw a full-size child over its siblings; a LinearLayout would place
        // it after them instead.
        return group instanceof FrameLayout || group instanceof RelativeLayout;
    }

    /** Shows the spinner over the given view's area when it can stack views, else over the container. */
    public void showLoading(ViewGroup preferred, ViewGroup fallback) {
        // A stacking preferred wins, then a stacking container, else fallback even if it cannot
        // stack. Example: preferred a LinearLayout and container a FrameLayout gives the
        // container; both LinearLayouts gives fallback.
        ViewGroup parent = preferred != null && canStack(preferred) ? preferred
                : mContainer != null && canStack(mContainer) ? mContainer : fallback;
        if (parent == null) {
            return;
        }
        if (mLoadingView == null) {
            FrameLayout layer = new FrameLayout(mContext);
            // Clickable, so taps on the layer are consumed and never reach the page underneath.
            layer.setClickable(true);
            LinearLayout box = new LinearLayout(mContext);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.addView(new ProgressBar(mContext));
            TextView text = new TextView(mContext);
            text.setText(R.string.framework_loading);
            text.setTextColor(mContext.getResources().getColor(R.color.framework_hint_text));
            box.addView(text);
            layer.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mLoadingView = layer;
        }
        if (mLoadingParent != parent) {
            if (mLoadingParent != null) {
                mLoadingParent.removeView(mLoadingView);
            }
            parent.addView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingParent = parent;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // Moves the layer to the end of its parent's child order so it draws above the siblings
        // added after it.
        mLoadingView.bringToFront();
    }

    private boolean isLoading() {
        // Attached and visible are both needed, because dismissLoading only hides the layer and
        // leaves it attached.
        return mLoadingView != null && mLoadingView.getParent() != null && mLoadingView.getVisibility() == View.VISIBLE;
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            // The layer stays attached, so the next showLoading into the same parent only makes it
            // visible.
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(String text) {
        show(text, false);
    }

    public void showErrorView(String text) {
        show(text, true);
    }

    private void show(String text, boolean retry) {
        // With no container set, nothing is shown, silently.
        if (mContainer == null) {
            return;
        }
        if (mExceptionView == null) {
            mExceptionView = new LinearLayout(mContext);
            mExceptionView.setOrientation(LinearLayout.VERTICAL);
            mExceptionView.setGravity(Gravity.CENTER);
            // Clickable and painted with the page background, so the page beneath is covered and
            // gets no taps.
            mExceptionView.setClickable(true);
            mExceptionView.setBackgroundResource(R.color.framework_page_bg);
            mExceptionText = new TextView(mContext);
            mExceptionText.setGravity(Gravity.CENTER);
            mExceptionText.setTextColor(mContext.getResources().getColor(R.color.framework_hint_text));
            mExceptionView.addView(mExceptionText);
            mRetryButton = new Button(mContext);
            mRetryButton.setText(R.string.framework_retry);
            mRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, the retry button does nothing.
                    if (mRetryListener != null) {
                        mRetryListener.onRetry(v);
                    }
                }
            });
            mExceptionView.addView(mRetryButton);
        }
        mExceptionText.setText(text);
        // GONE rather than INVISIBLE, so the empty view's text is centred without space kept for
        // the button.
        mRetryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
        // The panel is re-added only on the first show or after setContainer detached it.
        if (mExceptionView.getParent() != mContainer) {
            if (mExceptionView.getParent() != null) {
                ((ViewGroup) mExceptionView.getParent()).removeView(mExceptionView);
            }
            mContainer.addView(mExceptionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Example: a LinearLayout holding a visible header and list gets both set GONE and
        // recorded; a second showErrorView skips this pass because the list is already non-empty.
        if (!canStack(mContainer) && mHiddenChildren.isEmpty()) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View child = mContainer.getChildAt(i);
                // Skips the panel and the loading layer, and children already hidden, so restoring
                // later never reveals a view the page had hidden.
                if (child != mExceptionView && child != mLoadingView && child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                    mHiddenChildren.add(child);
                }
            }
        }
        mExceptionView.setVisibility(View.VISIBLE);
        mExceptionView.bringToFront();
        // The panel was just brought to the front, so a running spinner is raised again to stay
        // above it.
        if (isLoading()) {
            mLoadingView.bringToFront();
        }
    }

    public void hideAllExceptionView() {
        if (mExceptionView != null) {
            // Hidden but kept attached, so the next show() in the same container skips re-adding
            // it.
            mExceptionView.setVisibility(View.GONE);
        }
        for (View child : mHiddenChildren) {
            child.setVisibility(View.VISIBLE);
        }
        // Cleared so the next show() in a non-stacking container runs its hiding pass again.
        mHiddenChildren.clear();
    }
}
