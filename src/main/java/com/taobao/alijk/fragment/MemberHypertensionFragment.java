/*
 * Renders one family member's blood pressure panel: a header with the latest readings and a
 * state-coloured background, a chart web view, doctor advice, a weekly report entry, recipes, food
 * hints and hot answers. onCreate reads the member from the arguments and registers with
 * HypertensionPageDataService under that member's id. The service reports back through
 * onRequestStart, onSuccess and onError, which store mPageData and call showData to refill every
 * section. onCreateView builds the view only once and then calls requestData; EventBus events and
 * PanelUiManager scroll and page callbacks trigger reloads or scrolling. The static background
 * fields are shared by every instance, and updateBgColor overwrites them on each call.
 */
package com.taobao.alijk.fragment;

import android.os.Bundle;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ListenerScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.HypertensionPageDataService;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberBloodPressureOutData;
import com.taobao.selvodor.event.DeviceManualInputEvent;
import com.taobao.selvodor.event.GotHotAnswerEvent;
import com.taobao.selvodor.event.OpenRecipesEvent;
import com.taobao.selvodor.event.PageChangedEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.util.FdUtils;
import com.taobao.alijk.utils.JKOrangeUrlUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DevicePanelHeadArchiveView;
import com.taobao.alijk.view.HotAnswerView;
import com.taobao.alijk.view.HypertensionValueView;
import com.taobao.alijk.view.IHeadValueView;
import com.taobao.alijk.view.MemberDeviceHeadViewPhase4;
import com.taobao.alijk.view.NoValueView;
import com.taobao.alijk.view.PanelScrollView;
import com.taobao.alijk.view.RecipesViewHolder;
import com.taobao.alijk.view.WhatCanEatViewHolder;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.NativeWebView.UrlFormator;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Acts as the data service listener, the pull-to-refresh handler, the click handler for its own
 * views and the header, and a PanelUiManager scroll and page listener, all for the single member
 * in mMember.
 */
public class MemberHypertensionFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener,
        BaseMemberDeviceDataService.IRequesterListener<MemberBloodPressureOutData>,
        View.OnClickListener, MemberDeviceHeadViewPhase4.PanelClickListener, PanelUiManager.ScrollYListener,
        PanelUiManager.PageChangedListener{

    private final static String TAG = "MemberHypertensionFragment";

    /**
     * background resource and state code for the current value state
     */
    public static int mCurBgResId = 0x0;
    /**
     * Holds 0, 1 or 2 as set by updateBgColor. Because it is static, the last call from any
     * instance wins, so callers read it right after writing it.
     */
    public static int mCurStateValue = 0;
    private final static String VALUE_STATE_NORMAL = "正常";
    private final static String VALUE_STATE_HEIGHT = "偏高";
    private final static String VALUE_STATE_LOW = "偏低";
    /**
     * Passed when there are no readings; because equals on a constant never matches null,
     * updateBgColor falls to its default branch, which gives green and state 1.
     */
    private final static String VALUE_STATE_UNKNOWN = null;

    private View mContentView;
    private PanelScrollView mPullRefreshScrollView;
    private MemberDeviceHeadViewPhase4 mHeadView;
    private IHeadValueView mIHeadValueView;
    private DevicePanelHeadArchiveView mHeadArchiveView;
    private WVWebView mWVWebView;
    private AdviceViewHolder mAdviceViewHolder;
    private WhatCanEatViewHolder mWhatCanEatViewHolder;
    private HotAnswerView mHotAnswerView;
    private View mReportLayout;
    private String[] values = new String[4];
    private MemberBloodPressureOutData mPageData;
    private RecipesViewHolder mRecipesViewHolder;
    private View mIntelligentDrugkitView;
    /**
     * Set directly by newInstance rather than through arguments; showHotAnswer reads the shared
     * hot answer data from it.
     */
    public BaseMemberTabFragment mBaseMemberTabFragment;
    /**
     * Read from the "bundle_member" argument in onCreate. Most methods dereference it without a
     * check.
     */
    public FamilyInfoOutData mMember;
    private FrameLayout.LayoutParams mScrollViewParams;

    /**
     * Only the parent tab fragment is attached here. onCreate still expects the caller to put the
     * member into the arguments under "bundle_member".
     */
    public static MemberHypertensionFragment newInstance(BaseMemberTabFragment baseFragment) {
        MemberHypertensionFragment memberHypertensionFragment = new MemberHypertensionFragment();
        memberHypertensionFragment.mBaseMemberTabFragment = baseFragment;
        return memberHypertensionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipUT(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMember = (FamilyInfoOutData) bundle.getSerializable("bundle_member");
        }
        // The member id used here is the same key removeListener uses in onDestroy, so the
        // registration and its removal stay paired.
        HypertensionPageDataService.getInstance().addListener(mMember.memberUserId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is kept across view recreation. It is inflated, initialised and
        // force-refreshed only the first time. On later calls it is detached from its old parent,
        // because Android refuses to add a view that already has a parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.selvodor_member_hypertension_page, container, false);
            initView();
            requestData(true);
        } else {
            ViewParent parent = mContentView.getParent();
            if(parent != null){
                ((ViewGroup)(parent)).removeView(mContentView);
            }
        }
        // This registration is balanced by the unregister call in onDestroyView, since
        // onCreateView can run many times.
        EventBus.getDefault().register(this);
        return mContentView;
    }

    private void initView() {
        mPullRefreshScrollView = (PanelScrollView) mContentView.findViewById(R.id.pull_refresh_scrollview);
        // Only a pull from the top triggers a refresh, and that lands in onRefresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(this);
        PanelUiManager.getInstance().registerScrollYListener(this);

        mScrollViewParams = (FrameLayout.LayoutParams) mPullRefreshScrollView.getLayoutParams();

        mHeadView = (MemberDeviceHeadViewPhase4) mContentView.findViewById(R.id.member_hypertension_head);
        // Cleared here; showDeviceState later fills it with the control target from the page data.
        mHeadView.setLeftDesc("");
        mHeadView.setViewClickListener(this);
        mHeadView.setFamilyInfo(mMember);

        mWVWebView = (WVWebView) mContentView.findViewById(R.id.member_hypertension_chart_webview);
        // The chart page loaded by loadWebView depends on JavaScript.
        mWVWebView.getSettings().setJavaScriptEnabled(true);

        // Must come after mContentView is inflated, because the holder's constructor finds its
        // views inside it.
        mAdviceViewHolder = new AdviceViewHolder();

        mContentView.findViewById(R.id.member_hypertension_chart_title).setOnClickListener(this);

        mReportLayout = mContentView.findViewById(R.id.member_hypertension_seven_report_layout);
        mReportLayout.setOnClickListener(this);

        mIntelligentDrugkitView = mContentView.findViewById(R.id.member_intelligent_drugkit);
        mIntelligentDrugkitView.setOnClickListener(this);

        // The doctor advisory entry is made visible and clickable only for the user's own entry or
        // for a non-Taobao member. Otherwise it keeps its layout visibility and gets no listener.
        if (mMember.isSelf() || !mMember.isTbUser()) {
            View advisory = mContentView.findViewById(R.id.member_hypertension_doctor_advisory_layout);
            advisory.setVisibility(View.VISIBLE);
            advisory.setOnClickListener(this);
        }

        mHotAnswerView = (HotAnswerView) mContentView.findViewById(R.id.hot_answer_layout);

        mWhatCanEatViewHolder = new WhatCanEatViewHolder(mContentView, this, mMember, "100");

        // "101" is the same category code passed in the intents and chart URL below.
        mRecipesViewHolder = new RecipesViewHolder(mContentView, this, mMember, "101");

        PanelUiManager.getInstance().registerPageChangedListener(this);
    }

    /**
     * The one-argument form always passes true for bFlipDataCount.
     */
    public void requestData(boolean bForceRefresh) {
        requestData(bForceRefresh, true);
    }

    @Override
    public void requestData(boolean bForceRefresh, boolean bFlipDataCount) {
        // A missing member only logs an error, so nothing loads and no callbacks follow.
        if (mMember == null) {
            TaoLog.Loge(TAG, "requestData memberId is empty");
            return;
        }
        // The chart is reloaded on every request, even when cached data is returned.
        loadWebView();

        MemberBloodPressureOutData cacheData = HypertensionPageDataService.getInstance().getPageData(mMember.memberUserId, bForceRefresh, bFlipDataCount);
        // A non-null cached result is shown at once. Results from the service also arrive through
        // onSuccess, which replaces mPageData.
        if (cacheData != null) {
            mPageData = cacheData;
            showData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // A manual pull asks for neither a forced refresh nor a data count flip.
        requestData(false, false);
    }

    private void showDeviceState() {
        if (mHeadView != null) {
            // Zero systolic, diastolic and heart rate count as no reading. For example, 0/0/0
            // shows a NoValueView with the mmHg unit and the default green background.
            if (mPageData == null || (mPageData.systolicPressure == 0 && mPageData.diastolicPressure == 0 && mPageData.heartRate == 0)) {
                // The value view is swapped only when its type is wrong, so repeated refreshes
                // don't keep adding new views to the header.
                if (mIHeadValueView == null || !NoValueView.class.isInstance(mIHeadValueView)) {
                    mIHeadValueView = new NoValueView(getActivity());
                    mHeadView.addValueView(mIHeadValueView);
                    mIHeadValueView.setValueUnit(new String[]{getString(R.string.selvodor_unit_mmHg)});
                }
                setBackgroundColor(VALUE_STATE_UNKNOWN);
            } else if (mPageData != null) {
                if (mIHeadValueView == null || !HypertensionValueView.class.isInstance(mIHeadValueView)) {
                    mIHeadValueView = new HypertensionValueView(getActivity());
                    mHeadView.addValueView(mIHeadValueView);
                }
                // While an upload is in progress, the header animates and the first slot carries
                // PanelUiManager's data count. Otherwise that slot is empty, so 120/80 with pulse
                // 72 becomes {"", "120", "80", "72"}.
                if (BaseMemberTabFragment.mIsUploading) {
                    mHeadView.showDataWithAnim(mPageData.measureStatus, mPageData.measureTime,
                            new String[]{PanelUiManager.mDataCount + "", mPageData.systolicPressure + "", mPageData.diastolicPressure + "", mPageData.heartRate + ""});
                } else {
                    mHeadView.showData(mPageData.measureStatus, mPageData.measureTime,
                            new String[]{"", mPageData.systolicPressure + "", mPageData.diastolicPressure + "", mPageData.heartRate + ""});
                }

                mHeadView.setLeftDesc(mPageData.controlTarget);

                // The server's measureStatus text selects the background and state through
                // setBackgroundColor.
                setBackgroundColor(mPageData.measureStatus);
            }

            // Taobao users get the disabled colour on the manual measure control, which matches
            // the toast they see in onManualMeasClick.
            if(FdUtils.isTbUser(mMember)){
                mHeadView.setmManualMeasureColor(getResources().getColor(R.color.fd_active_btn_disabled));
            }
        }
    }

    private void showData() {
        // Runs only when there is data and a view, because every section below reads both.
        if (mPageData == null || mContentView == null) {
            return;
        }
        // Clears any loading or error view first, then makes both the pull-to-refresh wrapper and
        // its inner scroll view visible before filling the sections.
        hideAllExceptionView();
        mPullRefreshScrollView.setVisibility(View.VISIBLE);
        ((ListenerScrollView) mPullRefreshScrollView.getRefreshableView()).setVisibility(View.VISIBLE);

        showDeviceState();
        showIntelligentDrugkit();
        mAdviceViewHolder.showData();

        // A reportFlag of 0 hides the weekly report entry; any other value shows it.
        if (mPageData.reportFlag == 0) {
            mReportLayout.setVisibility(View.GONE);
        } else {
            mReportLayout.setVisibility(View.VISIBLE);
        }

        if (mPageData != null) {
            mRecipesViewHolder.showData(mPageData);
            mWhatCanEatViewHolder.setData(mPageData.hotWord);
        }

        // Hot answers come from the parent tab fragment, not from mPageData, so they are also
        // redrawn on GotHotAnswerEvent.
        showHotAnswer();
    }

    private void showIntelligentDrugkit() {
        // The medicine chest entry is shown only when FdUtils.isMine accepts the member. onClick
        // applies the same check again before opening it.
        if (FdUtils.isMine(mMember)) {
            mIntelligentDrugkitView.setVisibility(View.VISIBLE);
        } else {
            mIntelligentDrugkitView.setVisibility(View.GONE);
        }
    }

    /**
     * set proper background color for Header View according to state of value(example 偏高)
     */
    protected void setBackgroundColor(String stateDesc) {
        if (mHeadView != null) {
            // updateBgColor writes the static resource and state fields that are read a few lines
            // below, so this call has to come first.
            updateBgColor(stateDesc);
            String curMemberId = BaseMemberTabFragment.mCurMemberUserId;
            boolean bMine = false;
            // Because && binds tighter than ||, bMine is true in two cases: the member id matches
            // the tab's current member id, or the current id is "0" and the member's relation name
            // is the self label.
            if (mMember != null && mMember.memberUserId != null &&
                    curMemberId != null && mMember.memberUserId.equals(curMemberId)
                    || "0".equals(curMemberId) && "我".equals(mMember.relationName)) {
                bMine = true;
            }
            mHeadView.setBackgroundResource(mCurBgResId,
                    mCurStateValue,
                    "101", bMine);

            if (mMember != null) {
                // Stores this member's state value in the shared colour map, keyed by member id,
                // each time the background is set.
                PanelUiManager.getInstance().mColorHashMap.put(mMember.memberUserId, mCurStateValue);
            }
        }
    }

    /**
     * Maps the normal text to green with state 1, high to pink with state 2 and low to yellow with
     * state 0. Null or any other text gives green with state 1.
     */
    public static void updateBgColor(String stateDesc) {
        if (VALUE_STATE_NORMAL.equals(stateDesc)) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_green;
            mCurStateValue = 1;
        } else if (VALUE_STATE_HEIGHT.equals(stateDesc)) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_pink;
            mCurStateValue = 2;
        } else if (VALUE_STATE_LOW.equals(stateDesc)) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_yellow;
            mCurStateValue = 0;
        } else {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_green;
            mCurStateValue = 1;
        }
    }

    /**
     * EventBus calls this on the main thread, but only between onCreateView and onDestroyView.
     */
    public void onEventMainThread(GotHotAnswerEvent event) {
        showHotAnswer();
    }

    private void showHotAnswer() {
        if (mHotAnswerView != null && mBaseMemberTabFragment != null) {
            mHotAnswerView.showData(mBaseMemberTabFragment.mHotAnswerData);
        }
    }

    public void onEventMainThread(OpenRecipesEvent event) {
        // Reacts only to events for this member, and reloads without forcing a refresh or flipping
        // the count.
        if (mMember != null && mMember.memberUserId.equals(event.mMemberUserId)) {
            requestData(false, false);
        }
    }

    public void onEventMainThread(DeviceManualInputEvent event) {
        String memberId = event.memberUserId;
        if (memberId != null && mMember != null && memberId.equals(mMember.memberUserId)) {
            // Only event type 1 reloads. It goes through the one-argument overload, so the data
            // count is flipped.
            if (event.eventType == 1) {
                requestData(false);
            }
        }
    }

    @Override
    public void onPageChanged(PageChangedEvent event) {
        if (event != null && event.mMemberUserId != null && mMember != null && event.mMemberUserId.equals(mMember.memberUserId)) {
            // Ceiling state 3 scrolls to PanelUiManager's maximum offset, and every other state
            // scrolls back to the top, so this page stays in line with the shared panel.
            if (PanelUiManager.getInstance().mCeilingState == 3) {
                mPullRefreshScrollView.scrollToY(PanelUiManager.getInstance().mScollYMaxPx);
            } else {
                mPullRefreshScrollView.scrollToY(0);
            }
        }
    }

    @Override
    public void onRequestStart(boolean showLoading) {
        // When data is already shown, only the pull-to-refresh spinner runs; on an empty page, the
        // full loading view is used instead.
        if (showLoading) {
            if (mPageData != null) {
                mPullRefreshScrollView.setRefreshing();
            } else {
                showLoading(mContentView);
            }
        }
    }

    @Override
    public void onSuccess(MemberBloodPressureOutData outData) {
        // A response that arrives after the view is gone or the fragment is detached is dropped.
        if (mContentView == null || !isAdded()) {
            return;
        }
        dismissLoading();
        mPullRefreshScrollView.onRefreshComplete();

        mPageData = outData;
        // A null result also clears mPageData, so later showData calls return early until good
        // data arrives.
        if (outData == null) {
            showErrorView();
        } else {
            showData();
        }
        // The upload state is cleared for this member whether the request succeeds or fails.
        BaseMemberTabFragment.stopUploading(mMember);
    }

    @Override
    public void onError(MtopResponse response) {
        if (mContentView == null || !isAdded()) {
            return;
        }
        dismissLoading();
        mPullRefreshScrollView.onRefreshComplete();
        hideAllExceptionView();

        // A network failure is checked first. Next, handleSidError gets a chance to handle the
        // response, and only when it declines are the generic error view and the server message
        // shown.
        if (ErrorNetCheck(response)) {
            showNetErrorView();
        } else if (!handleSidError(response)) {
            showErrorView();
            showError(response.getRetMsg());
        }
        BaseMemberTabFragment.stopUploading(mMember);
    }

    protected void onRefreshBtnClick() {
        requestData(false);
    }

    private void loadWebView() {
        if (mWVWebView != null) {
            // The first call loads the chart URL built for this member and category "101"; later
            // calls reload whatever page is already loaded.
            if (mWVWebView.getUrl() != null) {
                mWVWebView.reload();
            } else {
                mWVWebView.loadUrl(DeviceUtil.getChartUrl(getActivity(), "101", mMember.memberUserId));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so events stop once the view is torn down
        // even though the fragment can still exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the data service and the panel's scroll and page-changed listeners
        // and, when the view was created, detaches the web view from its parent and destroys it
        // before dropping the reference.
        HypertensionPageDataService.getInstance().removeListener(mMember.memberUserId);
        PanelUiManager.getInstance().unregisterScrollYListener(this);
        PanelUiManager.getInstance().unregisterPageChangedListener(this);
        if (mWVWebView != null) {
            ((ViewGroup)mWVWebView.getParent()).removeView(mWVWebView);
            mWVWebView.destroy();
            mWVWebView = null;
        }
        if (mRecipesViewHolder != null) {
            mRecipesViewHolder.onDestroy();
        }
        super.onDestroy();
    }

    public void onManualMeasClick() {
        UTHelper.ctrlClicked(getPageName(), "BpressPanel_ManualRecord_Button", new String[0]);
        // Taobao users only get a toast. Everyone else opens the manual record screen with
        // category "101" and, when there is a member, that member's id.
        if(FdUtils.isTbUser(mMember)){
            //淘宝用户不能录入
            MessageUtils.showToast(R.string.selvodor_taobao_manul_record_prompt);
        }else{
            //非淘宝用户可以录入
            Bundle bundle = new Bundle();
            bundle.putString("categoryType", "101");
            if (mMember != null) {
                bundle.putString("bundle_memberUserId", mMember.memberUserId);
            }
            ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.selvodor.activity.ManualRecordActivity", bundle);
        }
    }

    public void onDataClick() {
        // The history URL comes from remote configuration under "bp_history_url"; when it is
        // empty, nothing opens.
        String bpHistoryUrl = JKOrangeUrlUtil.getInstance().getUrl("bp_history_url");
        if (!TextUtils.isEmpty(bpHistoryUrl)) {
            StringBuffer params = new StringBuffer();
            // Adds the member id, the Taobao user id, the relation code and the fixed h_key=3 to
            // the URL before opening it.
            params.append("memberUserId=").append(mMember.memberUserId);
            params.append("&tb_uid=" + mMember.tbUserId) ;
            params.append("&r_code=" + mMember.relationCode);
            params.append("&h_key=3");
            bpHistoryUrl = UrlFormator.insertParam(bpHistoryUrl, params.toString());
            Util.openSelvodor(getActivity(), bpHistoryUrl, false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.member_device_head_action_right) {
            // With a bound device, the right header action opens the device manager list; without
            // one, it opens the blood pressure device type list so the user can bind a device.
            if (HypertensionPageDataService.getInstance().hasBoundDevice()) {
                UTHelper.ctrlClicked(getPageName(), "BpressPanel_DeviceMng_Button", new String[0]);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("categoryType", "101");
                bundle.putString("categoryName", getString(R.string.selvodor_page_device_manager));
                bundle.putInt("linkType", -1);
                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceManagerListActivity", bundle);
            } else {
                UTHelper.ctrlClicked(getPageName(), "BpressPanel_DeviceBind_Button", new String[0]);
                Bundle bundle = new Bundle();
                bundle.putString("categoryType", "101");
                bundle.putString("categoryName", getString(R.string.selvodor_select_device_blood_pressure));
                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceTypeListActivity", bundle);
            }

        } else if (id == R.id.member_hypertension_doctor_advisory_layout) {
            UTHelper.ctrlClicked(getPageName(), "BpressPanel_ChatDoc_Button", new String[0]);
            // Opens the doctor link only when page data has arrived with a non-empty
            // doctorLinkUrl; the click is tracked either way.
            if (mPageData != null && !TextUtils.isEmpty(mPageData.doctorLinkUrl)) {
                Util.openSelvodor(getActivity(), mPageData.doctorLinkUrl, false);
            }

        } else if (id == R.id.member_hypertension_chart_title) {
            UTHelper.ctrlClicked(getPageName(), "BpressPanel_BpressChart", new String[0]);
            onDataClick();

        } else if (id == R.id.member_hypertension_seven_report_layout) {
            UTHelper.ctrlClicked(getPageName(), "BpressPanel_SvnRpt_Button", new String[0]);
            Bundle bundle = new Bundle();
            // The weekly report screen gets the member id and category "101".
            bundle.putString("bundle_memberUserId", mMember.memberUserId);
            bundle.putString("categoryType", "101");
            ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.HealthAnalysisActivity", bundle);
        } else if (id == R.id.member_intelligent_drugkit) {
            if (FdUtils.isMine(mMember)) {
                Util.openSelvodor(getActivity(), "selvodor://page.selvodor/medicineChest" + "?bundle_memberUserId=" + mMember.memberUserId, false);
            }
        }
    }

    @Override
    public void onScrolled(int y) {
        int mMaxContentHeight = PanelUiManager.getInstance().mScollYMaxPx;
        int mHeadArchiveLayoutHeight = PanelUiManager.getInstance().mHeadArchiveLayoutHeight;
        if (y < 0) {
            y = 0;
        }

    }

    @Override
    public String getPageName() {
        // Used as the page name for every UTHelper click event in this class.
        return "Page_Selvodor_BpressPanel";
    }

    /**
     * Holds the doctor advice card. It is an inner class so that it can read mContentView,
     * mPageData and mMember directly.
     */
    private class AdviceViewHolder {

        View mLayout;
        TextView mTitle;
        TextView mDesc;

        AdviceViewHolder() {

            mLayout = mContentView.findViewById(R.id.member_hypertension_doctor_advice_layout);
            mTitle = (TextView) mContentView.findViewById(R.id.member_hypertension_doctor_advice_title);
            mDesc = (TextView) mContentView.findViewById(R.id.member_hypertension_doctor_advice_content);
            // Tapping the card opens the blood pressure advice list for this member.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UTHelper.ctrlClicked(getPageName(), "BpressPanel_BpressAdvice_Button", new String[0]);
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_memberUserId", mMember.memberUserId);
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.selvodor.activity.BloodPressureAdviceListActivity", bundle);
                }
            });
        }

        private void showData() {
            // The card is hidden only when both the advice and the title are empty. A title with
            // empty advice still shows, with a blank description.
            if (TextUtils.isEmpty(mPageData.advice) && TextUtils.isEmpty(mPageData.adviceTitle)) {
                mLayout.setVisibility(View.GONE);
            } else {
                mLayout.setVisibility(View.VISIBLE);
                mDesc.setText(mPageData.advice);
                mTitle.setText(mPageData.adviceTitle);
            }
        }

    }

}
