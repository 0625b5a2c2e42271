package com.melsavio.commonui.U17Loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;

/**
 * Footer of a paged list. The content is the "load more" prompt; the empty view
 * tells that the list has ended; the error view offers a retry. Click handling of the content and
 * error views is left to the list.
 */
public class NewRecyclerBottomLoadingLayout extends NewU17LoadingLayout {

    private TextView emptyText;

    public NewRecyclerBottomLoadingLayout(Context context) {
        super(context);
    }

    public NewRecyclerBottomLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewRecyclerBottomLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without a content child from XML the footer adds its own "load more" prompt.
     */
    @Override
    public void initViews() {
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.u17_recycler_bottom_more, this, true);
        }
        super.initViews();
        emptyText = (TextView) emptyView.findViewById(R.id.u17_default_empty_text);
    }

    @Override
    protected int getLoadingLayoutRes() {
        return R.layout.u17_recycler_bottom_loading;
    }

    @Override
    protected int getErrorLayoutRes() {
        return R.layout.u17_recycler_bottom_error;
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.u17_recycler_bottom_empty;
    }

    /**
     * Sets the footer's starting state: loading when true, the "load more" prompt when false.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            showContent();
        }
    }

    /**
     * The list has no further page.
     */
    @Override
    public void showEmpty() {
        if (emptyText != null) {
            emptyText.setText("已经到底了");
        }
        super.showEmpty();
    }

    /**
     * A further page came back without items.
     */
    public void showNoData() {
        if (emptyText != null) {
            emptyText.setText("没有更多数据了");
        }
        super.showEmpty();
    }

    public void showNoMore() {
        showNoData();
    }

    public void showNoMoreData() {
        showNoData();
    }

    public View getErrorLayout() {
        return errorView;
    }

    /**
     * The first child that is not a status view, i.e. the "load more" prompt.
     */
    public View getContentLayout() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != errorView && child != emptyView) {
                return child;
            }
        }
        return this;
    }
}
