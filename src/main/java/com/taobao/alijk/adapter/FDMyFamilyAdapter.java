/*
 * Shows family members as grid cells with a photo, the relation name and a picked mark, plus an
 * optional trailing add cell. getCount adds one cell when mShowAdd is set. getItem returns null
 * for any position past the members, and getView treats that null as the add cell. Cells are
 * reused through convertView, so each branch sets the text colour and mark visibility again.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.util.FamilyUtils;

import java.util.List;

/**
 * A grid of family members, each with its head picture, name and a mark when picked (isChange);
 * with showAdd, one more cell after the members adds a family member.
 */
public class FDMyFamilyAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<FamilyInfoOutData> mMembers;
    private final boolean mShowAdd;

    public FDMyFamilyAdapter(Context context, List<FamilyInfoOutData> members, boolean showAdd) {
        mContext = context;
        // The list is stored as given and read on every call, so changes to it show only after the
        // adapter is notified.
        mMembers = members;
        mShowAdd = showAdd;
    }

    @Override
    public int getCount() {
        // E.g. three members with showAdd give four cells, the fourth being the add cell.
        return mMembers.size() + (mShowAdd ? 1 : 0);
    }

    /** The member, or null for the add cell. */
    @Override
    public FamilyInfoOutData getItem(int position) {
        return position < mMembers.size() ? mMembers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fd_my_family_item, parent, false);
        }
        JKUrlImageView icon = (JKUrlImageView) convertView.findViewById(R.id.my_family_icon);
        TextView name = (TextView) convertView.findViewById(R.id.my_family_name);
        TextView mark = (TextView) convertView.findViewById(R.id.my_family_check);
        FamilyInfoOutData member = getItem(position);
        // Null means the add cell. The mark is hidden before the early return, so a reused member
        // cell does not keep its check.
        if (member == null) {
            icon.setImageResource(R.drawable.selvodor_family_add);
            name.setText(R.string.selvodor_family_add);
            name.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_999999));
            mark.setVisibility(View.GONE);
            return convertView;
        }
        if (TextUtils.isEmpty(member.photoUrl)) {
            // Without a photo URL, a default picture chosen from the relation name is shown.
            icon.setImageDrawable(FamilyUtils.getDefaultPhone(member.relationName));
        } else {
            icon.setImageUrl(member.photoUrl);
        }
        name.setText(member.relationName);
        name.setTextColor(mContext.getResources().getColor(member.isChange
                ? R.color.selvodor_ui_color_green_00caab : R.color.selvodor_ui_color_gray_666666));
        mark.setVisibility(member.isChange ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
