package com.taobao.selvodor.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * Family member helpers.
 */
public class FamilyUtils {
    /** Words of relation names that name a woman (妈妈, 老婆, 女儿, 奶奶, 外婆, 姐姐, 妹妹 …). */
    private static final String[] FEMALE = {"妈", "婆", "女", "奶", "姐", "妹", "妻", "姑", "姨", "嫂"};

    /** The head picture of a member without a photo: a woman's or a man's, by relation name. */
    public static Drawable getDefaultPhone(String relationName) {
        int res = R.drawable.selvodor_default_head_male;
        if (!TextUtils.isEmpty(relationName)) {
            for (String word : FEMALE) {
                if (relationName.contains(word)) {
                    res = R.drawable.selvodor_default_head_female;
                    break;
                }
            }
        }
        return GlobalConfig.getApplication().getResources().getDrawable(res);
    }
}
