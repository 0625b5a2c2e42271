/*
 * Inserts an emotion's code into the edited text at the cursor or over the selection, then covers
 * exactly those characters with an ImageSpan of the bitmap loaded for that code, so the text keeps
 * the plain code while the user sees the icon. The icon edge length is 20dp in pixels, set once
 * inflation finishes. Any insertion that would take the text past 1000 characters returns without
 * changing anything.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.melsavio.comic.phone.models.EmotionEntity;
import com.melsavio.loader.ImageLoadHelper;
import com.melsavio.utils.ContextUtil;

/**
 * 表情输入
 */
public class EmotionEditText extends AppCompatEditText {

    private String emotionCode;
    private int emojiSize;

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void insertEmotion(EmotionEntity emotion) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Holds the code only for the length of this call; it is set back to null at the end.
        emotionCode = emotion.getEmotionCode();

        Editable editable = getText();
        Bitmap bitmap = ImageLoadHelper.getInstance().loadBitmap(emotionCode, emojiSize, emojiSize);
        ImageSpan imageSpan = new ImageSpan(getContext(), bitmap, ImageSpan.ALIGN_BOTTOM);
        if (start != end) {
            // Length after replacing the selection: 1000 chars with 5 selected and a 4-char code
            // gives 999, so the replace goes ahead.
            int len = getText().length() - (end - start) + emotion.getEmotionCode().length();
            if (len > 1000) return;
            editable.replace(start, end, emotion.getEmotionCode()); // 选中文本被匹配表情替换
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code outside the
            // image span.
            editable.setSpan(imageSpan, start, start + emotion.getEmotionCode().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without a selection, the current length plus the code length is checked. E.g.
            // 997 chars with a 4-char code gives 1001, which is rejected.
            if (start > 1000 || editable.length() + emotion.getEmotionCode().length() > 1000) return;
            editable.insert(start, emotion.getEmotionCode());
            editable.setSpan(imageSpan, start, start + emotion.getEmotionCode().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        emotionCode = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Used as both width and height of every emotion bitmap loaded by insertEmotion.
        emojiSize = ContextUtil.dpToPx(getContext(),20);
    }
}
