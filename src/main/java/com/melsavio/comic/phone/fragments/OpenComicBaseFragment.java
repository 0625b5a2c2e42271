/*
 * Runs the chapter-opening flow for a comic screen. The fragment keeps the comic's static and
 * realtime data, copies both into an OpenPresenter, and implements the IOpenUIHandler callbacks
 * that the presenter drives. openChapter is the entry point: it checks the isIdle guard and hands
 * the chapter to the presenter. The presenter then calls back showChapter, showLoading,
 * hideLoading, showEmptyState, showChapterWithRealtime or showDialogResult here. These callbacks
 * open the reader, login or pay screen, show VIP or frozen-account dialogs, or refresh the stored
 * user and then go back into the presenter through handleChapterClick.
 */
package com.melsavio.comic.phone.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.dialog.OpenVipDialog;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.BasePresenter;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.OnLineShareRD;
import com.melsavio.loader.entitys.PrePayRefreshUserData;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.NewShareEvent;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class OpenComicBaseFragment extends BaseFragment implements IOpenUIHandler {
    private U17DetailHintDialog hintDialog;
    private FrozenUserDialog frozenDialog;
    /**
     * Re-entry guard for openChapter. It is cleared when an open starts. It is set back on resume,
     * on frozen-dialog dismissal, on refresh errors, when the VIP dialog is offered, and when the
     * activity is gone. Until then a second tap is dropped.
     */
    private boolean isIdle = true;
    private ComicStaticReturnData comicStaticData;
    private ComicRealtimeReturnData comicRealtimeData;

    /**
     * Attached to the frozen-account dialog so that closing it frees openChapter again. It is
     * protected, so subclasses can attach it to their own dialogs as well.
     */
    protected DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialogInterface) {
            isIdle = true;
        }
    };


    /**
     * Shows at most one frozen-account dialog at a time, and only while the fragment is attached
     * and its activity is not finishing. A day count of zero or less, such as the -1 passed on a
     * network error, picks the constructor without a count. A positive count is passed through.
     */
    private void showFrozenDialog(int day) {
        if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
            if (frozenDialog == null || !frozenDialog.isShowing()) {
                if (day <= 0) {
                    frozenDialog = new FrozenUserDialog(getContext());
                } else {
                    frozenDialog = new FrozenUserDialog(getContext(), day);
                }
                frozenDialog.setOnDismissListener(dismissListener);
                frozenDialog.show();
            }
        }
    }

    /**
     * Builds a favorite row for the comic but does not save it, and returns null for a null comic.
     * The add time is in seconds, so 1700000000123 ms becomes 1700000000. Flag and chapter-count
     * label are filled only when the preloaded detail has the same comic id. The last-read fields
     * come from the local read record, with a fixed placeholder name when there is none. sticky
     * selects type 2 instead of 0.
     */
    public DbFavoriteListItem createFavoriteItem(ComicStatic comicStatic, boolean sticky) {
        DbFavoriteListItem favoriteListItem = null;
        if (comicStatic == null) {
            return favoriteListItem;
        }
        favoriteListItem = new DbFavoriteListItem();
        favoriteListItem.setId(((long) comicStatic.getComicId()));
        favoriteListItem.setChangeState(0);
        favoriteListItem.setType((sticky ? 2 : 0));
        favoriteListItem.setCover(comicStatic.getCover());
        favoriteListItem.setAddTime(System.currentTimeMillis() / 1000);
        favoriteListItem.setName(comicStatic.getName());
        ComicDetail detail = MelsavioApp.getApp().getPreLoadManager().getComicDetail();
        if (detail != null && detail.getComicId() == comicStatic.getComicId()) {
            favoriteListItem.setFlag(detail.getFlag());
            favoriteListItem.setLastUpdateChapterName("共" + detail.getChapterCount() + "章");
        }
        DbReadRecordItem dbReadRecordItem = getDatabase().loadReadRecordItem(getContext(), comicStatic.getComicId());
        if (DataTypeUtils.isEmpty(dbReadRecordItem)) {
            favoriteListItem.setLastReadChapterName("未读");
        } else {
            favoriteListItem.setLastReadChapterId(dbReadRecordItem.getReadChapterId().intValue());
            favoriteListItem.setLastReadChapterName(dbReadRecordItem.getReadChapterName());
        }
        return favoriteListItem;
    }

    /**
     * Receives the pay arguments built by the presenter. When static data is present it adds the
     * comic id and the from value, then opens the pay screen from this fragment.
     */
    @Override
    public void showDialogResult(Bundle bundle) {
        if (comicStaticData != null && comicStaticData.getComicStatic() != null) {
            bundle.putInt("open_vip_comic_id_tag", comicStaticData.getComicStatic().getComicId());
            bundle.putString("from", from);
        }
        PayActivity.launchFromFragmentWithArgs(this, bundle);
    }

    /**
     * Keeps a local copy for the getters and isRealtimeDataEmpty, and passes the same object to
     * the presenter, which decides from its own copy. The presenter must already exist.
     */
    public void setComicRealtimeData(ComicRealtimeReturnData realtimeData) {
        comicRealtimeData = realtimeData;
        getPresenter().setComicRealtimeData(realtimeData);
    }

    /**
     * If the activity is gone, this only frees the guard. Otherwise it sets the activity result
     * and, when static data and a chapter are present, opens the reader for that comic and
     * chapter. On this path isIdle stays false until onResume runs when the screen comes back.
     */
    @Override
    public void showChapter(final ComicStaticChapter chapter) {
        if (getActivity() == null || getActivity().isFinishing()) {
            isIdle = true;
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(1048576);
        }
        if (comicStaticData != null && chapter != null) {
            int comicID = comicStaticData.getComicStatic().getComicId();
            int chapterID = chapter.getChapterId();
            ComicReadActivity.launchReaderFrom(getActivity(), comicID, chapterID, 0, from);
        }
    }

    /**
     * Refreshes the signed-in user's account fields from the server before deciding again on a
     * chapter. Without a token it returns at once. A hint dialog that is already showing is
     * reused, so its retry button calls this method again inside the same dialog.
     */
    @Override
    public void showChapterWithRealtime(final ComicStaticChapter comicStaticChapter, final ComicRealtimeChapter comicRealtimeChapter) {
        if (TextUtils.isEmpty(U17UserCfg.getToken())) {
            return;
        }
        if (hintDialog == null || !hintDialog.isShowing()) {
            hintDialog = new U17DetailHintDialog(getActivity());
            hintDialog.setCallback(new U17DetailHintDialog.DialogDetailHintCallback() {
                @Override public void onRetry() {
                    showChapterWithRealtime(comicStaticChapter, comicRealtimeChapter);
                }

                @Override public void onCancel() {

                }
            });
            hintDialog.show();
        }
        // Shown on every call, including retries, while the refresh request runs.
        hintDialog.showProgress("刷新用户信息中,请稍后……");
        String MEMBER_REFRESH_URL = U17NetCfg.getMemberRefreshUrl(getActivity());
        GsonVolleyLoaderForObject<PrePayRefreshUserData> loader = GsonVolleyLoaderFactory.<PrePayRefreshUserData>createObjectLoader(getActivity(), MEMBER_REFRESH_URL, PrePayRefreshUserData.class);

        GsonVolleyLoaderForObject.GsonLoaderCallback<PrePayRefreshUserData> c = new GsonVolleyLoaderForObject.GsonLoaderCallback<PrePayRefreshUserData>() {
            @Override public void onError(int errorCode, String errorInfo) {
                if (hintDialog != null && hintDialog.isShowing()) {
                    hintDialog.showError("刷新用户信息失败，请重试……");
                }
                // Frees the guard and also shows the presenter's permission-error toast, in
                // addition to the dialog message.
                isIdle = true;
                getPresenter().showPermissionError();
            }

            @Override public void onSuccess(PrePayRefreshUserData prePayRefreshUserData) {
                if (hintDialog != null && hintDialog.isShowing()) {
                    hintDialog.showSuccess("");
                }
                if (prePayRefreshUserData != null) {
                    try {
                        UserEntity userEntity = U17UserCfg.getUser();
                        userEntity.setSignType(prePayRefreshUserData.getSign_type());
                        userEntity.setCoin(prePayRefreshUserData.getCoin());
                        userEntity.setGroupUser(prePayRefreshUserData.getGroup_user());
                        userEntity.setTicket(prePayRefreshUserData.getTicket());
                        userEntity.setVipStatus(prePayRefreshUserData.getVip_status());
                        userEntity.setVip_level(prePayRefreshUserData.getVip_level());
                        userEntity.setVipEndTime(prePayRefreshUserData.getVip_end_time());
                        userEntity.setReadingTicket(prePayRefreshUserData.getReadingTicket());
                        // The stored user is saved before the presenter runs again, so its user
                        // checks see the refreshed account.
                        U17UserCfg.saveUser(userEntity);
                        // Goes through handleChapterClick rather than handleChapterOpen. That
                        // skips the bypass, free-comic and local-data branches, and a type 2
                        // chapter that is still not viewable ends at the pay screen instead of
                        // starting another refresh.
                        getPresenter().handleChapterClick(comicStaticChapter, comicRealtimeChapter);
                    } catch (Exception e) {
                        isIdle = true;
                        if (hintDialog != null && hintDialog.isShowing()) {
                            hintDialog.showError("刷新用户信息失败，请重试……");
                        }
                    }
                } else {
                    // A null body leaves the dialog in its success state and only frees the guard.
                    isIdle = true;
                }
            }
        };
        loader.load(c, this);
    }

    /**
     * Ignored while an earlier open is still in progress or before the presenter exists. Otherwise
     * the fragment is marked busy before delegating, and it stays blocked until one of the resets
     * described at isIdle runs. bypassState true makes the presenter show the chapter directly.
     */
    public void openChapter(ComicStaticChapter staticChapter,
                            ComicRealtimeChapter realtimeChapter, boolean bypassState) {
        if (getPresenter() == null || !isIdle) {
            return;
        }
        isIdle = false;
        getPresenter().handleChapterOpen(staticChapter, realtimeChapter, bypassState);
    }

    /**
     * Same split as setComicRealtimeData: a local copy plus the presenter's own copy.
     */
    public void setComicStaticData(ComicStaticReturnData lastStaticData) {
        comicStaticData = lastStaticData;
        getPresenter().setComicStaticData(lastStaticData);
    }

    /**
     * Adds a favorite only when all of these hold: the presenter's current chapter is type 2,
     * static data exists, no favorite row exists for id, and the stored list has fewer than 600
     * rows. Otherwise it does nothing. The row is built from the static data and saved as a
     * one-element list. Then the favorites service is refreshed, a HandleFavoriteEvent is posted
     * and an analytics event is logged.
     */
    public void addFavorite(final int id) {
        OpenPresenter presenter = getPresenter();
        if (presenter == null||presenter.currentChapter==null) {
            return;
        }
        if (presenter.currentChapter.getType() == 2) {
            if (getComicStaticData() == null || getComicStaticData().getComicStatic() == null) {
                return;
            }
            IDatabaseManForFav favoriteItem = getDatabase();
            DbFavoriteListItem favoriteListItem;
            if (favoriteItem.getFavoriteItem(getContext(), id) == null) {
                ArrayList<DbFavoriteListItem> dbFavoriteListItems = getDatabase().loadFavoriteListItems(getContext());
                // favorites are capped at 600 entries
                if (DataTypeUtils.isEmpty(dbFavoriteListItems) || dbFavoriteListItems.size() < 600) {
                    favoriteListItem = createFavoriteItem(getComicStaticData().getComicStatic(), false);
                    ArrayList<DbFavoriteListItem> listItems = new ArrayList<>();
                    listItems.add(favoriteListItem);
                    getDatabase().saveFavoriteListItems(getContext(), FavoriteListItemWrapper.wrapList(listItems));
                    FavouriteHandle.getInstance().refreshFavorites(MelsavioApp.getApp());
                    EventBus.getDefault().post(new HandleFavoriteEvent());
                    MobclickAgent.onEvent(getContext(), "comicdetail_collect_click_V3");
                }
            }
        }
    }

    /**
     * Called by the presenter when no user is stored for a type 2 or 3 chapter, and opens the
     * login screen. isIdle stays false until onResume.
     */
    @Override public void showLoading() {
        LoginActivity.startLogin(this, 4100);
    }

    /**
     * Called for a type 3 chapter whose view value is neither 1 nor 3. It frees the guard and
     * offers a VIP dialog. Its button plays a sound, closes the dialog and opens the pay screen
     * with ui_tag 0 and a tagged from value.
     */
    @Override public void hideLoading() {
        isIdle = true;
        final OpenVipDialog openVipDialog = new OpenVipDialog(getActivity());
        openVipDialog.setOnOpenVipClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                openVipDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("ui_tag", 0);
                if (comicStaticData != null && comicStaticData.getComicStatic() != null) {
                    bundle.putInt("open_vip_comic_id_tag", comicStaticData.getComicStatic().getComicId());
                }
                // The suffix marks purchases started from this dialog, so a from of "detail"
                // is sent as "detail,vip_chapter".
                bundle.putString("from", from + ",vip_chapter");
                PayActivity.launchFromFragmentWithArgs(OpenComicBaseFragment.this, bundle);
                MobclickAgent.onEvent(getContext(), "v3_comicdetails_becomevip_click");
            }
        });
        openVipDialog.show();
    }

    /**
     * Called for a type 3 chapter whose view value is 3. Without a token or stored user it does
     * nothing. Otherwise it fetches the frozen day count and shows the dialog with that count, or
     * with -1 on error; a null body shows nothing. The guard is freed when the dialog is
     * dismissed.
     */
    @Override public void showEmptyState() {
        if (TextUtils.isEmpty(U17UserCfg.getToken()) || U17UserCfg.getUser() == null) {
            return;
        }
        String FREEZE_DAY = U17NetCfg.getFreezeDayUrl(getContext());
        GsonVolleyLoaderForObject<FrozenDayData> loader = GsonVolleyLoaderFactory.<FrozenDayData>createObjectLoader(getContext(), FREEZE_DAY, FrozenDayData.class);
        GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData> c = new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
            @Override public void onError(int errorCode, String errorInfo) {
                showFrozenDialog(-1);
            }

            @Override public void onSuccess(FrozenDayData frozenDayData) {
                if (frozenDayData != null) {
                    showFrozenDialog(frozenDayData.getDay());
                }
            }
        };
        loader.load(c, this);
    }

    /**
     * Binds the presenter to this fragment as its UI handler; getPresenter casts the base field
     * back to OpenPresenter.
     */
    @Override public BasePresenter createPresenter() {
        return new OpenPresenter(this);
    }

    public ComicStaticReturnData getComicStaticData() {
        return comicStaticData;
    }

    public ComicRealtimeReturnData getComicRealtimeData() {
        return comicRealtimeData;
    }

    public OpenPresenter getPresenter() {
        return (OpenPresenter) presenter;
    }

    /**
     * Waits one second on a Handler bound to the calling thread's looper, then fetches the
     * new-share count for the current comic. It posts the count with the comic id as a
     * NewShareEvent and ignores errors. Static data must be set by the time the runnable runs.
     */
    public void loadNewShareCount() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                String ONLINE_SHARE_URL = U17NetCfg.getOnLineShareUrl(getActivity(), comicStaticData.getComicStatic().getComicId());
                GsonVolleyLoaderForObject<OnLineShareRD> loader = GsonVolleyLoaderFactory.<OnLineShareRD>createObjectLoader(getActivity(), ONLINE_SHARE_URL, OnLineShareRD.class);
                loader.loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<OnLineShareRD>() {
                    @Override public void onSuccess(OnLineShareRD onLineShareRD) {
                        int newShareCount = onLineShareRD.getNewShareCount();
                        EventBus.getDefault().post(new NewShareEvent(comicStaticData.getComicStatic().getComicId(), newShareCount));
                    }

                    @Override public void onError(int errorCode, String errorInfo) {

                    }
                }, this, false);
            }
        }, 1000);
    }

    public boolean isStaticDataEmpty() {
        return comicStaticData == null;
    }

    /**
     * Coming back from the reader, login or pay screen ends the flow that set the guard, so
     * openChapter works again.
     */
    @Override public void onResume() {
        super.onResume();
        isIdle = true;
    }

    public boolean isRealtimeDataEmpty() {
        return comicRealtimeData == null;
    }

    /**
     * Asks the presenter to replay the chapter decision it left pending; nothing happens when none
     * is pending.
     */
    public void retryOpenChapter() {
        getPresenter().openPendingChapter();
    }

    /**
     * Both database accessors return the shared greenDAO manager for this fragment's context.
     */
    IDatabaseManForFav getDatabase() {
        return DatabaseManGreenDaoImp.getInstance(getContext());
    }

    IDatabaseManForFav getDatabaseManager() {
        return getDatabase();
    }

    /**
     * The methods from here to the end are alternate names that delegate to the accessors and
     * actions above.
     */
    public ComicStaticReturnData getStaticData() {
        return comicStaticData;
    }

    public ComicRealtimeReturnData getRealtimeData() {
        return comicRealtimeData;
    }

    public void setStaticData(ComicStaticReturnData data) {
        setComicStaticData(data);
    }

    public void setRealtimeData(ComicRealtimeReturnData data) {
        setComicRealtimeData(data);
    }

    public boolean isStaticDataMissing() {
        return isStaticDataEmpty();
    }

    public boolean isRealtimeDataMissing() {
        return isRealtimeDataEmpty();
    }

    public void startRead() {
        retryOpenChapter();
    }

    public void openComic() {
        retryOpenChapter();
    }
}
