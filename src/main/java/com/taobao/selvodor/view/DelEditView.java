package com.taobao.selvodor.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line text input with a button that clears it; the button shows while there is text.
 */
public class DelEditView extends LinearLayout {
    private EditText mEdit;
    private TextView mDelete;

    public DelEditView(Context context) {
        super(context);
        init(context);
    }

    public DelEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        mEdit = new EditText(context);
        mEdit.setSingleLine(true);
        addView(mEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDelete = new TextView(context);
        mDelete.setText("×");
        mDelete.setTextSize(20);
        mDelete.setPadding(16, 0, 16, 0);
        mDelete.setVisibility(GONE);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdit.setText("");
            }
        });
        addView(mDelete, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mDelete.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
    }

    public void setMaxLength(int length) {
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /** The text, cut to the maximum length; the cursor goes to its end. */
    public void setText(String text) {
        mEdit.setText(text);
        mEdit.setSelection(mEdit.getText().length());
    }

    public void setHint(String hint) {
        mEdit.setHint(hint);
    }

    public String getText() {
        return mEdit.getText().toString();
    }
}
