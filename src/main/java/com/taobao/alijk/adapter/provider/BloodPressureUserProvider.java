/*
 * Binds one of two user slots for a blood pressure device, showing a role image and a relation
 * name, and opens a picker dialog when the name or arrow is tapped. Slot 0 and slot 1 each have
 * their own family list and their own dialog, chosen by the item's index. The family lists are
 * static and shared by every instance, so they must be filled before a slot is first tapped, since
 * that is when the dialog is built from them. The context given to getItemView must be a
 * DeviceBelongUnbindActivity, as the dialog reports its choice to it.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.activity.DeviceBelongUnbindActivity;
import com.taobao.selvodor.business.out.BloodPressureUserItemData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.SelvodorUserPickerDialog;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class BloodPressureUserProvider implements IViewProvider, View.OnClickListener {
    private Context mContext;
    /**
     * Static family lists for slot 0 and slot 1, read only when that slot's dialog is first built.
     */
    public static  List<FamilyInfoOutData> mFamilyDatasA ;
    public static  List<FamilyInfoOutData> mFamilyDatasB ;
    /**
     * Built on the first tap of each slot and reused afterwards, so later changes to the static
     * list only reach a dialog that has not yet been built.
     */
    private SelvodorUserPickerDialog mSelvodorUserPickerDialogA;
    private SelvodorUserPickerDialog mSelvodorUserPickerDialogB;
    private class ViewHolder {
        public JKUrlImageView buttonIconJiv;
        public TextView userNameTv;
        public IconFont arrowIf;
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {

        BloodPressureUserItemData itemData = (BloodPressureUserItemData)item;
        mContext = context;
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.selvodor_group_user_select_item, null, false);
            holder = new ViewHolder();
            holder.buttonIconJiv = (JKUrlImageView) convertView.findViewById(R.id.pop_title);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.pop_name);
            holder.userNameTv.setOnClickListener(this);
            holder.arrowIf = (IconFont) convertView.findViewById(R.id.pop_unit);
            holder.arrowIf.setOnClickListener(this);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        if(holder != null && itemData != null){
            // A non-empty URL wins; otherwise index 0 or 1 picks a local image, and any other
            // index leaves the image as the reused row had it.
            if(!TextUtils.isEmpty(itemData.roleNameUrl)) {
                holder.buttonIconJiv.setImageUrl(itemData.roleNameUrl);
            }else{
                if(itemData.index == 0){
                    holder.buttonIconJiv.setImageResource(R.drawable.selvodor_device_user_group_a);
                }else if(itemData.index == 1){
                    holder.buttonIconJiv.setImageResource(R.drawable.selvodor_device_user_group_b);
                }
            }
            holder.userNameTv.setTag(itemData);
            holder.arrowIf.setTag(itemData);
            String relationName = itemData.relationName;
            // Only null falls back to the prompt text; an empty relation name is shown as empty.
            if(relationName == null){
                relationName = mContext.getString(R.string.selvodor_select_device_user_prompt);
            }
            holder.userNameTv.setText(relationName);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        BloodPressureUserItemData data = (BloodPressureUserItemData)view.getTag();
        // The tag holds the item bound last to this row, and its index chooses which slot's dialog
        // to open; a null tag does nothing.
        if (id == R.id.pop_name || id == R.id.pop_unit){
            if(data != null){
                if(data.index == 0){
                    if(mSelvodorUserPickerDialogA == null) {
                        SelvodorUserPickerDialog.Builder dialogBuilder =
                                new SelvodorUserPickerDialog.Builder(mContext, mFamilyDatasA, 0, false,mContext.getString(R.string.selvodor_ic_select_user_title));
                        mSelvodorUserPickerDialogA = dialogBuilder.create();
                        // Casts the context to DeviceBelongUnbindActivity, which throws
                        // ClassCastException for any other context.
                        dialogBuilder.setIConfirmListener((DeviceBelongUnbindActivity)mContext);
                    }
                    mSelvodorUserPickerDialogA.show();
                }else if(data.index == 1){
                    if(mSelvodorUserPickerDialogB == null) {
                        SelvodorUserPickerDialog.Builder dialogBuilder =
                                new SelvodorUserPickerDialog.Builder(mContext, mFamilyDatasB, 1, false,mContext.getString(R.string.selvodor_ic_select_user_title));
                        mSelvodorUserPickerDialogB = dialogBuilder.create();
                        dialogBuilder.setIConfirmListener((DeviceBelongUnbindActivity)mContext);
                    }
                    mSelvodorUserPickerDialogB.show();
                }
            }
        }
    }
}
