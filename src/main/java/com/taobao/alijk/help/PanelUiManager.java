package com.taobao.alijk.help;

import android.content.Context;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.view.PanelHeadSlidingTabStrip;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.event.BarColorChangeEvent;
import com.taobao.selvodor.event.BelongUserEvent;
import com.taobao.selvodor.event.PageChangedEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UI state one device panel shares between its header, member pages and device bar: the
 * category shown, the member page on screen, how far the page has scrolled the header away, the
 * header colour of each member, the upload animation, and the members the connected device's
 * readings belong to. A panel host calls onCreate and onDestroy; listeners are dropped on
 * onDestroy.
 */
public class PanelUiManager {

    /** Ceiling state: the page has scrolled the header fully away. */
    public static final int CEILING_STATE_TOP = 3;
    public static final int CEILING_STATE_NONE = 0;

    /** Category of the panel on screen ("100" sugar, "101" pressure, "102" temperature, "103" weight). */
    public static String mCategoryType;
    /** Readings in the last upload, shown by the header animation. */
    public static int mDataCount;
    /** Members the readings of the connected device belong to (its owners). */
    public static List<String> mCurDeviceUserIds;
    /** Member whose page is on screen. */
    public static String mCurPageMemUserId;

    private static PanelUiManager sInstance;

    /** Scroll distance, in px, over which the header collapses. */
    public int mScollYMaxPx;
    public int mCeilingState = CEILING_STATE_NONE;
    /** Height, in px, of the member strip under the header. */
    public int mHeadArchiveLayoutHeight;
    /** Header state value of each member page (member id to the state its fragment reported). */
    public Map<String, Integer> mColorHashMap = new HashMap<String, Integer>();
    /** Last scroll offset of the page on screen. */
    private int mPageLastScrollY;

    private final List<ScrollYListener> mScrollYListeners = new ArrayList<ScrollYListener>();
    private final List<PageChangedListener> mPageChangedListeners = new ArrayList<PageChangedListener>();
    private final List<ColorChangeListener> mColorListeners = new ArrayList<ColorChangeListener>();
    private final List<PanelScrollViewRefreshListener> mRefreshListeners = new ArrayList<PanelScrollViewRefreshListener>();
    private final List<AnimListener> mAnimListeners = new ArrayList<AnimListener>();

    public interface ScrollYListener {
        void onScrolled(int scrollY);
    }

    public interface PageChangedListener {
        void onPageChanged(PageChangedEvent event);
    }

    public interface ColorChangeListener {
        /** colorId: a colour resource; valueState: the reading's state; reason 0 a reading, 1 a page change. */
        void onColorChanged(int colorId, int valueState, String category, int reason);
    }

    public interface PanelScrollViewRefreshListener {
        /** The page is pulled down by value px (0: released). */
        void onRefreshChange(int value);
    }

    public interface AnimListener {
        void onAnimStart(int type);

        /** The member whose page the upload refreshed, or null. */
        void onAnimStop(int type, FamilyInfoOutData member);
    }

    private PanelUiManager() {
        Context context = GlobalConfig.getApplication();
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        mScollYMaxPx = (int) (60 * density);
        mHeadArchiveLayoutHeight = (int) (56 * density);
    }

    public static synchronized PanelUiManager getInstance() {
        if (sInstance == null) {
            sInstance = new PanelUiManager();
        }
        return sInstance;
    }

    public static void setCurPageMemberUserId(String memberUserId) {
        mCurPageMemUserId = memberUserId;
    }

    /** A panel opens: scroll and colours start afresh, and the device's owners are followed. */
    public void onCreate() {
        mCeilingState = CEILING_STATE_NONE;
        mPageLastScrollY = 0;
        mDataCount = 0;
        mCurDeviceUserIds = null;
        mColorHashMap.clear();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        mScrollYListeners.clear();
        mPageChangedListeners.clear();
        mColorListeners.clear();
        mRefreshListeners.clear();
        mAnimListeners.clear();
        mColorHashMap.clear();
        mCurDeviceUserIds = null;
        mCurPageMemUserId = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The connected device's readings belong to these members. */
    public void onEvent(BelongUserEvent event) {
        if (event != null && event.belongUserIds != null) {
            mCurDeviceUserIds = new ArrayList<String>(event.belongUserIds);
        }
    }

    public void registerScrollYListener(ScrollYListener listener) {
        add(mScrollYListeners, listener);
    }

    public void registerPageChangedListener(PageChangedListener listener) {
        add(mPageChangedListeners, listener);
    }

    public void registerColorListener(ColorChangeListener listener) {
        add(mColorListeners, listener);
    }

    public void registerRefreshListener(PanelScrollViewRefreshListener listener) {
        add(mRefreshListeners, listener);
    }

    public void registerAnimListener(AnimListener listener) {
        add(mAnimListeners, listener);
    }

    public void unregisterAnimListener(AnimListener listener) {
        mAnimListeners.remove(listener);
    }

    public void unregisterScrollYListener(ScrollYListener listener) {
        mScrollYListeners.remove(listener);
    }

    public void unregisterPageChangedListener(PageChangedListener listener) {
        mPageChangedListeners.remove(listener);
    }

    private static <T> void add(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyPageChanged(PageChangedEvent event) {
        for (PageChangedListener listener : new ArrayList<PageChangedListener>(mPageChangedListeners)) {
            listener.onPageChanged(event);
        }
    }

    /**
     * While the pager moves from one member to the next, the device bar takes the colour between
     * theirs, offset of the way (0..1) to the next one's.
     */
    public void notifyBlendColor(String curMemberUserId, String nextMemberUserId, float offset) {
        Integer from = mColorHashMap.get(curMemberUserId);
        Integer to = mColorHashMap.get(nextMemberUserId);
        Context context = GlobalConfig.getApplication();
        if (from == null || to == null || context == null) {
            return;
        }
        int fromColor = context.getResources().getColor(getStateColor(mCategoryType, from));
        int toColor = context.getResources().getColor(getStateColor(mCategoryType, to));
        EventBus.getDefault().post(new BarColorChangeEvent(PanelHeadSlidingTabStrip.blendColors(toColor, fromColor, offset)));
    }

    /** The colour resource of a header state, by category, as the member pages colour their headers. */
    public static int getStateColor(String category, int state) {
        if ("103".equals(category)) {
            if (state == -1) {
                return R.color.panels_head_blue;
            }
            if (state == -2 || state == 0) {
                return R.color.panels_head_green;
            }
            return state == 1 ? R.color.panels_head_yellow : R.color.panels_head_pink;
        }
        if ("102".equals(category)) {
            int[] colors = {R.color.panels_head_blue, R.color.panels_head_green, R.color.panels_head_yellow, R.color.panels_head_pink};
            return state >= 0 && state < colors.length ? colors[state] : R.color.panels_head_green;
        }
        if (state == 0) {
            return "101".equals(category) ? R.color.panels_head_yellow : R.color.panels_head_blue;
        }
        return state == 2 ? R.color.panels_head_pink : R.color.panels_head_green;
    }

    public void notifyColorChanged(int colorId, int valueState, String category, int reason) {
        for (ColorChangeListener listener : new ArrayList<ColorChangeListener>(mColorListeners)) {
            listener.onColorChanged(colorId, valueState, category, reason);
        }
    }

    public void notifyRefreshChange(int value) {
        for (PanelScrollViewRefreshListener listener : new ArrayList<PanelScrollViewRefreshListener>(mRefreshListeners)) {
            listener.onRefreshChange(value);
        }
    }

    public void notifyAnimStart(int type) {
        for (AnimListener listener : new ArrayList<AnimListener>(mAnimListeners)) {
            listener.onAnimStart(type);
        }
    }

    public void notifyAnimStop(int type, FamilyInfoOutData member) {
        for (AnimListener listener : new ArrayList<AnimListener>(mAnimListeners)) {
            listener.onAnimStop(type, member);
        }
    }

    /** The page on screen scrolled to scrollY; at mScollYMaxPx or beyond the header is gone. */
    public void notifyScrollY(int scrollY) {
        mCeilingState = scrollY >= mScollYMaxPx ? CEILING_STATE_TOP : CEILING_STATE_NONE;
        for (ScrollYListener listener : new ArrayList<ScrollYListener>(mScrollYListeners)) {
            listener.onScrolled(scrollY);
        }
    }

    public void setPageLastSrcollY(int scrollY) {
        mPageLastScrollY = scrollY;
    }
}
