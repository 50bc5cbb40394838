/*
 * Shows one family member's circular photo and name above an optional text field, and passes every
 * edit of that field to a confirm listener. The listener is fixed by the constructor, and whether
 * the field is shown is decided once there. setMember can later swap, show or hide the photo.
 * setHeadIcon falls back to a drawable chosen by relation name when the photo URL is empty.
 * getInput and clearInput read and reset the field.
 */
package com.taobao.selvodor.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.util.FamilyUtils;
import com.taobao.alijk.view.widget.JKUrlImageView;

public class SupplementHeadView extends RelativeLayout {
    private Context       mContext;
    private JKUrlImageView mHeadIcon;
    private TextView      mMemberName;
    private EditText      mEditWeight;
    private FamilyInfoOutData mMember;
    private IConfirmListener listener;

    /** Without a member or listener: the hint of the layout only. */
    public SupplementHeadView(Context context) {
        this(context, null, null);
    }

    public SupplementHeadView(Context context, FamilyInfoOutData member, IConfirmListener listener) {
        super(context);
        this.mContext = context;
        this.mMember = member;
        this.listener = listener;
        initView();
    }

    private void initView() {
        View v = View.inflate(mContext, R.layout.supplement_head_view, this);
        mHeadIcon = (JKUrlImageView) v.findViewById(R.id.family_icon);
        mMemberName = (TextView) v.findViewById(R.id.family_name);
        mEditWeight = (EditText) v.findViewById(R.id.edit_weight);

        // With a null member the icon is hidden and the name keeps its layout text; without a
        // listener the input is hidden.
        if (mMember != null) {
            mHeadIcon.setFastCircleViewFeature();
            setHeadIcon(mMember.photoUrl, mMember.relationName);
            mMemberName.setText(mMember.relationName);
        } else {
            mHeadIcon.setVisibility(GONE);
        }
        mEditWeight.setVisibility(listener == null ? GONE : VISIBLE);
        mEditWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Fires on every change with the untrimmed text, unlike getInput: typing "60 "
                    // sends "60 " while getInput returns "60". clearInput's setText("") also ends
                    // up here, so the listener gets an empty string.
                    listener.onConfirm(s.toString());
                }
            }
        });
    }

    public void setMember(FamilyInfoOutData member) {
        // This compares references, so passing the same object again does nothing, even if its
        // photo or name fields have changed since.
        if (mMember != member) {
            this.mMember = member;
            if (mMember == null) {
                mHeadIcon.setVisibility(GONE);
                // Returning here leaves the name view showing the previous member's name.
                return;
            }
            // The icon is hidden only after a null member, so the circle feature is applied again
            // just when the icon comes back into view.
            if (mHeadIcon.getVisibility() != VISIBLE) {
                mHeadIcon.setFastCircleViewFeature();
                mHeadIcon.setVisibility(VISIBLE);
            }
            setHeadIcon(mMember.photoUrl, mMember.relationName);
            mMemberName.setText(mMember.relationName);
        }
    }

    public void setHeadIcon(String url, String relationName) {
        if (TextUtils.isEmpty(url)) {
            mHeadIcon.setImageDrawable(FamilyUtils.getDefaultPhone(relationName));
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            // Either way the background is cleared and only the default drawable shows.
            if (Build.VERSION.SDK_INT >= 16) {
                mHeadIcon.setBackground(null);
            } else {
                mHeadIcon.setBackgroundDrawable(null);
            }
        } else {
            // A non-empty URL is loaded as given, and the background is left as it is.
            mHeadIcon.setImageUrl(url);
        }
    }

    public void clearInput() {
        mEditWeight.setText("");
    }

    public String getInput() {
        return mEditWeight.getText().toString().trim();
    }

    public interface IConfirmListener {
        void onConfirm(String weight);
    }
}
