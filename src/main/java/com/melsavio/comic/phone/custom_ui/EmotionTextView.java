/*
 * Shows HTML text with emotion codes drawn as images. The HTML is parsed first and the shared
 * emotion pattern is matched against the resulting text. Each match longer than three characters
 * whose bitmap loads is covered by an ImageSpan. A second setter takes prebuilt spannable text and
 * enables link taps.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.melsavio.comic.phone.other.U17Emotion;
import com.melsavio.loader.ImageLoadHelper;

import java.util.regex.Matcher;

/**
 * Description: 表情的显示
 */

public class EmotionTextView extends AppCompatTextView {

    public EmotionTextView(Context context) {
        super(context);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichText(String text) {
        // ascent() is negative above the baseline, so negating it gives the glyph height above the
        // baseline in pixels; icons load at three times that.
        int height = (int) -getPaint().ascent();
        SpannableString spannableString = new SpannableString(Html.fromHtml(text));
        Matcher matcher = U17Emotion.EMOTION_PATTERN.matcher(spannableString);
        while(matcher.find()) {
            String emotionCode = matcher.group();
            if (emotionCode.length() > 3) {
                Bitmap bitmap = ImageLoadHelper.getInstance().loadBitmap(emotionCode, height * 3, height * 3);
                // A code whose bitmap fails to load stays visible as plain text.
                if (bitmap != null) {
                    ImageSpan imageSpan = new ImageSpan(getContext(), bitmap, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannableString);
    }

    public void setSpannableString(SpannableString spannableString) {
        if(spannableString != null){
            this.setText(spannableString);
        }else {
            // A null argument shows a single space instead of keeping the old text.
            this.setText(" ");
        }
        // Needed for ClickableSpans in the text to react to taps; it is set on both branches.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
