/*
 * Hosts a swipeable pager with one child fragment per family member, plus a header that shows
 * member heads and a tab strip. On first view creation it wires the adapter and header, then
 * requests the family list and "hot answer" data. The family reply fills mMembers and
 * mMemberIndexMap, which the adapter, header and page listeners all read. Page selection and
 * scrolling update static current-member state and push page, colour and animation events to
 * PanelUiManager. Subclasses supply the child fragments, the data service and several hook
 * methods, and device uploads trigger one delayed refresh of the children.
 */
package com.taobao.alijk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.BodyWeightPageDataService;
import com.taobao.selvodor.business.CareMemberCommonBusiness;
import com.taobao.selvodor.business.HypertensionPageDataService;
import com.taobao.selvodor.business.MyFamilyBusiness;
import com.taobao.selvodor.business.in.HotAnswerIndData;
import com.taobao.selvodor.business.out.CareHotAnswerOutData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberBloodPressureOutData;
import com.taobao.selvodor.business.out.MemberBodyWeightOutData;
import com.taobao.selvodor.business.out.MyFamilyListOutData;
import com.taobao.alijk.device.IDeviceFragment;
import com.taobao.selvodor.event.GotHotAnswerEvent;
import com.taobao.selvodor.event.PageChangedEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.imp.IDeviceContainer;
import com.taobao.alijk.model.UserInfo;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DevicePanelHeadArchiveView;
import com.taobao.alijk.view.MemberDeviceHeadViewPhase4;
import com.taobao.alijk.view.PanelHeadSlidingTabStrip;
import com.taobao.alijk.view.ScrollControllableViewpager;
import com.taobao.alijk.view.banner.CycleIconPagerAdapter;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Listens to replies from two remote businesses, to page events from both the header and the
 * pager, to device upload callbacks, and to vertical scroll reports from PanelUiManager.
 */
public abstract class BaseMemberTabFragment extends BaseFragment implements IRemoteBusinessRequestListener,
        ViewPager.OnPageChangeListener, IDeviceFragment, PanelUiManager.ScrollYListener {
    /**
     * Takes the runtime subclass name, so log lines name the concrete fragment.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * These request codes are told apart in onActivityResult.
     */
    public static final int ACTIVITY_REQUEST_CODE_SELECT_DEVICE = 0xff23;
    protected static final int ACTIVITY_REQUEST_CODE_DATA_ARCHIVE = 0xff22;
    protected static final int ACTIVITY_REQUEST_CODE_CHANGE_DEVICE_USER = 0xff24;
    /**
     * Each child gets this argument, set from isFirstCreate for its member.
     */
    protected static final String INTENT_KEY_IS_FIRST_CREATE = "fragment_is_first_create";
    private static final String ACTIVITY_RESULT_MEMBER_IDS = "bundle_memberIds";
    /**
     * Delay in milliseconds. Upload callbacks that arrive within it are merged into one refresh.
     */
    private static final long NOTIFY_DELAY_TIME = 3000;
    protected IDeviceContainer mDeviceContainer;
    public DevicePanelHeadArchiveView mHeadArchiveView;
    private MyFamilyBusiness mFamilyBusiness;
    private CareMemberCommonBusiness mCommonBusiness;
    protected ScrollControllableViewpager mViewPager;
    protected PagerViewAdapter mAdapter;
    public PanelHeadSlidingTabStrip mHeadsStrip;
    public int mPreSelectPageIndex;
    private boolean mIsScrollLeft;// 是否向左边滑动
    private int mPageScrollState;// 页面滑动状态

    /**
     * Maps pager position to memberUserId in mMembers order. It is filled in onSuccess and read by
     * onPageScrolled.
     */
    protected Map<Integer, String> mMemberIndexMap = new HashMap<Integer, String>();

    /**
     * These static fields are shared by every instance and are also used by the static upload
     * helpers below.
     */
    public static int mCurrentPageIndex;
    public static boolean mIsUploading;
    public static String mCurMemberUserId;

    protected String mMemberId;
    protected List<FamilyInfoOutData> mMembers;
    /**
     * Holds the memberUserIds whose child was already created. Only the presence of a key matters,
     * never its value.
     */
    protected Map<String, Integer> mIsChildFirstCreateMap;
    protected FamilyInfoOutData mMemberSelf;
    protected CareHotAnswerOutData mHotAnswerData;
    protected int mHotAnswerType;
    protected View mContentView;
    protected ViewGroup mContainer;
    private ViewGroup mRootView;
    /**
     * True while a delayed refresh is pending, so that only one refresh is scheduled at a time.
     */
    private boolean isNotifyDelaying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null){
            // "0" means no member was chosen at entry; onSuccess then falls back to the first
            // member.
            mMemberId = args.getString("bundle_memberUserId","0");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContainer = container;
        // The content view is kept across view destruction. Setup and requests run only on the
        // first inflation. Later calls detach it from its old parent first, because a view can
        // have only one parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.selvodor_fragment_member_pager, container, false);
            mViewPager = (ScrollControllableViewpager) mContentView.findViewById(R.id.viewpager);
            mHeadArchiveView = (DevicePanelHeadArchiveView) mContentView.findViewById(R.id.head_archive_view);
            init();
            initActionbar();
            showBaseData();
            requestCommonData();
            requestBaseData();
        } else {
            ViewParent parent = mContentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        // Registration happens on every onCreateView and is paired with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        return mContentView;
    }

    protected void init() {
        // The host activity must implement IDeviceContainer, or this cast throws
        // ClassCastException.
        mDeviceContainer = (IDeviceContainer) getActivity();
        mAdapter = new PagerViewAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Registers for onScrolled, which locks or unlocks swiping.
        PanelUiManager.getInstance().registerScrollYListener(this);
        mHeadArchiveView.setPageChangeListener(this);

        mHeadArchiveView.setViewPager(mViewPager);
        mHeadArchiveView.setPageChangeListener(this);
        mHeadArchiveView.setRootView(mContainer);
        // Exposes the header's strip through a public field.
        mHeadsStrip = mHeadArchiveView.mHeadsStrip;

    }

    protected void initActionbar() {

    }

    protected void showBaseData() {

    }

    protected void requestCommonData() {
        // When the user is not logged in, nothing is requested and no loading view appears.
        if (UserInfo.getInstance().isLogin()) {
            // Both businesses are created lazily and reused on refreshes. onDestroy releases them.
            if (mFamilyBusiness == null) {
                mFamilyBusiness = new MyFamilyBusiness();
                mFamilyBusiness.setRemoteBusinessRequestListener(this);
            }
            mFamilyBusiness.getMyFamily();

            if (mCommonBusiness == null) {
                mCommonBusiness = new CareMemberCommonBusiness();
                mCommonBusiness.setRemoteBusinessRequestListener(this);
            }
            // mHotAnswerType keeps its default of 0 unless a subclass sets it before this runs.
            mCommonBusiness.getHotAnswer(new HotAnswerIndData(mHotAnswerType));
            // Only the family-list reply (TYPE_GET_MY_FAMILY) dismisses this loading view. The
            // hot-answer reply does not.
            showLoading(mContentView);
        }
    }

    protected void requestBaseData() {

    }

    public abstract BaseMemberDeviceDataService getService();

    protected void onRequestFamilySuccess() {

    }


    @Override
    public void onSuccess(RemoteBusiness mtopBusiness,
                          Object request, int requestType, Object businessObject) {
        // Replies that arrive after the view is gone or the fragment is detached are dropped.
        if(mViewPager == null || !isAdded()){
            return;
        }
        // TYPE_GET_MY_FAMILY: family list, REQUEST_TYPE_GET_HOT_ANSWER: hot answer
        if (requestType == MyFamilyBusiness.TYPE_GET_MY_FAMILY) {
            dismissLoading();
            MyFamilyListOutData outData = (MyFamilyListOutData) businessObject;
            if (outData != null && outData.result != null && outData.result.size() != 0) {
                // Stays -1 when mMemberId is null or matches no member in the list.
                int pageIndex = -1;
                int index = 0;
                mMembers = new ArrayList<FamilyInfoOutData>();
                // Entries without a memberUserId are left out of both mMembers and the index map.
                // The counter advances only for kept entries, so map keys match list positions.
                // Example: [A, B with empty id, C] gives mMembers [A, C] and the map {0:A, 1:C},
                // and mMemberId "C" gives pageIndex 1.
                for (FamilyInfoOutData info : outData.result) {
                    if (info != null && !TextUtils.isEmpty(info.memberUserId)) {
                        mMembers.add(info);
                        if (mMemberId != null && mMemberId.equals(info.memberUserId)) {
                            pageIndex = mMembers.size() - 1;
                        }
                        mMemberIndexMap.put(index++, info.memberUserId);
                    }
                    // The self member is picked even when its id is empty.
                    if (info != null && info.isSelf()) {
                        mMemberSelf = info;
                    }
                }
                String tmpMemberUserId = mMemberId;
                // With the "0" default the first member is announced, but pageIndex stays -1 in
                // the event.
                if ("0" .equals(mMemberId)) {
                    if (mMembers.size() > 0 && mMembers.get(0) != null) {
                        tmpMemberUserId = mMembers.get(0).memberUserId;
                    }
                }
                // This is null on replies after the first, because mMemberId is cleared just
                // below, so refreshes announce no page change.
                if (tmpMemberUserId != null) {
                    PanelUiManager.getInstance().notifyPageChanged(new PageChangedEvent(1, tmpMemberUserId, pageIndex));
                    mCurMemberUserId = tmpMemberUserId;
                    PanelUiManager.setCurPageMemberUserId(tmpMemberUserId);
                }

                // Cleared so that later family refreshes do not jump back to the entry member.
                mMemberId = null;
                // This case is reached when every returned entry lacked a memberUserId.
                if (mMembers.size() == 0) {
                    showErrorView();
                    TaoLog.Loge(TAG, "getMyFamily members memberUserId is empty");
                    return;
                }

                // The header receives the members before the adapter is told the data changed.
                mHeadArchiveView.addHeadsScrollViewChild(mMembers);
                hideAllExceptionView();
                mAdapter.notifyDataSetChanged();

                int finalPageIndex = pageIndex;
                // The page switch is deferred to a later main-thread message, after the
                // data-change call. Index 0 is skipped because it is the pager's start page, and
                // -1 means no match was found.
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalPageIndex > 0 && finalPageIndex < mAdapter.getCount()) {
                            mViewPager.setCurrentItem(finalPageIndex, false);// 入口传入的成员索引
                        }
                    }
                });
                // Subclass hook, called only after members are shown.
                onRequestFamilySuccess();
            } else {
                showErrorView();
                TaoLog.Loge(TAG, "getMyFamily result is empty");
            }
        } else if (requestType == CareMemberCommonBusiness.REQUEST_TYPE_GET_HOT_ANSWER) {
            // The data is stored first and then announced, so event receivers can read
            // mHotAnswerData.
            mHotAnswerData = (CareHotAnswerOutData) businessObject;
            EventBus.getDefault().post(new GotHotAnswerEvent());
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object obj, int requestType, MtopResponse mtopResponse) {
        // A reply that arrives after detach is ignored.
        if(mContentView == null || !isAdded()){
            return;
        }
        if (requestType == MyFamilyBusiness.TYPE_GET_MY_FAMILY) {
            dismissLoading();
            // A network failure shows the network error view. Otherwise, if handleSidError returns
            // false, the generic error view and the server's message are shown.
            if (ErrorNetCheck(mtopResponse)) {
                showNetErrorView();
            } else if (!handleSidError(mtopResponse)) {
                showErrorView();
                showError(mtopResponse.getRetMsg());
            }
        } else if (requestType == CareMemberCommonBusiness.REQUEST_TYPE_GET_HOT_ANSWER) {
            // On failure the old data is cleared and no event is posted.
            mHotAnswerData = null;
        }
    }


    /**
     * Delivered on the main thread by EventBus through this method's name. Event types 6 and 3
     * refetch the family list, but only if requestCommonData already created the business while
     * logged in.
     */
    public void onEventMainThread(FamilyInfoEvent event) {
        if (event == null)
            return;
        if ((event.mEventType == 6 || event.mEventType == 3) && mFamilyBusiness != null) {
            mFamilyBusiness.getMyFamily();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the message-box entry before the superclass builds the menu.
        disableMessageBoxEnter(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void onRefreshBtnClick() {
        requestCommonData();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Released here rather than in onDestroyView because the businesses outlive view
        // recreation.
        if (mFamilyBusiness != null) {
            mFamilyBusiness.destroy();
            mFamilyBusiness = null;
        }
        if (mCommonBusiness != null) {
            mCommonBusiness.destroy();
            mCommonBusiness = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ACTIVITY_REQUEST_CODE_DATA_ARCHIVE) {
            if (data != null) {
                notifyFragments(data.getStringExtra(ACTIVITY_RESULT_MEMBER_IDS));
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_SELECT_DEVICE) {
            // Binds the chosen device to the container, then starts connecting. Binding must come
            // first.
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                String model = bundle.getString("model");
                String deviceId = bundle.getString("deviceId");
                String mac = bundle.getString("mac");
                String deviceType = bundle.getString("deviceType");
                mDeviceContainer.bindDevice(deviceId, model, mac, deviceType);
                mDeviceContainer.startConnect();
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_CHANGE_DEVICE_USER) {
            // After the device user changes, the subclass reloads its base data.
            requestBaseData();
        }
    }

    /** The archive page put readings under these members (ids joined by ","). */
    protected void notifyFragments(String memberIds) {

    }

    /**
     * Asks every child fragment that implements IRequesterListener to reload. Null entries in the
     * manager's list are skipped.
     */
    public void notifyCurrentFragments() {
        TaoLog.Logd(TAG, "notifyCurrentFragments");
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        for (Fragment subFragment : fragments) {
            if (subFragment == null)
                continue;

            if (BaseMemberDeviceDataService.IRequesterListener.class.isInstance(subFragment)) {
                BaseMemberDeviceDataService.IRequesterListener requester = (BaseMemberDeviceDataService.IRequesterListener) subFragment;
                requester.requestData(false,false);
            }
        }
    }

    /**
     * Defaults to true, and subclasses may override it.
     */
    protected boolean isNotLoginViewEnabled() {
        return true;
    }

    /**
     * Retrying reissues the family and hot-answer requests.
     */
    public void retryRequest() {
        requestCommonData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TaoLog.Logd(TAG,
                "onPageScrolled position: " + position + ", positionOffset:" + positionOffset + ", positionOffsetPixels: " + positionOffsetPixels + ", mPageScrollState: " + mPageScrollState);
        // Acts only between two pages (offset above 0) when position has a mapped member.
        if (mMemberIndexMap != null && mMemberIndexMap.size() > position && positionOffset > 0) {
            if (positionOffsetPixels != 0) {
                // Direction is judged against the page where the gesture started. If scrolling
                // started at position, the user moves toward position+1. Example: start page 2
                // with position 2 at offset 0.3 means left, while position 1 means right. At zero
                // pixels the previous direction is kept.
                if (mPageScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (mPreSelectPageIndex == position) {
                        mIsScrollLeft = true;
                    } else {
                        mIsScrollLeft = false;
                    }
                } else if (mPageScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    if (mPreSelectPageIndex == position) {
                        mIsScrollLeft = true;
                    } else {
                        mIsScrollLeft = false;
                    }
                }
            }
            // Both branches fetch the same pair, position and position+1, and positionOffset is
            // the blend ratio. Example: offset 0.25 blends a quarter of the way toward the next
            // member.
            String curMemberUserId = null;
            String nextMemberUserId = null;
            if (mIsScrollLeft) {
                curMemberUserId = mMemberIndexMap.get(position);
                nextMemberUserId = mMemberIndexMap.get(position + 1);
            } else {
                nextMemberUserId = mMemberIndexMap.get(position + 1);
                curMemberUserId = mMemberIndexMap.get(position);
            }

            // Skipped when either end has no mapped member.
            if (!TextUtils.isEmpty(curMemberUserId) && !TextUtils.isEmpty(nextMemberUserId)) {
                PanelUiManager.getInstance().notifyBlendColor(curMemberUserId, nextMemberUserId, positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(final int currentIndex) {
        TaoLog.Logd(TAG, "onPageSelected currentIndex: " + currentIndex);
        // The static index is updated before the member lookup, so other readers see the new page.
        mCurrentPageIndex = currentIndex;
        final FamilyInfoOutData familyInfo = getMemberInfo(mCurrentPageIndex);
        if (familyInfo != null) {
            mCurMemberUserId = familyInfo.memberUserId;
            PanelUiManager.setCurPageMemberUserId(mCurMemberUserId);
            PanelUiManager.getInstance().notifyPageChanged(new PageChangedEvent(1, mCurMemberUserId, currentIndex));
            // Category "101" reads the blood-pressure cache and "103" reads the body-weight cache
            // to push header colours. Other categories, or members with no cached data, get only
            // the page-changed event.
            if("101".equals(PanelUiManager.mCategoryType)){
                MemberBloodPressureOutData data = HypertensionPageDataService.getInstance().readMemberDataFromCache(mCurMemberUserId);
                if(data != null){
                    MemberHypertensionFragment.updateBgColor(data.measureStatus);
                    PanelUiManager.getInstance().notifyColorChanged(MemberDeviceHeadViewPhase4.getColor(MemberHypertensionFragment.mCurBgResId), MemberHypertensionFragment.mCurStateValue,"101",1);
                }
            }else if("103".equals(PanelUiManager.mCategoryType)){
                MemberBodyWeightOutData data = BodyWeightPageDataService.getInstance().readMemberDataFromCache(mCurMemberUserId);
                if(data != null){
                    MemberBodyWeightFragment.updateBgColor(data.status);
                    PanelUiManager.getInstance().notifyColorChanged(MemberDeviceHeadViewPhase4.getColor(MemberBodyWeightFragment.mCurBgResId), data.status,"103",1);
                }
            }
        }

    }

    /**
     * Returns null when there are no members. A non-empty list still needs an index in range, or
     * get throws IndexOutOfBoundsException.
     */
    public FamilyInfoOutData getMemberInfo(int index) {
        FamilyInfoOutData familyInfo = null;
        if (mMembers != null && mMembers.size() > 0) {
            familyInfo = mMembers.get(index);
        }
        return familyInfo;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        TaoLog.Logd(TAG, "onPageScrollStateChanged state: " + state);
        // Snapshots the current page as the gesture's starting page, which onPageScrolled uses to
        // judge direction.
        mPageScrollState = state;
        mPreSelectPageIndex = mCurrentPageIndex;
    }

    /**
     * A state-saving adapter whose three counts all equal the member count.
     */
    private class PagerViewAdapter extends FragmentStatePagerAdapter implements CycleIconPagerAdapter {

        public PagerViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A null fragment from the subclass is returned as is, without arguments.
            Fragment fragment = createFragmentInstance(position);
            if (fragment != null) {
                Bundle args = new Bundle();
                // The position indexes mMembers directly, so mMembers must be filled before the
                // pager asks for pages.
                FamilyInfoOutData familyInfoOutData = mMembers.get(position);
                args.putSerializable("bundle_member", familyInfoOutData);
                args.putBoolean(INTENT_KEY_IS_FIRST_CREATE, isFirstCreate(familyInfoOutData.memberUserId));

                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mMembers == null ? 0 : mMembers.size();
        }

        @Override
        public int getActualCount() {
            return mMembers == null ? 0 : mMembers.size();
        }

        @Override
        public int getInstanceCount() {
            return mMembers == null ? 0 : mMembers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        /**
         * Returns true only the first time a memberUserId is seen, and marks it at that moment.
         * Example: when a destroyed page 1 is recreated, its second getItem passes false. The
         * shown code never removes entries.
         */
        private boolean isFirstCreate(String memberId) {
            if (mIsChildFirstCreateMap == null) {
                mIsChildFirstCreateMap = new HashMap<String, Integer>();
            }
            boolean isFirstCreate = false;
            if (!mIsChildFirstCreateMap.containsKey(memberId)) {
                isFirstCreate = true;
            }
            if (isFirstCreate) {
                mIsChildFirstCreateMap.put(memberId, 0);
            }
            return isFirstCreate;
        }
    }

    /**
     * The base returns null, so subclasses must override this for pages to have content.
     */
    protected Fragment createFragmentInstance(int position) {

        return null;
    }

    public void onDeviceViewClick(View view) {

    }

    /**
     * A positive count records the count and, if no refresh is pending, schedules one refresh and
     * starts the animation. Calls within the delay only update mDataCount. A count of zero or less
     * shows a no-data toast.
     */
    @Override
    public void onDataUploadSuccess(int count) {
        TaoLog.Logi(TAG, "onDataUploadSuccess " + count);

        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (count > 0) {
            PanelUiManager.mDataCount = count;
            TaoLog.Logd(TAG, "notify delaying:" + isNotifyDelaying);
            if (!isNotifyDelaying) {
                isNotifyDelaying = true;
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is reset first so that an upload during the refresh can
                        // schedule another one.
                        isNotifyDelaying = false;
                        // Clears the service cache before the children reload, so that they fetch
                        // fresh data.
                        getService().clearMemberCache();
                        notifyCurrentFragments();
                        requestBaseData();//刷新用户数据
                    }
                }, NOTIFY_DELAY_TIME);

                // The animation starts only together with a newly scheduled refresh.
                startUploadingAnim();
            }

        } else {
            MessageUtils.showToast(getString(R.string.selvodor_device_data_upload_no_data));
        }

    }

    /**
     * Static, so it uses only static state. mIsUploading is set for every category, but the
     * animation is started only for "101" (code 2) and for "103" or "100" (code 3).
     */
    public static void startUploadingAnim() {
        mIsUploading = true;
        if ("101".equals(PanelUiManager.mCategoryType)) {
            PanelUiManager.getInstance().notifyAnimStart(2);
        } else if ("103".equals(PanelUiManager.mCategoryType)
                || "100".equals(PanelUiManager.mCategoryType)) {
            PanelUiManager.getInstance().notifyAnimStart(3);
        }
    }

    /**
     * Acts only if uploading was marked, and always stops with code 3 whatever the category.
     */
    public static void stopUploading(FamilyInfoOutData mMember) {
        if (mIsUploading) {
            mIsUploading = false;
            PanelUiManager.getInstance().notifyAnimStop(3, mMember);
        }
    }

    @Override
    public void onDataUploadFailed() {
        TaoLog.Loge(TAG, "onDataUploadFailed");
    }

    @Override
    public void onScrolled(int scrollY) {
        Log.d(TAG, "onScrolled: " + scrollY);
        if (mViewPager != null) {
            if (scrollY < PanelUiManager.getInstance().mScollYMaxPx && scrollY > 0) {
                mViewPager.mCanScroll = false;
            } else {
                mViewPager.mCanScroll = true;
            }
        }
    }
}
