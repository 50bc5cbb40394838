package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taobao.alijk.utils.MessageUtils;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.view.DialogFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog for picking one family member. Confirm hands the member and the builder's position to
 * the listener; the dialog then closes, unless it waits for the caller's result (isResult), in
 * which case the caller closes it.
 */
public class SelvodorUserPickerDialog extends Dialog {
    private final Builder mBuilder;
    private final RadioGroup mGroup;

    private SelvodorUserPickerDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.mContext;
        mGroup = new RadioGroup(context);
        List<FamilyInfoOutData> members = builder.mMembers;
        for (int i = 0; i < members.size(); i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(members.get(i).relationName);
            mGroup.addView(button);
            if (!TextUtils.isEmpty(builder.mFixRelationName)
                    && builder.mFixRelationName.equals(members.get(i).relationName)) {
                mGroup.check(i + 1);
            }
        }
        if (members.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText("暂无家人");
            mGroup.addView(empty);
        }
        setContentView(DialogFrame.build(context, builder.mTitle, mGroup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        }, this));
    }

    private void confirm() {
        int checked = mGroup.getCheckedRadioButtonId() - 1;
        if (checked < 0 || checked >= mBuilder.mMembers.size()) {
            MessageUtils.showToast("请选择家人");
            return;
        }
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onConfirm(mBuilder.mMembers.get(checked), mBuilder.mPosition);
        }
        if (!mBuilder.mIsResult) {
            dismiss();
        }
    }

    /** Builds a SelvodorUserPickerDialog; position is handed back to the listener. */
    public static class Builder {
        private final Context mContext;
        private final List<FamilyInfoOutData> mMembers;
        private final int mPosition;
        private final boolean mIsResult;
        private final String mTitle;
        private String mFixRelationName;
        private IConfirmListener mListener;

        public Builder(Context context, List<FamilyInfoOutData> members, int position, boolean isResult) {
            this(context, members, position, isResult, "请选择家人");
        }

        public Builder(Context context, List<FamilyInfoOutData> members, int position, boolean isResult, String title) {
            mContext = context;
            mMembers = members == null ? new ArrayList<FamilyInfoOutData>() : members;
            mPosition = position;
            mIsResult = isResult;
            mTitle = title;
        }

        /** The member with this relation name is picked first. */
        public Builder setFixRelationName(String relationName) {
            mFixRelationName = relationName;
            return this;
        }

        /** May be set after create(): the dialog reads it on confirm. */
        public Builder setIConfirmListener(IConfirmListener listener) {
            mListener = listener;
            return this;
        }

        public SelvodorUserPickerDialog create() {
            return new SelvodorUserPickerDialog(this);
        }

        /** The picked member and the position the builder was given. */
        public interface IConfirmListener {
            void onConfirm(FamilyInfoOutData member, int position);
        }
    }
}
