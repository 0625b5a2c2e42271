/*
 * Declares the callbacks a screen implements to be driven from outside. These cover switching
 * tabs, receiving a dialog result, showing a chapter with or without realtime data, and toggling
 * loading and empty states, on top of the IUIToastHandler toasts.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;

import com.melsavio.commonui.IUIToastHandler;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;

public interface IOpenUIHandler extends IUIToastHandler {
    /**
     * 显示Tab
     */
    public void showTab(int tabIndex);


    public void showDialogResult(Bundle result);


    public void showChapter(ComicStaticChapter chapter);


    public void showChapterWithRealtime(ComicStaticChapter chapter, ComicRealtimeChapter realtime);


    public void showLoading();

    public void hideLoading();


    public void showEmptyState();
}
