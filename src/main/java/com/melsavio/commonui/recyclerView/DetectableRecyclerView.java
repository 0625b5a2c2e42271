package com.melsavio.commonui.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView used by pages that watch their own scroll state through scroll listeners.
 */
public class DetectableRecyclerView extends RecyclerView {

    public DetectableRecyclerView(Context context) {
        super(context);
    }

    public DetectableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
