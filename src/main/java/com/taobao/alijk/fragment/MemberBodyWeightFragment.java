/*
 * Shows one family member's body-weight page: a header with the latest weight, BMI text and a
 * state-coloured background, a chart web view, a grid of extra indicators, recipes and hot
 * answers. onCreate registers this fragment with BodyWeightPageDataService under the member's user
 * id, and onCreateView inflates the page once and calls requestData. requestData may show buffered
 * data at once, and later results arrive through onRequestStart, onSuccess and onError, which
 * store mPageData and redraw through showData. Background state is shared through static fields
 * here and in BaseMemberTabFragment. Registrations made in onCreate and initView are undone in
 * onDestroy, and the EventBus registration made in onCreateView is undone in onDestroyView.
 */
package com.taobao.alijk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ListenerScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.selvodor.adapter.BodyWeightMicroAdapter;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.BodyWeightPageDataService;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberBodyWeightOutData;
import com.taobao.alijk.dialog.SetHeightDialog;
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
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.CommonValueView;
import com.taobao.alijk.view.HotAnswerView;
import com.taobao.alijk.view.IHeadValueView;
import com.taobao.alijk.view.JKGridView;
import com.taobao.alijk.view.MemberDeviceHeadViewPhase4;
import com.taobao.alijk.view.NoValueView;
import com.taobao.alijk.view.PanelScrollView;
import com.taobao.alijk.view.RecipesViewHolder;
import com.taobao.alijk.view.SimpleHeadValueView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 成员体重数据页
 */
public class MemberBodyWeightFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
        BaseMemberDeviceDataService.IRequesterListener<MemberBodyWeightOutData>, View.OnClickListener, SetHeightDialog.IResultListener,
        MemberDeviceHeadViewPhase4.PanelClickListener, PanelUiManager.PageChangedListener {

    /**
     * Static, so every instance shares it; updateBgColor overwrites it and the value from the last
     * call is the one read.
     */
    public static int mCurBgResId = 0;
    public static int mCurStateValue = 0;  //保存当前状态
    /**
     * Read from the arguments in onCreate; its memberUserId is the key for the data service
     * listener, the chart URL and the PanelUiManager colour map.
     */
    public FamilyInfoOutData mMember;
    /**
     * Set only by newInstance; showHotAnswer does nothing while it is null.
     */
    public BaseMemberTabFragment mBaseMemberTabFragment;
    private final static String TAG = "MemberBodyWeightFragment";
    private MemberDeviceHeadViewPhase4 mHeadView;
    private BodyWeightMicroViewHolder mBodyWeightMicroViewHolder;
    private RecipesViewHolder mRecipesViewHolder;
    private SetHeightDialog mSetHeightDialog;
    /**
     * Latest page data, null until the first buffered or requested result; most display and click
     * code reads it.
     */
    private MemberBodyWeightOutData mPageData;
    /**
     * Inflated once and kept for the fragment's life, so later onCreateView calls reuse it.
     */
    private View mContentView;
    private WVWebView mWVWebView;


    private HotAnswerView mHotAnswerView;
    private PanelScrollView mPullRefreshScrollView;

    /**
     * 是否需要自动显示设置身高对话框
     */
    private boolean needAutoShowSetHeightDialog = false;

    private FrameLayout.LayoutParams mScrollViewParams;
    private boolean isFirstCreate;   //判断是否是首次进入，如果是直接显示设置身高dialog，否则不显示
    private View mWeightFlag;
    /**
     * The value view currently in the header; showDeviceState checks its class to decide whether a
     * NoValueView or CommonValueView must replace it.
     */
    private IHeadValueView mIHeadValueView;

    /**
     * Sets no arguments; onCreate expects the member under "bundle_member" in the arguments.
     */
    public static MemberBodyWeightFragment newInstance(BaseMemberTabFragment baseFragment) {
        MemberBodyWeightFragment memberBodyWeightFragment = new MemberBodyWeightFragment();
        memberBodyWeightFragment.mBaseMemberTabFragment = baseFragment;
        return memberBodyWeightFragment;
    }

    /**
     * Runs before any view exists. The auto-show decision is made here once, because it depends on
     * the parent fragment's member list and the first-create flag.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipUT(true);
        Bundle arg = getArguments();
        if (arg != null) {
            mMember = (FamilyInfoOutData) arg.getSerializable("bundle_member");
            isFirstCreate = arg.getBoolean("fragment_is_first_create", false);
        }
        TaoLog.Logd(TAG, "onCreate:" + mMember.memberUserId + " isFirstCreate:" + isFirstCreate);
        // Removed again in onDestroy with the same member id.
        BodyWeightPageDataService.getInstance().addListener(mMember.memberUserId, this);
        needAutoShowSetHeightDialog = checkNeedAutoShowSetHeightDialog();
    }

    /**
     * Inflation, initView and the first request happen only when no view is cached. Otherwise the
     * cached view is detached from its old parent, since a view can have only one parent. EventBus
     * is registered on every call to pair with the unregister in onDestroyView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup contanier,
                             Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.selvodor_member_body_weight_page, contanier, false);
            initView();
            // Passing true lets the service answer from its buffer, so a cached page can appear
            // before the network result.
            requestData(true);
        } else {
            ViewParent viewParent = mContentView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mContentView);
            }
        }
        // Registration enables the onEventMainThread handlers below.
        EventBus.getDefault().register(this);
        return mContentView;
    }

    /**
     * Looks up and wires the page's views; it must run after mContentView is inflated, because
     * every lookup goes through it.
     */
    private void initView() {
        mPullRefreshScrollView = (PanelScrollView) mContentView.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(this);

        SimpleHeadValueView simpleHeadValueView = new SimpleHeadValueView(getActivity());
        // Converts dp to pixels; at density 2.0, 13dp gives 26px, and at 1.5 it gives 19.5,
        // truncated to 19.
        float density = getResources().getDisplayMetrics().density;
        //一次性加高和下压13dp
        simpleHeadValueView.setPadding(0, 0, 0, (int) (13 * density));
        RelativeLayout.LayoutParams headValueParams = (RelativeLayout.LayoutParams) simpleHeadValueView.findViewById(R.id.member_device_head_value).getLayoutParams();
        //这里压16dp
        headValueParams.topMargin = (int) (16 * density);

        mHeadView = (MemberDeviceHeadViewPhase4) mContentView.findViewById(R.id.member_body_weight_head);
        // Left empty until showDeviceState writes the BMI text.
        mHeadView.setLeftDesc("");
        mHeadView.setViewClickListener(this);
        mHeadView.setFamilyInfo(mMember);
        mBodyWeightMicroViewHolder = new BodyWeightMicroViewHolder();
        mContentView.findViewById(R.id.member_body_weight_chart_title).setOnClickListener(this);
        mWVWebView = (WVWebView) mContentView.findViewById(R.id.member_body_weight_chart_webview);
        // The chart page loaded by loadWebView runs with scripts enabled.
        mWVWebView.getSettings().setJavaScriptEnabled(true);
        // The category code "103" used here is the same one passed in every bundle in this file.
        mRecipesViewHolder = new RecipesViewHolder(mContentView, this, mMember, "103");
        mWeightFlag = mContentView.findViewById(R.id.member_body_weight_flag);
        mWeightFlag.setOnClickListener(this);
        // The doctor advisory entry stays in its layout state unless the member is the user or
        // isTbUser is false.
        if (mMember.isSelf() || !mMember.isTbUser()) {
            View doctorLayout = mContentView.findViewById(R.id.member_body_weight_doctor_advisory_layout);
            doctorLayout.setVisibility(View.VISIBLE);
            doctorLayout.setOnClickListener(this);
        }

        mHotAnswerView = (HotAnswerView) mContentView.findViewById(R.id.hot_answer_layout);

        // Paired with the unregister in onDestroy.
        PanelUiManager.getInstance().registerPageChangedListener(this);
    }

    /**
     * Always asks for the loading indicator.
     */
    public void requestData(boolean fromBuffer) {
        requestData(fromBuffer, true);
    }

    @Override
    public void requestData(boolean fromBuffer, boolean needShowLoading) {
        if (mMember == null) {
            TaoLog.Loge(TAG, "requestData memberId is empty");
            return;
        }
        loadWebView();
        MemberBodyWeightOutData localData = BodyWeightPageDataService.getInstance()
                .getPageData(mMember.memberUserId, fromBuffer, needShowLoading);
        if (localData != null) {
            mPageData = localData;
            showData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull bypasses the buffer and skips the loading view, since the pull indicator is
        // already on screen.
        requestData(false, false);
    }

    /**
     * True only when the member is the user, this is the first creation, and the parent is a
     * BaseMemberTabFragment holding exactly one member; with two members it returns false.
     */
    private boolean checkNeedAutoShowSetHeightDialog() {
        boolean needAuto = false;
        if (mMember.isSelf() && isFirstCreate) {
            Fragment parent = getParentFragment();
            if (parent != null && BaseMemberTabFragment.class.isInstance(parent)) {
                BaseMemberTabFragment memberTabFragment = (BaseMemberTabFragment) parent;
                if (memberTabFragment.mMembers != null && memberTabFragment.mMembers.size() == 1) {
                    needAuto = true;
                }
            }
        }
        return needAuto;
    }

    /**
     * No data or a measureValue of 0 puts a NoValueView in the header with state -2. Otherwise a
     * CommonValueView shows the weight and the BMI text, animated while BaseMemberTabFragment is
     * uploading. Views are replaced only when the class differs, so refreshes reuse the same view.
     */
    private void showDeviceState() {
        if (mHeadView != null) {
            if (mPageData == null || mPageData.measureValue == 0) {
                if (mIHeadValueView == null || !NoValueView.class.isInstance(mIHeadValueView)) {
                    NoValueView noValueView = new NoValueView(getActivity());
                    mHeadView.addValueView(noValueView);
                    noValueView.setValueUnit(new String[]{getString(R.string.selvodor_unit_kg)});
                    mIHeadValueView = noValueView;
                }
                // updateBgColor maps -2 to the green background.
                setBackgroundColor(-2);
            } else {
                if (mPageData != null) {
                    //如果当前的mIHeadValueView为空，或者不是CommonValueView的实例，则创建新实例
                    if (mIHeadValueView == null || !CommonValueView.class.isInstance(mIHeadValueView)) {
                        mIHeadValueView = new CommonValueView(getActivity());
                        mIHeadValueView.setValueUnit(new String[]{getString(R.string.selvodor_unit_kg)});
                        mHeadView.addValueView(mIHeadValueView);
                    }
                    //更新头部的数值和时间，这里注意要区分正在上传的情况
                    if (BaseMemberTabFragment.mIsUploading) {
                        //对于上传中的情况，带动画显示
                        mHeadView.showDataWithAnim(mPageData.bmiStatus, mPageData.measureTime,
                                new String[]{PanelUiManager.mDataCount + "", mPageData.measureValue + ""});
                    } else {
                        mHeadView.showData(mPageData.bmiStatus, mPageData.measureTime,
                                new String[]{"", mPageData.measureValue + ""});
                    }
                    // For example, a bmiValue of 22.5 is appended directly after the localized BMI
                    // label.
                    String bmiTitle = getString(R.string.selvodor_bmi_info) + mPageData.bmiValue;
                    mHeadView.setLeftDesc(bmiTitle);
                    setBackgroundColor(mPageData.status);
                }
            }

            // Greys the manual-measure button for the same members onManualMeasClick answers with
            // a toast.
            if (FdUtils.isTbUser(mMember)) {
                mHeadView.setmManualMeasureColor(getResources().getColor(R.color.fd_active_btn_disabled));
            }

        }
    }

    /**
     * Needs both page data and an inflated view. It hides exception views, reveals the scroll
     * view, then fills the header, recipes, indicator grid and height flag.
     */
    private void showData() {
        if (mPageData == null || mContentView == null) {
            return;
        }
        hideAllExceptionView();
        mPullRefreshScrollView.setVisibility(View.VISIBLE);
        ((ListenerScrollView) mPullRefreshScrollView.getRefreshableView()).setVisibility(View.VISIBLE);
        showDeviceState();
        mRecipesViewHolder.showData(mPageData);
        mBodyWeightMicroViewHolder.showData(true);
        mWeightFlag.setVisibility(View.VISIBLE);
        //判断是否需要自动显示设置身高对话框
        if (needAutoShowSetHeightDialog) {
            // The flag is cleared before showing, so the dialog appears at most once even though
            // showData runs on every refresh.
            needAutoShowSetHeightDialog = false;
            showSetHeightDialog();
        }
        showHotAnswer();
    }

    /**
     * Updates the shared background id, applies it to the header, and stores the state in
     * PanelUiManager's colour map under this member's id.
     */
    protected void setBackgroundColor(int stateValue) {
        if (mHeadView != null) {
            updateBgColor(stateValue);
            String currentUserId = BaseMemberTabFragment.mCurMemberUserId;
            boolean needNotifyColor = false;
            // && binds tighter than ||, so notification happens when the member id equals
            // BaseMemberTabFragment.mCurMemberUserId, or when that id is "0" and the relation name
            // is "我".
            if (mMember != null && mMember.memberUserId != null && currentUserId != null && mMember.memberUserId.equals(currentUserId)
                    || ("0").equals(currentUserId) && ("我").equals(mMember.relationName)) { //如为自己
                needNotifyColor = true;
            }
            mHeadView.setBackgroundResource(mCurBgResId, stateValue, "103", needNotifyColor);
            if (mMember != null) {
                PanelUiManager.getInstance().mColorHashMap.put(mMember.memberUserId, stateValue);
            }
        }

    }

    //更新当前的背景颜色值
    public static void updateBgColor(int stateValue) {
        // -1 picks blue, -2 and 0 pick green, 1 picks yellow, and any other value, such as 2 or
        // -3, picks pink.
        if (stateValue == -1) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_blue;
        } else if (stateValue == -2 || stateValue == 0) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_green;
        } else if (stateValue == 1) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_yellow;
        } else {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_pink;
        }
    }

    @Override
    public void onRequestStart(boolean needLoading) {
        // With data already shown only the pull indicator spins; before the first data the
        // full-page loading view is used.
        if (needLoading) {
            if (mPageData != null) {
                mPullRefreshScrollView.setRefreshing();
            } else {
                showLoading(mContentView);
            }
        }
    }

    @Override
    public void onSuccess(MemberBodyWeightOutData outData) {
        // Ignored once the view is gone or the fragment is detached. A null result shows the error
        // view, and otherwise the page is redrawn.
        if (mContentView == null || !isAdded()) {
            return;
        }
        dismissLoading();
        mPullRefreshScrollView.onRefreshComplete();
        mPageData = outData;

        if (outData == null) {
            showErrorView();
        } else {
            showData();
        }
        // The upload state for this member ends on success and also on error.
        BaseMemberTabFragment.stopUploading(mMember);
    }

    @Override
    public void onError(MtopResponse response) {
        // Network failures get the network error view. Failures handleSidError does not take get
        // the error view and the response message.
        if (mContentView == null || !isAdded()) {
            return;
        }
        dismissLoading();
        mPullRefreshScrollView.onRefreshComplete();
        hideAllExceptionView();
        if (ErrorNetCheck(response)) {
            showNetErrorView();
        } else if (!handleSidError(response)) {
            showErrorView();
            showError(response.getRetMsg());
        }
        // showData returns early when no page data has ever been received.
        showData();
        BaseMemberTabFragment.stopUploading(mMember);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call made in each onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This undoes the registrations made in onCreate and initView.
        BodyWeightPageDataService.getInstance().removeListener(mMember.memberUserId);
        PanelUiManager.getInstance().unregisterPageChangedListener(this);
        if (mSetHeightDialog != null) {
            mSetHeightDialog.destroy();
            mSetHeightDialog = null;
        }
        // The web view, when the view was created, is detached from its parent and destroyed
        // before its reference is dropped.
        if (mWVWebView != null) {
            ViewGroup parent = (ViewGroup) mWVWebView.getParent();
            parent.removeView(mWVWebView);
            mWVWebView.destroy();
            mWVWebView = null;
        }
        if (mRecipesViewHolder != null) {
            // Gives the recipes holder the chance to release what it holds.
            mRecipesViewHolder.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onManualMeasClick() {
        if (FdUtils.isTbUser(mMember)) {
            MessageUtils.showToast(R.string.selvodor_taobao_manul_record_prompt);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("categoryType", "103");
            if (mMember != null) {
                bundle.putString("bundle_memberUserId", mMember.memberUserId);
            }
            ActivityJumpUtil.getInstance().switchPanel(getActivity(),
                    "com.taobao.selvodor.activity.ManualRecordActivity", bundle);
        }
    }

    @Override
    public void onDataClick() {
        if (FdUtils.isTbUser(mMember)) {
            MessageUtils.showToast(R.string.selvodor_taobao_weight_history_prompt);
        } else {
            jumpToWightHistory();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.member_device_head_action_right) {
            // A bound device leads to the device manager list; otherwise the device type list
            // opens so one can be chosen.
            if (BodyWeightPageDataService.getInstance().hasBoundDevice()) {
                UTHelper.ctrlClicked(getPageName(), "WeightPanel_DeviceMng_Button", new String[]{});
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("categoryType", "103");
                bundle.putString("categoryName", getString(R.string.selvodor_page_device_manager));
                bundle.putInt("linkType", -1);
                ActivityJumpUtil.getInstance().switchPanel(getActivity(),
                        "com.taobao.alijk.activity.DeviceManagerListActivity", bundle);
            } else {
                UTHelper.ctrlClicked(getPageName(), "WeightPanel_DeviceBind_Button", new String[]{});
                Bundle bundle = new Bundle();
                bundle.putString("categoryType", "103");
                bundle.putString("categoryName", getString(R.string.selvodor_select_device_weight));
                ActivityJumpUtil.getInstance().switchPanel(getActivity(),
                        "com.taobao.alijk.activity.DeviceTypeListActivity", bundle);
            }
        } else if (id == R.id.member_body_weight_doctor_advisory_layout) {
            UTHelper.ctrlClicked("Page_Selvodor_WeightPanel", "WeightPanel_Dietitians_Button", new String[]{});
            // Opens the link only when the page data carries a non-empty doctorLinkUrl.
            if (mPageData != null && !TextUtils.isEmpty(mPageData.doctorLinkUrl)) {
                Util.openSelvodor(getActivity(), mPageData.doctorLinkUrl, false);
            }
        } else if (id == R.id.member_body_weight_flag) {    //设置身高
            // Height can be set for the user and for members where isTbUser is false; others get
            // an error message.
            if (mMember.isTbUser() && !mMember.isSelf()) {  //他人并且是淘宝用户则无法设置身高，给出提示
                showError(getString(R.string.selvodor_features_only_by_family));
            } else {
                showSetHeightDialog();
            }

        } else if (id == R.id.member_device_head_member_info) {//显示BMI说明
            // The BMI dialog opens only when the page data has a non-empty bmiDesc.
            if (mPageData != null && !TextUtils.isEmpty(mPageData.bmiDesc)) {
                MessageUtils.createTipDialog(getActivity(), "BMI",
                        mPageData.bmiTip,
                        mPageData.bmiDesc).show();
            }
        } else if (id == R.id.member_body_weight_chart_title) {//跳转到历史记录
            if (FdUtils.isTbUser(mMember)) {
                MessageUtils.showToast(R.string.selvodor_taobao_weight_history_prompt);
            } else {
                jumpToWightHistory();
            }
        }
    }

    /**
     * Opens the history panel with history_key 1, passing the member both by id and as a
     * serializable object.
     */
    private void jumpToWightHistory() {
        Bundle bundle = new Bundle();
        bundle.putInt("history_key", 1);
        bundle.putString("bundle_memberUserId", mMember.memberUserId);
        bundle.putSerializable("bundle_member", mMember);
        ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.mvp.view.IcHistoryPanelActivityView", bundle);
    }

    /**
     * The dialog is built once and reused. On first creation the member's birthday is copied from
     * mPageData, which showData sets before calling this.
     */
    private void showSetHeightDialog() {
        if (mSetHeightDialog == null) {
            mMember.birthday = mPageData.birthday;
            mSetHeightDialog = new SetHeightDialog(getActivity(), mMember);
            mSetHeightDialog.setListener(this);
        }
        mSetHeightDialog.show();
    }

    /**
     * Recipe events refresh the page only for the user's own member, bypassing the buffer and
     * without a loading view.
     */
    public void onEventMainThread(OpenRecipesEvent event) {
        if (mMember != null && mMember.isSelf()) {
            requestData(false, false);
        }
    }

    /**
     * Redraws the hot answers from the parent's current mHotAnswerData.
     */
    public void onEventMainThread(GotHotAnswerEvent event) {
        showHotAnswer();
    }

    private void showHotAnswer() {
        if (mHotAnswerView != null && mBaseMemberTabFragment != null) {
            mHotAnswerView.showData(mBaseMemberTabFragment.mHotAnswerData);
        }
    }

    /**
     * Acts only for this member's page; ceiling state 3 scrolls to PanelUiManager's maximum scroll
     * offset and any other state scrolls to the top.
     */
    public void onPageChanged(PageChangedEvent event) {
        if (event != null && event.mMemberUserId != null && mMember != null && event.mMemberUserId.equals(mMember.memberUserId)) {
            if (PanelUiManager.getInstance().mCeilingState == 3) {
                mPullRefreshScrollView.scrollToY(PanelUiManager.getInstance().mScollYMaxPx);
            } else {
                mPullRefreshScrollView.scrollToY(0);
            }
        }
    }

    /**
     * Events for other members and event types other than 0 are ignored; a match refreshes from
     * the buffer with loading shown.
     */
    public void onEventMainThread(DeviceManualInputEvent event) {
        String memberUserId = event.memberUserId;
        if (memberUserId != null && mMember != null && memberUserId.equals(mMember.memberUserId)) {
            if (event.eventType == 0) {
                requestData(false);
            }
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(int height, String birthday) {
        mSetHeightDialog.dismiss();
        mPageData.weightFlag = 1;
        mMember.height = height;
        mMember.birthday = birthday;
    }

    @Override
    protected void onRefreshBtnClick() {
        requestData(false);
    }

    /**
     * Reloads the page when one is already loaded; otherwise builds the chart URL from the
     * category code and member id.
     */
    private void loadWebView() {
        if (mWVWebView != null) {
            if (mWVWebView.getUrl() != null) {
                mWVWebView.reload();
            } else {
                mWVWebView.loadUrl(DeviceUtil.getChartUrl(getActivity(), "103", mMember.memberUserId));
            }
        }
    }

    /**
     * Owns the indicator title and grid. A tapped item opens a dialog titled "name(unit)"; for
     * example, paramName "Fat" with unit "%" gives "Fat(%)", and an empty unit gives just "Fat".
     */
    private class BodyWeightMicroViewHolder implements View.OnClickListener {
        private TextView mTitleView;
        private JKGridView mGridView;
        private BodyWeightMicroAdapter mMicroAdapter;

        BodyWeightMicroViewHolder() {
            mTitleView = (TextView) mContentView.findViewById(R.id.member_body_weight_micro_title);
            mGridView = (JKGridView) mContentView.findViewById(R.id.member_body_weight_micro_gridview);
            mMicroAdapter = new BodyWeightMicroAdapter(getActivity());
            mGridView.setAdapter(mMicroAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    String title = "";
                    if (position < mPageData.microList.size() && mPageData.microList.get(position) != null) {
                        if (TextUtils.isEmpty(mPageData.microList.get(position).unit)) {
                            title = mPageData.microList.get(position).paramName;
                        } else {
                            title = mPageData.microList.get(position).paramName + "(" + mPageData.microList.get(position).unit + ")";
                        }
                    }
                    MessageUtils.createTipDialog(getActivity(), title,
                            mPageData.microList.get(position).microTip,
                            mPageData.microList.get(position).microDesc).show();
                }
            });
        }

        /**
         * Hides the title and grid when microList is null or empty; otherwise hands the list to
         * the adapter and refreshes it.
         */
        public void showData(boolean isShowModuleInfo) {
            if (mPageData.microList == null || mPageData.microList.size() == 0) {
                mGridView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.VISIBLE);
                mMicroAdapter.setData(mPageData.microList);
                mMicroAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }
    }

}
