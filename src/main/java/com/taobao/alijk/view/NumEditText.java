/*
 * Checks numeric input in an EditText after each change and trims it back to a valid form.
 * setAccurateDecimalNum picks integer or decimal mode, and init installs the watcher and the
 * callback listener, so no checking happens until init has run. After each edit the watcher sends
 * the text to checkInteger or changeToValidValue. Either may call setText, which re-enters the
 * watcher and repeats the check until the text passes. The listener is told after every pass,
 * including the nested ones.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

import java.util.regex.Pattern;

/**
 * 自定义的 EditText 用于判断所输入的数字是否有效
 */
public class NumEditText extends EditText {
    private final String TAG = "NumEditText";
    /**
     * 整型
     */
    private final int ACCURATE_INTEGER = 0;
    /**
     * 浮点型
     */
    private final int ACCURATE_FLOAT = 1;

    /**
     * 当前编辑框的模式
     */
    private int accurateMode;

    /**
     * 保留的小数位数
     */
    private int accurateDecimalNum;

    /**
     * EditText 输入后的回调
     */
    private AfterTextChangedListener listener;

    public NumEditText(Context context) {
        super(context);
    }

    public NumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置保留的小数位数，0 表示整数模式
     *
     * @param mode 小数位数
     */
    public void setAccurateDecimalNum(int mode) {
        // Zero selects integer mode and a phone keypad, a positive count selects decimal mode, and
        // a negative count changes nothing. Because init sets its own input type, whichever of the
        // two runs last decides the keyboard. Until this runs, accurateMode is 0, so integer
        // checking applies by default.
        if (mode == 0) {
            accurateMode = ACCURATE_INTEGER; // 整数
            setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (mode > 0) {
            accurateMode = ACCURATE_FLOAT;
            accurateDecimalNum = mode; // 保留的小数位数
        }
    }

    /**
     * 初始化 EditText
     */
    public void init(AfterTextChangedListener listener) {
        // 十进制输入法
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Each call to init adds another watcher, so calling it twice runs the checks twice per
        // edit.
        addTextChangedListener(new EditTextWatcher());
        this.listener = listener;
    }

    /**
     * 编辑框 text 改变后的监听器
     */
    private class EditTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Reads the field's current text rather than s; an empty result skips both checks.
            String text = "";
            if (getText() != null) {
                text = getText().toString();
            }

            if (accurateMode == ACCURATE_FLOAT) {
                changeToValidValue(text);
            }else if(accurateMode == ACCURATE_INTEGER){
                checkInteger(text);
            }

            // Runs on every pass, including the nested passes caused by the checks' own setText,
            // so the owner may be called more than once per keystroke.
            if(listener != null){
                listener.afterTextChanged();
            }
        }

    }

    /**
     * 判断输入数据是否是浮点型
     */
    private void changeToValidValue(String text) {
        if (!TextUtils.isEmpty(text)) {
            String newText = "";

            // Accepts one or more digits, an optional point and more digits, so "12." passes while
            // ".5" or "-1" fail.
            Pattern patternReal = Pattern.compile("[0-9]+(\\.?)[0-9]*");

            StringBuilder reg = new StringBuilder();
            // Matches text that has more decimals than allowed. With accurateDecimalNum 2 the
            // pattern needs at least 3 digits after the point, so "1.23" is left as it is and
            // "1.234" is trimmed.
            int tempValue = accurateDecimalNum + 1;
            reg.append("[0-9]+(\\.)[0-9]{").append(tempValue).append(",}");
            Pattern patternFloat = Pattern.compile(reg.toString());

            if (!patternReal.matcher(text).matches()) {
                MessageUtils.showToast(GlobalConfig.getApplication().getResources().getString(R.string.selvodor_valid_float_prompt));
                try {
                    // Drops only the last character. The setText re-enters the watcher, so a
                    // pasted "a1" becomes "a" and then "", with a toast each time.
                    newText = text.substring(0, text.length() - 1);
                    setText(newText);
                    setSelection(newText.length());
                } catch (Exception e) {
                    setText("");
                    TaoLog.Logd(TAG, e + ", newText: " + newText + ", newText.length(): " + newText.length());// 打log
                }
            } else if (patternFloat.matcher(text).matches()) {
                try {
                    float o = Float.parseFloat(text);
                    int pointIndex = text.indexOf(".");
                    // Example: "12.345" with 2 decimals gives pointIndex 2, and 2+2 < 6, so
                    // newText is the first 5 characters, "12.34", which passes on the next pass.
                    if (accurateDecimalNum + pointIndex < text.length()) {
                        newText = text.substring(0, accurateDecimalNum + pointIndex + 1);
                    }

                    MessageUtils.showToast("最多只能输入" + accurateDecimalNum + "位小数！");

                    setText(newText);
                    setSelection(newText.length());
                } catch (Exception e) {
                    TaoLog.Logd(TAG, "Invalid float string");
                }
            }
        }
    }

    /**
     * 判断输入数据是否是整型
     */
    private void checkInteger(String text){
        if (!TextUtils.isEmpty(text)) {
            String newText = "";

            Pattern patternInteger = Pattern.compile("[0-9]+");
            if(!patternInteger.matcher(text).matches()){
                MessageUtils.showToast(GlobalConfig.getApplication().getResources().getString(R.string.selvodor_valid_integer_prompt));
                try {
                    // Removes the last character; re-entry keeps trimming until only digits remain
                    // or the field is empty, so "12a" becomes "12".
                    newText = text.substring(0, text.length() - 1);
                    setText(newText);
                    setSelection(newText.length());
                } catch (Exception e) {
                    setText("");
                    TaoLog.Logd(TAG, e + ", newText: " + newText + ", newText.length(): " + newText.length());// 打log
                }
            }
        }
    }

    /**
     * Lets the owner react after each checked edit; it passes no text, so the owner reads the
     * field itself.
     */
    public interface AfterTextChangedListener {
        void afterTextChanged();
    }

}
