/*
 * Decides how to open a chapter from its static type and its realtime view value, then tells the
 * UI handler which screen or dialog to show. handleChapterOpen is the full decision, covering
 * bypass, free comics and local data. handleChapterClick is a narrower version run after an
 * account refresh, and it can end at the pay screen. While a decision waits on login, payment or a
 * refresh, isPendingOpen and currentChapter remember it so openPendingChapter can replay it.
 */
package com.melsavio.comic.phone.fragments;

import android.os.Bundle;

import com.melsavio.commonui.BasePresenter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;

import java.util.ArrayList;
import java.util.List;

public class OpenPresenter extends BasePresenter {
    IOpenUIHandler uiHandler;
    /**
     * Public because the fragment's addFavorite reads its type.
     */
    public ComicStaticChapter currentChapter;
    private ComicStaticReturnData comicStaticData;
    private ComicRealtimeReturnData comicRealtimeData;
    /**
     * Set at the start of a decision and cleared when it ends in showChapter or hideLoading, or by
     * clearPendingChapter. It stays true after login, tab, frozen-check, refresh or pay outcomes,
     * so a replay remains possible.
     */
    private boolean isPendingOpen = false;
    public ArrayList<Integer> pendingChapterIds;

    public OpenPresenter(IOpenUIHandler iUIHandler) {
        super(iUIHandler);
        uiHandler = iUIHandler;
    }

    @Override protected void init() {

    }

    public void setComicRealtimeData(ComicRealtimeReturnData comicRealtimeData) {
        this.comicRealtimeData = comicRealtimeData;
    }

    /**
     * Types 0 and 1 always open. For types 2 and 3, no stored user leads to login. A type 2
     * chapter with view value 1 opens; otherwise a pay request is sent. A type 3 chapter opens on
     * view value 1, triggers the frozen check on 3, and shows the VIP offer on any other value.
     * Nothing happens for a null type 3 realtime chapter or for other types.
     */
    public void handleChapterClick(ComicStaticChapter comicStaticChapter, ComicRealtimeChapter comicRealtimeChapter) {
        isPendingOpen = true;
        currentChapter = comicStaticChapter;
        switch (comicStaticChapter.getType()) {
            case 0:
            case 1:
                isPendingOpen = false;
                uiHandler.showChapter(comicStaticChapter);
                break;
            case 2:
                if (U17UserCfg.getUser() == null) {
                    uiHandler.showLoading();
                    break;
                }
                if (comicRealtimeChapter != null && comicRealtimeChapter.getIsView() == 1) {
                    isPendingOpen = false;
                    uiHandler.showChapter(comicStaticChapter);
                } else {
                    // If data is missing or the realtime list is empty, nothing is shown and the
                    // decision stays pending.
                    if (collectPendingChapterIds()) {
                        Bundle bundle = new Bundle();
                        // ui_tag is 7 when auto-subscription is 1 and 1 otherwise. For example,
                        // auto-subscription 0 gives ui_tag 1 and is_auto_bug false.
                        if (comicRealtimeData.comic.getIs_auto_subscription() == 1) {
                            bundle.putInt("ui_tag", 7);
                        } else {
                            bundle.putInt("ui_tag", 1);
                        }
                        bundle.putInt("chapter_id_tag", comicStaticChapter.getChapterId());
                        bundle.putInt("comic_id_tag", comicStaticData.getComicStatic().getComicId());
                        bundle.putIntegerArrayList("total_chapters_ids_tag", pendingChapterIds);
                        boolean autoType = comicRealtimeData.getComic().getIs_auto_subscription() == 1;
                        bundle.putBoolean("is_auto_bug", autoType);
                        bundle.putFloat("fee_discount", comicRealtimeData.getComic().getVip_discount());
                        uiHandler.showDialogResult(bundle);
                    }
                }
                break;
            case 3:
                if (U17UserCfg.getUser() == null) {
                    uiHandler.showLoading();
                    break;
                }
                if (comicRealtimeChapter != null) {
                    if (comicRealtimeChapter.getIsView() == 1) {
                        isPendingOpen = false;
                        uiHandler.showChapter(comicStaticChapter);
                    } else if (comicRealtimeChapter.getIsView() == 3) {
                        uiHandler.showEmptyState();
                    } else {
                        isPendingOpen = false;
                        uiHandler.hideLoading();
                    }
                }
                break;
        }
    }

    /**
     * bypassState with a chapter opens it without touching the pending state. A comic whose isFree
     * is 1 opens a chapter of any type. Types 2 and 3 check in this order: stored user, local
     * realtime data (which shows the comic's tab), view value 1, then view value 3 for type 3
     * only. Anything else leads to the account refresh. For type 3, a null realtime chapter does
     * nothing.
     */
    public void handleChapterOpen(ComicStaticChapter comicStaticChapter, ComicRealtimeChapter comicRealtimeChapter, boolean bypassState) {
        if (bypassState && comicStaticChapter != null) {
            uiHandler.showChapter(comicStaticChapter);
            return;
        }
        isPendingOpen = true;
        currentChapter = comicStaticChapter;
        if (comicRealtimeData != null && comicRealtimeData.getComic().getIsFree() == 1) {
            isPendingOpen = false;
            uiHandler.showChapter(comicStaticChapter);
            return;
        }
        switch (comicStaticChapter.getType()) {
            case 0:
            case 1:
                isPendingOpen = false;
                uiHandler.showChapter(comicStaticChapter);
                break;
            case 2:
                if (U17UserCfg.getUser() == null) {
                    uiHandler.showLoading();
                } else if (comicRealtimeData != null && comicRealtimeData.isLocal()) {
                    uiHandler.showTab(comicStaticData.getComicStatic().getComicId());
                } else if (comicRealtimeChapter != null && comicRealtimeChapter.getIsView() == 1) {
                    isPendingOpen = false;
                    uiHandler.showChapter(comicStaticChapter);
                } else {
                    uiHandler.showChapterWithRealtime(comicStaticChapter, comicRealtimeChapter);
                }
                break;
            case 3:
                if (U17UserCfg.getUser() == null) {
                    uiHandler.showLoading();
                } else if (comicRealtimeChapter != null) {
                    if (comicRealtimeData != null && comicRealtimeData.isLocal()) {
                        uiHandler.showTab(comicStaticData.getComicStatic().getComicId());
                    } else {
                        if (comicRealtimeChapter.getIsView() == 1) {
                            isPendingOpen = false;
                            uiHandler.showChapter(comicStaticChapter);
                        } else if (comicRealtimeChapter.getIsView() == 3) {
                            uiHandler.showEmptyState();
                        } else {
                            uiHandler.showChapterWithRealtime(comicStaticChapter, comicRealtimeChapter);
                        }
                    }
                }
                break;
        }
    }

    public void setComicStaticData(ComicStaticReturnData comicStaticData) {
        this.comicStaticData = comicStaticData;
    }

    public void clearPendingChapter() {
        isPendingOpen = false;
        currentChapter = null;
    }

    /**
     * Rebuilds the list from every realtime chapter whose view value is not 1, in list order. It
     * returns true whenever the list is non-empty, even if no id was added; for example, all
     * chapters viewable gives an empty list and true. It returns false when either data set is
     * missing or the list is empty.
     */
    public boolean collectPendingChapterIds() {
        if (comicStaticData == null || comicRealtimeData == null) {
            return false;
        }
        pendingChapterIds = new ArrayList<>();
        List<ComicRealtimeChapter> chapters = comicRealtimeData.getChapterList();
        if (!DataTypeUtils.isEmpty(chapters)) {
            for (ComicRealtimeChapter chapter : chapters) {
                if (chapter.getIsView() != 1) {
                    pendingChapterIds.add(chapter.getChapterId());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Replays the decision only while one is pending. Without realtime data it runs again with a
     * null realtime chapter. Otherwise it uses the realtime chapter with the same id, and does
     * nothing if no id matches.
     */
    public void openPendingChapter() {
        if (isPendingOpen && currentChapter != null) {
            if (comicRealtimeData == null) {
                handleChapterOpen(currentChapter, null, false);
                return;
            }
            for (ComicRealtimeChapter chapter : comicRealtimeData.getChapterList()) {
                if (chapter.getChapterId() == currentChapter.getChapterId()) {
                    if (chapter != null) {
                        handleChapterOpen(currentChapter, chapter, false);
                        break;
                    }
                }
            }
        }
    }

    public void clearRealtimeData() {
        comicRealtimeData = null;
    }

    /**
     * Called by the fragment when the account refresh fails.
     */
    public void showPermissionError() {
        uiHandler.showToast("检查权限失败,请重试!");
    }
}
