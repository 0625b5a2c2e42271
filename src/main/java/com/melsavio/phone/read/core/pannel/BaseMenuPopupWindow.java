/*
 * Implements the base full-screen popup menu for the comic reader, with a top bar and a bottom bar
 * that subclasses supply. The bars slide in when the popup is shown and slide out before it is
 * closed. The class also wires a share button and a favourite button to the reader's current book.
 * Sharing reports each successful share back over EventBus. Favouriting first checks the login
 * state, then writes one favourite record to the local database, refreshes the favourite service
 * and posts an event so other screens can update.
 */
package com.melsavio.phone.read.core.pannel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.U17DialogBottomBase;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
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
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.book.AbsBook;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.NewShareEvent;
import com.melsavio.phone.read.core.ui.ComicReadContainerView;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMenuPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * The reader screen that hosts the menu; it supplies the book, resources and fragment manager
     * used by every button handler.
     */
    protected ComicReadActivity activity;
    private ComicReadContainerView readerContainer;
    /**
     * The menu layout passed to the constructor, which is also the popup's content view; touch
     * forwarding goes to this view.
     */
    protected View rootView;
    /**
     * Looked up only in showAtLocation, so it stays null until the popup has been shown at least
     * once.
     */
    protected View blankView;
    /**
     * Scratch rectangle reused by every isTouchOutsideBlank call instead of allocating a new one
     * per touch event.
     */
    private Rect visibleRect = new Rect();
    /**
     * Each flag gates its bar's slide animation in both animateIn and animateOut.
     */
    private boolean topAnimationEnabled = true;
    private boolean bottomAnimationEnabled = true;

    public ComicReadActivity getActivity() {
        return activity;
    }

    /**
     * The popup fills the parent in both dimensions. Both animations are enabled before
     * initPopupWindow runs, so a subclass must turn one off after construction if it does not want
     * it.
     */
    public BaseMenuPopupWindow(ComicReadActivity activity, View menuView) {
        super(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootView = menuView;
        this.activity = activity;
        readerContainer = (ComicReadContainerView) activity.findViewById(R.id.id_reader_container);
        setTopAnimationEnabled(true);
        setBottomAnimationEnabled(true);
        initPopupWindow();
    }

    /**
     * On click, sharing only starts when the activity has a book that reports data. The book is
     * read at click time, not at bind time.
     */
    public void bindShareButton(final View shareBtn) {
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());
                if (null != getActivity() && null != getActivity().getBook()
                        && getActivity().getBook().hasData()) {
                    final AbsBook book = getActivity().getBook();
                    //分享
                    String c_title = book.getComicName();
                    String c_logo = book.getComicCover();
                    String c_desc = book.getComicDescription();
                    ShareHelper.showWaitingDialog(activity);
                    ShareHelper.shareCachedImage(activity, activity.getSupportFragmentManager(), c_title,
                            c_logo, c_desc, U17NetCfg.getComicWebUrl(book.currentChapterIndex + ""), new UmengShareShell.ShareListener() {
                                @Override
                                public void onSuccess(String platform) {
                                    // A completed platform share triggers a second request for the
                                    // current book's online share record. A non-null reply is
                                    // turned into a NewShareEvent carrying the book index and the
                                    // new share count. Failures from that request, and share
                                    // errors or cancels, are ignored.
                                    String url = U17NetCfg.getOnLineShareUrl(getActivity(), book.currentChapterIndex);
                                    GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, OnLineShareRD.class).loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<OnLineShareRD>() {
                                        @Override
                                        public void onError(int errorCode, String errorTitle) {
                                        }

                                        @Override
                                        public void onSuccess(OnLineShareRD rd) {
                                            if (rd != null) {
                                                int count = rd.getNewShareCount();
                                                NewShareEvent newShareEvent = new NewShareEvent(book.currentChapterIndex, count);
                                                EventBus.getDefault().post(newShareEvent);
                                            }
                                        }
                                    }, this, false);
                                }

                                @Override
                                public void onError2(String platform) {

                                }

                                @Override
                                public void onCancel2(String platform) {

                                }
                            });
                    // The analytics event is sent as soon as the share flow starts, whether or not
                    // the user finishes sharing.
                    MobclickAgent.onEvent(activity, "read_page_share_V3");
                }
            }
        });
    }

    public void setTopAnimationEnabled(boolean enabled) {
        this.topAnimationEnabled = enabled;
    }

    public void setBottomAnimationEnabled(boolean enabled) {
        this.bottomAnimationEnabled = enabled;
    }

    /**
     * A book that is not yet a favourite gets a top bar 70dp taller than the default toolbar
     * height and the favourite icon on the button. A favourite gets the default height and no
     * image. For example, a default height of 48px plus 70dp at density 2 (about 140px) gives
     * about 188px. Only ImageView buttons have their image changed.
     */
    public void applyFavouriteState(boolean isFavourite, View collectionBtnView) {
        if (!isFavourite) {
            getTopBar().getLayoutParams().height = getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.default_tool_bar_height) + ContextUtil.dip2px(getActivity(), 70);
            if (collectionBtnView instanceof ImageView) {
                ((ImageView) collectionBtnView).setImageResource(R.mipmap.icon_favourite_read_page);
            }
        } else {
            getTopBar().getLayoutParams().height = getActivity().getResources()
                    .getDimensionPixelSize(R.dimen.default_tool_bar_height);
            if (collectionBtnView instanceof ImageView) {
                ((ImageView) collectionBtnView).setImageResource(0);
            }
        }
    }

    /**
     * The popup is created non-touchable, so callers can use this to hand touch events to the menu
     * layout. It returns false when there is no root view.
     */
    public boolean dispatchTouchToContent(MotionEvent event) {
        return rootView == null ? false : rootView.dispatchTouchEvent(event);
    }

    protected void initPopupWindow() {
        // Not touchable and not outside-touchable, so touches pass through to the window below.
        // Focus is still taken, and dismissal is routed to this class's onDismiss.
        setTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.transparent_bg));
        setOnDismissListener(this);
        setOutsideTouchable(false);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Does nothing for a null button or activity, or when the activity has no book. The book is
     * captured once here, and the button's look is set from the database before any click.
     */
    public void bindFavouriteButton(final View handler) {
        if (null != handler && null != getActivity()) {
            final AbsBook book = getActivity().getBook();
            if (null == book) {
                return;
            }
            applyFavouriteState(getFavDatabase().isFavoriteExist(getActivity(),
                    book.currentChapterIndex), handler);
            handler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());
                    if (null != getActivity().getBook() && getActivity().getBook().hasData()) {
                        // A missing user or an empty token counts as logged out; the user is
                        // offered the login dialog instead of a favourite change.
                        if (null == U17UserCfg.getUser() || TextUtils.isEmpty(U17UserCfg.getToken())) {
                            U17DialogBottomBase dialog = new U17DialogBottomBase(getActivity(), getActivity().getResources()
                                    .getString(R.string.collection_tips), "登录", "取消", "");
                            dialog.setDialogClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());
                                    switch (which) {
                                        case R.id.tvEnter:
                                            // Choosing enter opens the login screen with request
                                            // code 293 and closes this menu. Any other dialog
                                            // button only plays the click sound.
                                            Intent intent = new Intent(".activitys.LoginActivity");
                                            getActivity().startActivityForResult(intent, 293);
                                            dismiss();
                                            break;
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            // While this preference flag is true, clicks change nothing.
                            boolean ret = SPHelper.get("favoriteServicing", false);
                            if (!ret) {
                                DbFavoriteListItem favoriteItem = null;
                                if (getFavDatabase().isFavoriteExist(getActivity(),
                                        book.currentChapterIndex)) {
                                    //已经收藏则取消收藏
                                    favoriteItem = (DbFavoriteListItem) getFavDatabase().getFavoriteItem(getActivity(),
                                            book.currentChapterIndex).getDaoInfo();
                                    // An existing favourite is not deleted here. Its stored item
                                    // is marked type 2 and saved again below, so the removal goes
                                    // through the same save path as an add.
                                    favoriteItem.setType(2);
                                    Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
                                    applyFavouriteState(false, handler);
                                } else {
                                    ArrayList<DbFavoriteListItem> dbFavoriteListlist = DatabaseManGreenDaoImp.getInstance(getActivity())
                                            .loadFavoriteListItems(getActivity());
                                    // The limit is 600 stored favourites. At that size or larger
                                    // the user gets a toast and the method returns before anything
                                    // is built or saved.
                                    if (!DataTypeUtils.isEmpty(dbFavoriteListlist)
                                            && dbFavoriteListlist.size() >= 600) {
                                        Toast.makeText(getActivity(),
                                                "竟然收藏600本啦，整理后再收藏吧", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    favoriteItem = buildFavoriteItem(book);
                                    Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                                    applyFavouriteState(true, handler);
                                    MobclickAgent.onEvent(getActivity(), "read_page_collection_click_V3");
                                    // Checks the favourite task for this user; all three callbacks
                                    // are left empty.
                                    TaskDialog.isTaskComplete(activity, "taskActFavorite", new TaskDialog.CallBack() {
                                        @Override
                                        public void noShowDialog() {
                                        }

                                        @Override
                                        public void close() {

                                        }

                                        @Override
                                        public void requestFailed(int code, String msg) {

                                        }

                                    });
                                }
                                // Reached by both branches. The single item is wrapped in a list
                                // because the save call takes a list. The favourite service is
                                // then refreshed and HandleFavoriteEvent tells listeners the
                                // favourites changed.
                                if (null != favoriteItem) {
                                    ArrayList<DbFavoriteListItem> list = new ArrayList<DbFavoriteListItem>();
                                    list.add(favoriteItem);
                                    getFavDatabase()
                                            .saveFavoriteListItems(
                                                    getActivity(),
                                                    FavoriteListItemWrapper.wrapList(list));
                                    FavouriteHandle.getInstance().refreshFavorites(U17AppCfg.getAppContext());
                                    EventBus.getDefault().post(new HandleFavoriteEvent());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a new favourite (type 0, change state 0) keyed by the book's current index. The add
     * time is stored in whole seconds, so 12345 ms becomes 12 s.
     */
    private DbFavoriteListItem buildFavoriteItem(AbsBook book) {
        if (book == null) {
            return null;
        }
        DbFavoriteListItem favoriteItem = new DbFavoriteListItem();
        favoriteItem.setId((long) book.currentChapterIndex);
        favoriteItem.setChangeState(0);
        favoriteItem.setType(0);
        favoriteItem.setCover(book.getComicCover());
        favoriteItem.setAddTime(System.currentTimeMillis() / 1000);
        favoriteItem.setName(book.getComicName());

        // The flag and chapter-count label come from the preloaded comic detail. If it is null,
        // both are left unset.
        ComicDetail comicDetail = ComicPreLoadManager.getInstance().getComicDetail();
        if (comicDetail != null) {
            favoriteItem.setFlag(comicDetail.getFlag());
            favoriteItem.setLastUpdateChapterName("共" + comicDetail.getChapterCount() + "章");
        }

        DbReadRecordItem readRecord = DatabaseManGreenDaoImp
                .getInstance(getActivity()).loadReadRecordItem(
                        getActivity(), book.currentChapterIndex);
        // If a read record exists for this book, the last-read chapter id and name are copied from
        // it. Otherwise only a fixed placeholder name is stored.
        if (!DataTypeUtils.isEmpty(readRecord)) {
            favoriteItem.setLastReadChapterId(readRecord.getReadChapterId().intValue());
            favoriteItem.setLastReadChapterName(readRecord.getReadChapterName());
        } else {
            favoriteItem.setLastReadChapterName("未读");
        }
        return favoriteItem;
    }

    /**
     * Package-private; each call fetches the singleton from DatabaseManGreenDaoImp for the current
     * activity.
     */
    IDatabaseManForFav getFavDatabase() {
        return DatabaseManGreenDaoImp.getInstance(getActivity());
    }

    /**
     * Both bars are made visible and slide out first. The real dismissal is delayed 300 ms to
     * match the animation length, and any exception it throws is discarded.
     */
    @Override
    public void dismiss() {
        getBottomBar().setVisibility(View.VISIBLE);
        getTopBar().setVisibility(View.VISIBLE);
        animateOut();
        getContentView().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    BaseMenuPopupWindow.super.dismiss();
                } catch (Exception ignored) {
                }
            }
        }, 300L);
    }

    /**
     * Registered in initPopupWindow, so the slide-out animation runs again once the window has
     * actually closed.
     */
    @Override
    public void onDismiss() {
        animateOut();
    }

    /**
     * The blank area is looked up after the window is shown. That lookup must happen before
     * animateIn so touch checks can use it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        blankView = getContentView().findViewById(R.id.id_blank);
        animateIn();
    }

    /**
     * The top bar starts 56dp above its place and the bottom bar starts half a screen below. Both
     * move to 0 in 300 ms. For example, on a 1920px-high screen the bottom bar starts 960px down.
     */
    private void animateIn() {
        if (null != getTopBar() && topAnimationEnabled) {
            ObjectAnimator top = ObjectAnimator.ofFloat(getTopBar(), "translationY", -ContextUtil.dip2px(getActivity(), 56), 0);
            top.setDuration(300L);
            top.start();
        }
        if (null != getBottomBar() && bottomAnimationEnabled) {
            ObjectAnimator bottom = ObjectAnimator.ofFloat(getBottomBar(), "translationY", ContextUtil.getScreenHeight(getActivity()) / 2, 0);
            bottom.setDuration(300L);
            bottom.start();
        }
    }

    /**
     * Mirrors animateIn over the same 300 ms, which the delay in dismiss depends on. A null bar or
     * a disabled flag skips that bar.
     */
    private void animateOut() {
        if (null != getTopBar() && topAnimationEnabled) {
            ObjectAnimator top = ObjectAnimator.ofFloat(getTopBar(), "translationY", 0, -ContextUtil.dip2px(getActivity(), 56));
            top.setDuration(300L);
            top.start();
        }
        if (null != getBottomBar() && bottomAnimationEnabled) {
            ObjectAnimator bottom = ObjectAnimator.ofFloat(getBottomBar(), "translationY", 0, ContextUtil.getScreenHeight(getActivity()) / 2);
            bottom.setDuration(300L);
            bottom.start();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Subclasses return their bar views; either may be null, and animations skip a null bar.
     */
    public abstract View getTopBar();

    public abstract View getBottomBar();

    /**
     * Returns true only when the blank view exists and the raw screen point lies outside its
     * visible rectangle. It returns false before the first show, because the blank view is still
     * unset.
     */
    public boolean isTouchOutsideBlank(MotionEvent event) {
        if (blankView != null) {
            blankView.getGlobalVisibleRect(visibleRect);
            if (!visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }

}
