package com.melsavio.comic.phone.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;

/**
 * The loading / error / empty / content switcher of the main screens, with a "not found" page
 * for content that no longer exists.
 */
public class MainLoadingLayout extends NewU17LoadingLayout {

    public MainLoadingLayout(Context context) {
        super(context);
    }

    public MainLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the empty page with a "not found" text. */
    public void showNotFound() {
        showEmpty();
        View text = emptyView == null ? null : emptyView.findViewById(R.id.u17_default_empty_text);
        if (text instanceof TextView) {
            ((TextView) text).setText("没有找到相关内容");
        }
    }
}
