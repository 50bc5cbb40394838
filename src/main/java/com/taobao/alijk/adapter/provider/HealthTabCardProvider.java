/*
 * Renders one health card row from a HealthTabCardData: a rounded background and name pill colored
 * from the data, an image, four text views styled from CardText values, and an arrow or add glyph
 * chosen by status. getItemView inflates the row and caches a ViewHolder on first use, then binds
 * through setBackground and the two setContent overloads. The single-value overload styles a whole
 * TextView, while the list overload joins fragments into one spanned string, each fragment with
 * its own size, color and optional digits typeface.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CustomTypefaceSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.business.out.CardText;
import com.taobao.alijk.business.out.HealthTabCardData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.TypefaceUtil;
import com.taobao.alijk.utils.Utils;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.uikit.feature.features.ImageShapeFeature;

import java.util.List;

public class HealthTabCardProvider implements IViewProvider {
    private static final String TAG = HealthTabCardProvider.class.getSimpleName();

    /**
     * A hair space (U+200A) placed on both sides of each custom-font fragment; the span arithmetic
     * in the list setContent counts these two extra characters.
     */
    private static final String SPACE = "\u200a";
    /**
     * Radius in dp of the pill behind the card name, converted with Utils.dip2px before use.
     */
    private static final int NAME_RADIUS = 14;
    /**
     * Corner radius in dp shared by the card background and the icon mask.
     */
    private static final int CARD_CORNER_SIZE = 5;

    /**
     * Looks up the row's child views once per inflated layout so recycled rows skip findViewById;
     * the constructor also installs the icon mask, so it is added once per view rather than on
     * every bind.
     */
    private class ViewHolder {
        public View mRootView;
        public JKUrlImageView mCardIcon;
        public TextView mCardName;
        public View mCardNameLayout;
        public IconFont mCardNameArrow;
        public TextView mCardTitle;
        public TextView mCardSubTitle;
        public TextView mCardUseCount;

        public ViewHolder(View convertView) {
            mRootView = convertView.findViewById(R.id.card_layout);
            mCardIcon = (JKUrlImageView) convertView.findViewById(R.id.card_icon);
            ImageShapeFeature mask = new ImageShapeFeature();
            mask.setShape(1);
            int cornerSize = Utils.dip2px(convertView.getContext(), CARD_CORNER_SIZE);
            // Only the second and fourth radius arguments get the card corner size; the other two
            // are zero.
            mask.setCornerRadius(0, cornerSize, 0, cornerSize);
            mCardIcon.addFeature(mask);
            mCardName = (TextView) convertView.findViewById(R.id.card_name);
            mCardNameArrow = (IconFont) convertView.findViewById(R.id.card_name_arrow);
            mCardNameLayout = convertView.findViewById(R.id.card_name_layout);
            mCardTitle = (TextView) convertView.findViewById(R.id.card_content);
            mCardSubTitle = (TextView) convertView.findViewById(R.id.card_desc);
            mCardUseCount = (TextView) convertView.findViewById(R.id.card_use_count);
            mCardIcon.clearPlaceHold();
        }
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        // The cast matches HealthTabCardData.getViewProviderClass, which names this provider.
        HealthTabCardData cardData = (HealthTabCardData) data;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_health_tab_card_item, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            // A recycled view is expected to carry the ViewHolder tagged when this provider
            // inflated it.
            holder = (ViewHolder)convertView.getTag();
        }
        if (holder != null && cardData != null) {
            // Both color strings go straight to Color.parseColor, so they must be in a form it
            // accepts, such as #RRGGBB.
            setBackground(holder.mRootView, Color.parseColor(cardData.bgStartColor), Utils.dip2px(context, CARD_CORNER_SIZE));
            setBackground(holder.mCardNameLayout, Color.parseColor(cardData.buttonBgColor), Utils.dip2px(context, NAME_RADIUS));
            // The pairing of data to views goes by this code, not by name: subContent fills the
            // description view, subTitle the use-count view, titleV2 the name, and the content
            // list the main text.
            setContent(holder.mCardSubTitle, cardData.subContent);
            setContent(holder.mCardUseCount, cardData.subTitle);
            setContent(holder.mCardName, cardData.titleV2);
            setContent(holder.mCardTitle, cardData.content);
            // Status 1 shows a right-arrow glyph in the name pill; any other value shows an add
            // glyph.
            if (cardData.status == 1) {
                holder.mCardNameArrow.setText(context.getResources().getString(R.string.selvodor_ui_iconfont_arrow_right_bold));
            }
            else {
                holder.mCardNameArrow.setText(context.getResources().getString(R.string.selvodor_ui_iconfont_add_bold));
            }
            holder.mCardIcon.setImageUrl(cardData.imageUrlV2);
        }
        return convertView;
    }

    /**
     * Builds a new solid-color drawable with a uniform corner radius in pixels and replaces the
     * view's background on every bind.
     */
    private void setBackground(View view, int color, int radius) {
        PaintDrawable paint = new PaintDrawable(color);
        paint.setCornerRadius(radius);
        view.setBackgroundDrawable(paint);
    }

    /**
     * Copies text, dp size and color from one CardText onto the whole view; the digits-medium
     * typeface is applied only when useCustomFont is set.
     */
    private void setContent(TextView textView, CardText content) {
        textView.setText(content.text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.textSize);
        textView.setTextColor(Color.parseColor(content.textColor));
        if (content.useCustomFont) {
            Typeface typeface = TypefaceUtil.getDigitsMediumTypeface(GlobalConfig.getApplication().getApplicationContext());
            textView.setTypeface(typeface);
        }
    }

    /**
     * Joins the fragments into one spanned string, tracking each fragment's range with from and
     * to; fragments with empty text are skipped and leave to unchanged.
     */
    private void setContent(TextView textView, List<CardText> contentList) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int from = 0, to = 0;
        int len = contentList.size();
        for (int i = 0; i < len; i++) {
            CardText content = contentList.get(i);
            if (TextUtils.isEmpty(content.text)) {
                continue;
            }
            String ctext = content.text;
            // For a custom-font fragment the spans also cover the two spaces: with "12" (custom)
            // then "kg" (plain), the first gives from 0 and to 2, appends four characters, spans
            // 0..4 and moves to to 4; "kg" then spans 4..6.
            from = to;
            to += ctext.length();
            if (content.useCustomFont) {
                builder.append(SPACE).append(ctext).append(SPACE);
                Typeface typeface = TypefaceUtil.getDigitsMediumTypeface(GlobalConfig.getApplication().getApplicationContext());
                CustomTypefaceSpan typeFaceSpan = new CustomTypefaceSpan(typeface);
                builder.setSpan(typeFaceSpan, from, to + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                to += 2;
            }
            else {
                builder.append(ctext);
            }
            // A missing or non-positive size falls back to 21 dp and is written back into the
            // CardText itself.
            if (content.textSize <= 0) {
                content.textSize = 21;
            }
            // The true flag makes the size dip-based, matching the single-value overload.
            AbsoluteSizeSpan fontSpan = new AbsoluteSizeSpan(content.textSize, true);
            builder.setSpan(fontSpan, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Dark gray is the fallback whenever textColor is null or cannot be parsed.
            int textColor = Color.DKGRAY;
            try {
                textColor = Color.parseColor(content.textColor);
            } catch (Exception e) {
                // keep the default color when the value can't be parsed
            }
            ForegroundColorSpan fontColor = new ForegroundColorSpan(textColor);
            builder.setSpan(fontColor, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }
}
