/*
 * Shows a popup with two rows, height and birthday, for one family member, checks the input when
 * confirmed, and sends it in a height update request. show builds a fresh popup from mMember each
 * time. onConfirm checks the values and starts the request with a loading view. onSuccess and
 * onError handle only request type 13: they hide the loading view and notify IResultListener. A
 * member must be set, through the constructor or setMember, before show is called. destroy
 * releases the request object, the popup, the loading view and the context.
 */
package com.taobao.alijk.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.selvodor.business.ArchiveBusiness;
import com.taobao.selvodor.business.in.ArchiveInData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.SelvodorPopWindowModel;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.SelvodorUnifiedPopWindow;
import com.taobao.selvodor.view.SupplementHeadView;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.StringParseUtil;
import com.tmall.wireless.mui.TMLoadingView;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class SetHeightDialog implements SelvodorUnifiedPopWindow.IConfirmListener, IRemoteBusinessRequestListener {

	private Context mContext;
	private ArchiveBusiness mBusiness;
	private FamilyInfoOutData mMember;
	private String mBirthday;
	private int mHeight;
	private String mShowEmptyMsg = null;

	private SupplementHeadView mContentView;
	private SelvodorUnifiedPopWindow mPopWindow;
	private TMLoadingView mLoadingView;

	private IResultListener mListener;

	public SetHeightDialog(Context context) {
		mContext = context;
	}

	public SetHeightDialog(Context context, FamilyInfoOutData member) {
		mContext = context;
		mMember = member;
	}

	public void setEmptyMsg(String msg) {
		mShowEmptyMsg = msg;
	}

	/**
	 * Row order matters: onConfirm reads height from position 0 and birthday from position 1.
	 */
	private SelvodorUnifiedPopWindow createPopWindow() {
		List<SelvodorPopWindowModel> mDataList = new ArrayList<SelvodorPopWindowModel>();

		String[] bs = new String[] { "\u8eab\u9ad8", "\u751f\u65e5" };
		for (int i = 0; i < bs.length; i++) {
			SelvodorPopWindowModel popWindowModel = new SelvodorPopWindowModel();
			popWindowModel.dialogTitle = "\u9009\u62e9" + bs[i];
			popWindowModel.title = bs[i];
			if (i == 0) {
				popWindowModel.dialogType = 1;
				// A missing height (zero or below) shows a placeholder instead of a number.
				if (mMember.height <= 0) {
					popWindowModel.defaultName = "\u8bf7\u8f93\u5165";
				} else {
					popWindowModel.defaultName = "" + mMember.height;
				}
				popWindowModel.iconfont = "cm";
				popWindowModel.inputType = 2;
			} else if (i == 1) {
				popWindowModel.type = 3;
				if (TextUtils.isEmpty(mMember.birthday)) {
					popWindowModel.defaultName = "\u8bf7\u9009\u62e9";
				} else {
					popWindowModel.defaultName = mMember.birthday;
				}
			}
			mDataList.add(popWindowModel);
		}

		// The title reads mMember.relationName, so mMember must be set before this runs.
		SelvodorUnifiedPopWindow popWindow = new SelvodorUnifiedPopWindow(mContext, "\u7f16\u8f91" + mMember.relationName + "\u7684\u4e2a\u4eba\u4fe1\u606f", mDataList);

		mContentView = new SupplementHeadView(mContext);
		popWindow.setFootView(mContentView);

		popWindow.initView(false);
		popWindow.setListener(this);

		return popWindow;

	}

	public void setMember(FamilyInfoOutData member) {
		mMember = member;
	}

	public void setListener(IResultListener listener) {
		mListener = listener;
	}

	public void show() {
		// Cleared so onSuccess reports only a height from this showing.
		mHeight = 0;
		mPopWindow = createPopWindow();
		mPopWindow.show();
	}

	@Override
	public void onConfirm(List<SelvodorPopWindowModel> list) {

		// Logged before any checks, so every confirm tap is counted, even with invalid input.
		UTHelper.ctrlClicked("Page_Selvodor_HeightPanel",
				"WeightPanel_MoreHeight");
		String height = list.get(0).defaultName;
		String tempS = list.get(1).defaultName;

		// Checks run in order: height parses to 0, then outside 50–250, then birthday missing. For
		// example, 170 with a chosen birthday is sent; 30 gets the range toast; input that parses
		// to 0 gets the first toast.
		mHeight = StringParseUtil.parseInt(height, 0);
		if (mHeight == 0) {
			MessageUtils.showToast("\u8bf7\u8f93\u5165\u6709\u6548\u8eab\u9ad8");
		} else if (mHeight < 50 || mHeight > 250) {
			MessageUtils.showToast(R.string.selvodor_dialog_weight_range);
		} else if (TextUtils.isEmpty(tempS) || "\u8bf7\u9009\u62e9".equals(tempS)) {
			MessageUtils.showToast("\u8bf7\u9009\u62e9\u751f\u65e5");
		} else {
			mBirthday = tempS;
			// The request object is created once and reused, with this dialog as its callback
			// target.
			if (mBusiness == null) {
				mBusiness = new ArchiveBusiness();
				mBusiness.setRemoteBusinessRequestListener(this);
			}
			ArchiveInData inData = new ArchiveInData();
			inData.memberUserId = StringParseUtil.parseLong(mMember.memberUserId);
			inData.height = mHeight;
			inData.birthday = tempS;
			mBusiness.updateHeight(inData);
			// The loading view stays up until onSuccess or onError hides it.
			showLoading();
		}
	}

	public void dismiss() {
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
	}

	private void showLoading() {
		if (mLoadingView == null) {
			mLoadingView = new TMLoadingView(mContext);
		}
		mLoadingView.showLoading(TMLoadingView.LoadStyle.STYLE_CAT_WITH_BG);
	}

	private void dismissLoading() {
		if (mLoadingView != null) {
			mLoadingView.dismiss();
		}
	}

	/**
	 * The request object is destroyed first, so its callbacks stop reaching this dialog.
	 */
	public void destroy() {
		if (mBusiness != null) {
			mBusiness.destroy();
			mBusiness = null;
		}
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			mPopWindow.setListener(null);
			mPopWindow = null;
		}
		dismissLoading();
		mLoadingView = null;
		mContext = null;
	}

	// request type 13: height update request
	@Override
	public void onError(final RemoteBusiness business, Object requestContext,
			final int requestType, final MtopResponse response) {
		// Only type 13 is handled; other request types are ignored. The server's return message is
		// shown to the user.
		if (requestType == 13) {
			MessageUtils.showToast(response.getRetMsg());
			dismissLoading();
			if (mListener != null) {
				mListener.onError();
			}
		}
	}

	@Override
	public void onSuccess(final RemoteBusiness business, Object requestContext,
			final int requestType, Object object) {
		// With a listener set, the popup stays open and the listener gets the sent height and
		// birthday; without one, the dialog closes itself.
		if (requestType == 13) {
			dismissLoading();
			if (mListener != null) {
				mListener.onSuccess(mHeight, mBirthday);
			} else {
				dismiss();
			}
		}
	}

	public interface IResultListener {
		public void onError();

		public void onSuccess(int height, String birthday);
	}

}
