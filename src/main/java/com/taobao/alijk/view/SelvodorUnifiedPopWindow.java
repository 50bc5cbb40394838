/*
 * Collects values for a list of models in a bottom-anchored dialog, writing each edit straight
 * into the caller's model objects instead of into copies. initView builds head, rows and foot
 * inside a DialogFrame. It reads the head and foot views only once, so setHeadView and setFootView
 * must come before it. fillRows rebuilds every row from the models, and every picker callback
 * changes a model and then calls fillRows again, so the row's text and colour follow the new
 * value. The buried listener hears of each row the user opens, before that row's picker appears.
 */
package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.alijk.model.SelvodorPopWindowModel;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.model.ChildModel;
import com.taobao.selvodor.view.DialogFrame;
import com.taobao.selvodor.view.SelvodorDatePickerDialog;
import com.taobao.selvodor.view.SelvodorPickerDialog;
import com.taobao.selvodor.view.SelvodorSelectCancelDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A form at the bottom of the page: a title, an optional head and foot view, and one row per
 * model. An input row (dialogType 1) is typed into; a picker row opens the picker its type names
 * (0 wheel, 1 family member, 2 list, 3 date, not after today). Each row keeps its value in the
 * model's defaultName. Confirm hands the models to the listener, which closes the window.
 */
public class SelvodorUnifiedPopWindow extends Dialog {
    private final String mTitle;
    /**
     * Never null: a null list becomes an empty one, which gives a form with no rows. The caller's
     * list is kept as given, so the caller sees edits even without confirm.
     */
    private final List<SelvodorPopWindowModel> mDataList;
    private View mHeadView;
    private View mFootView;
    /**
     * Null until initView creates it; fillRows refills it after each pick.
     */
    private LinearLayout mRows;
    private IConfirmListener mListener;
    private BuriedConfirmListener mBuriedListener;

    public SelvodorUnifiedPopWindow(Context context, String title, List<SelvodorPopWindowModel> dataList) {
        super(context);
        // A window feature must be requested before setContentView, which initView calls, so this
        // is done in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTitle = title;
        mDataList = dataList == null ? new ArrayList<SelvodorPopWindowModel>() : dataList;
    }

    public void setHeadView(View view) {
        mHeadView = view;
    }

    public void setFootView(View view) {
        mFootView = view;
    }

    public void setListener(IConfirmListener listener) {
        mListener = listener;
    }

    /** Told which row the user opened. */
    public void setBuriedListener(BuriedConfirmListener listener) {
        mBuriedListener = listener;
    }

    /** Builds the window and shows it over the page that holds topView. */
    public void initView(View topView) {
        initView(true);
    }

    /** Builds the window; shows it when show is true (else show() does later). */
    public void initView(boolean show) {
        Context context = getContext();
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        if (mHeadView != null) {
            // A view may have only one parent, so head and foot are first taken out of any earlier
            // container, such as the body from a previous initView call.
            detach(mHeadView);
            body.addView(mHeadView);
        }
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        body.addView(mRows);
        if (mFootView != null) {
            detach(mFootView);
            body.addView(mFootView);
        }
        fillRows();
        // mListener is read at click time, so setListener may also come after initView. With no
        // listener, confirm only closes the dialog.
        setContentView(DialogFrame.build(context, mTitle, body, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirm(mDataList);
                } else {
                    dismiss();
                }
            }
        }, this));
        // getWindow may return null, hence the check. Otherwise the dialog is pinned to the bottom
        // at full width, with its height following the content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (show) {
            show();
        }
    }

    /**
     * Only a ViewGroup parent can drop a child; a view with no parent is left as it is.
     */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** A value that only prompts for input, such as "请选择" or "未设置". */
    private static boolean isPrompt(String value) {
        // Null or empty counts as a prompt, as does any text starting with either prefix
        // character. A prompt is shown as a hint or in the lighter grey, never as a real value.
        return TextUtils.isEmpty(value) || value.startsWith("请") || value.startsWith("未");
    }

    private void fillRows() {
        // Old rows are cleared so the calls made after each pick do not stack duplicates. This
        // also drops focus and on-screen text, so typed values survive only because they are
        // already stored in the models.
        mRows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mDataList.size(); i++) {
            final SelvodorPopWindowModel model = mDataList.get(i);
            // The row's place in the list. It is captured for the buried listener and handed to
            // the pickers as their position.
            final int index = i;
            View row;
            // dialogType 1 builds an editable row; every other value builds a tappable picker row.
            if (model.dialogType == 1) {
                row = inflater.inflate(R.layout.selvodor_unified_input_data_item, mRows, false);
                ((TextView) row.findViewById(R.id.pop_title)).setText(model.title);
                ((TextView) row.findViewById(R.id.pop_unit)).setText(model.iconfont);
                EditText input = (EditText) row.findViewById(R.id.pop_name);
                // 0 keeps the layout's own input type. Any other value is applied as an InputType
                // bit set.
                if (model.inputType != 0) {
                    input.setInputType(model.inputType);
                }
                // A prompt becomes the hint, so it is not shown as typed text. An empty
                // defaultName gives an empty hint and an empty field.
                if (isPrompt(model.defaultName)) {
                    input.setHint(model.defaultName);
                } else {
                    input.setText(model.defaultName);
                }
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change is trimmed and stored at once, so the model holds the latest
                        // text even if confirm is tapped while the field still has focus. Typing
                        // only spaces stores an empty string, which isPrompt treats as unset.
                        model.defaultName = s.toString().trim();
                    }
                });
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // This fires each time the field gains focus, so the same row can be
                        // reported many times.
                        if (hasFocus && mBuriedListener != null) {
                            mBuriedListener.onBuriedConfirm(model, index);
                        }
                    }
                });
            } else {
                row = inflater.inflate(R.layout.selvodor_unified_data_item, mRows, false);
                ((TextView) row.findViewById(R.id.pop_title)).setText(model.title);
                TextView value = (TextView) row.findViewById(R.id.pop_name);
                value.setText(model.defaultName);
                // Prompts use the cccccc grey resource and real values the 999999 grey, so an
                // unset row reads paler.
                value.setTextColor(getContext().getResources().getColor(isPrompt(model.defaultName)
                        ? R.color.selvodor_ui_color_gray_cccccc : R.color.selvodor_ui_color_gray_999999));
                ((TextView) row.findViewById(R.id.pop_right_arrow)).setText(R.string.selvodor_ui_iconfont_arrow_right);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reported before the picker opens.
                        if (mBuriedListener != null) {
                            mBuriedListener.onBuriedConfirm(model, index);
                        }
                        openPicker(model, index);
                    }
                });
            }
            mRows.addView(row);
        }
    }

    private void openPicker(final SelvodorPopWindowModel model, int index) {
        Context context = getContext();
        // Type 1 ignores changeDatas and offers model.familyList, preselecting the member whose
        // relation name matches fixRelationName. isResult false makes the picker close itself
        // after confirm.
        if (model.type == 1) {
            SelvodorUserPickerDialog.Builder builder = new SelvodorUserPickerDialog.Builder(context, model.familyList,
                    index, false, model.dialogTitle);
            builder.setFixRelationName(model.fixRelationName);
            builder.setIConfirmListener(new SelvodorUserPickerDialog.Builder.IConfirmListener() {
                @Override
                public void onConfirm(FamilyInfoOutData member, int position) {
                    // The row now shows the member's relation name, and fillRows redraws it.
                    model.defaultName = member.relationName;
                    fillRows();
                }
            });
            builder.create().show();
        } else if (model.type == 3) {
            SelvodorDatePickerDialog.Builder builder = new SelvodorDatePickerDialog.Builder(context, model.dialogTitle, index);
            builder.setDate(model.defaultName);
            // Today, in yyyy-MM-dd form, is the latest date the picker offers.
            builder.setMaxDate(DateTimeUtil.getNowString("yyyy-MM-dd"));
            builder.setPositiveButton(new SelvodorDatePickerDialog.SelvodorDateConfirmListener() {
                @Override
                public void onClick(SelvodorDatePickerDialog dialog, int year, int month, int day, int position) {
                    dialog.dismiss();
                    // Stored as year-month-day with month and day padded to two digits, so month 3
                    // and day 7 become 03 and 07.
                    model.defaultName = String.format("%d-%02d-%02d", year, month, day);
                    fillRows();
                }
            });
            builder.create().show();
        } else {
            // Every type other than 1 and 3 comes here. Each changeDatas entry becomes a
            // ChildModel whose id is its index as text, so picked can parse it back. Null
            // changeDatas gives an empty list.
            List<ChildModel> children = new ArrayList<>();
            if (model.changeDatas != null) {
                for (int i = 0; i < model.changeDatas.length; i++) {
                    children.add(new ChildModel(model.changeDatas[i], String.valueOf(i)));
                }
            }
            // Type 2 uses the select-cancel dialog, which gets no starting index. Any other type
            // uses the wheel picker, which starts at model.position.
            if (model.type == 2) {
                new SelvodorSelectCancelDialog.Builder(context, children, model.dialogTitle, index)
                        .setIConfirmListener(new SelvodorSelectCancelDialog.Builder.IConfirmListener() {
                            @Override
                            public void onConfirm(ChildModel child, int position) {
                                picked(model, child);
                            }
                        }).create().show();
            } else {
                new SelvodorPickerDialog.Builder(context, children, model.dialogTitle, index)
                        .setCurrentIndex(model.position)
                        .setIConfirmListener(new SelvodorPickerDialog.Builder.IConfirmListener() {
                            @Override
                            public void onConfirm(ChildModel child, int position) {
                                picked(model, child);
                            }
                        }).create().show();
            }
        }
    }

    private void picked(SelvodorPopWindowModel model, ChildModel child) {
        model.defaultName = child.getName();
        // The id was built from the entry's index, so this yields that index, and the wheel starts
        // there next time. Picking the third entry stores 2.
        model.position = Integer.parseInt(child.getId());
        fillRows();
    }

    /** Confirm of the form: the models with the values set. */
    public interface IConfirmListener {
        void onConfirm(List<SelvodorPopWindowModel> dataList);
    }

    /** A row the user opened: its model and index. */
    public interface BuriedConfirmListener {
        void onBuriedConfirm(SelvodorPopWindowModel model, int position);
    }
}
