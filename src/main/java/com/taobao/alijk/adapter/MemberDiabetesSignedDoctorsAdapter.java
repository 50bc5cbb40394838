/*
 * Lists the doctors a family member has signed for diabetes care. Each row shows a photo, name,
 * title, a renew prompt and two ask buttons. bindData chooses the renew prompt state from
 * expiryDate and tags each clickable view with the row's record. The adapter is the single click
 * listener and reads that record back from the tag. Renew opens the signed link with doctor and
 * member ids appended, phone ask posts a MemberDiabetesCallEvent on the default EventBus, and
 * picture ask opens a chat through ImManager.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.SignedDiabetesDoctorOutData;
import com.taobao.selvodor.event.MemberDiabetesCallEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.im.helper.ImManager;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;

import de.greenrobot.event.EventBus;

public class MemberDiabetesSignedDoctorsAdapter extends DdtBaseAdapter<SignedDiabetesDoctorOutData> implements View.OnClickListener {
    /**
     * The member whose doctors are listed. Its memberUserId goes into the renew URL, and the whole
     * object goes into the call event.
     */
    private FamilyInfoOutData mMember;
    private Context mContext;

    public MemberDiabetesSignedDoctorsAdapter(Context context, FamilyInfoOutData memberSel) {
        mContext = context;
        mMember = memberSel;
    }
    /**
     * Base renew link. While it is null or empty, renew clicks only log the tap.
     */
    private String mSignedLinkUrl;
    public void setSignedLinkUrl(String url) {
        mSignedLinkUrl = url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.fd_member_diabetes_signed_doctors_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Data is bound before the divider, so each recycled row resets both.
        bindData(viewHolder, getItem(position));
        // The first row shows no divider; every later row shows one.
        if (position == 0) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    private void bindData(ViewHolder holder, SignedDiabetesDoctorOutData doctorData) {
        holder.doctorIcon.setImageUrl(doctorData.photoUrl);
        holder.doctorName.setText(doctorData.doctorName);
        holder.doctorTitle.setText(doctorData.doctorTitle);
        // An expiryDate below 0 means expired, so the prompt turns red and phone ask is disabled.
        if (doctorData.expiryDate < 0) {
            holder.renewLayout.setVisibility(View.VISIBLE);
            holder.renew.setText("已过期，去续费");
            holder.renew.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            holder.renewArrow.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            holder.phoneAsk.setEnabled(false);
        } else if (doctorData.expiryDate < 5) {
            holder.renewLayout.setVisibility(View.VISIBLE);
            holder.renew.setText((doctorData.expiryDate + 1) + "天后过期，去续费");
            holder.renew.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_yellow_f5a000));
            holder.renewArrow.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_yellow_f5a000));
            holder.phoneAsk.setEnabled(true);
        } else {
            // Five or more hides the prompt and keeps phone ask enabled.
            holder.renewLayout.setVisibility(View.GONE);
            holder.phoneAsk.setEnabled(true);
        }
        // The tags carry the record so the shared onClick knows which row was tapped. They are
        // reset on each bind so recycled rows point at their new record.
        holder.renewLayout.setTag(doctorData);
        holder.renewLayout.setOnClickListener(this);
        holder.phoneAsk.setOnClickListener(this);
        holder.phoneAsk.setTag(doctorData);
        holder.picAsk.setOnClickListener(this);
        holder.picAsk.setTag(doctorData);
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener in bindData carries a SignedDiabetesDoctorOutData tag,
        // so this cast holds for them.
        SignedDiabetesDoctorOutData doctorData = (SignedDiabetesDoctorOutData) v.getTag();
        int viewId = v.getId();
        if (viewId == R.id.fd_signed_doctors_item_renew_layou) {
            UTHelper.ctrlClicked(getPageName(), "SugarPanel_MoreFee_Button", new String[]{});
            if (!TextUtils.isEmpty(mSignedLinkUrl)) {
                // Parameters are joined with &, so the stored link is expected to contain a query
                // part already.
                String signedUrl = mSignedLinkUrl + "&docId=" + doctorData.doctorId
                        + "&departmentId=" + doctorData.departmentId + "&memberUserId=" + mMember.memberUserId + "&type=1";
                Util.openSelvodor(mContext, signedUrl, false);
            }
        } else if (viewId == R.id.fd_signed_doctors_item_phone_ask) {
            UTHelper.ctrlClicked(getPageName(), "SugarPanel_TelAdv_Button", new String[]{});
            MemberDiabetesCallEvent callEvent = new MemberDiabetesCallEvent(mMember,doctorData);
            // The call itself is left to whichever subscriber receives this event.
            EventBus.getDefault().post(callEvent);
        } else if (viewId == R.id.fd_signed_doctors_item_pic_ask) {
            UTHelper.ctrlClicked(getPageName(), "SugarPanel_ChatAdv_Button", new String[]{});
            // Chat also opens for expired doctors, but with false instead of true as the third
            // argument.
            if (doctorData.expiryDate < 0) {
                ImManager.getInstance().OpenConversation(v.getContext(), doctorData.nickName, false, null, null, null);
            } else {
                ImManager.getInstance().OpenConversation(v.getContext(), doctorData.nickName, true, null, null, null);
            }
        }
    }

    private String getPageName(){
        // Page name used for every click log in this adapter.
        return "Page_Selvodor_SugarPanel";
    }

    private class ViewHolder {
        JKUrlImageView doctorIcon;
        View renewLayout;
        IconFont renewArrow;
        TextView doctorName;
        TextView doctorTitle;
        TextView renew;
        TextView phoneAsk;
        TextView picAsk;
        View divider;

        ViewHolder(View contentView) {
            doctorIcon = (JKUrlImageView) contentView.findViewById(R.id.fd_signed_doctors_item_icon);
            // Applied once per inflated row, before bindData loads any photo into it.
            doctorIcon.setFastCircleViewFeature();
            doctorName = (TextView) contentView.findViewById(R.id.fd_signed_doctors_item_name);
            doctorTitle = (TextView) contentView.findViewById(R.id.fd_signed_doctors_item_title);
            phoneAsk = (TextView) contentView.findViewById(R.id.fd_signed_doctors_item_phone_ask);
            picAsk = (TextView) contentView.findViewById(R.id.fd_signed_doctors_item_pic_ask);
            renewLayout = contentView.findViewById(R.id.fd_signed_doctors_item_renew_layou);
            renew = (TextView) contentView.findViewById(R.id.fd_signed_doctors_item_renew);
            renewArrow = (IconFont) contentView.findViewById(R.id.fd_signed_doctors_item_renew_arrow);
            divider = contentView.findViewById(R.id.fd_signed_doctors_item_divider);
        }
    }
}
