/*
 * Wraps page content in a FrameLayout whose XML children are the content and adds loading, error
 * and empty views on top of them. The status views are inflated lazily on the first show call or
 * when inflation finishes. From then on, every show method hides all children except the one for
 * its state and records that state. The error view also serves the no-network state with its own
 * text, and a tap on it calls the retry listener. The empty-view listener fires once per empty
 * view.
 */
package com.melsavio.commonui.U17Loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.utils.SoundPoolManager;

/**
 * State layout around page content: shows a loading, error, no-network or empty view in place of
 * the content children, or the content itself. Every child declared in XML counts as content.
 * States: 0 none, 1 loading, 2 error, 3 no network, 4 empty, 5 content.
 */
public class NewU17LoadingLayout extends FrameLayout {

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_NO_NETWORK = 3;
    public static final int STATE_EMPTY = 4;
    public static final int STATE_CONTENT = 5;

    /**
     * Changed only by the show methods; stays STATE_NONE until the first of them runs, and
     * getCurState() returns it.
     */
    protected int state = STATE_NONE;
    /**
     * State applied once the XML children are inflated; with STATE_NONE the content shows.
     */
    protected int initialState = STATE_NONE;

    protected View loadingView;
    protected View errorView;
    protected View emptyView;

    private TextView errorText;
    /**
     * Guards the one-shot empty listener; setEmptyLayout() resets it so a replacement view gets
     * its own first-show call.
     */
    private boolean emptyViewShown;
    private OnLayoutErrorRetryListener errorRetryListener;
    private OnLayoutShowEmptyListener showEmptyListener;

    public NewU17LoadingLayout(Context context) {
        super(context);
    }

    public NewU17LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewU17LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs before the switch so the status views are added after the XML children, at higher
        // indices, and draw above them. An initialState of STATE_NONE, STATE_ERROR or
        // STATE_NO_NETWORK falls to the default branch: content stays visible and the status views
        // stay GONE.
        ensureViews();
        switch (initialState) {
            case STATE_CONTENT:
                showContent();
                break;
            case STATE_EMPTY:
                showEmpty();
                break;
            case STATE_LOADING:
                showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * A null loadingView marks that the status views are not built yet; every show method calls
     * this, so a layout built in code without XML inflation still works.
     */
    private void ensureViews() {
        if (loadingView == null) {
            initViews();
        }
    }

    /**
     * Adds the status views on top of the content children.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The inflate call takes this as parent but does not attach, so layout params from the
        // resource file apply; the views are added explicitly below.
        loadingView = inflater.inflate(getLoadingLayoutRes(), this, false);
        errorView = inflater.inflate(getErrorLayoutRes(), this, false);
        emptyView = inflater.inflate(getEmptyLayoutRes(), this, false);
        // May be null if the error layout lacks this id; both error texts are set only when it is
        // present.
        errorText = (TextView) errorView.findViewById(R.id.u17_loading_error_text);
        // The listener is read at click time, so it can be set before or after the views are
        // built.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (errorRetryListener != null) {
                    errorRetryListener.onRetry();
                }
            }
        });
        addView(loadingView);
        addView(errorView);
        addView(emptyView);
        // All three stay hidden until a show method picks one.
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    /**
     * Subclasses override these three to supply other layouts; initViews() reads each one once.
     */
    protected int getLoadingLayoutRes() {
        return R.layout.u17_loading_layout_loading;
    }

    protected int getErrorLayoutRes() {
        return R.layout.u17_loading_layout_error;
    }

    protected int getEmptyLayoutRes() {
        return R.layout.u17_loading_layout_empty;
    }

    /**
     * Shows only the given status view, or only the content children when it is null.
     */
    private void switchTo(View statusView) {
        // With null, every content child becomes VISIBLE, even one the app had hidden, and the
        // status views become GONE; with a status view, only that one stays visible. Example:
        // children content, loading, error, empty, and switchTo(errorView), which leaves only the
        // error view visible.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean isStatus = child == loadingView || child == errorView || child == emptyView;
            if (statusView == null) {
                child.setVisibility(isStatus ? GONE : VISIBLE);
            } else {
                child.setVisibility(child == statusView ? VISIBLE : GONE);
            }
        }
    }

    public void showLoading() {
        ensureViews();
        switchTo(loadingView);
        state = STATE_LOADING;
    }

    public void showContent() {
        ensureViews();
        switchTo(null);
        state = STATE_CONTENT;
    }

    public void showLoadingLayout() {
        showLoading();
    }

    public void showLoadingView() {
        showLoading();
    }

    public void showContentLayout() {
        showContent();
    }

    public void showContentView() {
        showContent();
    }

    /**
     * Hides the loading view by showing the content.
     */
    public void hideLoading() {
        showContent();
    }

    /**
     * Returns the list to its normal state, the content.
     */
    public void resetListStatus() {
        showContent();
    }

    public void showEmpty() {
        ensureViews();
        switchTo(emptyView);
        state = STATE_EMPTY;
        // The listener fires only on the first showEmpty() for the current empty view; a listener
        // set after that call is not called for this view.
        if (!emptyViewShown) {
            emptyViewShown = true;
            if (showEmptyListener != null) {
                showEmptyListener.onFirstViewCreated(emptyView);
            }
        }
    }

    public void showError() {
        showError(0);
    }

    /**
     * Shows the error view with a message for the loader's error code; a tap calls the retry
     * listener.
     */
    public void showError(int errorCode) {
        ensureViews();
        if (errorText != null) {
            // Text comes from getErrorMessage(), which subclasses may override.
            errorText.setText(getErrorMessage(errorCode));
        }
        switchTo(errorView);
        state = STATE_ERROR;
    }

    public void showErrorLayout(int errorCode) {
        showError(errorCode);
    }

    public void showErrorView(int errorCode) {
        showError(errorCode);
    }

    public void showErrorView() {
        showError();
    }

    public void showNoNetwork() {
        ensureViews();
        if (errorText != null) {
            // Shares the error view and its text with showError(), so this text replaces any error
            // message, a tap calls the same retry listener, and only state tells the two apart.
            errorText.setText("网络不可用，请检查网络后点击重试");
        }
        switchTo(errorView);
        state = STATE_NO_NETWORK;
    }

    public void showNoNetworkView() {
        showNoNetwork();
    }

    protected String getErrorMessage(int errorCode) {
        // Three specific codes have their own message; any other code, including the 0 from
        // showError(), gets the generic one.
        switch (errorCode) {
            case -30001:
                return "网络连接失败，点击重试";
            case -30002:
                return "连接超时，点击重试";
            case -30003:
                return "服务器异常，点击重试";
            default:
                return "加载失败，点击重试";
        }
    }

    public int getCurState() {
        return state;
    }

    /**
     * Replaces the empty view with the given view.
     */
    public void setEmptyLayout(View view) {
        ensureViews();
        // Reusing the old index keeps the child order, so the new view stays above the content.
        // Example: content 0, loading 1, error 2, empty 3, and the new view goes in at 3.
        int index = emptyView == null ? -1 : indexOfChild(emptyView);
        if (index >= 0) {
            removeViewAt(index);
        }
        // addView() throws IllegalStateException for a child that already has a parent, so the
        // view is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        emptyView = view;
        emptyViewShown = false;
        if (index >= 0) {
            addView(view, index);
        } else {
            addView(view);
        }
        // If the layout is already in the empty state the new view shows at once, but the listener
        // waits for the next showEmpty().
        view.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
    }

    public View getEmptyLayout() {
        return emptyView;
    }

    public void setOnLayoutErrorRetryListener(OnLayoutErrorRetryListener listener) {
        this.errorRetryListener = listener;
    }

    public void setOnLayoutShowEmptyListener(OnLayoutShowEmptyListener listener) {
        this.showEmptyListener = listener;
    }
}
