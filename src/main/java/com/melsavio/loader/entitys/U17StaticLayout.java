package com.melsavio.loader.entitys;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Comment text laid out ahead of time (off the UI thread) and drawn by StaticLayoutView.
 */
public class U17StaticLayout extends StaticLayout {

    public U17StaticLayout(CharSequence source, TextPaint paint, int width, Layout.Alignment align,
                           float spacingMult, float spacingAdd, boolean includePad) {
        super(source, paint, width, align, spacingMult, spacingAdd, includePad);
    }
}
