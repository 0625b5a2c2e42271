package com.melsavio.commonui.countDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that a list item keeps for a countdown display.
 */
public class CountdownView extends TextView {

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
