/*
 * Centered loading dialog showing a title and a content text, which the user cannot dismiss:
 * touches outside are ignored and back does nothing. createContentView inflates the layout and
 * keeps its two text views, and initView fills them.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

public class LoadingDefaultDialog extends BaseCustomDialog<LoadingDefaultDialog> {

    private TextView contentView;
    private TextView titleView;

    private String contentText;
    private String titleText;

    public LoadingDefaultDialog(Context context) {
        super(context);
    }

    public LoadingDefaultDialog(Context context, String content, String title) {
        super(context, true);
        this.contentText = content;
        this.titleText = title;
        this.widthPercent = 0.80f;
    }

    @Override
    public View createContentView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.u17_center_loading_dialog, container, false);
        this.setCanceledOnTouchOutside(false);
        titleView = (TextView) view.findViewById(R.id.loading_title);
        contentView = (TextView) view.findViewById(R.id.loading_content);
        return view;
    }

    @Override
    public void initView() {
        // Both texts are set only when content is present; the one-argument constructor leaves it
        // null, so the layout's own texts stay.
        if (contentText != null) {
            contentView.setText(contentText);
            titleView.setText(titleText);
        }
    }

    /**
     * Left empty so that back does not close the dialog while loading.
     */
    @Override
    public void onBackPressed() {

    }
}
