/*
 * Base fragment for a thermometer device panel. It reads device and member identifiers from its
 * arguments, inflates its layout once, wires the header, web view and scroll views, and then
 * starts two remote requests whose replies share one listener. Bluetooth readings arrive through
 * onDataReceived. Each reading is sorted into one of four bands by getValueState, and the band
 * picks the header label and background. Scroll positions are clamped and passed to the
 * PanelUiManager singleton. Subclasses supply updateBaseData and hasBoundDevice. On destroy it
 * releases its helpers and posts a DeviceChangeEvent if a connection was seen.
 */
package com.taobao.alijk.fragment;

import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.ListenerScrollView;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.BaseMemberDevicePageBusiness;
import com.taobao.selvodor.business.CareMemberCommonBusiness;
import com.taobao.selvodor.business.in.HotAnswerIndData;
import com.taobao.selvodor.business.out.CareHotAnswerOutData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.selvodor.util.BTDataProxy;
import com.taobao.alijk.util.ThermometerAlarmManager;
import com.taobao.alijk.view.BTLoadingNativeHeaderView;
import com.taobao.alijk.view.CommonValueView;
import com.taobao.alijk.view.DevicePanelHeadArchiveView;
import com.taobao.alijk.view.HotAnswerView;
import com.taobao.alijk.view.IHeadValueView;
import com.taobao.alijk.view.MemberDeviceHeadViewPhase4;
import com.taobao.alijk.view.NoValueView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class BaseThermometerFragment extends BaseFragment implements BTDataProxy.BTDataListener, View.OnClickListener, MemberDeviceHeadViewPhase4.PanelClickListener, ListenerScrollView.OnScrollListener {
    private static final String TAG = "BaseThermometerFragment";

    /**
     * Labels indexed by the state that getValueState returns (0 to 3); setValue only indexes this
     * array when the state is not -1.
     */
    protected static final String[] THERMS = {
            "低温", "正常", "低热", "高热"
    };
    protected String mDeviceId;
    protected String mMac;
    protected String mModel;
    protected String mName;
    protected String mType;
    protected String mCategoryType;
    protected String mMemberId;///绑定成员id

    protected View.OnClickListener mMemberIconListener;

    /**
     * Band index of the last in-range reading, written only by setValue.
     */
    protected int mTemperatureStatus;

    protected IHeadValueView mIHeadValueView;//头部两种显示数据View，数据头+温度状态标签、无数据头；

    protected ListenerScrollView mScrollView;
    protected LinearLayout mLlFootView;

    protected BTLoadingNativeHeaderView mLoadingHeaderView;
    protected WVUCWebView mContainerWebView;
    protected MemberDeviceHeadViewPhase4 mHeadView;
    protected DevicePanelHeadArchiveView mHeadArchiveView;

    protected float mMeasureValue;
    protected String mHeadMemberUrl;
    protected String mHeadMemberName;
    protected String mMeasureDate;
    protected String mUrl;//web view 的url
    protected View mContentView;

    /**
     * Handler for the loading header's device-management button. With a bound device it opens the
     * device manager list with fixed extras and logs a click whose control name depends on whether
     * mType is "04". Otherwise it opens the device category screen.
     */
    protected View.OnClickListener mRightBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasBoundDevice()) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("categoryType", "102");
                bundle.putString("categoryName", "设备管理");
                bundle.putInt("linkType", -1);
                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceManagerListActivity", bundle);
                if ("04".equalsIgnoreCase(mType)) {
                    UTHelper.ctrlClicked(getPageName(), "TmprBaby_Panel_DeviceMgr_Button");
                } else {
                    UTHelper.ctrlClicked(getPageName(), "TmprPreg_Panel_DeviceMgr_Button");
                }
            } else {
                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceCategoryActivity");
            }
        }
    };
    /**
     * Set on the first CONNECTTED state and never cleared in this class; onDestroy posts a
     * DeviceChangeEvent only when it is true.
     */
    private boolean mHasBeenConnected;
    /**
     * Set true by setValue for every in-range reading, whatever mType is.
     */
    public boolean mChildTempChanged;
    public boolean mPregnantTempChanged;

    protected CareHotAnswerOutData mHotAnswerData;
    /**
     * Passed to HotAnswerIndData in initBaseData; it is 0 unless a subclass assigns it before
     * onCreateView runs.
     */
    protected int mHotAnswerType;
    protected HotAnswerView mHotAnswerView;
    private CareMemberCommonBusiness mCommonBusiness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called. initData runs here,
        // before onCreateView, so the identifiers are already set when initView passes them to
        // bindWebVew.
        setHasOptionsMenu(true);
        initData(getArguments());
        TaoLog.Logd(TAG, "onCreate");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        disableMessageBoxEnter(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TaoLog.Logd(TAG, "onCreateView");
        // The view is inflated only once and kept. On later calls the cached view is detached from
        // its old parent, because a View can have only one parent and adding it to the new
        // container would throw IllegalStateException. initView and initBaseData therefore run
        // only on the first inflation.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.selvodor_care_base_fragment_thermometer, container, false);
            initView();
            initBaseData();
        } else {
            ViewParent parent = mContentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        return mContentView;
    }

    /**
     * save the begin parameter
     * @param data
     */
    private void initData(Bundle data) {
        // With a null bundle every identifier stays null; "04".equalsIgnoreCase(null) is false, so
        // the code then takes the non-"04" branches.
        if (data != null) {
            mDeviceId = data.getString("deviceId");
            mMac = data.getString("mac");
            mModel = data.getString("model");
            mName = data.getString("name");
            mType = data.getString("type");
            mCategoryType = data.getString("categoryType");
            mMemberId = data.getString("memberUserId");
        }
        TaoLog.Logi(TAG,"mType = "+mType);
    }

    /**
     * click event
     */
    @Override
    public void onClick(View view) {
        // Only records a usage event; the control name is chosen by mType. The same listener is
        // set on the loading header.
        if ("04".equalsIgnoreCase(mType)) {
            UTHelper.ctrlClicked(getPageName(), "TmprBaby_Panel_ConnectDevice_Button");
        } else {
            UTHelper.ctrlClicked(getPageName(), "TmprPreg_Panel_ConnectDevice_Button");
        }
    }

    /**
     * base data
     */
    BaseMemberDevicePageBusiness mBaseDevicePageBusiness;

    /**
     * Both business objects report to mBasePageDataListener, which separates replies by request
     * code: 33 for the base page and 103 for hot answers. The null checks reuse the objects, but
     * each call issues both requests again. showLoading is called after the requests are sent. In
     * this class only the base-page error path dismisses it.
     */
    protected void initBaseData() {
        if (mBaseDevicePageBusiness == null) {
            mBaseDevicePageBusiness = new BaseMemberDevicePageBusiness();
            mBaseDevicePageBusiness.setRemoteBusinessRequestListener(mBasePageDataListener);
        }
        mBaseDevicePageBusiness.getBasPage("102");
        if (mCommonBusiness == null) {
            mCommonBusiness = new CareMemberCommonBusiness();
            mCommonBusiness.setRemoteBusinessRequestListener(mBasePageDataListener);
        }
        mCommonBusiness.getHotAnswer(new HotAnswerIndData(mHotAnswerType));
        showLoading(mContentView);
    }

    /**
     * Needs mContentView to be inflated already. The head starts with a NoValueView and a green
     * background (state 1).
     */
    protected void initView() {
        mContentView.findViewById(R.id.selvodor_care_thermometer_container).requestFocus();
        mHeadView = (MemberDeviceHeadViewPhase4) mContentView.findViewById(R.id.head_thermometer);
        mIHeadValueView = new NoValueView(getActivity());
        mIHeadValueView.setValueUnit(new String[]{
                getResources().getString(R.string.selvodor_thermometer_value_unit)
        });
        mHeadView.addValueView(mIHeadValueView);
        mHeadView.setLeftDesc("");

        mHeadView.setViewClickListener(this);
        mHeadView.showManualMeasView(false);
        setBackgroundColor(1);

        mLoadingHeaderView = (BTLoadingNativeHeaderView) mContentView.findViewById(R.id.aljk_care_btloading_header);
        mLoadingHeaderView.setOndeviceManagerListener(mRightBtnListener);
        mContainerWebView = (WVUCWebView) mContentView.findViewById(R.id.aljk_care_container_webview);
        mLoadingHeaderView.bindWebVew(mContainerWebView, mType, mCategoryType, mDeviceId,mMemberId);
        mLoadingHeaderView.setBTDataListener(this);

        mLoadingHeaderView.setOnClickListener(this);

        mLlFootView = (LinearLayout) mContentView.findViewById(R.id.aljk_care_thermometer_foot_view);

        mScrollView = (ListenerScrollView) mContentView.findViewById(R.id.thermometer_scroll_view);
        mScrollView.setOnTouchListener(mTouchListener);
        // Dimensions are given in dp and converted to px. For example, at density 3.0 the ceiling
        // is 150 px and the step is 9 px.
        float density = GlobalConfig.getApplication().getResources().getDisplayMetrics().density;
        mScrollView.setCeilingScrollY((int) (50 * density));//悬浮的位置
        mScrollView.setCeilingScrollStep((int) (3 * density));//每次滚动的距离

        mHeadArchiveView = (DevicePanelHeadArchiveView) mContentView.findViewById(R.id.head_archive_view);
        mHeadArchiveView.setArchiveGone();

        mHotAnswerView = (HotAnswerView) mContentView.findViewById(R.id.hot_answer_layout);

        mScrollView.setOnScrollListener(this);
        // mLastScrollY starts one above the maximum, so the clamp in onScroll, which needs
        // mLastScrollY below the maximum, does not fire on the first event.
        mScrollMax = PanelUiManager.getInstance().mScollYMaxPx;
        mLastScrollY = mScrollMax+1;
    }

    public void reloadWebview() {
        mLoadingHeaderView.reloadWebview();
    }

    public void setFootViewVisibility(int visibility) {
        mLlFootView.setVisibility(visibility);
    }

    public void fireEvent(String action, String data) {
        TaoLog.Logd(TAG, "fire event: " + action + ", param: " + data);
        // Forwards to the web view that initView binds, so this only works after onCreateView.
        mContainerWebView.fireEvent(action, data);
    }

    /**
     * state follows getValueState: 0 blue, 1 green, 2 yellow, 3 pink. Any other value, including
     * -1, falls back to green. Before initView has found mHeadView the call does nothing.
     */
    protected void setBackgroundColor(int state) {
        if (mHeadView != null) {
            int res;
            switch (state) {
                case 0:
                    res = R.drawable.fd_member_divice_head_bg_blue;
                    break;
                case 1:
                    res = R.drawable.fd_member_divice_head_bg_green;
                    break;
                case 2:
                    res = R.drawable.fd_member_divice_head_bg_yellow;
                    break;
                case 3:
                    res = R.drawable.fd_member_divice_head_bg_pink;
                    break;
                default:
                    res = R.drawable.fd_member_divice_head_bg_green;
                    break;
            }
            mHeadView.setBackgroundResource(res, state, "102", true);
        }
    }

    /**
     * 获取当前时间段，例如：早上好。
     * 6：00-12：00 早上好；
     * 12：00-18：00 下午好；
     * 18：00-6：00 晚上好；
     */
    protected String getTimeLetters() {
        String time = null;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY is 0..23, so one branch always matches and the result is never null.
        // Boundaries: 6 gives 早上好, 12 gives 下午好, 18 gives 晚上好.
        if (hour < 12 && hour >= 6) {
            time = "早上好";
        } else if (hour < 18 && hour >= 12) {
            time = "下午好";
        } else if (hour < 24 && hour >= 18) {
            time = "晚上好";
        } else if (hour < 6 && hour >= 0) {
            time = "晚上好";
        }
        return time;
    }

    /**
     * 设置头部左侧的描述文字
     *
     * @param text
     */
    public void setThermometerTarget(String text) {
        mHeadView.setLeftDesc(text);
    }

    /**
     * Only the scroll view changes; hiding uses GONE, so it also gives up its layout space.
     */
    protected void hideViews(boolean hide) {
        if (hide) {
            mScrollView.setVisibility(View.GONE);
        } else {
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        TaoLog.Logd(TAG, "onDestroy");
        // The helpers are destroyed and nulled so that later calls such as isConnecting return
        // false. removeOnScrollListener uses mScrollView, which is set only if onCreateView ran.
        super.onDestroy();
        if (mLoadingHeaderView != null) {
            mLoadingHeaderView.destroy();
            mLoadingHeaderView = null;
        }
        if (mBaseDevicePageBusiness != null) {
            mBaseDevicePageBusiness.destroy();
            mBaseDevicePageBusiness = null;
        }
        if (mCommonBusiness != null) {
            mCommonBusiness.destroy();
            mCommonBusiness = null;
        }
        postDataChangedEvent();
        mScrollView.removeOnScrollListener();
    }

    /**
     * The bands leave gaps, and values in them return -1: for example 35.95, 37.45, 38.45 and
     * anything above 42.9. Examples: 36.5 gives 1, 37.8 gives 2, 43.0 gives -1. NaN also gives -1,
     * because every comparison is false.
     */
    private int getValueState(final float value) {
        int state = -1;
        if (value <= 35.9F) {
            state = 0;// 低温
        } else if (36.0F <= value && value <= 37.4F) {
            state = 1;// 正常
        } else if (37.5F <= value && value <= 38.4F) {
            state = 2;// 低热
        } else if (38.5F <= value && value <= 42.9F) {
            state = 3;// 高热
        }
        return state;
    }

    /**
     * Wraps one photo and name in a one-element list, the form addHeadsScrollViewChild takes.
     */
    public void setNewHeadInfo(String photoUrl, String name) {
        List<FamilyInfoOutData> familyInfoOuts = new ArrayList<FamilyInfoOutData>();
        FamilyInfoOutData out = new FamilyInfoOutData();
        out.photoUrl = photoUrl;
        out.relationName = name;
        familyInfoOuts.add(out);
        mHeadArchiveView.addHeadsScrollViewChild(familyInfoOuts);
    }

    @Override
    public void onManualMeasClick() {

    }

    public void showNoValue() {
        // A new NoValueView is added only when the current value view is not one already, so
        // repeated calls do not stack views. The background is reset to green each time.
        if (mIHeadValueView == null ||
                !(NoValueView.class.isInstance(mIHeadValueView))) {
            mIHeadValueView = new NoValueView(getActivity());
            mHeadView.addValueView(mIHeadValueView);
            mIHeadValueView.setValueUnit(new String[]{getString(R.string.selvodor_thermometer_value_unit)});
        }
        setBackgroundColor(1);
    }

    /**
     * Does nothing before mHeadView exists. An empty value shows the connect prompt on a green
     * background. A non-numeric value makes Float.valueOf throw NumberFormatException. An
     * out-of-range value shows the no-value view and leaves the stored measurement unchanged.
     */
    public void setValue(String value, String date) {
        if (mHeadView != null) {
            if(TextUtils.isEmpty(value)){
                mHeadView.setLeftDesc(getResources().getString(R.string.selvodor_thermometer_connect_prompt));
                setBackgroundColor(1);
                return;
            }
            int state = getValueState(Float.valueOf(value));
            if (state == -1) {
                if (mIHeadValueView == null ||
                        !(NoValueView.class.isInstance(mIHeadValueView))) {
                    mIHeadValueView = new NoValueView(getActivity());
                    mHeadView.addValueView(mIHeadValueView);
                    mIHeadValueView.setValueUnit(new String[]{getString(R.string.selvodor_thermometer_value_unit)});
                }
                setBackgroundColor(1);
            }else{
                // Swaps in a CommonValueView only if one is not already shown. For example, "38.0"
                // gives state 2, a yellow background and the label THERMS[2].
                if (mIHeadValueView == null ||
                        !(CommonValueView.class.isInstance(mIHeadValueView))) {
                    mIHeadValueView = new CommonValueView(getActivity());
                    mHeadView.addValueView(mIHeadValueView);
                    mIHeadValueView.setValueUnit(new String[]{getString(R.string.selvodor_thermometer_value_unit)});
                }
                setBackgroundColor(state);
                mMeasureValue = Float.valueOf(value);
                mMeasureDate = date;
                mTemperatureStatus = state;
                mChildTempChanged = true;
                mHeadView.showData(THERMS[state], date, new String[]{"", value});
            }
        }
    }

    @Override
    public void onStateChanged(DeviceEvent.DeviceState state) {
        if (state == DeviceEvent.DeviceState.CONNECTTED) {
            mHasBeenConnected = true;
        }
    }

    @Override
    public void onDataReceived(DeviceEvent.DeviceDataInfo data) {
        // Only the last entry in the list is shown, so earlier readings in the same batch are
        // dropped. Only when mType is "04" is it also sent to the alarm manager.
        if (data != null) {
            if (data.data != null && data.data.size() > 0) {
                DeviceEvent.DeviceData lastData = data.data.get(data.data.size() - 1);
                setValue(lastData.value, lastData.when);
                if ("04".equalsIgnoreCase(mType)) {
                    updateChileAlarm(lastData.value);
                }
            }
        }
    }

    private void updateChileAlarm(String childTemp) {
        // Empty strings are skipped. setValue has already parsed the same string first, so a
        // non-numeric value throws there before reaching this method.
        if (!TextUtils.isEmpty(childTemp)) {
            float value = Float.parseFloat(childTemp);
            ThermometerAlarmManager.getInstance().setCurTemperature(value);
        }
    }

    public boolean isConnecting() {
        // Returns false after onDestroy, because the header is nulled there.
        return mLoadingHeaderView != null && mLoadingHeaderView.isConnecting();
    }

    private void postDataChangedEvent() {
        if (mHasBeenConnected) {
            TaoLog.Logd(TAG, "post data changed event.");
            EventBus.getDefault().post(new DeviceChangeEvent(2, mDeviceId, mType, "102"));
        }
    }

    /**
     * On the first MOVE it records the X position. Once the finger has moved more than 60 px
     * horizontally from that point, it stops the scroll view's ancestors from intercepting, so
     * horizontal gestures reach the views inside. UP resets both. An X of exactly 0 counts as
     * unset and is recorded again.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        private float mLastX = -1;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if(action == MotionEvent.ACTION_MOVE) {
                if(mLastX > 0){
                    if(Math.abs(event.getX()-mLastX) > 60){
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }else{
                    mLastX = event.getX();
                }
            }
            if(action == MotionEvent.ACTION_UP){
                mLastX = -1;
                mScrollView.requestDisallowInterceptTouchEvent(false);
            }
            // Returning false lets the scroll view go on handling the event itself.
            return false;
        }
    };

    IRemoteBusinessRequestListener mBasePageDataListener = new IRemoteBusinessRequestListener() {
        @Override
        public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestCode, Object data) {
            // On a base-page reply the header receives the device lists before the subclass hook
            // updateBaseData runs.
            if (requestCode == 33) {
                MemberDeviceBasePageOutData basePageOutData = (MemberDeviceBasePageOutData) data;
                mLoadingHeaderView.bindDevices(basePageOutData.blueToothDeviceList, basePageOutData.otherDeviceList);
                updateBaseData(basePageOutData);
            } else if (requestCode == 103) {
                // The hot-answer reply is cached in mHotAnswerData and shown at once.
                mHotAnswerData = (CareHotAnswerOutData) data;
                mHotAnswerView.showData(mHotAnswerData);
            }
        }

        @Override
        public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestCode, MtopResponse retObj) {
            // handleSidError gets the first chance at the error. Only if it declines does the code
            // choose between the network-error view and the server message. On every base-page
            // error, bindDevices is still called with null lists.
            if (requestCode == 33) {
                dismissLoading();
                if (!handleSidError(remoteBusiness, retObj)) {
                    if (ErrorNetCheck(retObj)) {
                        //设置网络错误后的操作，比如弹出网络不可用的对话框
                        showNetErrorView();
                    } else {
                        showError(retObj.getRetMsg());
                    }
                }
                mLoadingHeaderView.bindDevices(null, null);
            } else if (requestCode == 103) {
                // The cached hot answers are cleared, but the view keeps whatever it last showed.
                mHotAnswerData = null;
            }
        }
    };

    /**
     * Subclass hook that runs after the header has received the device lists from the base-page
     * reply.
     */
    public abstract void updateBaseData(MemberDeviceBasePageOutData data);

    /**
     * Decides whether mRightBtnListener opens the device manager list or the device category
     * screen.
     */
    protected abstract boolean hasBoundDevice();

    /**
     * Negative overscroll is clamped to 0. The upper clamp applies only on the event that crosses
     * the maximum from below. With a maximum of 300, a move from 250 to 320 sends 300. The next
     * event starts from 300, which is not below 300, so 340 passes unchanged.
     */
    @Override
    public void onScroll(int scrollY) {
        if(scrollY < 0){
            scrollY = 0;
        }
        int pxMaxHeight = mScrollMax;
        if(mLastScrollY < pxMaxHeight && scrollY > pxMaxHeight){
            scrollY = pxMaxHeight;
        }
        // The clamped position is both broadcast and stored as the page's last scroll position in
        // PanelUiManager.
        PanelUiManager.getInstance().notifyScrollY(scrollY);
        mLastScrollY = scrollY;
        PanelUiManager.getInstance().setPageLastSrcollY(mLastScrollY);
    }

    public int mLastScrollY;
    private int mScrollMax;

    @Override
    public void onDataClick() {

    }
}
