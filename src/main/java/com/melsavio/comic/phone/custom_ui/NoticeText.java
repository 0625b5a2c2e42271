/*
 * Text view that reports itself as focused at all times, so TextView behaviour gated on
 * isFocused(), such as marquee scrolling when ellipsize is set to marquee, runs without real input
 * focus.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class NoticeText extends AppCompatTextView {
    public NoticeText(Context context) {
        super(context);
    }

    public NoticeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
