/*
 * Shows a thermometer page for pregnancy preparation and lets the user fill in period info and
 * edit a day's temperature. updateBaseData checks the member and device ids, then fetches index
 * data through PregnentIndexBusiness, and every remote answer returns to onSuccess or onError
 * keyed by request type. The loading view goes away only once both the index request has answered
 * and the web view has reported ready; mIsRequestFinish and mIsPageReady track the two sides.
 * Popups are built from SelvodorPopWindowModel lists, and onConfirm routes a two-row list to
 * saveTemperature and any other list to savePeriodmsg. EventBus events from the web page open
 * these popups; the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.taobao.alijk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.business.PregnentIndexBusiness;
import com.taobao.selvodor.business.in.TemperatureInData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.business.out.PeriodMsgOutData;
import com.taobao.selvodor.business.out.PregnentIndexOutData;
import com.taobao.selvodor.business.out.TemperatureOutData;
import com.taobao.selvodor.event.AddNewFamilyEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.PeriodMessageEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.SelvodorPopWindowModel;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.Utils;
import com.taobao.alijk.view.SelvodorUnifiedPopWindow;
import com.taobao.alijk.view.CommonValueView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.StringParseUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class PregnentThermometerFragment extends BaseThermometerFragment
		implements IRemoteBusinessRequestListener, SelvodorUnifiedPopWindow.IConfirmListener, View.OnClickListener {

	private static final String TAG = "PregnentThermometerFragment";
	/**
	 * Read from the "memberUserId" argument; initPregmentThermometerView refuses to load the page
	 * when it is empty.
	 */
	private String mMemberUserId;
	/**
	 * Taken from the latest PeriodMessageEvent and sent as the record id when a temperature edit
	 * is saved.
	 */
	private String mPkId;
	/**
	 * Comes from the index response; the doctor button opens it only when it is non-empty.
	 */
	private String mDoctorLinkUrl;
	/**
	 * Created on first use by requestData or getPeriodmsg with this fragment as listener;
	 * saveTemperature, savePeriodmsg and the recheck dialog call it without a null check, so they
	 * rely on one of those having run first.
	 */
	private PregnentIndexBusiness mBusiness;
	/**
	 * The popup most recently built; it is replaced on each build and dismissed when a save, get
	 * or edit answer arrives.
	 */
	private SelvodorUnifiedPopWindow mPopWindow;
	private boolean mIsPageReady = false;
	private boolean mIsRequestFinish = false;
	/**
	 * 1 once period info exists, either from the index response or after a successful save; 0
	 * makes updateView request period info and makes the popup include a device-user row.
	 */
	private int mPeriodFlag = 0;
	/**
	 * Non-zero means the device is bound, as hasBoundDevice and updateView read it.
	 */
	public int mBindStatus;
	/**
	 * Set from every PeriodMessageEvent; "1" makes a finished temperature edit refetch the index
	 * data.
	 */
	private String mIsLatest;
	/**
	 * Filled in stages, ids and day by initH5Popwindow, value, status and pkId by saveTemperature,
	 * and isCheck by the recheck dialog, then resent as a whole.
	 */
	private TemperatureInData mTemperatureInData = new TemperatureInData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids are read from arguments before registering, so any event handled afterwards already
		// sees them.
		initPregmentData(getArguments());
		EventBus.getDefault().register(this);
		mHotAnswerType = 49;
	}

	@Override
	protected void initBaseData() {
		super.initBaseData();
		mHeadArchiveView.setTabStripListener(null);
	}

	@Override
	public void updateBaseData(MemberDeviceBasePageOutData data) {
		if (initPregmentThermometerView()) {
			setFootViewVisibility(View.VISIBLE);
			requestData();
			hideViews(true);
			showLoading(mContentView);
		} else {
			showEmptyView();
		}
	}

	/**
	 * Shows the "参数错误" toast and the empty view when the member id is empty or the device id is
	 * null.
	 */
	private boolean initPregmentThermometerView() {
		initActionbar();
		initFooterView();
		if (TextUtils.isEmpty(mMemberUserId) || mDeviceId == null) {
			MessageUtils.showToast("参数错误");
			showEmptyView();
			return false;
		}
		return true;
	}

	private void initFooterView() {
		mLlFootView.findViewById(R.id.aljk_care_thermometer_doctor_advisory).setOnClickListener(this);
		mLlFootView.findViewById(R.id.aljk_care_thermometer_fill_info).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.aljk_care_thermometer_doctor_advisory) {
			if (!TextUtils.isEmpty(mDoctorLinkUrl)) {
				Util.openSelvodor(getActivity(), mDoctorLinkUrl, false);
			}
			UTHelper.ctrlClicked(getPageName(), "TmprPreg_Panel_ChatDoc_Button", new String[] {});
		} else if (v.getId() == R.id.aljk_care_thermometer_fill_info) {
			getPeriodmsg();
			UTHelper.ctrlClicked(getPageName(), "TmprPreg_Panel_MoreInfo_Button", new String[] {});
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void fireEvent(String eventType, String params) {
		super.fireEvent(eventType, params);
	}

	private void initPregmentData(Bundle bundle) {
		if (bundle != null) {
			mMemberUserId = bundle.getString("memberUserId");
			mDeviceId = bundle.getString("deviceId");
		}
		TaoLog.Logi(TAG, "mType = " + mType);
	}

	/**
	 * The answer arrives in onSuccess or onError as TYPE_PREG_INDEX_DATA, which also sets
	 * mIsRequestFinish.
	 */
	private void requestData() {
		if (mBusiness == null) {
			mBusiness = new PregnentIndexBusiness();
			mBusiness.setRemoteBusinessRequestListener(this);
		}
		mBusiness.getPregIndexData(mMemberUserId, mDeviceId);
	}

	private void getPeriodmsg() {
		if (mBusiness == null) {
			mBusiness = new PregnentIndexBusiness();
			mBusiness.setRemoteBusinessRequestListener(this);
		}
		mBusiness.getPeriodmsg(mMemberUserId, mDeviceId);
	}

	private void initActionbar() {
		showActionBar("备孕管理");
	}

	/**
	 * Runs at the start of every answer; if the web view is not ready yet, onStateChanged ends the
	 * loading later instead.
	 */
	private void waitH5Loading() {
		if (mIsPageReady) {
			hideViews(false);
			dismissLoading();
		} else {
			TaoLog.Logd(TAG, "Web loading is not ready.");
		}
	}

	@Override
	public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse response) {
		waitH5Loading();
		if (requestType == PregnentIndexBusiness.TYPE_PREG_INDEX_DATA) {
			mIsRequestFinish = true;
			TaoLog.Loge(TAG, "getPregnantIndex API error:" + response.getRetCode() + "msg:" + response.getRetMsg());
			showNoValue();
			setNewHeadInfo("", "");
			setBackgroundColor(1);
			if (!handleSidError(response)) {
				showErrorView();
				showError(response.getRetMsg());
			}
		} else if (requestType == PregnentIndexBusiness.REQUEST_TYPE_SAVE_PERIODMSG) {
			showError(response.getRetMsg());
		} else if (requestType == PregnentIndexBusiness.REQUEST_TYPE_GET_PERIODMSG) {
			showError(response.getRetMsg());
		} else if (requestType == PregnentIndexBusiness.REQUEST_TYPE_EDIT_TEMPERATURE) {
			showError(response.getRetMsg());
		}
	}

	@Override
	public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object obj) {
		waitH5Loading();
		if (requestType == PregnentIndexBusiness.TYPE_PREG_INDEX_DATA) {
			hideAllExceptionView();
			mIsRequestFinish = true;
			// A null body still counts as finished, so the handshake can complete, but the
			// previous field values stay on screen.
			if (obj == null) {
				TaoLog.Loge(TAG, "getPregnantIndex API success: data = null");
				return;
			}
			PregnentIndexOutData pregOutData = (PregnentIndexOutData) obj;
			mTemperatureStatus = pregOutData.temperatureStatus;
			mMeasureValue = pregOutData.measureValue;
			mMeasureDate = pregOutData.measureDate;
			mHeadMemberUrl = pregOutData.iconsUrl;
			mHeadMemberName = pregOutData.relationName;
			mBindStatus = pregOutData.bindStatus;
			mPeriodFlag = pregOutData.flag;
			mDoctorLinkUrl = pregOutData.doctorLinkUrl;
			updateView();
		} else if (requestType == PregnentIndexBusiness.REQUEST_TYPE_SAVE_PERIODMSG) {
			if (obj != null) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				// The flag is set before requestData, so the updateView that follows does not
				// request period info again.
				mPeriodFlag = 1;
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("type", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestData();
				// Tells the web page that period info was saved, with the JSON {"type":"1"}.
				fireEvent("savePregnantInfo", jsonObj.toString());
			}
		} else if (requestType == PregnentIndexBusiness.REQUEST_TYPE_GET_PERIODMSG) {
			if (obj != null) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				PeriodMsgOutData periodMsgOutData = (PeriodMsgOutData) obj;
				initPopData(periodMsgOutData);
			}
		} else if (requestType == PregnentIndexBusiness.REQUEST_TYPE_EDIT_TEMPERATURE) {
			if (obj != null) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				TemperatureOutData temperatureOutData = (TemperatureOutData) obj;
				disposeTemperature(temperatureOutData);
			}
		}
	}

	/**
	 * isCheck 1 means the server wants confirmation: the dialog shows the tip, and confirming
	 * resends the same mTemperatureInData with isCheck 1, whose answer comes back here. Otherwise
	 * the web page is told with type "0" and the measure day, and index data is refetched only
	 * when the edited day was the latest.
	 */
	private void disposeTemperature(TemperatureOutData temperatureOutData) {
		if (temperatureOutData.isCheck == 1) {
			MessageUtils.showDialog(getActivity(), temperatureOutData.tip, temperatureOutData.tip,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTemperatureInData.isCheck = 1;
							mBusiness.editTemperature(mTemperatureInData);
						}

					}, true);
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				PeriodMessageEvent periodMessageEvent = new PeriodMessageEvent();
				periodMessageEvent.currDate = mTemperatureInData.measureDay;
				periodMessageEvent.measureValue = String.valueOf(mTemperatureInData.value);
				periodMessageEvent.status = mTemperatureInData.status;
				jsonObj.put("type", "0");
				jsonObj.put("date", periodMessageEvent.currDate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fireEvent("savePregnantInfo", jsonObj.toString());
			if ("1".equalsIgnoreCase(mIsLatest)) {
				requestData();
			}
		}
	}

	/**
	 * Builds three rows when mPeriodFlag is 1 and four, led by a device-user row, when it is 0.
	 * Type 0 rows pick from changeDatas at index position, type 1 picks a family member, and type
	 * 3 picks a date.
	 */
	private void initPopData(PeriodMsgOutData periodMsgOutData) {
		List<SelvodorPopWindowModel> mDataList = new ArrayList<SelvodorPopWindowModel>();
		String[] titles;
		if (mPeriodFlag == 1) {
			titles = new String[] { "经期天数", "月经周期", "上次月经时间" };
		} else {
			titles = new String[] { "设备使用人", "经期天数", "月经周期", "上次月经时间" };
		}

		SelvodorPopWindowModel popWindowModel;
		int i, j;
		for (i = 0; i < titles.length; i++) {
			popWindowModel = new SelvodorPopWindowModel();
			popWindowModel.dialogTitle = "请选择" + titles[i];
			popWindowModel.title = titles[i];

			// Checking titles.length is the same as checking mPeriodFlag, since only the flag
			// decides the array.
			if (titles.length == 3) {
				if (i == 0) {
					popWindowModel.type = 0;
					// Day picker of "1" to "15"; days 5 gives position 4, and days of 0 or less
					// give position 0 with the "未选择" label.
					popWindowModel.changeDatas = new String[15];
					for (j = 0; j < 15; j++) {
						popWindowModel.changeDatas[j] = String.valueOf(j + 1);
					}
					if (periodMsgOutData.days <= 0) {
						popWindowModel.position = 0;
						popWindowModel.defaultName = "未选择";
					} else {
						popWindowModel.position = periodMsgOutData.days - 1;
						popWindowModel.defaultName = periodMsgOutData.days + "";
					}
				} else if (i == 1) {
					popWindowModel.type = 0;
					// Cycle picker of "15" to "90" (76 entries); cycle 28 gives position 13, and
					// any cycle below 15 gives position 0 with "未选择".
					popWindowModel.changeDatas = new String[76];
					for (j = 0; j < 76; j++) {
						popWindowModel.changeDatas[j] = String.valueOf(j + 15);
					}
					if (15 > periodMsgOutData.cycle) {
						popWindowModel.position = 0;
						popWindowModel.defaultName = "未选择";
					} else {
						popWindowModel.position = periodMsgOutData.cycle - 15;
						popWindowModel.defaultName = periodMsgOutData.cycle + "";
					}
				} else if (i == 2) {
					popWindowModel.type = 3;
					// Here beginDate is shown as received, while the four-row branch parses it as
					// epoch milliseconds and formats it as yyyy-MM-dd, using the current time when
					// it cannot be parsed.
					popWindowModel.defaultName = periodMsgOutData.beginDate;
				}
			} else {
				if (i == 0) {
					popWindowModel.dialogTitle = "请确认归属成员";
					List<FamilyInfoOutData> datas = periodMsgOutData.memberList;
					popWindowModel.familyList = datas;
					// Adding a family member is offered only when the list holds exactly one
					// entry.
					if (popWindowModel.familyList != null && popWindowModel.familyList.size() == 1) {
						popWindowModel.familyCanAdd = true;
					}
					popWindowModel.type = 1;
					popWindowModel.defaultName = "未选择";
					popWindowModel.fixRelationName = "老婆";
				} else if (i == 1) {
					popWindowModel.type = 0;
					popWindowModel.changeDatas = new String[15];
					for (j = 0; j < 15; j++) {
						popWindowModel.changeDatas[j] = String.valueOf(j + 1);
					}
					if (periodMsgOutData.days <= 0) {
						popWindowModel.position = 0;
						popWindowModel.defaultName = "未选择";
					} else {
						popWindowModel.position = periodMsgOutData.days - 1;
						popWindowModel.defaultName = periodMsgOutData.days + "";
					}
				} else if (i == 2) {
					popWindowModel.type = 0;
					popWindowModel.changeDatas = new String[76];
					for (j = 0; j < 76; j++) {
						popWindowModel.changeDatas[j] = String.valueOf(j + 15);
					}
					if (15 > periodMsgOutData.cycle) {
						popWindowModel.position = 0;
						popWindowModel.defaultName = "未选择";
					} else {
						popWindowModel.position = periodMsgOutData.cycle - 15;
						popWindowModel.defaultName = periodMsgOutData.cycle + "";
					}
				} else if (i == 3) {
					popWindowModel.type = 3;
					popWindowModel.defaultName = Utils.parseDateToString(
							new Date(StringParseUtil.parseLong(periodMsgOutData.beginDate, System.currentTimeMillis())),
							"yyyy-MM-dd");
				}
			}
			// Every row here is a picker dialog (0), while initH5Popwindow uses 1 for its typed
			// temperature row.
			popWindowModel.dialogType = 0;
			mDataList.add(popWindowModel);
		}
		mPopWindow = new SelvodorUnifiedPopWindow(getActivity(), "数据完善", mDataList);
		mPopWindow.initView(mContentView);
		mPopWindow.setListener(this);
		// Only logs clicks; the same position names a different row depending on mPeriodFlag,
		// because the four-row form shifts everything down by one.
		mPopWindow.setBuriedListener(new SelvodorUnifiedPopWindow.BuriedConfirmListener() {

			@Override
			public void onBuriedConfirm(SelvodorPopWindowModel selvodorPopWindowModel, int position) {
				if (mPeriodFlag == 1) {
					if (position == 0) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Mstdays_Button", new String[] {});
					} else if (position == 1) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Mstcirc_Button", new String[] {});
					} else if (position == 2) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Mstdayl_Button", new String[] {});
					}
				} else {
					if (position == 0) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Family_Button", new String[] {});
					} else if (position == 1) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Mstdays_Button", new String[] {});
					} else if (position == 2) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Mstcirc_Button", new String[] {});
					} else if (position == 3) {
						UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiData_Panel",
								"TmprPreg_BuiData_Panel_Mstdayl_Button", new String[] {});
					}
				}
			}
		});
	}

	/**
	 * Prepares mTemperatureInData for the event's day, turning currDate in milliseconds into
	 * yyyy-MM-dd and resetting isCheck to 0. It then builds two rows, a decimal temperature input
	 * in ℃ and a period-status picker, and those two rows make onConfirm route to saveTemperature.
	 */
	private void initH5Popwindow(PeriodMessageEvent event) {
		mPkId = event.pkId;
		mTemperatureInData.deviceId = mDeviceId;
		mTemperatureInData.memberUserId = mMemberUserId;
		mTemperatureInData.isCheck = 0;
		Date date = new Date(StringParseUtil.parseLong(event.currDate));
		mTemperatureInData.measureDay = Utils.parseDateToString(date, "yyyy-MM-dd");
		List<SelvodorPopWindowModel> mDataList = new ArrayList<SelvodorPopWindowModel>();
		String[] titles = { "基础体温", "大姨妈" };

		for (int i = 0; i < titles.length; i++) {
			SelvodorPopWindowModel popWindowModel = new SelvodorPopWindowModel();
			popWindowModel.dialogTitle = "选择" + titles[i];
			popWindowModel.title = titles[i];
			if (i == 0) {
				popWindowModel.dialogType = 1;
				if (TextUtils.isEmpty(event.measureValue)) {
					popWindowModel.defaultName = "未设置";
				} else {
					popWindowModel.defaultName = event.measureValue;
				}
				popWindowModel.iconfont = "℃";
				popWindowModel.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL;
			} else if (i == 1) {
				popWindowModel.dialogType = 0;
				popWindowModel.type = 2;
				popWindowModel.changeDatas = new String[] { "月经开始", "月经结束", "非月经期" };
				popWindowModel.status = event.status;
				// Status "1" is shown as start and "2" as end, and anything else as non-period;
				// the raw status stays in popWindowModel.status, where saveTemperature checks it
				// for "3".
				if (event.status.equals("1")) {
					popWindowModel.defaultName = "月经开始";
				} else if (event.status.equals("2")) {
					popWindowModel.defaultName = "月经结束";
				} else {
					popWindowModel.defaultName = "非月经期";
				}
			}
			mDataList.add(popWindowModel);
		}
		mPopWindow = new SelvodorUnifiedPopWindow(getActivity(), "编辑" + mTemperatureInData.measureDay + "经期", mDataList);
		mPopWindow.initView(mContentView);
		mPopWindow.setListener(this);
		mPopWindow.setBuriedListener(new SelvodorUnifiedPopWindow.BuriedConfirmListener() {

			@Override
			public void onBuriedConfirm(SelvodorPopWindowModel selvodorPopWindowModel, int position) {
				if (position == 0) {
					UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiDataMst_Panel",
							"TmprPreg_BuiDataMst_Panel_Tmp_Button", new String[] {});
				} else if (position == 1) {
					UTHelper.ctrlClicked("Page_Selvodor_TmprPreg_BuiDataMst_Panel",
							"TmprPreg_BuiDataMst_Panel_Mst_Button", new String[] {});
				}
			}
		});
	}

	/**
	 * For a bound device, a measure value of 0 shows the connect prompt; otherwise the value is
	 * shown with the status text that mTemperatureStatus indexes in THERMS. An unbound device
	 * always gets the prompt.
	 */
	private void updateView() {
		if (mBindStatus != 0) {
			mLoadingHeaderView.bindDevice(mDeviceId, mModel, mMac, mType);
			if (mMeasureValue == 0) {
				showNoValue();
				mHeadView.setLeftDesc(getString(R.string.selvodor_thermometer_connect_prompt));
			} else {
				// The value view is created only when it is missing or of another class, so
				// repeated updates reuse it and set its unit once.
				if (mIHeadValueView == null || !CommonValueView.class.isInstance(mIHeadValueView)) {
					mIHeadValueView = new CommonValueView(getActivity());
					mHeadView.addValueView(mIHeadValueView);
					mIHeadValueView.setValueUnit(new String[] { getString(R.string.selvodor_thermometer_value_unit) });
				}
				mPregnantTempChanged = true;
				mHeadView.showData(THERMS[mTemperatureStatus], mMeasureDate, new String[] { "", mMeasureValue + "" });
			}
			if (TextUtils.isEmpty(mHeadMemberUrl)) {
				setNewHeadInfo("", mHeadMemberName);
			} else {
				setNewHeadInfo(mHeadMemberUrl, mHeadMemberName);
			}

			// The background is keyed by the same status index as the header text.
			setBackgroundColor(mTemperatureStatus);

			// With no period info on file, period info is requested, and its
			// REQUEST_TYPE_GET_PERIODMSG answer opens the fill-in popup.
			if (mPeriodFlag == 0) {
				getPeriodmsg();
			}
		} else {
			showNoValue();
			mHeadView.setLeftDesc(getString(R.string.selvodor_thermometer_connect_prompt));
		}
	}

	/**
	 * Type "0" opens the day-edit popup and type "2" sets the target text; other types only record
	 * isLatest.
	 */
	public void onEvent(PeriodMessageEvent event) {
		if (event != null) {
			mIsLatest = event.isLatest;
			if (event.type.equals("0")) {
				initH5Popwindow(event);
			} else if (event.type.equals("2")) {
				setThermometerTarget(event.tip);
			}
		}
	}

	/**
	 * Reloads period info so the member list includes the new member; the answer dismisses the old
	 * popup and builds a new one.
	 */
	public void onEvent(AddNewFamilyEvent event) {
		if (event != null) {
			showLoading(mContentView);
			getPeriodmsg();
		}
	}

	@Override
	public void onDestroy() {
		// The business object is destroyed and nulled before the fragment unregisters from
		// EventBus.
		if (mBusiness != null) {
			mBusiness.destroy();
			mBusiness = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Text that cannot be parsed becomes 0 and fails the 35 to 42 check, whose ends are both
	 * accepted. Rounding keeps two decimals: 36.567 × 100 = 3656.7, which rounds to 3657 and gives
	 * 36.57.
	 */
	private void saveTemperature(List<SelvodorPopWindowModel> dataList) {
		float value = StringParseUtil.parseFloat(dataList.get(0).defaultName, 0f);
		if (35f > value || value > 42f) {
			MessageUtils.showToast("体温异常,请重新编辑");
		} else {
			mTemperatureInData.value = Math.round(value * 100) / ((float) 100);
			// A preset status of "3" is kept whatever the label shows; otherwise the label maps to
			// "1", "2" or "0".
			if (dataList.get(1).status.equals("3")) {
				mTemperatureInData.status = dataList.get(1).status;
			} else if (dataList.get(1).defaultName.equals("月经开始")) {
				mTemperatureInData.status = "1";
			} else if (dataList.get(1).defaultName.equals("月经结束")) {
				mTemperatureInData.status = "2";
			} else {
				mTemperatureInData.status = "0";
			}
			mTemperatureInData.pkId = mPkId;
			mBusiness.editTemperature(mTemperatureInData);
			showLoading(mContentView);
		}
	}

	/**
	 * With three rows memberUserId stays null. With four, the chosen label is matched against each
	 * member's relationName, and no match stops with a toast. Days, cycle and date are then
	 * checked in that order, and only the first failure is shown; the "未选择" default parses to 0,
	 * so it fails the days check.
	 */
	private void savePeriodmsg(List<SelvodorPopWindowModel> dataList) {
		String memberUserId = null;
		String beginDate = "";
		int days = 0;
		int cycle = 0;
		int size = dataList.size();
		if (size == 3) {
			days = StringParseUtil.parseInt(dataList.get(0).defaultName, 0);
			cycle = StringParseUtil.parseInt(dataList.get(1).defaultName, 0);
			beginDate = dataList.get(2).defaultName;

		} else if (size == 4) {
			if (dataList.get(0).familyList != null) {
				for (int i = 0; i < dataList.get(0).familyList.size(); i++) {
					FamilyInfoOutData familyInfoOutData = (FamilyInfoOutData) dataList.get(0).familyList.get(i);
					if (familyInfoOutData != null && dataList.get(0).defaultName.equals(familyInfoOutData.relationName)) {
						memberUserId = familyInfoOutData.memberUserId;
						break;
					}
				}
			}
			if (TextUtils.isEmpty(memberUserId)) {
				MessageUtils.showToast("请选择设备使用人");
				return;
			}
			days = StringParseUtil.parseInt(dataList.get(1).defaultName, 0);
			cycle = StringParseUtil.parseInt(dataList.get(2).defaultName, 0);
			beginDate = dataList.get(3).defaultName;
		}

		if (days <= 0) {
			MessageUtils.showToast("请选择月经天数");
		} else if (cycle <= 0) {
			MessageUtils.showToast("请选择月经周期");
		} else if (TextUtils.isEmpty(beginDate)) {
			MessageUtils.showToast("请选择上次月经时间");
		} else {
			mBusiness.savePeriodmsg(mDeviceId, memberUserId, beginDate, cycle, days);
			showLoading(mContentView);
		}
	}

	@Override
	public void onStateChanged(DeviceEvent.DeviceState deviceState) {
		// mIsRequestFinish is set by the index answer.
		if (deviceState == DeviceEvent.DeviceState.WEBVIEW_READY) {
			mIsPageReady = true;
			// This side handles the web page becoming ready second; mIsRequestFinish is set by
			// the TYPE_PREG_INDEX_DATA answer, success or error.
			if (mIsRequestFinish) {
				hideViews(false);
				dismissLoading();
			} else {
				TaoLog.Logd(TAG, "Interface is not return.");
			}
		}
		super.onStateChanged(deviceState);
	}

	@Override
	public void onConfirm(List<SelvodorPopWindowModel> dataList) {
		if (null != dataList) {
			if (dataList.size() == 2) {
				saveTemperature(dataList);
			} else {
				savePeriodmsg(dataList);
			}
			UTHelper.ctrlClicked(getPageName(), "TmprPreg_BuiDataMst_Panel_Submit_Button", new String[] {});
		}
	}

	@Override
	protected boolean hasBoundDevice() {
		return mBindStatus != 0;
	}

	/**
	 * Shows only a toast, whose text depends on whether the device is bound.
	 */
	class DeviceBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mBindStatus != 0) {
				Toast.makeText(getActivity(), "管理页面", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "绑定页面", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public String getPageName() {

		return "Page_Selvodor_TmprPreg_Panels";
	}

	@Override
	protected void onRefreshBtnClick() {
		showLoading(mContentView);
		requestData();
		mLoadingHeaderView.reloadWebview();
	}

	/**
	 * Finishes the activity only when the event names this page's device.
	 */
	public void onEventMainThread(DeviceChangeEvent event) {
		if (null != event) {
			// 65297: the device was unbound
			if (event.status == 65297) {
				if (mDeviceId.equals(event.deviceId)) {
					getActivity().finish();
				}
			}
		}
	}
}
