package com.taobao.selvodor.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.selvodor.business.out.DeviceUserInfo;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * Row of one family member on the device owners screen: whether the device's readings belong to
 * them. A tap flips it and tells the screen (BelongStateChangeListener); the only owner can't be
 * taken off, and nothing changes while owners are not changeable.
 */
public class DeviceBelongProvider implements IViewProvider {
    public static boolean BELONG_USER_CHANGABLE = true;

    public interface BelongStateChangeListener {
        void onBelongStateChanged(String id, boolean state);
    }

    @Override
    public View getItemView(final Context context, View convertView, LayoutInflater inflater, Object item, int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_device_belong_item, null, false);
        }
        final DeviceUserInfo user = (DeviceUserInfo) item;
        ((TextView) convertView.findViewById(R.id.belong_user_name)).setText(user.relationName);
        CheckBox state = (CheckBox) convertView.findViewById(R.id.belong_user_state);
        state.setChecked(user.belongStatus);
        state.setEnabled(BELONG_USER_CHANGABLE && !(user.onlyOneUser && user.belongStatus));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BELONG_USER_CHANGABLE && !(user.onlyOneUser && user.belongStatus)
                        && context instanceof BelongStateChangeListener) {
                    ((BelongStateChangeListener) context).onBelongStateChanged(user.userId, !user.belongStatus);
                }
            }
        });
        return convertView;
    }
}
