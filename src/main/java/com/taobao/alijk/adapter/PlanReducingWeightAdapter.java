/*
 * Shows a form of SelvodorPopWindowModel rows in one of two layouts: a selection row with a title,
 * a value and an arrow icon, or an editable input row. Each model's dialogType chooses the layout.
 * Typed text flows back to the model: when an input gains focus, its position goes into mPosition
 * and the one shared myWatcher is attached. The watcher writes each change into that model's
 * defaultName and reports it through OnInputDataListener. Losing focus clears the position and
 * detaches the watcher.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.SelvodorPopWindowModel;
import com.taobao.alijk.view.iconfont.IconFont;

import java.util.List;

public class PlanReducingWeightAdapter extends BaseAdapter {

    private Context mContext;
    private List<SelvodorPopWindowModel> mDataList;
    /**
     * Index of the input row that has focus, or -1 when none does; myWatcher writes only to this
     * row.
     */
    private int mPosition;

    private static final int DECIMAL_DIGITS = 2;//小数的位数
    private boolean isChange = false;
    private TextWatcher mWatcher;
    /**
     * Optional callback; it gets every text change of the focused input and a noFocus call when an
     * input loses focus.
     */
    private OnInputDataListener mOnInputDataListener;

    public PlanReducingWeightAdapter(Context context, List<SelvodorPopWindowModel> datas) {
        mContext = context;
        mDataList = datas;
    }

    public void setOnInputDataListener(OnInputDataListener listener) {
        mOnInputDataListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public SelvodorPopWindowModel getItem(int position) {
        return mDataList != null && mDataList.size() > position ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * @return 返回不同的标识
     */
    @Override
    public int getItemViewType(int position) {
        // The model's dialogType is the row type, with 0 for a selection row and 1 for an input
        // row. A missing or null model falls back to 0.
        int type = 0;
        if (mDataList != null && position < mDataList.size() && mDataList.get(position) != null) {
            type = mDataList.get(position).dialogType;
        }
        return type;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only types 0 and 1 are built; for any other type the recycled convertView is returned as
        // it is.
        int type = getItemViewType(position);
        if (type == 0) {
            convertView = buildDialogView(position, convertView, parent);
        } else if (type == 1) {
            convertView = buildInputView(position, convertView, parent);
        }
        return convertView;
    }

    private View buildInputView(final int position, View view, ViewGroup parent) {
        SelvodorInputViewHolder selvodorInputViewHolder;
        // A recycled view is reused only if its tag holds this row kind's holder; a view that came
        // from the other layout is replaced by a newly inflated one.
        if (view == null || view != null && view.getTag() == null || !(view.getTag() instanceof SelvodorInputViewHolder)) {
            LayoutInflater layoutInflater = LayoutInflater.from(GlobalConfig.getApplication());
            view = layoutInflater.inflate(R.layout.selvodor_unified_input_data_item, parent, false);
            selvodorInputViewHolder = new SelvodorInputViewHolder();
            selvodorInputViewHolder.pop_unit = (TextView) view.findViewById(R.id.pop_unit);
            selvodorInputViewHolder.pop_title = (TextView) view.findViewById(R.id.pop_title);
            selvodorInputViewHolder.pop_name = (EditText) view.findViewById(R.id.pop_name);
            view.setTag(selvodorInputViewHolder);
        } else {
            selvodorInputViewHolder = (SelvodorInputViewHolder) view.getTag();
        }
        initInputViewData(selvodorInputViewHolder, getItem(position), position);

        return view;
    }

    /**
     * Requires a non-null model with a non-null defaultName, because startsWith is called on it
     * directly.
     */
    private void initInputViewData(SelvodorInputViewHolder viewHolder, final SelvodorPopWindowModel model, final int position) {
        viewHolder.pop_title.setText(model.title);
        viewHolder.pop_unit.setText(model.iconfont);
        viewHolder.pop_name.setInputType(model.inputType);
        // The shared watcher is removed before setText, so filling in this model's text is not
        // written into the model at mPosition.
        viewHolder.pop_name.removeTextChangedListener(mWatcher);

        // A defaultName that starts with the fill-in prompt prefix is shown as a hint over an
        // empty field, so the prompt is never saved as typed text.
        if (model.defaultName.startsWith("请填写")) {
            viewHolder.pop_name.setHint(model.defaultName + "");
            viewHolder.pop_name.setText("");
        } else {
            viewHolder.pop_name.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_999999));
            viewHolder.pop_name.setText(model.defaultName);
        }
        viewHolder.pop_name.setTag(position);
        // Clearing focus here runs before the new listener is set, so a recycled field that still
        // had focus goes through its old listener's lose-focus path: mPosition becomes -1 and the
        // watcher is detached.
        viewHolder.pop_name.clearFocus();

        viewHolder.pop_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                EditText mEditText = (EditText) v;
                if (mWatcher == null) {
                    mWatcher = new myWatcher();
                }

                if (hasFocus) {
                    mPosition = position;
                    mEditText.addTextChangedListener(mWatcher);

                    // The decimal filter is added only when inputType equals exactly
                    // TYPE_CLASS_NUMBER plus TYPE_NUMBER_FLAG_DECIMAL; other numeric types keep
                    // their existing filters.
                    if (model.inputType == InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                        mEditText.setFilters(new InputFilter[]{lengthfilter});
                    }
                } else {
                    mPosition = -1;
                    if (mOnInputDataListener != null) {
                        mOnInputDataListener.noFocus();
                    }
                    mEditText.removeTextChangedListener(mWatcher);
                }
            }
        });
    }

    private View buildDialogView(int position, View view, ViewGroup parent) {
        SelvodorUnifiedViewHolder selvodorUnifiedViewHolder;
        if (view == null || view != null && view.getTag() == null || !(view.getTag() instanceof SelvodorUnifiedViewHolder)) {
            LayoutInflater layoutInflater = LayoutInflater.from(GlobalConfig.getApplication());
            view = layoutInflater.inflate(R.layout.selvodor_unified_data_item, parent, false);
            selvodorUnifiedViewHolder = new SelvodorUnifiedViewHolder();
            selvodorUnifiedViewHolder.pop_right_arrow = (IconFont) view.findViewById(R.id.pop_right_arrow);
            selvodorUnifiedViewHolder.pop_title = (TextView) view.findViewById(R.id.pop_title);
            selvodorUnifiedViewHolder.pop_name = (TextView) view.findViewById(R.id.pop_name);
            view.setTag(selvodorUnifiedViewHolder);
        } else {
            selvodorUnifiedViewHolder = (SelvodorUnifiedViewHolder) view.getTag();
        }
        initViewData(selvodorUnifiedViewHolder, getItem(position));

        return view;
    }

    private void initViewData(SelvodorUnifiedViewHolder holder, SelvodorPopWindowModel model) {
        holder.pop_title.setText(model.title);
        // A value that starts with the selection prompt prefix is drawn in the lighter gray
        // (cccccc), and a chosen value in the darker gray (999999).
        if (model.defaultName.startsWith("请选择")) {
            holder.pop_name.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_cccccc));
            holder.pop_name.setText(model.defaultName + "");
        } else {
            holder.pop_name.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_999999));
            holder.pop_name.setText(model.defaultName);
        }
        // An empty icon is replaced by the right-arrow glyph and saved in the model itself, so
        // later binds of that model find it already set.
        if (TextUtils.isEmpty(model.iconfont)) {
            model.iconfont = mContext.getString(R.string.selvodor_ui_iconfont_arrow_right);
        }

        holder.pop_right_arrow.setText(model.iconfont);
    }

    class SelvodorUnifiedViewHolder {
        public TextView pop_title;
        public TextView pop_name;
        public IconFont pop_right_arrow;
    }

    class SelvodorInputViewHolder {
        public TextView pop_title;
        public EditText pop_name;
        public TextView pop_unit;
    }

    class myWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int
                count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int
                count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text is saved only while some input has focus, which means mPosition is at least 0
            // and inside the list; after focus is lost, mPosition is -1 and changes are ignored.
            if (mPosition >= 0 && mPosition < mDataList.size()) {
                mDataList.get(mPosition).defaultName = s.toString();
                if (mOnInputDataListener != null) {
                    mOnInputDataListener.getInputData(s.toString(), mPosition);
                }
            }
        }
    }

    /**
     * getInputData receives the full current text and the row index after each edit; noFocus fires
     * when any input row loses focus.
     */
    public interface OnInputDataListener {
        public void getInputData(String str, int position);

        public void noFocus();
    }

    /**
     * Limits decimal input to DECIMAL_DIGITS places after the point. Returning null keeps the
     * typed text, and returning "" drops it.
     */
    InputFilter lengthfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // A leading "." becomes "0."
            if (source.equals(".") && dest.toString().length() == 0) {
                return "0.";
            }

            // Reject further input once the decimal part is full
            if (dest.toString().contains(".")) {
                // Example with DECIMAL_DIGITS = 2: dest "12.34" gives index 2 and substring ".34"
                // of length 3, so typing after the point is rejected. Typing at dstart 0, before
                // the point, still goes through.
                int index = dest.toString().indexOf(".");
                int mlength = dest.toString().substring(index).length();
                if (mlength == (DECIMAL_DIGITS + 1) && dstart > index) {
                    return "";
                }
            }

            return null;
        }
    };
}
