/*
 * Static factories that each return a fresh builder, so settings never carry over between calls.
 * vertical, with, builder and verticalBuilder all give a VerticalItemDecoration.Builder, and
 * horizontal gives a HorizontalItemDecoration.Builder.
 */
package com.melsavio.commonui.recyclerView;

import android.content.Context;

/**
 * Entry points for the list item decorations.
 */
public class ItemDecorations {

    public static VerticalItemDecoration.Builder vertical(Context context) {
        return new VerticalItemDecoration.Builder(context);
    }

    public static VerticalItemDecoration.Builder with(Context context) {
        return vertical(context);
    }

    public static VerticalItemDecoration.Builder builder(Context context) {
        return vertical(context);
    }

    public static VerticalItemDecoration.Builder verticalBuilder(Context context) {
        return vertical(context);
    }

    public static HorizontalItemDecoration.Builder horizontal(Context context) {
        return new HorizontalItemDecoration.Builder(context);
    }
}
