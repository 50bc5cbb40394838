/*
 * Shows one family member's blood-sugar page. onCreate reads the member from the fragment
 * arguments and registers this fragment with DiabetesPageDataService as the listener for that
 * memberUserId. onCreateView inflates the layout once, builds the card view holders in initView
 * and requests data. Every result lands in mPageData, and showData then asks each inner holder to
 * show or hide its card from that shared object. updateBgColor and setBackgroundColor write static
 * fields that all instances share. EventBus is registered in onCreateView and unregistered in
 * onDestroyView, and the service and page-changed listeners are removed in onDestroy.
 */
package com.taobao.alijk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ListenerScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.MemberDiabetesSignedDoctorsAdapter;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.DiabetesPageDataService;
import com.taobao.selvodor.business.out.DiabetesSevenChartOutData;
import com.taobao.selvodor.business.out.DoctorAdviceOutData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberDiabetesPageOutData;
import com.taobao.selvodor.event.GotHotAnswerEvent;
import com.taobao.selvodor.event.MemberDiabetesArchiveEvent;
import com.taobao.selvodor.event.OpenRecipesEvent;
import com.taobao.selvodor.event.PageChangedEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.FdUtils;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.CommonValueView;
import com.taobao.alijk.view.HotAnswerView;
import com.taobao.alijk.view.IHeadValueView;
import com.taobao.alijk.view.JKCardTitleView;
import com.taobao.alijk.view.JkListView;
import com.taobao.alijk.view.MemberDeviceHeadViewPhase4;
import com.taobao.alijk.view.NoValueView;
import com.taobao.alijk.view.PanelScrollView;
import com.taobao.alijk.view.RecipesViewHolder;
import com.taobao.alijk.view.WhatCanEatViewHolder;
import com.taobao.alijk.view.chart.JKCurveChart;
import com.taobao.alijk.view.chart.LineChartItem;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.taobao.mobile.dipei.util.StringParseUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 糖尿病tab页Fragment
 */
public class MemberDiabetesFragment extends BaseFragment implements BaseMemberDeviceDataService.IRequesterListener<MemberDiabetesPageOutData>,
    PullToRefreshBase.OnRefreshListener<ListenerScrollView>, View.OnClickListener, MemberDeviceHeadViewPhase4.PanelClickListener,
        PanelUiManager.PageChangedListener{
    /**
     * Key under which onCreate looks for the serialized member in the arguments bundle.
     */
    private static final String PARAMS_MEMBER = "bundle_member";

    /**
     * Member whose page is shown. When it is null, onCreate registers no service listener and
     * requestData only logs, but several click handlers dereference it directly.
     */
    public FamilyInfoOutData mMember;
    private PanelScrollView mPullRefreshScrollView;
    /**
     * Latest page data, read by every view holder. It is set by requestData from a non-null
     * service return and by onSuccess, which can also set it back to null.
     */
    private MemberDiabetesPageOutData mPageData;

    private MemberDeviceHeadViewPhase4 mHeadView;
    /**
     * Value view currently added to the head view. showDeviceState replaces it only when it must
     * switch between CommonValueView (readings exist) and NoValueView (no readings).
     */
    private IHeadValueView mIHeadValueView;
    private AdviceViewHolder mAdviceViewHolder;
    private SignedDoctorsViewHolder mSignedDoctorsViewHolder;
    private ChartViewHolder mChartViewHolder;
    private HealthReportViewHolder mHealthReportViewHolder;
    private DoctorAdviceViewHolder mDoctorAdviceViewHolder;
    /**
     * mNoArchivesView is visible only while the page data has diabetesInitFlag == 0;
     * mIntelligentDrugkitView is visible only when FdUtils.isMine(mMember) is true.
     */
    private View mNoArchivesView,mIntelligentDrugkitView;
    /**
     * Inflated once and reused when the view is recreated. A non-null value also means initView
     * has already built all the view holders.
     */
    private View mContentView;
    /**
     * Parent tab fragment set by newInstance; showHotAnswer reads its mHotAnswerData.
     */
    public BaseMemberTabFragment mBaseMemberTabFragment;

    private TextView mFillDataEntryTv;
    private HotAnswerView mHotAnswerView;
    private static final String TAG = "MemberDiabetesFragment";
    private WhatCanEatViewHolder mWhatCanEatViewHolder;
    private RecipesViewHolder mRecipesViewHolder;

    /**
     * Status strings compared against a reading's status in updateBgColor. The unknown state is
     * null, so it falls through to the default green/normal branch.
     */
    private static final String VALUE_STATE_HEIGHT = "偏高";
    private static final String VALUE_STATE_NORMAL = "正常";
    private static final String VALUE_STATE_LOW = "偏低";
    private static final String VALUE_STATE_UNKNOWN = null;

    /**
     * Static, so it is shared by every instance and holds whatever the most recent updateBgColor
     * call wrote. setBackgroundColor reads both values right after updating them.
     */
    public static int mCurBgResId = 0;
    public static int mCurStateValue = 0; //1 - Normal, 2 - High, 0 - Low
    /**
     * Maps memberUserId to the drawable resource id last chosen for that member's head background.
     */
    public static Map<String, Integer> mColorHashMap = new HashMap<String, Integer>();

    /**
     * Only the parent tab reference is set here; mMember is not passed in and is read from the
     * arguments bundle in onCreate.
     */
    public static MemberDiabetesFragment newInstance(BaseMemberTabFragment baseFragment) {
        MemberDiabetesFragment fragment = new MemberDiabetesFragment();
        fragment.mBaseMemberTabFragment = baseFragment;
        return fragment;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipUT(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMember = (FamilyInfoOutData) bundle.getSerializable(PARAMS_MEMBER);
        }       
        if (mMember != null) {
            // The listener is keyed by memberUserId and removed with the same key in onDestroy.
            // onRequestStart, onSuccess and onError are the callbacks this registration serves.
            DiabetesPageDataService.getInstance().addListener(mMember.memberUserId, this);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated, the holders are built and data is requested with
        // cache allowed and a loading dialog. Later calls reuse the cached view, which has to be
        // detached from its old parent first because Android refuses to add a view that already
        // has a parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fd_fragment_member_diabetes, container, false);
            initView();         
            requestData(true);
        }else {//防止重复InflateView
            ViewParent parent = mContentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        // Registered on every view creation and unregistered in onDestroyView, so the
        // onEventMainThread handlers only run while a view exists.
        EventBus.getDefault().register(this);
        return mContentView;
    }

    private void initView() {
        mPullRefreshScrollView = (PanelScrollView) mContentView.findViewById(R.id.pull_refresh_scrollview);
        // Refresh can only be triggered by pulling down from the top; onRefresh then fires.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(this);
        mHeadView = (MemberDeviceHeadViewPhase4) mContentView.findViewById(R.id.member_diabetes_head);
        mHeadView.setLeftDesc("");
        mHeadView.setViewClickListener(this);
        mHeadView.setFamilyInfo(mMember);
        mAdviceViewHolder = new AdviceViewHolder();
        mSignedDoctorsViewHolder = new SignedDoctorsViewHolder();
        mChartViewHolder = new ChartViewHolder();
        mNoArchivesView = mContentView.findViewById(R.id.member_diabetes_no_archives_view);
        mFillDataEntryTv = (TextView) mContentView.findViewById(R.id.fill_data_entry_tv);
        mNoArchivesView.setOnClickListener(this);
        mHealthReportViewHolder = new HealthReportViewHolder();
        mIntelligentDrugkitView = mContentView.findViewById(R.id.member_intelligent_drugkit);
        mIntelligentDrugkitView.setOnClickListener(this);
        mDoctorAdviceViewHolder = new DoctorAdviceViewHolder();
        mHotAnswerView = (HotAnswerView) mContentView.findViewById(R.id.hot_answer_layout);
        // "100" is the diabetes category type
        mWhatCanEatViewHolder = new WhatCanEatViewHolder(mContentView,this, mMember,"100");
        mRecipesViewHolder = new RecipesViewHolder(mContentView,this, mMember,"100");
        // Paired with unregisterPageChangedListener in onDestroy; onPageChanged receives the
        // events.
        PanelUiManager.getInstance().registerPageChangedListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListenerScrollView> pullToRefreshBase) {
        // Pull-to-refresh skips the cache and passes isShowDialog false, so onRequestStart neither
        // sets the refreshing state again nor shows the full-screen loading view.
        requestData(false,false);
    }

    /**
     * Field initializers look views up in mContentView, so this holder can only be constructed
     * after inflation, which initView guarantees.
     */
    private class HealthReportViewHolder {
        JKCardTitleView titleView = (JKCardTitleView)mContentView.findViewById(R.id.member_diabetes_health_report_view_title);
        View itemLayout = mContentView.findViewById(R.id.member_diabetes_health_report_layout);
        TextView reportTitle = (TextView)itemLayout.findViewById(R.id.diabetes_report_title);
        TextView reportDate = (TextView)itemLayout.findViewById(R.id.diabetes_report_date);
        TextView reportDesc = (TextView)itemLayout.findViewById(R.id.diabetes_report_desc);

        HealthReportViewHolder() {
            titleView.setTitle(getString(R.string.selvodor_diabetes_card_title_health_report));
            titleView.hidTitleBg();
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UTHelper.ctrlClicked(getPageName(),"SugarPanel_SugarRpt_Button");
                    if (mPageData != null && mPageData.bloodSugarReport != null) {
                        String url = mPageData.bloodSugarReport.html5Url;
                        if (!TextUtils.isEmpty(url)) {
                            // The report id, environment and member id are appended as a query
                            // string, e.g. html5Url "…/report" with reportId 12 becomes
                            // "…/report?reportid=12&env=…&memberUserId=…". Nothing opens when the
                            // URL is empty or no report exists.
                            url += ("?reportid=" + mPageData.bloodSugarReport.reportId +
                                    "&env=" + GlobalConfig.APP_ENVIRONMENT.placeholder + "&memberUserId=" + mMember.memberUserId);
                            Util.openSelvodor(getActivity(), url, false);
                        }
                    }
                }
            });
            titleView.setOnRightButtonClickListener(new JKCardTitleView.OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick() {
                    // Opens the health analysis panel for this member, passing only the
                    // memberUserId.
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_memberUserId", mMember.memberUserId);
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.HealthAnalysisActivity", bundle);
                }
            });
        }

        void showData() {
            // Both the title and the card are hidden when there is no page data or no blood sugar
            // report.
            if (mPageData != null && mPageData.bloodSugarReport != null) {
                titleView.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.VISIBLE);
                reportTitle.setText(mPageData.bloodSugarReport.reportTitle);
                reportDate.setText(mPageData.bloodSugarReport.reportDate);
                reportDesc.setText(mPageData.bloodSugarReport.reportPeriod);
            }else {
                itemLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the latest doctor advice. The row views share ids with the health report card but are
     * looked up inside this card's own itemLayout, so they resolve to different views.
     */
    private class DoctorAdviceViewHolder {
        JKCardTitleView titleView = (JKCardTitleView)mContentView.findViewById(R.id.member_diabetes_health_doctor_advice);
        View itemLayout = mContentView.findViewById(R.id.member_diabetes_health_doctor_advice_layout);
        TextView doctorName = (TextView)itemLayout.findViewById(R.id.diabetes_report_title);
        TextView adviceDate = (TextView)itemLayout.findViewById(R.id.diabetes_report_date);
        TextView adviceDesc = (TextView)itemLayout.findViewById(R.id.diabetes_report_desc);
        DoctorAdviceOutData mAdvice;

        DoctorAdviceViewHolder() {
            titleView.setTitle(getString(R.string.selvodor_diabetes_card_title_doctor_advice));
            titleView.hidTitleBg();
            titleView.setOnRightButtonClickListener(new JKCardTitleView.OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick() {
                    UTHelper.ctrlClicked(getPageName(),"SugarPanel_DocSug_Button");
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_memberUserId", mMember.memberUserId);
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DoctorAdviceActivity", bundle);

                }
            });
        }

        void showData() {
            // The title and the card are shown only when the page data carries doctorAdvice; the
            // doctor name, date and content fill the three text views.
            if (mPageData != null && mPageData.doctorAdvice != null) {
                mAdvice = mPageData.doctorAdvice;
                itemLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                doctorName.setText(mPageData.doctorAdvice.doctorName);
                adviceDate.setText(mPageData.doctorAdvice.adviceDate);
                adviceDesc.setText(mPageData.doctorAdvice.adviceContent);
            }else {
                itemLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
        }
    }

    private class SignedDoctorsViewHolder {
        private JKCardTitleView titleView;
        private ListView listView;
        private MemberDiabetesSignedDoctorsAdapter adapter;
        private ImageView banner;

        SignedDoctorsViewHolder() {
            titleView = (JKCardTitleView)mContentView.findViewById(R.id.member_diabetes_signed_doctors_title);
            // Uses an icon-font string as the right button label, grey #999999, size 17.
            titleView.setRightButton(getString(R.string.selvodor_iconfont_member_diabetes_add),
                    getResources().getColor(R.color.selvodor_ui_color_999999), 17);
            listView = (JkListView)mContentView.findViewById(R.id.member_diabetes_signed_doctors);
            banner = (ImageView) mContentView.findViewById(R.id.member_diabetes_signed_doctors_banner);
            // The banner height keeps a 750:216 width-to-height ratio against the screen width.
            // For example, width 1080 gives 1080*216/750 = 311 in integer math. Multiplying before
            // dividing keeps precision.
            int w = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams para = banner.getLayoutParams();
            para.height = w*216/750;
            titleView.setTitle(getString(R.string.selvodor_diabetes_card_title_signed_doctor));
            titleView.hidTitleBg();
            titleView.setOnRightButtonClickListener(new JKCardTitleView.OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick() {
                    // The member id and type are joined with '&', so signLinkUrl is expected to
                    // carry a query string already. mPageData is read at click time, not when the
                    // listener is built.
                    String url = mPageData.signLinkUrl + "&memberUserId=" + mMember.memberUserId + "&type=1";
                    Util.openSelvodor(getActivity(), url, false);
                }
            });
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UTHelper.ctrlClicked(getPageName(),"SugarPanel_Guid_Sign_Button");
                    String url = mPageData.signLinkUrl + "&memberUserId=" + mMember.memberUserId + "&type=1";
                    Util.openSelvodor(getActivity(), url, false);
                }
            });
        }

        /**
         * There are three states. Users for whom isTbUser is true see nothing. A non-empty doctor
         * list shows the title and the list. Otherwise only the sign-up banner shows.
         */
        void showData() {
            if (isTbUser()) {
                titleView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
            } else if (mPageData.signDoctorList != null && mPageData.signDoctorList.size() != 0) {
                titleView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);
                // The adapter is created once on first use and reused afterwards; each refresh
                // just swaps in the new link and list.
                if (adapter == null) {
                    adapter = new MemberDiabetesSignedDoctorsAdapter(getActivity(), mMember);
                    listView.setAdapter(adapter);
                }
               
                adapter.setSignedLinkUrl(mPageData.signLinkUrl);
                adapter.setData(mPageData.signDoctorList);
                adapter.notifyDataSetChanged();
            } else {
                titleView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ChartViewHolder {
        JKCurveChart chartView;
        JKCardTitleView titleView;

        ChartViewHolder() {
            chartView = (JKCurveChart)mContentView.findViewById(R.id.member_diabetes_chart_view);
            titleView = (JKCardTitleView)mContentView.findViewById(R.id.member_diabetes_chart_view_title);
            titleView.setTitle(getString(R.string.selvodor_diabetes_card_title_chart));
            titleView.hidTitleBg();
            titleView.setOnRightButtonClickListener(new JKCardTitleView.OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick() {
                    UTHelper.ctrlClicked(getPageName(),"SugarPanel_SugarLog_Button");
                    Bundle bundle = new Bundle();
                    // The history panel gets the same extras that onDataClick passes, so both
                    // entry points open the same view.
                    bundle.putInt("history_key", 2);
                    bundle.putString("bundle_memberUserId", mMember.memberUserId);
                    bundle.putSerializable("bundle_member", mMember);
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.mvp.view.IcHistoryPanelActivityView", bundle);
                }
            });
        }

        /**
         * Each reading is parsed and kept only if it lies in (0, 50]. For example, "6.1" is kept,
         * "60" is dropped and logged, and a string that fails to parse gets the 0.0f default and
         * is dropped too.
         */
        void showData() {
            List<LineChartItem> list = new ArrayList<LineChartItem>();
            List<DiabetesSevenChartOutData> sevenData = mPageData.bloodSugarList;
            if (sevenData != null) {
                for (DiabetesSevenChartOutData temp : sevenData) {
                    float value = StringParseUtil.parseFloat(temp.bloodSugerValue, 0.0f);
                    if (value > 0 && value <= 50) {  //过滤异常值
                        list.add(new LineChartItem(value, temp.status));
                    } else {
                        TaoLog.Loge(TAG, "show chart view value error:"+value);
                    }
                }
            }
            if (list.size() > 0) {
                // Reversed so the chart draws in the opposite order to bloodSugarList, whose first
                // element is what showDeviceState shows as the current reading.
                Collections.reverse(list);
                chartView.showData(list);
                titleView.showRightButton(true);
            } else{
                // With no valid points, an example chart is drawn and the history button is
                // hidden.
                chartView.showExample();
                titleView.showRightButton(false);
            }
        }
    }

    private class AdviceViewHolder {
        View mLayout;
        TextView mTitle;
        TextView mDesc;

        /**
         * Click opens the blood sugar advice panel for this member.
         */
        AdviceViewHolder() {
            mLayout = mContentView.findViewById(R.id.member_hyperglycemia_doctor_advice_layout);
            mTitle = (TextView) mContentView.findViewById(R.id.member_hyperglycemia_doctor_advice_title);
            mDesc = (TextView) mContentView.findViewById(R.id.member_hyperglycemia_doctor_advice_content);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UTHelper.ctrlClicked(getPageName(),"SugarPanel_SugarAdvise_Button");
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_memberUserId", mMember.memberUserId);
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.BloodSugarAdviceActivity", bundle);
                }
            });
        }

        /**
         * The card is hidden when there is no suggestion or when both advice and status are empty.
         * Otherwise the title wraps the status, e.g. status "偏高" gives "血糖偏高建议".
         */
        private void showData() {
            if (mPageData.bloodSugarSuggest == null) {
                mLayout.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(mPageData.bloodSugarSuggest.getAdvice())&& TextUtils.isEmpty(mPageData.bloodSugarSuggest.getBloodSugerStatus())) {
                mLayout.setVisibility(View.GONE);
            } else {
                mLayout.setVisibility(View.VISIBLE);
                mDesc.setText(mPageData.bloodSugarSuggest.getAdvice());
                mTitle.setText("血糖" + mPageData.bloodSugarSuggest.getBloodSugerStatus() + "建议");
            }
        }
    }

    /**
     * Runs only when both page data and the inflated view exist. Exception views are hidden first
     * so that an error or loading state from an earlier request is replaced by content.
     */
    private void showData() {
        if (mPageData != null && mContentView != null) {
            hideAllExceptionView();
            mPullRefreshScrollView.setVisibility(View.VISIBLE);
            ((ListenerScrollView) mPullRefreshScrollView.getRefreshableView()).setVisibility(View.VISIBLE);
            showDeviceState();
            showIntelligentDrugkit();
            // Users for whom isTbUser is true get a greyed fill-data entry, matching the toast in
            // onClick that blocks the archive edit for them.
            if (isTbUser()) {
                mFillDataEntryTv.setTextColor(getResources().getColor(R.color.G_black_light_5));
            }
            if (mPageData.diabetesInitFlag == 0) {
                mNoArchivesView.setVisibility(View.VISIBLE);
            } else {
                mNoArchivesView.setVisibility(View.GONE);
            }
            mAdviceViewHolder.showData();
            mSignedDoctorsViewHolder.showData();
            mChartViewHolder.showData();
            mHealthReportViewHolder.showData();
            mDoctorAdviceViewHolder.showData();
            if (mPageData != null) {
                mRecipesViewHolder.showData(mPageData);
                mWhatCanEatViewHolder.setData(mPageData.hotWord);
            }
            showHotAnswer();
        }
    }

    /**
     * The drug kit entry is visible only on the member's own page.
     */
    private void showIntelligentDrugkit(){
        if(FdUtils.isMine(mMember))
            mIntelligentDrugkitView.setVisibility(View.VISIBLE);
        else
            mIntelligentDrugkitView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the head from the first entry of bloodSugarList. With readings, it uses a
     * CommonValueView showing status, time and value, and the background follows the status.
     * Without readings, it uses a NoValueView with the unit label and the default background.
     */
    private void showDeviceState() {
        if(mHeadView != null){
            if(mPageData != null
                    && mPageData.bloodSugarList != null && mPageData.bloodSugarList.size()!=0){
                if (mPageData != null) {
                    DiabetesSevenChartOutData chartData = mPageData.bloodSugarList.get(0);
                    // The value view is swapped only when the current one is missing or of the
                    // other kind, so repeated refreshes reuse it.
                    if(mIHeadValueView == null || !CommonValueView.class.isInstance(mIHeadValueView)){
                        mIHeadValueView = new CommonValueView(getActivity());
                        mHeadView.addValueView(mIHeadValueView);
                    }
                    // While the tab's static upload flag is set, the value is animated and the
                    // first slot shows PanelUiManager.mDataCount. stopUploading in onSuccess and
                    // onError ends that state.
                    if (DiabetesTabFragment.mIsUploading) {
                        mHeadView.showDataWithAnim(chartData.status,chartData.measureTime, new String[]{PanelUiManager.mDataCount + "", chartData.bloodSugerValue});
                    } else {
                        mHeadView.showData(chartData.status,chartData.measureTime, new String[]{"", chartData.bloodSugerValue});
                    }
                    setBackgroundColor(chartData.status);
                }
            }else{
                if(mIHeadValueView == null || !NoValueView.class.isInstance(mIHeadValueView)){
                	NoValueView valueView = new NoValueView(getActivity());
                	mHeadView.addValueView(valueView);
                	valueView.setValueUnit(new String[]{getString(R.string.selvodor_diabetes_unit)});
                    mIHeadValueView = valueView;
                }
                setBackgroundColor(VALUE_STATE_UNKNOWN);
            }
            // For users where isTbUser is true, the manual measure control is recoloured with the
            // disabled button colour.
            if(isTbUser()){
                mHeadView.setmManualMeasureColor(getResources().getColor(R.color.fd_active_btn_disabled));
            }
        }
    }

    /**
     * True only for a non-null member whose relationCode is not "00" and whose tbUserId is
     * non-zero.
     */
    private boolean isTbUser() {
        return mMember != null && !"00".equals(mMember.relationCode) && mMember.tbUserId != 0;
    }


    /**
     * Updates the shared static colour state, records it per member in both colour maps and
     * applies it to the head. notifyColor is true when this member is the tab's current member, or
     * when the current id is "0" and this member's relationName is "我".
     */
    protected void setBackgroundColor(String valueState) {
        if(mHeadView != null) {
            updateBgColor(valueState);
            if(mMember != null) {
                mColorHashMap.put(mMember.memberUserId, mCurBgResId);
            }
            String curMemberId = DiabetesTabFragment.mCurMemberUserId;
            boolean notifyColor = false;
            if ((mMember != null && mMember.memberUserId != null && curMemberId != null && mMember.memberUserId.equals(curMemberId))
                    || ("0".equals(curMemberId) && "我".equals(mMember.relationName))) {
                notifyColor = true;
            }
            mHeadView.setBackgroundResource(mCurBgResId,mCurStateValue,"100",notifyColor);
            if (mMember != null) {
                PanelUiManager.getInstance().mColorHashMap.put(mMember.memberUserId, mCurStateValue);
            }
        }
    }

    /**
     * Maps a status string to a drawable and a state value: normal gives green/1, high gives
     * pink/2 and low gives blue/0. Any other value, including null, gives green/1. The results go
     * to static fields, so they overwrite the values last set by any instance.
     */
    public static void updateBgColor(String valueState) {
        if (VALUE_STATE_NORMAL.equals(valueState)) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_green;
            mCurStateValue = 1;
        } else if (VALUE_STATE_HEIGHT.equals(valueState)) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_pink;
            mCurStateValue = 2;
        } else if (VALUE_STATE_LOW.equals(valueState)) {
            mCurBgResId = R.drawable.fd_member_divice_head_bg_blue;
            mCurStateValue = 0;
        } else {
            mCurStateValue = 1; //default is normal
            mCurBgResId = R.drawable.fd_member_divice_head_bg_green;
        }
    }

    /**
     * Convenience overload that always allows the loading dialog.
     */
    public void requestData(boolean readCache) {
        requestData(readCache,true);
    }
    @Override
    public void requestData(boolean readCache,boolean isShowDialog) {
        if (mMember == null) {
            TaoLog.Loge(TAG, "requestData memberId is empty");
        } else {
            MemberDiabetesPageOutData outData = DiabetesPageDataService.getInstance().getPageData(mMember.memberUserId, readCache, isShowDialog);
            if (outData != null) {
                mPageData = outData;
                showData();
            }
        }
    }

    @Override
    public void onRequestStart(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            if (mPageData != null) {
                mPullRefreshScrollView.setRefreshing();
            } else {
                showLoading(mContentView);
            }
        }
    }

    @Override
    public void onSuccess(MemberDiabetesPageOutData outData) {
        if (mContentView != null && isAdded()) {
            dismissLoading();
            mPullRefreshScrollView.onRefreshComplete();
            mPageData = outData;
            if (outData == null) {
                showErrorView();
            } else {
                showData();
            }
            //停止上传状态
            DiabetesTabFragment.stopUploading(mMember);
        }
    }

    @Override
    public void onError(MtopResponse mtopResponse) {
        if (mContentView != null && isAdded()) {
            dismissLoading();
            mPullRefreshScrollView.onRefreshComplete();
            if (ErrorNetCheck(mtopResponse)) {
                showNetErrorView();
            } else if (!handleSidError(mtopResponse)) {
                showErrorView();
                showError(mtopResponse.getRetMsg());
            }
            DiabetesTabFragment.stopUploading(mMember);
        }
    }

    @Override
    protected void onRefreshBtnClick() {
        requestData(false);
    }

    /**
     * FdUtils.isTbUser members only get a toast. Everyone else is taken to the manual blood sugar
     * record page for this member.
     */
    public void onManualMeasClick() {
        if(FdUtils.isTbUser(mMember)){
            MessageUtils.showToast(R.string.selvodor_taobao_manul_record_prompt);
        }else{
            UTHelper.ctrlClicked(getPageName(), "SugarPanel_Manu_Mesu_Button");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_memberUserId", mMember.memberUserId);
            ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.BloodSugarRecordActivity", bundle);
        }
        
    }

    /**
     * Same extras as the chart card's right button, so both open the same history panel.
     */
    public void onDataClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("history_key", 2);
        bundle.putString("bundle_memberUserId", mMember.memberUserId);
        bundle.putSerializable("bundle_member", mMember);
        ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.mvp.view.IcHistoryPanelActivityView", bundle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.member_device_head_action_right) {
            if (DiabetesPageDataService.getInstance().hasBoundDevice()) {
                UTHelper.ctrlClicked(getPageName(),"SugarPanel_DeviceMng_Button");
                Bundle bundle = new Bundle();
                bundle.putInt("type", IcUtils.DEVICE_LIST_PAGE_TYPE_MANAGER);
                bundle.putString("categoryType", "100");
                bundle.putString("categoryName", getString(R.string.selvodor_page_device_manager));
                bundle.putInt("linkType", 1);
                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceManagerListActivity",bundle);
            } else {
                UTHelper.ctrlClicked(getPageName(),"SugarPanel_DeviceBind_Button");
                Bundle bundle = new Bundle();
                bundle.putString("categoryType", "100");
                bundle.putString("categoryName", "选择血糖仪");
                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceTypeListActivity", bundle);
            }
        } else if (id == R.id.member_diabetes_no_archives_view) {
            if (isTbUser()) {
                MessageUtils.showToast("该功能只能家人本人使用");
            } else {
                UTHelper.ctrlClicked(getPageName(),"SugarPanel_MoreInfo_Button");
                toEditMemberInfo();
            }
        } else if (id == R.id.member_intelligent_drugkit) {
            if(FdUtils.isMine(mMember)){//当前用户时才可以查看
                String url = "selvodor://page.selvodor/medicineChest?bundle_memberUserId="+mMember.memberUserId;
                Util.openSelvodor(getActivity(), url, false);
            }
        }
    }

    /**
     * Re-reads the parent tab's hot answer data when it reports new answers.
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
     * Reloads without the cache on any archive event, whatever member it concerns.
     */
    public void onEventMainThread(MemberDiabetesArchiveEvent event) {
        requestData(false);
    }

    /**
     * Reloads silently, only when the event is for this member.
     */
    public void onEventMainThread(OpenRecipesEvent event) {
        if (mMember != null && mMember.memberUserId.equals(event.mMemberUserId)) {
            requestData(false, false);
        }
    }

    @Override
    public void onPageChanged(PageChangedEvent event) {
        if (event != null && event.mMemberUserId != null && mMember != null && event.mMemberUserId.equals(mMember.memberUserId)) {
            if (PanelUiManager.getInstance().mCeilingState == 3) {
                mPullRefreshScrollView.scrollToY(PanelUiManager.getInstance().mScollYMaxPx);
            } else {
                mPullRefreshScrollView.scrollToY(0);
            }
        }
    }

    private void toEditMemberInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_memberUserId", mMember.memberUserId);
        ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DiabetesPersonInfoActivity", bundle);
    }
 
    @Override
    public void onDestroyView(){
        EventBus.getDefault().unregister(this);
    	super.onDestroyView();
    }
    @Override  
    public void onDestroy() {  
        if (mMember != null) {
            DiabetesPageDataService.getInstance().removeListener(mMember.memberUserId);
        }
        PanelUiManager.getInstance().unregisterPageChangedListener(this);
        if (mRecipesViewHolder != null) {
            mRecipesViewHolder.onDestroy();
        }
        super.onDestroy();
    }
  


	@Override
	public String getPageName() {
		return "Page_Selvodor_SugarPanel";
	}
}
