/*
 * Shows the family members in a grid so the user can pick who uses the given devices, then binds
 * that choice through MyFamilyBusiness. On the first resume the member list comes from the
 * launching intent; otherwise it comes from a getMyFamily request. Both paths end in initData,
 * which rebuilds the adapter and sizes the grid. Tapping a member toggles its isChange flag, and
 * for category 103 a member missing height or birthday also opens SetHeightDialog, whose result is
 * written back into that member. The confirm button sends the selected member ids; on success the
 * screen returns RESULT_OK, posts a GroupUserChangeEvent and closes.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.adapter.FDMyFamilyAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.MyFamilyBusiness;
import com.taobao.selvodor.business.in.BindDeviceUserInData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MyFamilyListOutData;
import com.taobao.alijk.dialog.SetHeightDialog;
import com.taobao.selvodor.event.GroupUserChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.Utils;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 更改设备使用人
 */
public class FDChangeUsersActivity extends DdtBaseActivity implements View.OnClickListener,
        IRemoteBusinessRequestListener, SetHeightDialog.IResultListener {

    public static final String TAG = "FDChangeUsersActivity";

    /**
     * Overrides the base class hook to return false for this screen.
     */
    protected boolean isUTEnabled() {
        return false;
    }

    private IconFont mTvClose;
    private TextView mTvSure;
    private GridView mGridView;

    private RelativeLayout mRlContentLayout;

    private MyFamilyBusiness mMyFamilyBusiness;//查询家人信息
    /**
     * One instance is reused for every bind request; deviceId and userIds are overwritten on each
     * confirm.
     */
    private BindDeviceUserInData mBindDeviceUserInData = new BindDeviceUserInData();

    /**
     * Backs the adapter and holds the selection through each member's isChange flag; the same list
     * instance is cleared and refilled rather than replaced.
     */
    private List<FamilyInfoOutData> mFamilyInfoOutData = new ArrayList<>();
    private FDMyFamilyAdapter mFDMyFamilyAdapter;

    //传递进来的设备列表
    private String mDeviceIds;
    private String mCategoryType;

    //成员列表
    private List<FamilyInfoOutData> mIntentFamilyList;

    /**
     * Set once initData has shown a non-empty list; after that, every resume fetches from the
     * server instead of reusing the intent list.
     */
    private boolean isFirst = false;

    //允许控件的最大高度
    private int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd_change_users_activity);
        Intent intent = getIntent();
        if (intent == null) {
            // Finishing inside onCreate skips onResume, so the business object, never created on
            // this path, is never used; onDestroy checks it for null.
            finish();
        } else {
            mDeviceIds = intent.getStringExtra("device_list");
            mCategoryType = intent.getStringExtra("categoryType");
            mIntentFamilyList = intent.getParcelableArrayListExtra("bundle_members");
            //屏幕整体可显示的高度
            mHeight = (Utils.getScreenSize().heightPixels - Utils.dpToPx(this, 122)) / 10 * 8;
            // mHeight, computed just above, is the screen height minus 122 dp, cut to 80% with
            // integer division: a 1920 px screen at 3 px per dp gives (1920 - 366) / 10 * 8 = 155
            // * 8 = 1240 px.
            TaoLog.Logi(TAG, "Height:" + mHeight);
            mMyFamilyBusiness = new MyFamilyBusiness();
            mMyFamilyBusiness.setRemoteBusinessRequestListener(this);
            initView();
            initListener();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRlContentLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        mGridView = (GridView) findViewById(R.id.my_family_list);
        mTvSure = (TextView) findViewById(R.id.fd_sure);
        mTvClose = (IconFont) findViewById(R.id.change_user_close);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the member list open the add-family entry screen
                // instead of toggling a member.
                if (mFamilyInfoOutData.size() > position) {
                    FamilyInfoOutData familyInfoOutData = mFamilyInfoOutData.get(position);
                    if (familyInfoOutData != null) {
                        // The flag is toggled in place and the adapter is redrawn; the selection
                        // lives only in these objects.
                        familyInfoOutData.isChange = !familyInfoOutData.isChange;
                        mFDMyFamilyAdapter.notifyDataSetChanged();
                        // The dialog opens only when the member has just become selected, the
                        // category is 103, height is not positive or birthday is empty, and
                        // isTbUser() is false or isSelf() is true.
                        if(familyInfoOutData.isChange && "103".equals(mCategoryType) && ((familyInfoOutData.height <= 0 || TextUtils.isEmpty(familyInfoOutData.birthday)) && (!familyInfoOutData.isTbUser() || familyInfoOutData.isSelf()))){
                            showSetHeightDialog(familyInfoOutData);
                        }
                    }
                } else {
                    ActivityJumpUtil.getInstance().switchPanel(FDChangeUsersActivity.this, "com.taobao.alijk.activity.AddFamilySelectEntryAct");
                }
            }
        });

    }

    private FamilyInfoOutData mCurrentMember;
    private SetHeightDialog mSetHeightDialog;

    /**
     * The dialog is created once and reused; mCurrentMember records which member the onSuccess
     * callback must update.
     */
    private void showSetHeightDialog(FamilyInfoOutData member) {
        mCurrentMember = member;
        if(mSetHeightDialog == null) {
            mSetHeightDialog = new SetHeightDialog(getActivity());
            mSetHeightDialog.setListener(this);
        }
        mSetHeightDialog.setMember(member);
        mSetHeightDialog.show();
    }

    /**
     * 初始化数据
     */
    private void initData(List<FamilyInfoOutData> familys) {
        // The old adapter is notified after clearing so it does not draw stale rows; a null or
        // empty list leaves the grid empty and its height unchanged.
        mFamilyInfoOutData.clear();
        if (mFDMyFamilyAdapter != null) {
            mFDMyFamilyAdapter.notifyDataSetChanged();
        }
        if (familys != null && familys.size() > 0) {
            mFamilyInfoOutData.addAll(familys);
            // A new adapter is built on each call, over the same backing list.
            mFDMyFamilyAdapter = new FDMyFamilyAdapter(FDChangeUsersActivity.this, mFamilyInfoOutData, true);
            mGridView.setAdapter(mFDMyFamilyAdapter);

            //根据成员数量适配列表高度
            int height;
            int dataSize = mFamilyInfoOutData.size();
            // The requested height steps up in units of 105 dp by member count; for example, 4
            // members ask for 210 dp, and more than 8 stay at 420 dp.
            if (dataSize <= 2) {
                //1行高度
                height = getHeight(105);
            } else if (dataSize >= 3 && dataSize <= 5) {
                //2行高度
                height = getHeight(210);
            } else if (dataSize >= 6 && dataSize <= 8) {
                //3行高度
                height = getHeight(315);
            } else {
                //4行高度
                height = getHeight(420);
            }
            TaoLog.Logi(TAG, "gridHeight:" + height);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mGridView.setLayoutParams(layoutParams);
            isFirst = true;
        }
    }

    /**
     * Converts the dp size to pixels and caps it at mHeight; for example, 420 dp at 3 px per dp is
     * 1260 px, which exceeds 1240 px, so 1240 is returned.
     */
    private int getHeight(int height) {
        int gridHeight;
        if (mHeight >= Utils.dpToPx(this, height)) {
            gridHeight = Utils.dpToPx(this, height);
        } else {
            gridHeight = mHeight;
        }
        return gridHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Intent members are used only while isFirst is false and the list is non-empty; every
        // later resume refetches, so members added on the add-family screen appear on return.
        if (isFirst || (mIntentFamilyList == null || mIntentFamilyList.size() == 0)) {
            mMyFamilyBusiness.getMyFamily();
        } else {
            //优先使用页面传递过来的
            initData(mIntentFamilyList);
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mTvSure.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The request object is destroyed and the dialog dismissed so that neither outlives the
        // activity.
        if (mMyFamilyBusiness != null) {
            mMyFamilyBusiness.destroy();
            mMyFamilyBusiness = null;
        }
        if(mSetHeightDialog!=null){
            mSetHeightDialog.dismiss();
            mSetHeightDialog.destroy();
            mSetHeightDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fd_sure) {
            //点击确定按钮
            if ("103".equals(mCategoryType)) {
                UTHelper.ctrlClicked("Page_Selvodor_WeightPanel", "WeightPanel_ChsDevOwner_OK_Button");
            }
            // Selected members are joined in list order: with A (id 11) and B (id 22) selected,
            // names becomes "A,B," and memberUserIds becomes "11,22"; names is only used to test
            // that something is selected.
            String names = "";
            String memberUserIds = "";
            int size = mFamilyInfoOutData.size();
            FamilyInfoOutData tmpInfoOutData = null;
            for (int i = 0; i < size; i++) {
                tmpInfoOutData = mFamilyInfoOutData.get(i);
                if (tmpInfoOutData.isChange) {
                    names = names + tmpInfoOutData.relationName + ",";
                    // The first id starts the string and skips the comma step, so no leading comma
                    // appears.
                    if (TextUtils.isEmpty(memberUserIds)) {
                        memberUserIds = tmpInfoOutData.memberUserId;
                        continue;
                    }
                    memberUserIds += "," + tmpInfoOutData.memberUserId;
                }
            }
            if (TextUtils.isEmpty(names)) {
                MessageUtils.showToast("请您选择设备使用人");
            } else {
                // mDeviceIds is passed on unchanged, as the string received in the device_list
                // extra.
                mBindDeviceUserInData.deviceId = mDeviceIds;
                mBindDeviceUserInData.userIds = memberUserIds;
                // The loading view is cleared in both onSuccess and onError.
                showLoading();
                mMyFamilyBusiness.bindDeviceUser(mBindDeviceUserInData);
            }
        } else if (id == R.id.change_user_close) {
            //点击关闭按钮
            finish();
        }
    }

    @Override
    public void onError(RemoteBusiness business, Object requestPos, int reqType, MtopResponse response) {
        dismissLoading();
        hideAllExceptionView();
        // TYPE_GET_MY_FAMILY is the family-list request and TYPE_BIND_DEVICE_USER is the bind
        // request sent from the confirm button.
        if (reqType == MyFamilyBusiness.TYPE_GET_MY_FAMILY) {
            //获取家人信息失败
            if (!handleSidError(response)) {
                // handleSidError handles the failed family request first; the server message is
                // shown only when it returns false.
                MessageUtils.showToast(response.getRetMsg());
            }
        } else if (reqType == MyFamilyBusiness.TYPE_BIND_DEVICE_USER) {
            // A failed bind only shows the server message; the selection stays, so the user can
            // confirm again.
            MessageUtils.showToast(response.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object requestPos, int reqType, Object outputPos) {
        dismissLoading();
        hideAllExceptionView();
        if (reqType == MyFamilyBusiness.TYPE_GET_MY_FAMILY) {
            MyFamilyListOutData myFamilyListOutData = (MyFamilyListOutData) outputPos;
            if (myFamilyListOutData != null) {
                // A null result list is handled by initData, which leaves the grid cleared.
                initData(myFamilyListOutData.result);
            }
        } else if (reqType == MyFamilyBusiness.TYPE_BIND_DEVICE_USER) {
            Intent mIntent = new Intent();
            // The caller receives isChange true with RESULT_OK, and the EventBus event reaches
            // other registered screens.
            mIntent.putExtra("isChange", true);
            setResult(RESULT_OK, mIntent);
            EventBus.getDefault().post(new GroupUserChangeEvent(3, "100"));
            finish();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(int height, String birthday) {
        mCurrentMember.height = height;
        mCurrentMember.birthday = birthday;
        if(mSetHeightDialog != null) {
            mSetHeightDialog.dismiss();
        }
    }
}
