/*
 * Bundles what a reading session needs: the reading activity, its handler, the page view, the
 * loading layout, a lock object, and the downloader and preload manager singletons. It also
 * carries a little session state: the saved instance bundle, the current chapter id, a pending
 * catalog bundle with its page index, and enabled and refreshing flags. The dialog helpers act
 * only while the activity is present and not finishing, so calls made during teardown are dropped.
 * Setters let the handler, views and lock be replaced after construction, and getPageView and
 * getReaderView return the same view.
 */
package com.melsavio.phone.read.core.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;

import com.melsavio.commonui.U17ReadLoadingLayout;
import com.melsavio.downloader.Downloader;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.ui.ComicReadPageView;

/**
 * 阅读时的上下文，包含阅读所需的依赖部件
 *
 */
public class ReadContext {

    /**
     * 下载器
     */
    private Downloader downloader;

    /**
     * 阅读是否可用
     */
    private boolean enabled = true;

    /**
     * Activity中的Handler
     */
    private Handler handler;

    /**
     * 保存的状态
     */
    private Bundle savedState;

    /**
     * 当前章的Id
     */
    private int currentChapterId = -1;

    /**
     * 锁对象
     */
    private Object lock;

    /**
     * 阅读的Activity
     */
    private ComicReadActivity activity;

    private ComicReadPageView pageView;

    private U17ReadLoadingLayout loadingLayout;

    private ComicPreLoadManager preLoadManager;

    /**
     * Catalog state bundle kept while the reader switches back online, and its page index.
     */
    private Bundle pendingBundle;

    private int pendingPageIndex = -1;

    /**
     * A refresh of the chapter data is in progress.
     */
    private boolean refreshing = false;

    /**
     * Takes the downloader and preload manager singletons here and makes a fresh lock object,
     * which setLock can later replace.
     */
    public ReadContext(ComicReadActivity activity, Handler handler, LoaderManager loaderManager, ComicReadPageView pageView,U17ReadLoadingLayout loadingLayout) {
        this.pageView = pageView;
        this.loadingLayout = loadingLayout;
        this.preLoadManager = ComicPreLoadManager.getInstance();
        this.activity = activity;
        this.lock = new Object();
        this.handler = handler;
        this.downloader = Downloader.getInstance();
    }


    public void showDialog(String title, String message) {
        // Closes a showing loading dialog first so the message is not stacked under it; nothing
        // happens once the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            if (activity.isLoadingDialogShowing()) {
                activity.dismissLoadingDialog();
            }
            activity.showDialog(title, message);
        }
    }

    public void setCurrentChapterId(int currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public void setSavedState(Bundle savedState) {
        // A null bundle also forgets the current chapter id by resetting it to -1. A non-null one
        // is copied, so later puts or removes on the caller's bundle do not reach the stored
        // state.
        if (savedState == null) {
            this.savedState = null;
            this.currentChapterId = -1;
        } else {
            this.savedState = new Bundle(savedState);
        }
    }



    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLoadingLayout(U17ReadLoadingLayout loadingLayout) {
        this.loadingLayout = loadingLayout;
    }

    public void setPageView(ComicReadPageView pageView) {
        this.pageView = pageView;
    }

    public void setLock(Object lock) {
        this.lock = lock;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    /**
     * 获得此上下文所对应读取的Activity
     *
     * @return 阅读的Activity
     */
    public Context getContext() {
        // Returns the activity itself, which may be null.
        return activity;
    }

    public boolean isFinishing() {
        // True with no activity, so callers can use it as a single guard.
        return (activity == null || activity.isFinishing());
    }

    public Object getLock() {
        return this.lock;
    }

    /**
     * 获取Handler
     *
     * @return Activity的Handler
     */
    public Handler getHandler() {
        return this.handler;
    }

    public ComicReadPageView getPageView() {
        return pageView;
    }

    /**
     * Same view as getPageView.
     */
    public ComicReadPageView getReaderView() {
        return pageView;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public U17ReadLoadingLayout getPageStateManager() {
        return loadingLayout;
    }


    public void hideLoading() {

            // Dismisses only the loading dialog; the progress dialog of showProgress is closed by
            // onSingleRefreshFinished.
            if (activity != null && !activity.isFinishing()) {
                activity.dismissLoadingDialog();
            }

    }

    public boolean isEnabled() {
        return enabled;

    }

    public Bundle getSavedState() {
        return savedState;
    }

    public int getCurrentChapterId() {
        return currentChapterId;
    }

    public ComicPreLoadManager getPreloadManager() {
        return preLoadManager;
    }

    public Bundle getPendingBundle() {
        return pendingBundle;
    }

    public void setPendingBundle(Bundle pendingBundle) {
        this.pendingBundle = pendingBundle;
    }

    public int getPendingPageIndex() {
        return pendingPageIndex;
    }

    public void setPendingPageIndex(int pendingPageIndex) {
        this.pendingPageIndex = pendingPageIndex;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Shows the progress dialog of a single chapter refresh.
     */
    public void showProgress(String title, String message) {
        if (activity != null && !activity.isFinishing()) {
            activity.showProgressDialog(title, message);
        }
    }

    /**
     * Ends a single chapter refresh: hides its progress dialog.
     */
    public void onSingleRefreshFinished() {
        if (activity != null && !activity.isFinishing()) {
            activity.dismissProgressDialog();
        }
    }
}
