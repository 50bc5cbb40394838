/*
 * Wraps an EditText and a delete TextView inflated from panels_del_edit_view. A click on the
 * delete view empties the field, and a text watcher shows the delete view only while the field
 * holds text. Callers use this view's setters and getters instead of the field itself. Because
 * getText trims, text made only of blanks reads as empty.
 */
package com.taobao.selvodor.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * A one-line text field with a button that clears it, shown while the field holds text.
 */
public class DelEditView extends LinearLayout {
    private final EditText mEdit;
    private final TextView mDelete;

    public DelEditView(Context context) {
        this(context, null);
    }

    public DelEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.panels_del_edit_view, this);
        mEdit = (EditText) findViewById(R.id.del_edit_text);
        mDelete = (TextView) findViewById(R.id.del_edit_delete);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdit.setText("");
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText and the delete click, so the button also
                // follows changes made in code. Until the first change its visibility comes from
                // the layout.
                mDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void setMaxLength(int length) {
        // Replaces any filters the field had with this single length limit.
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setText(String text) {
        mEdit.setText(text);
        // Puts the cursor after the new text.
        mEdit.setSelection(mEdit.getText().length());
    }

    public void setHint(String hint) {
        mEdit.setHint(hint);
    }

    /** The text, without surrounding blanks. */
    public String getText() {
        return mEdit.getText().toString().trim();
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the wrapper go to the text field, so focusing this view focuses the
        // field.
        return mEdit.requestFocus(direction, previouslyFocusedRect);
    }
}
