package com.melsavio.comic.phone.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;

/**
 * Loading layout of the bookshelf pages. Its empty page shows a prompt set by the page, or a
 * "sign in" text when nobody is signed in; the page makes that text open the sign-in screen.
 */
public class BookShelfLoadingLayout extends NewU17LoadingLayout {
    private String strPrompt = "";
    private TextView emptyText;

    public BookShelfLoadingLayout(Context context) {
        super(context);
    }

    public BookShelfLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        super.initViews();
        emptyText = (TextView) emptyView.findViewById(R.id.bookshelf_empty_text);
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.bookshelf_loading_layout_empty;
    }

    public void setStrPrompt(String strPrompt) {
        this.strPrompt = strPrompt;
        if (emptyText != null && getCurState() == STATE_EMPTY) {
            emptyText.setText(strPrompt);
        }
    }

    public TextView getBookShelfEmptyText() {
        return emptyText;
    }

    @Override
    public void showEmpty() {
        if (emptyText != null) {
            emptyText.setText(strPrompt);
        }
        super.showEmpty();
    }

    /** Shows the empty page asking the user to sign in. */
    public void showNotLogin() {
        super.showEmpty();
        if (emptyText != null) {
            emptyText.setText("登录后即可查看收藏，点击登录");
        }
    }
}
