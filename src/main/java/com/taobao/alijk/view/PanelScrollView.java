/*
 * Wraps a fill-viewport scroll view in the pull-to-refresh base and registers itself as that
 * view's scroll listener. Every scroll offset, floored at zero, goes to the shared PanelUiManager
 * singleton. Finishing a refresh reports a refresh offset of zero to the same manager.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.ListenerScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.alijk.help.PanelUiManager;

/**
 * The pull-to-refresh scroll view of a member's panel page. Its scrolling collapses the panel
 * header (through PanelUiManager).
 */
public class PanelScrollView extends PullToRefreshBase<ListenerScrollView> implements ListenerScrollView.OnScrollListener {

    public PanelScrollView(Context context) {
        this(context, null);
    }

    public PanelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is attached after super returns, once the base class has built the
        // refreshable view.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListenerScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ListenerScrollView scrollView = new ListenerScrollView(context);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull may start only while the inner view is at its very top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    public void onScroll(int scrollY) {
        // Negative offsets reach the manager as 0.
        PanelUiManager.getInstance().notifyScrollY(Math.max(0, scrollY));
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // Called after the base has ended its refresh, so the manager is reset last.
        PanelUiManager.getInstance().notifyRefreshChange(0);
    }

    public void scrollToY(int y) {
        getRefreshableView().scrollTo(0, y);
    }
}
