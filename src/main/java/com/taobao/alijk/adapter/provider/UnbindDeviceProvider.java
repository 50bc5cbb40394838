/*
 * Renders a single row that offers to unbind a device, and carries out the unbind. A tap on the
 * unbind text logs an analytics event and shows a confirmation dialog; confirming asks
 * DeviceBindManager to unbind the device by its source and id. On success the activity gets
 * RESULT_OK with the device under "device_info", is finished, and a DeviceChangeEvent is posted on
 * the default EventBus. On failure a toast shows the failure text followed by the error message.
 */
package com.taobao.alijk.adapter.provider;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.activity.DeviceBelongUnbindActivity;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.listener.DeviceUnBindListener;
import com.taobao.alijk.manager.DeviceBindManager;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;

import de.greenrobot.event.EventBus;

public class UnbindDeviceProvider implements IViewProvider,View.OnClickListener,LifeCycleListener{

    /**
     * Replaced on every getItemView call, so the dialog and the unbind callbacks act on the most
     * recently bound item.
     */
    private DeviceBasicInfo mDeviceInfo;

    private DeviceBelongUnbindActivity mActivity;

    private Intent unBindResultIntent;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        mDeviceInfo = (DeviceBasicInfo)data;
        // The context must be a DeviceBelongUnbindActivity; any other context makes this cast
        // throw ClassCastException.
        mActivity = (DeviceBelongUnbindActivity) context;
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.alijjk_ic_unbind_device_layout,null,false);
            viewHolder = new ViewHolder();
            viewHolder.unbindTextView = (TextView) convertView.findViewById(R.id.unbind_device);
            viewHolder.unbindTextView.setOnClickListener(this);
            viewHolder.unbindTextView.setTag(mDeviceInfo);
            viewHolder.promptTextView = (TextView) convertView.findViewById(R.id.prompt);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Only categoryType "101" hides the prompt and shows the divider; other values and a null
        // item leave the visibility of both views untouched.
        if(mDeviceInfo!=null && "101".equals(mDeviceInfo.categoryType) ){
            viewHolder.promptTextView.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.unbind_device) {
            UTHelper.ctrlClicked("Page_Selvodor_DeviceMgr","DeviceMgr_DeviceCancel_Button",new String[0]);
            MessageUtils.showDialog(mActivity,"",mActivity.getResources().getString(R.string.selvodor_ic_unbind_device), R.string.jk_confirm, R.string.setting_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This check guards unbindSuccess, which reads deviceId and the other fields
                    // of mDeviceInfo.
                    if(mDeviceInfo!=null){
                        DeviceBindManager.getInstance().unBindDevice(mDeviceInfo.deviceSource, mDeviceInfo.deviceId, new DeviceUnBindListener() {
                            @Override
                            public void onSuccess() {
                                unbindSuccess(null);
                            }
                            @Override
                            public void onFail(String errMsg) {
                                MessageUtils.showToast(GlobalConfig.getApplication().getResources().getString(R.string.selvodor_ic_unbind_failed)+errMsg);
                            }
                        });

                    }
                }
            }, new DialogInterface.OnClickListener() {
                // The cancel button's listener does nothing.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    private void unbindSuccess(String sucMsg){
        // The only call in this class passes null, so the default success string is what shows.
        if(sucMsg == null) {
            MessageUtils.showToast(GlobalConfig.getApplication().getResources().getString(R.string.selvodor_ic_unbind_success));
        }else{
            MessageUtils.showToast(sucMsg);
        }
        // The result is set before finish so that the caller receives RESULT_OK with the device
        // info.
        unBindResultIntent = new Intent();
        unBindResultIntent.putExtra("device_info",mDeviceInfo);
        mActivity.setResult(Activity.RESULT_OK, unBindResultIntent);
        mActivity.finish();
        // STATUS_UNBIND_DEVICE_SUCCESS: message code that refreshes the device panel
        EventBus.getDefault().post(new DeviceChangeEvent(DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS,mDeviceInfo.deviceId,mDeviceInfo.deviceType,mDeviceInfo.categoryType));
    }

    /**
     * These are the LifeCycleListener callbacks; all three do nothing here.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    private class ViewHolder{
        public TextView unbindTextView;
        public View divider;
        public TextView promptTextView;
    }
}
