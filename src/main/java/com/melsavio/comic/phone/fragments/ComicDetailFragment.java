/*
 * Drives the comic detail screen. It reads the comic id and options from the fragment arguments,
 * asks the shared preload manager for static and realtime comic data, and renders them through a
 * recycler adapter under a pull-to-refresh header, a top bar and a footer. Every load goes through
 * loadComicDetail, which registers loadListener; that listener stores the returned data, ends the
 * refresh and the hint dialog, and then updates chapter read and download flags, the favorite icon
 * and the read record on background tasks. EventBus registration in onCreate pairs with unregister
 * in onDestroy, and the subscribers patch counts, flags and favorites for the same comic id only.
 */
package com.melsavio.comic.phone.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.CommentActivity;
import com.melsavio.comic.phone.activitys.GiftActivity;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.SelectChapterActivity;
import com.melsavio.comic.phone.adapters.ComicDetailAdapter;
import com.melsavio.comic.phone.adapters.DownloadDetailAdapter;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.comic.phone.models.NewCommentEvent;
import com.melsavio.comic.phone.models.NewReplyEvent;
import com.melsavio.comic.phone.models.NewTicketEvent;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.U17DialogBottomBase;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.U17PtrDefaultHandler;
import com.melsavio.commonui.U17RefreshHead;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.commonui.recyclerView.DetectableRecyclerView;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.VerticalItemDecoration;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IChapterRecordItem;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.IReadRecordItem;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbChapterRecord;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.database.greendao.ReadRecordItemWrapper;
import com.melsavio.downloader.Downloader;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.ComicCommentRD;
import com.melsavio.loader.entitys.ComicReadHistory;
import com.melsavio.loader.entitys.CommentItemRD;
import com.melsavio.loader.entitys.ReplyItemRD;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.loader.services.MtaDataHandle;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.melsavio.utils.event.FavoriteReloadEvent;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.melsavio.utils.event.RefreshComicRealTimeEvent;
import com.melsavio.utils.event.RefreshComicRecordEvent;
import com.melsavio.utils.event.RefreshDownloadEvent;
import com.melsavio.utils.event.RefreshShelfRecordEvent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicDetailFragment extends OpenComicBaseFragment {
    public static final int PAGE_SIZE = 10;
    /**
     * Result code set on the host activity after a favorite change or a read launch; 1 << 20
     * equals 1048576.
     */
    public static final int RESULT_FAVORITE = 1 << 20;
    private final static String TAG = ComicDetailFragment.class.getSimpleName();
    private final static boolean DEBUG = true;
    private boolean useWhiteIcon = true;
    private boolean initialLoad = true;
    /**
     * Guards onRefreshBegin against overlapping pull-to-refresh loads; loadListener clears it when
     * it reports an error or a loaded detail for this comic.
     */
    private boolean refreshing = false;

    /**
     * Hint dialog shown during a first-entry load or an auto-buy; loadComicDetail builds a new one
     * only when none is showing, and its retry goes through hintCallback.
     */
    private U17DetailHintDialog hintDialog3;
    private int infoBgHeight;
    /**
     * Background height minus 48 dp, set in onCreate; with a 200 px background at density 2, 48 dp
     * is 96 px, giving 104.
     */
    private int scrollThreshold;

    /**
     * -1 means the arguments carried no comic id; onCreate then skips store scheduling.
     */
    private int comicId = -1;
    private BaseActivity baseActivity;
    private ImageFetcher imageFetcher;
    /**
     * -1 means no last-read chapter is known; getLastReadChapterId overwrites it together with
     * lastReadPage, and the continue-read listener falls back to the first realtime chapter while
     * it is still -1.
     */
    private int lastChapterId = -1;
    private int lastReadPage;

    private PtrClassicFrameLayout ptrClassicFrameLayout;

    private RelativeLayout topBarLayout;
    private RelativeLayout footerLayout;
    private View rootView;

    private NewU17LoadingLayout loadingLayout;
    private PtrFrameLayout refreshLayout;
    private DetectableRecyclerView recyclerView;
    private ComicDetailAdapter comicDetailAdapter;
    /**
     * App-wide manager that performs the loads and holds a single detail listener, which is why
     * loadComicDetail and onResume keep re-registering loadListener.
     */
    private ComicPreLoadManager preLoadManager = MelsavioApp.getApp().getPreLoadManager();
    private int maxSize;
    private String cachePath;
    /**
     * Last loaded detail; null until onComicDetailLoaded or an auto-buy result assigns it, and
     * loadComicDetail chooses its request branch from it.
     */
    private ComicDetail comicDetail;

    /**
     * Current read-record sync task; syncReadRecord cancels it before starting a replacement.
     */
    private AsyncTask<Void, Void, Void> loadTask = null;
    private boolean readEnabled = true;
    private int guessLike;
    private TextView titleView;

    private TextView subtitleView;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView collectionButton;
    private TextView commentView;
    private TextView updateView;
    private TextView priceView;

    private FavouriteHandle favouriteHandle = FavouriteHandle.getInstance();

    private U17DetailHintDialog.DialogDetailHintCallback hintCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments; comic_id and max_size default to -1 and guess_like to 0 when absent.
        Bundle bundle = getArguments();
        comicId = bundle.getInt("comic_id", -1);
        guessLike = bundle.getInt("guess_like", 0);
        maxSize = bundle.getInt("max_size", -1);
        cachePath = bundle.getString("cache_path");
        from = bundle.getString("from");
        infoBgHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.comic_detail_info_bg_height);
        scrollThreshold = infoBgHeight - ContextUtil.dpToPx(getActivity(), 48.0F);

        // Paired with unregister in onDestroy; the @Subscribe handlers below only receive events
        // between the two calls.
        EventBus.getDefault().register(this);
        hintCallback = new U17DetailHintDialog.DialogDetailHintCallback(){
            @Override
            public void onRetry() {
                // A retry from the hint dialog restarts as a first, non-refresh entry, so
                // loadComicDetail puts the dialog back into its loading state.
                reloadComicDetail(false, true);
            }

            @Override
            public void onCancel() {

            }
        };
        // Store scheduling runs only when a real comic id was passed in.
        if(comicId!=-1){
            MtaDataHandle.getInstance(MelsavioApp.getApp()).scheduleStore(comicId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews passes this.rootView to initFooter and onViewCreated
        // hands the same view to initViews.
        rootView = inflater.inflate(R.layout.fragment_comic_detail_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews installs the refresh handler before autoRefresh, so the automatic refresh
        // enters onRefreshBegin and starts the first load; ptrClassicFrameLayout and refreshLayout
        // resolve to the same view id.
        initViews(rootView);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.main_boutique_ptr);
        ptrClassicFrameLayout.autoRefresh();
    }

    private void initViews(View rootView) {
        initLoadingLayout(rootView);
        initRefreshLayout(rootView);
        initTopBar(rootView);
        initFooter(this.rootView);
    }

    private void initLoadingLayout(View rootView) {
        loadingLayout = (NewU17LoadingLayout) rootView.findViewById(R.id.comic_detail_loading_layout);
        loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
            @Override
            public void onRetry() {
                // Discards any chapter the presenter is holding as pending, shows the spinner,
                // then restarts a plain load that is neither a refresh nor a first entry, so no
                // hint dialog appears.
                getPresenter().clearPendingChapter();
                loadingLayout.showLoadingLayout();
                startLoading(false, false);
            }
        });
    }

    private void initRefreshLayout(View rootView) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.main_boutique_ptr);
        recyclerView = (DetectableRecyclerView) rootView.findViewById(R.id.comic_detail_recyclerView);
        refreshLayout.disableWhenHorizontalMove(true);
        U17RefreshHead header = new U17RefreshHead(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is accepted only when the shared default handler reports that the
                // recycler view's content can be pulled down.
                return U17PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A second pull while a load is in flight is ignored; otherwise the preload
                // manager is reset before a refresh load is requested.
                if (refreshing) {
                    return;
                }
                refreshing = true;
                preLoadManager.reset();
                reloadComicDetail(true, false);
            }
        });
        // Leaves the layout idle after setup, before onViewCreated triggers autoRefresh.
        refreshLayout.refreshComplete();
    }

    private void initTopBar(View rootView) {
        topBarLayout = (RelativeLayout) rootView.findViewById(R.id.comic_top_bar_layout);
        backButton = (ImageView) rootView.findViewById(R.id.comic_detail_back);
        shareButton = (ImageView) rootView.findViewById(R.id.comic_detail_share);
        collectionButton = (ImageView) rootView.findViewById(R.id.comic_detail_collection);
        titleView = (TextView) rootView.findViewById(R.id.comic_detail_top_bar_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // The host activity is finished before the analytics event is sent with it as
                // context.
                getActivity().finish();
                MobclickAgent.onEvent(getActivity(), "comic_detail_back_V3");
            }

        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                shareComic();
            }
        });

        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // Favorites need static comic data, so taps before it has loaded do nothing.
                if (getStaticData() == null || getStaticData().getComicStatic() == null) {
                    return;
                }
                // Guests get a bottom dialog; only its confirm button (tvEnter) starts login with
                // request code 293, and onActivityResult reloads the detail when that request
                // returns result 1.
                if (U17UserCfg.getCurrentUser() == null) {
                    U17DialogBottomBase dialogBottomBase = new U17DialogBottomBase(getContext(), getContext().getResources().getString(R.string.collection_tips), "登录", "取消", "");
                    dialogBottomBase.setDialogClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SoundPoolManager.getInstance().play(getContext());
                            if (R.id.tvEnter == which) {
                                Intent intent = new Intent(".activitys.LoginActivity");
                                startActivityForResult(intent, 293);
                            }
                        }
                    });
                    dialogBottomBase.show();
                } else {
                    // While the shared preference flag favoriteServicing is true, taps are ignored
                    // and nothing is saved.
                    if (SPHelper.get("favoriteServicing", false))
                        return;
                    DbFavoriteListItem favoriteListItem = null;
                    IFavoriteListItem serviceFavoriteListItem = getDatabaseManager().getFavoriteItem(getContext(), comicId);
                    // An existing favorite is turned off by setting its DAO item's type to 2 and
                    // saving it below, not by deleting the row; the icon is switched off here
                    // directly.
                    if (serviceFavoriteListItem != null) {
                        favoriteListItem = (DbFavoriteListItem) serviceFavoriteListItem.getDaoInfo();
                        favoriteListItem.setType(2);
                        showToast("已取消收藏");
                        updateFavoriteIcon(false);
                    } else {
                        ArrayList<? extends IFavoriteListItem> daoList = DatabaseManGreenDaoImp.getInstance(getContext()).loadFavoriteListItems(getContext());
                        // Adding is capped: with 600 or more stored favorites the tap ends with a
                        // toast and nothing is saved.
                        if (!DataTypeUtils.isEmpty(daoList) && daoList.size() >= 600) {
                            showToast("竟然收藏600本啦，整理后再收藏吧");
                            return;
                        }
                        ComicStatic comicStatic = getStaticData().getComicStatic();
                        // createFavoriteItem always receives false here, because this branch runs
                        // only when no stored item was found.
                        favoriteListItem = createFavoriteItem(comicStatic, serviceFavoriteListItem != null);
                        showToast("收藏成功");
                        //完成任务
                        TaskDialog.isTaskComplete(getContext(), "taskActFavorite", new TaskDialog.CallBack() {
                            @Override
                            public void requestFailed(int errorCode, String errorMess) {

                            }

                            @Override
                            public void noShowDialog() {

                            }

                            @Override
                            public void close() {

                            }
                        });
                    }
                    // Both branches meet here: the single changed item is saved, the host gets
                    // RESULT_FAVORITE, and the favorites handle refreshes from the app context.
                    ArrayList<DbFavoriteListItem> dbFavoriteListItems = new ArrayList<DbFavoriteListItem>();
                    dbFavoriteListItems.add(favoriteListItem);
                    getDatabaseManager().saveFavoriteListItems(getContext(), FavoriteListItemWrapper.wrapList(dbFavoriteListItems));
                    getActivity().setResult(RESULT_FAVORITE);
                    favouriteHandle.refreshFavorites(MelsavioApp.getApp());

                    // This fragment also subscribes to HandleFavoriteEvent, so after an add the
                    // icon is set by onEventAddFavorite re-reading the database rather than in
                    // this listener.
                    EventBus.getDefault().post(new HandleFavoriteEvent());

                    MobclickAgent.onEvent(getContext(), "comicdetail_collect_click_V3");
                }
            }
        });
    }

    private void initFooter(View rootView) {
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.comic_detail_footer);
        // The comment label starts as plain text and is rebuilt with its icon by setCommentCount
        // once onActivityCreated runs.
        commentView = (TextView) footerLayout.findViewById(R.id.id_comic_detail_comment_layout);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                openComments();
            }
        });
        // The footer's gift button opens the monthly tickets and gifts of this comic.
        footerLayout.findViewById(R.id.id_comic_detail_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                sendGift();
            }
        });
    }

    /**
     * Returns true when the previous call was at most 800 ms earlier, and stores the current time
     * on every call, so a rejected tap restarts the window; taps at 0, 500 and 1400 ms give fast,
     * then not fast (900 ms gap). The first call compares against 0 and is never fast.
     */
    private boolean isFastClick() {
        long now = System.currentTimeMillis();
        long lastTime = lastClickTime;
        lastClickTime = now;
        return now - lastTime > 800 ? false : true;
    }

    /**
     * Copies the server's last-read entry into the local read record only when a local record
     * already exists and the server entry's create time is newer than the record's insert time; a
     * comic with no local record gets nothing created.
     */
    private void syncReadRecord() {
        if (loadTask != null) {
            // cancel(true) interrupts a running doInBackground, so only the newest sync completes
            // its database writes.
            loadTask.cancel(true);
        }
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ComicRealtimeReturnData returnData = getRealtimeData();
                if (returnData == null || returnData.getLastRead() == null) {
                    return null;
                }
                ComicReadHistory history = returnData.getLastRead();
                DbReadRecordItem recordItem = getDatabaseManager().loadReadRecordItem(MelsavioApp.getApp(), comicId);
                if (recordItem != null && history.getCreate_time() > recordItem.getInsertData()) {
                    recordItem.setChapterId(history.getLongChapterId());
                    recordItem.setReadChapterId(Long.parseLong(history.getChapterId()));
                    // The chapter name is built from a 1-based position: chapters with ids 101,
                    // 205, 310 and a history id of 310 give "第3章"; an id missing from the list
                    // gives "第0章".
                    recordItem.setReadChapterName("第" + getChapterIndex(getRealtimeData().getChapterList(), history.getLongChapterId()) + "章");
                    recordItem.setInsertData(history.getCreate_time());
                    List<DbReadRecordItem> serviceRecordItems = new ArrayList<DbReadRecordItem>();
                    serviceRecordItems.add(recordItem);
                    getDatabaseManager().saveReadRecordItemItems(MelsavioApp.getApp(), ReadRecordItemWrapper.wrapList(serviceRecordItems));
                    // Posted from the background thread; EventBus delivers it to MAIN-mode
                    // subscribers on the main thread.
                    EventBus.getDefault().post(new RefreshShelfRecordEvent());
                    // For a logged-in user who has this comic favorited, the favorite item's
                    // last-read chapter id and name are rewritten from the updated record and
                    // saved.
                    if (U17UserCfg.getCurrentUser() != null && getDatabaseManager().isFavoriteExist(MelsavioApp.getApp(), comicId)) {
                        IDatabaseManForFav dbHelper = DatabaseManGreenDaoImp.getInstance(getContext());
                        IFavoriteListItem listItem = dbHelper.getFavoriteItem(MelsavioApp.getApp(), comicId);
                        DbFavoriteListItem dbFavoriteListItem = (DbFavoriteListItem) listItem.getDaoInfo();
                        dbFavoriteListItem.setLastReadChapterId(recordItem.getChapterId().intValue());
                        dbFavoriteListItem.setLastReadChapterName(recordItem.getReadChapterName());
                        List<DbFavoriteListItem> serviceFavoriteItems = new ArrayList<DbFavoriteListItem>();
                        serviceFavoriteItems.add(dbFavoriteListItem);
                        dbHelper.saveFavoriteListItems(MelsavioApp.getApp(), FavoriteListItemWrapper.wrapList(serviceFavoriteItems));
                    }
                }
                return null;
            }
        };
        loadTask.execute();
    }

    /**
     * Linear scan returning the 1-based position of the matching chapter id, or 0 when the id is
     * absent or the list is empty.
     */
    private int getChapterIndex(List<ComicRealtimeChapter> infos, long chapterId) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getChapterId() == chapterId) {
                return i + 1;
            }
        }
        return 0;
    }

    private void showCommentCount(ComicCommentRD comicCommentRealDataReturn) {
        if (comicCommentRealDataReturn != null) {
            String count = comicCommentRealDataReturn.getCommentCount();
            setCommentCount(count);
        }
    }

    /**
     * Rebuilds the label from scratch: an ImageSpan with the pencil bitmap covers the four
     * placeholder characters, then the text and count are appended, e.g. "12" gives the icon plus
     * "   评论（12）" and "0" gives the icon plus "   评论". Integer.valueOf throws
     * NumberFormatException for null or non-numeric text, so callers must pass a parsable count.
     */
    private void setCommentCount(String count) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_comic_detail_pencil);
        ImageSpan span = new ImageSpan(getActivity(),bitmap);
        SpannableString spannableString = new SpannableString("icon");
        spannableString.setSpan(span,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentView.setText(spannableString);
        int temp = Integer.valueOf(count);
        commentView.append("   评论"+(temp==0?"":"（"+temp+"）"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing the count on every start picks up comments posted from other screens.
        reSetCommentCount();
    }

    /**
     * Fetches realtime data only to refresh the comment count; it needs static data for the comic
     * id, so it does nothing before the first static load. Any exception from a missing comment
     * block or an unparsable count is caught, leaving the previous label.
     */
    private void reSetCommentCount() {
        if (getStaticData() == null || getStaticData().getComicStatic() == null) {
            return;
        }
        String url = U17NetCfg.getComicRealtimeUrl(getActivity(), getStaticData().getComicStatic().getComicId());
        GsonVolleyLoaderFactory.createObjectLoader(getActivity(), url, ComicRealtimeReturnData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<ComicRealtimeReturnData>() {
            @Override
            public void onSuccess(ComicRealtimeReturnData data) {
                try{
                    String count = data.getComicCommentRD().getCommentCount();
                    setCommentCount(count);
                }catch (Exception e){

                }

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        },getActivity());
    }

    /**
     * Neither click-read nor no-auto-buy handling applies on this path, so it never reaches the
     * auto-buy branch.
     */
    private void startLoading(boolean isRefresh, boolean firstEnter) {
        loadComicDetail(isRefresh, firstEnter, false, false);
    }

    /**
     * loadListener is registered before every request because results arrive only through it. The
     * hint dialog is created or reused only for a first entry that is not a pull refresh and only
     * while the fragment has an activity.
     */
    private void loadComicDetail(boolean isRefresh, boolean firstEnter, boolean clickRead, boolean noAutoBuyRole) {
        preLoadManager.setComicDetailLoadListener(loadListener);
        if (!isRefresh && firstEnter && getActivity() != null) {
            if (hintDialog3 == null || !hintDialog3.isShowing()) {
                hintDialog3 = new U17DetailHintDialog(getActivity());
                hintDialog3.setCallback(hintCallback);
                hintDialog3.setOnDismissListener(dismissListener);
                hintDialog3.show();
            }
            hintDialog3.showLoading("处理中...");
        }
        // With no realtime comic yet, the full load runs with its fourth argument true; a local
        // realtime copy opened by a read click reloads with that argument false.
        if (comicDetail == null ||
                comicDetail.getRealtimeData() == null ||
                comicDetail.getRealtimeData().getComic() == null) {
            preLoadManager.loadComicDetailWithOffset(MelsavioApp.getApp().getHandler(), firstEnter, comicId, true, false, guessLike);
        } else if (comicDetail.getRealtimeData().isLocal() && clickRead) {
            preLoadManager.loadComicDetailWithOffset(MelsavioApp.getApp().getHandler(), firstEnter, comicId, false, false, guessLike);
        } else if (comicDetail.getRealtimeData().getComic().getIs_auto_subscription() == 1
                && !isRefresh
                && noAutoBuyRole) {
            // Auto-buy path, taken when the comic's is_auto_subscription is 1, the call is not a
            // refresh and noAutoBuyRole is set (as from onActivityResult for request 4097 with
            // result 291); without a presenter current chapter only the hint dialog shows an error
            // and nothing is requested.
            if (getPresenter() == null || getPresenter().currentChapter == null) {
                if (hintDialog3 != null && hintDialog3.isShowing()) {
                    hintDialog3.showError("打开章节失败，请点击重试或者手动下拉刷新。");
                }
            } else {
                preLoadManager.autoBuyChapter(comicId, getPresenter().currentChapter.getChapterId(), MelsavioApp.getApp().getHandler(), new ComicPreLoadManager.AutoBuyLoadListener() {
                    @Override
                    public void onAutoBuyResult(int contentId, int chapterId, List<Integer> seq) {
                        if (hintDialog3 != null && hintDialog3.isShowing()) {
                            hintDialog3.showSuccess("");
                        }
                        // The manager's detail replaces the cached one and its realtime data is
                        // stored before startRead runs.
                        comicDetail = preLoadManager.getComicDetail();
                        setRealtimeData(preLoadManager.getComicDetail().getRealtimeData());
                        startRead();
                    }
                });
            }
        } else {
            // All remaining cases run the same full load as the first branch.
            preLoadManager.loadComicDetailWithOffset(MelsavioApp.getApp().getHandler(), firstEnter, comicId, true, false, guessLike);
        }
    }

    /**
     * Animates the view's translationY and hides it.
     */
    private Animator animateHide(final View view, int translateY, int translateYTo) {
        // Slides the view along translationY from translateY to translateYTo over 300 ms and
        // returns the started animator, which the scroll listener keeps so it can cancel an
        // unfinished hide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", translateY, translateYTo);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            public void c(Animator animation) {
                view.setVisibility(View.GONE);
            }

            public void b(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
        return animator;
    }

    private Animator animateShow(final View view, int translateY, int translateYTo) {
        // Same 300 ms translationY slide as animateHide; the scroll listener uses it to move the
        // footer from its own height back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", translateY, translateYTo);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            public void c(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            public void a(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * One listener instance for the fragment's life; onResume compares the manager's listener
     * against it with equals to detect that another screen replaced it.
     */
    private ComicPreLoadManager.ComicDetailLoadListener loadListener = new ComicPreLoadManager.ComicDetailLoadListener() {
        @Override
        public void onComicDetailStart(int requestComicId) {

        }

        @Override
        public void onComicDetailError(int requestComicId, int errCode, String errMsg, boolean canCache, boolean isFatalError) {
            // Results for a fragment no longer added are ignored because the views below would not
            // be usable.
            if (!isAdded())
                return;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }
            refreshing = false;

            // Errors that are neither cacheable nor fatal only toast when static data is already
            // on screen; with nothing shown, the loading layout switches to its error view for the
            // code.
            if (!canCache && !isFatalError) {
                if (comicDetailAdapter.getStaticData() != null) {
                    showToast("刷新失败");
                } else {
                    loadingLayout.showErrorLayout(errCode);
                }
            } else {
                // A fatal error shows its message in the hint dialog when one is open; everything
                // else toasts, using a code-specific pull-to-refresh hint only for -30001 and
                // -30002 while content is already visible and a generic server text otherwise.
                if (isFatalError && hintDialog3 != null && hintDialog3.isShowing()) {
                    hintDialog3.showError(errMsg);
                } else {
                    String tips = "服务器内部异常";
                    if (loadingLayout.getCurState() == NewU17LoadingLayout.STATE_CONTENT && errCode == -30001) {
                        tips = "连接网络失败，下拉刷新试试";
                    } else if (loadingLayout.getCurState() == NewU17LoadingLayout.STATE_CONTENT && errCode == -30002) {
                        tips = "连接超时，下拉刷新试试";
                    }
                    showToast(tips);
                }
            }
            return;
        }


        @Override
        public void onComicDetailLoaded(int updateComicId, ComicDetail detail, boolean canCache) {
            // Results for another comic id, a null detail or missing realtime data are dropped
            // here.
            if (updateComicId != comicId || detail == null) {
                return;
            }
            ComicRealtimeReturnData realTimeReturnData = detail.getRealtimeData();
            if (realTimeReturnData == null) {
                return;
            }
            // Realtime data is stored before the resumed check, so a result that lands while the
            // fragment is paused is still kept.
            setRealtimeData(realTimeReturnData);
            if (refreshLayout.isRefreshing())
                refreshLayout.refreshComplete();
            if (!isResumed()) {
                refreshing = false;
                return;
            }
            if (loadingLayout.getCurState() != NewU17LoadingLayout.STATE_CONTENT) {
                loadingLayout.showContentLayout();
            }
            if (hintDialog3 != null && hintDialog3.isShowing()) {
                hintDialog3.showSuccess("");
            }
            // refreshChapterStates reads the realtime data stored above, not comicDetail, which is
            // assigned only after this runnable is posted.
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChapterStates();
                }
            });
            comicDetail = detail;
            refreshing = false;
            // A cacheable result goes straight to startRead; otherwise the favorite icon and the
            // read record are refreshed and the server read record is synced. updateReadRecord
            // needs comicDetail, which was assigned just above.
            if (canCache) {
                startRead();
            } else {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refreshFavoriteState();
                    }
                });
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateReadRecord();
                    }
                });
                syncReadRecord();
            }
            return;
        }

        @Override
        public void onComicStaticDataLoaded(int requestComicId, final ComicStaticReturnData comicStaticReturnData) {
            if (requestComicId != comicId || !isAdded()) {
                return;
            }
            // Static data switches to the content view even when realtime data is still pending; a
            // null payload only toasts and leaves the stored static data unchanged.
            loadingLayout.showContentLayout();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.refreshComplete();
            }

            if (comicStaticReturnData == null) {
                showToast("无效漫画");
                return;
            }

            setStaticData(comicStaticReturnData);
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The adapter update is posted to the UI thread; the payload is captured
                    // through the final parameter.
                    comicDetailAdapter.setStaticData(comicStaticReturnData, true);
                }
            });
        }
    };

    /**
     * 更新阅读记录
     */
    private void updateReadRecord() {
        if (!isAdded() || !readEnabled) {
            return;
        }
        if (comicDetail == null) {
            return;
        }
        // A positive last-read id is mapped to a chapter position and rendered as the "上次看到" line
        // with a continue button; when the id is unknown getChapterPosition yields 0, so the first
        // static chapter's name is shown. Otherwise the hint and button switch to the not-yet-read
        // texts.
        int historyChapterId = getLastReadChapterId();
        if (historyChapterId > 0) {
            int chapterPos = getChapterPosition(historyChapterId);
            SpannableString readInfo = getReadRecordText(chapterPos);
            if (comicDetailAdapter != null) {
                comicDetailAdapter.setReadRecord(readInfo);
            }
            if(comicDetailAdapter!=null){
                comicDetailAdapter.setReadButtonText("继续阅读");
            }
        } else {
            if(comicDetailAdapter!=null){
                comicDetailAdapter.setReadRecordHint("暂未阅读");
            }
            if(comicDetailAdapter!=null){
                comicDetailAdapter.setReadButtonText("开始阅读");
            }
        }
    }

    /**
     * The unselected icon depends on useWhiteIcon, which only this class sets; nothing happens
     * once the fragment is no longer added.
     */
    public void updateFavoriteIcon(boolean isCollection) {
        if (!isAdded()) {
            return;
        }
        if (isCollection) {
            collectionButton.setImageResource(R.mipmap.icon_favorite_pressed);
        } else {
            collectionButton.setImageResource(useWhiteIcon ? R.mipmap.icon_favorite_white : R.mipmap.icon_favorite_normal);
        }
    }

    /**
     * Maps a chapter id to its position through comicDetail, returning 0 both when comicDetail is
     * null and when the lookup gives -1, so callers cannot tell a miss from the first position.
     */
    public int getChapterPosition(int comicPos) {
        if (comicDetail != null) {
            int chapterSeq = comicDetail.getChapterPosition(comicPos);
            if (chapterSeq != -1) {
                return chapterSeq;
            }
        }
        return 0;
    }

    private List<ComicStaticChapter> getStaticChapters() {
        return getStaticData().getComicStaticChapterList();
    }

    private List<ComicRealtimeChapter> getRealtimeChapters() {
        return getRealtimeData().getChapterList();
    }

    private long lastClickTime = 0;

    /**
     * Opens the comic info fragment in the detail container with the author's user id and name and
     * the comic id; it returns silently while detached, without an activity, or without static or
     * author data.
     */
    public void openAuthorInfo() {
        if (isDetached() || getActivity() == null || getStaticData() == null)
            return;
        if (getStaticData().getComicStatic() == null) {
            return;
        }
        ComicStaticAuthor comicAuthor = getStaticData().getComicStatic().getComicStaticAuthor();
        if (comicAuthor == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", comicAuthor.getId());
        bundle.putString("author_name", getStaticData().getComicStatic().getComicStaticAuthor().getName());
        bundle.putInt("comic_id", comicId);
        super.showFragment(getActivity(), R.id.id_comic_detail_container, ComicInfoFragment.class.getName(), bundle);
    }

    private void initRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        // Created once after the activity exists; the load callbacks and event handlers use
        // comicDetailAdapter without null checks, so it has to be in place before they run.
        comicDetailAdapter = new ComicDetailAdapter(getActivity(), comicId, maxSize, cachePath, this, imageFetcher);
        comicDetailAdapter.setOnContinueReadListener(new ComicDetailAdapter.OnContinueReadListener() {
            @Override
            public void onContinueRead() {
                if (getRealtimeData() == null) {
                    return;
                }
                // Without a known last-read chapter, the first realtime chapter opens at page 0,
                // and lastChapterId keeps that id for later taps.
                if (lastChapterId == -1) {
                    if (getRealtimeData().getChapterList() != null) {
                        lastChapterId = getRealtimeData().getChapterList().get(0).getChapterId();
                    }
                    lastReadPage = 0;
                }
                getActivity().setResult(RESULT_FAVORITE);
                ComicReadActivity.launchReaderFrom(getActivity(), comicId, lastChapterId, lastReadPage, from);
                MobclickAgent.onEvent(getContext(), "comic_detail_read_history_V3");
            }
        });
        recyclerView.setAdapter(comicDetailAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        initItemDecoration();
        recyclerView.setWillNotCacheDrawing(true);
        recyclerView.setDrawingCacheEnabled(false);
        // Dragging pauses image loading and slides the footer down by its own height; going idle
        // resumes images, cancels an unfinished hide and slides the footer back; settling only
        // pauses images. A 120 px footer moves 0 to 120 on drag and 120 to 0 on idle.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            Animator animator;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageFetcher.setPauseWork(false);
                    if (footerLayout == null)
                        return;
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                    animateShow(footerLayout, footerLayout.getHeight(), 0);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    imageFetcher.setPauseWork(true);
                    if (footerLayout == null) {
                        return;
                    }
                    animator = animateHide(footerLayout, 0, footerLayout.getHeight());
                } else {
                    imageFetcher.setPauseWork(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void initItemDecoration() {
        // View types 0 and 1 share the same divider drawable.
        VerticalItemDecoration topAndBottom = ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.shape_comic_detail_message_decoration)
                .type(1, R.drawable.shape_comic_detail_message_decoration)
                .create();

        recyclerView.addItemDecoration(topAndBottom);

    }

    /**
     * Marks realtime chapters as read when their id matches the id of a stored chapter record for
     * this comic; this method only sets read flags and clears none.
     */
    private void refreshReadStates(ComicRealtimeReturnData realtimeReturnData) {
        if (isRealtimeDataMissing() || isStaticDataMissing()) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            private boolean hasRead;

            @Override
            protected Boolean doInBackground(Void... params) {
                List<IChapterRecordItem> iChapterRecordItems = DatabaseManGreenDaoImp.getInstance(getContext()).loadChapterRecordItems(getContext(), comicId);
                if (iChapterRecordItems == null || iChapterRecordItems.isEmpty()) {
                    // hasRead stays false when no records exist, and onPostExecute then skips the
                    // adapter refresh.
                    return hasRead;
                }
                List<Long> readIds = new ArrayList<Long>();
                for (IChapterRecordItem chapterRecordItem : iChapterRecordItems) {
                    DbChapterRecord chapterRecord = (DbChapterRecord) chapterRecordItem.getDaoInfo();
                    readIds.add(chapterRecord.getId());
                }
                if (readIds.isEmpty()) {
                    return hasRead;
                }
                hasRead = true;
                for (ComicRealtimeChapter chapterDao : getRealtimeChapters()) {
                    if (!chapterDao.isRead() && readIds.contains((long) chapterDao.getChapterId())) {
                        chapterDao.setIsRead(true);
                    }
                }
                return hasRead;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // onPostExecute already runs on the main thread, so runOnUiThread executes the
                // refresh immediately.
                if (aBoolean && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comicDetailAdapter.refreshChapters();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Recomputes both read and download flags on a background thread from the download task map
     * and the stored chapter records, then onPostExecute hands the realtime data to the adapter
     * and redraws the comment count.
     */
    private void refreshChapterStates() {
        if (isRealtimeDataMissing() || isStaticDataMissing()) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            private boolean hasRead;

            @Override
            protected Boolean doInBackground(Void... params) {
                HashMap<Long, DbChapterTaskInfo> taskInfoHashMap = Downloader.getInstance().getDownloadTaskDbHelper().getChapterTaskMap(comicId);
                Set<Long> downLoadedIds = null;
                if (taskInfoHashMap != null && !taskInfoHashMap.isEmpty()) {
                    downLoadedIds = taskInfoHashMap.keySet();
                }
                List<Long> readIds = null;
                List<IChapterRecordItem> iChapterRecordItems = DatabaseManGreenDaoImp.getInstance(getContext()).loadChapterRecordItems(getContext(), comicId);
                if (iChapterRecordItems != null && !iChapterRecordItems.isEmpty()) {
                    readIds = new ArrayList<Long>();
                    for (IChapterRecordItem chapterRecordItem : iChapterRecordItems) {
                        DbChapterRecord chapterRecord = (DbChapterRecord) chapterRecordItem.getDaoInfo();
                        readIds.add(chapterRecord.getId());
                    }
                    hasRead = !readIds.isEmpty();
                }

                List<ComicRealtimeChapter> infos = getRealtimeChapters();
                // An empty chapter list returns true early, so onPostExecute still pushes the
                // realtime data and comment count.
                if (DataTypeUtils.isEmpty(infos)) {
                    return true;
                }
                for (ComicRealtimeChapter chapterDao : infos) {
                    if (hasRead && !chapterDao.isRead() && readIds != null && !readIds.isEmpty()
                            && readIds.contains((long) chapterDao.getChapterId())) {
                        chapterDao.setIsRead(true);
                    }
                    // Download flags are recomputed each pass while read flags are only added:
                    // task ids {5, 7}, read ids {5} and chapters 5, 6, 7 leave 5 read and
                    // downloaded, 6 with download false, and 7 downloaded.
                    if (downLoadedIds != null && !downLoadedIds.isEmpty()
                            && downLoadedIds.contains((long) chapterDao.getChapterId())) {
                        chapterDao.setIsDownLoad(true);
                    } else {
                        chapterDao.setIsDownLoad(false);
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (isAdded()) {
                    comicDetailAdapter.setRealtimeData(getRealtimeData());
                    showCommentCount(getRealtimeData().getComicCommentRD());
                }

            }
        }.execute();
    }

    /**
     * Download-only variant used for download events; an empty or absent task map clears the
     * download flag of every chapter.
     */
    private void refreshDownloadStates() {

        if (isRealtimeDataMissing() || isStaticDataMissing()) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                HashMap<Long, DbChapterTaskInfo> taskInfoHashMap = Downloader.getInstance().getDownloadTaskDbHelper().getChapterTaskMap(comicId);
                if (taskInfoHashMap == null || taskInfoHashMap.isEmpty()) {
                    List<ComicRealtimeChapter> infos = getRealtimeChapters();
                    for (ComicRealtimeChapter chapterDao : infos) {
                        chapterDao.setIsDownLoad(false);
                    }
                    return true;
                }
                Set<Long> downLoadedIds = taskInfoHashMap.keySet();
                List<ComicRealtimeChapter> infos = getRealtimeChapters();
                for (ComicRealtimeChapter chapterDao : infos) {
                    if (downLoadedIds.contains((long) chapterDao.getChapterId())) {
                        chapterDao.setIsDownLoad(true);
                    } else {
                        chapterDao.setIsDownLoad(false);
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (!aBoolean || !isAdded())
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comicDetailAdapter.refreshChapters();
                    }
                });

            }
        }.execute();
    }

    /**
     * Reads the favorite state from the database rather than from any cached flag, so every caller
     * sees what was last saved.
     */
    private void refreshFavoriteState() {
        updateFavoriteIcon(getDatabaseManager().isFavoriteExist(MelsavioApp.getApp(), comicId));
    }

    public void sendGift() {
        // Taps within 800 ms of the previous one are ignored. Guests start login with request code
        // 4100, and onActivityResult reloads the detail when it returns result 1. The analytics
        // event fires on the guest path and after a launch, but not when static data or the
        // network is missing.
        if (isFastClick()) {
            return;
        }
        if (U17UserCfg.getCurrentUser() == null) {
            LoginActivity.startLogin(this, 4100);
        } else {
            if (getStaticData() == null || getStaticData().getComicStatic() == null) {
                return;
            }
            if (!ContextUtil.isNetworkConnected(getActivity())) {
                showToast("网络不给力，请求支援！");
                return;
            }

            ComicStatic comicStatic = getStaticData().getComicStatic();
            Bundle extras = new Bundle();
            extras.putString("comic_author_url_tag", comicStatic.getComicStaticAuthor().getAvatar());
            extras.putInt("comic_id", comicStatic.getComicId());
            extras.putString("comic_name", comicStatic.getName());
            extras.putString("comic_author_name", comicStatic.getComicStaticAuthor().getName());
            extras.putString("from", from);
            GiftActivity.start(getActivity(), extras);
        }
        MobclickAgent.onEvent(getActivity(), "comicdetail_moon_click_V3");
    }

    public void openComments() {
        if (isDetached()) {
            return;
        }
        if (getStaticData() == null || getStaticData().getComicStatic() == null) {
            return;
        }
        String threadId = getStaticData().getComicStatic().getThreadId();
        // Comments open only when threadId parses to a positive int (parse failures count as 0)
        // and the comic id is positive.
        if (!(DataTypeUtils.parseInt(threadId, 0) > 0) || comicId <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("threadId", threadId);
        args.putString("objectId", String.valueOf(comicId));
        CommentActivity.start(this.getActivity(), args);
        MobclickAgent.onEvent(getActivity(), "comicdetail_discuss_click_V3");
    }

    public void shareComic() {

        if (isDetached() || getStaticData() == null || getStaticData().getComicStatic() == null) {
            return;
        }
        ComicStatic comicStatic = getStaticData().getComicStatic();

        // Captured as a string before sharing so the success callback can record the share for
        // this comic.
        final String shareId = "" + comicStatic.getComicId();
        ShareHelper.showWaitingDialog(getActivity());
        ShareHelper.shareCachedImage(getActivity(), getFragmentManager(), comicStatic.getName(),
                comicStatic.getCover(), comicStatic.getDescription(),
                U17NetCfg.getComicShareUrl("" + comicStatic.getComicId()),
                new UmengShareShell.ShareListener() {
                    @Override
                    public void onSuccess(String object) {
                        // On success the share count is reloaded and the share is recorded through
                        // DownloadDetailAdapter.updateInfo with the type "share"; errors and
                        // cancels do nothing.
                        loadNewShareCount();
                        DownloadDetailAdapter.updateInfo(getContext(), shareId, "share");
                    }

                    @Override
                    public void onError2(String object) {

                    }

                    @Override
                    public void onCancel2(String object) {

                    }
                });
        MobclickAgent.onEvent(getActivity(), "comicdetail_share_click_V3");
    }

    public void openChapterSelect() {
        SelectChapterActivity.launchWithFrom(getActivity(), comicId, from);
        MobclickAgent.onEvent(getActivity(), "comicdetail_download_click_V3");
    }

    /**
     * Picks the last-read chapter from the local read record whose id equals comicId and the
     * server's last-read entry, storing the chosen chapter and page in lastChapterId and
     * lastReadPage as a side effect. With both present the newer one wins; with one present it is
     * used; with neither the current lastChapterId is returned unchanged. A null realtime data or
     * record list returns -1 without touching the fields.
     */
    public int getLastReadChapterId() {
        if (getRealtimeData() == null) {
            return -1;
        }
        List<? extends IReadRecordItem> cacheReadRecords = getDatabaseManager().loadReadRecordItems(MelsavioApp.getApp());
        if (cacheReadRecords == null) {
            return -1;
        }
        DbReadRecordItem clientReadRecord = null;
        for (IReadRecordItem daoItem : cacheReadRecords) {
            DbReadRecordItem dbReadRecord = (DbReadRecordItem) daoItem.getDaoInfo();
            if (dbReadRecord.getId().intValue() == comicId) {
                clientReadRecord = dbReadRecord;
                break;
            }
        }
        ComicReadHistory serverReadRecord = getRealtimeData().getLastRead();
        if (!DataTypeUtils.isEmpty(clientReadRecord) && !DataTypeUtils.isEmpty(serverReadRecord)) {
            // Server update time 2000 against local insert time 1500 picks the server chapter and
            // page; equal times keep the local record.
            if (serverReadRecord.getLongUpdateTime() > clientReadRecord.getInsertData()) {
                lastChapterId = Integer.valueOf(serverReadRecord.getChapterId());
                lastReadPage = (int) serverReadRecord.getPage();
            } else {
                lastChapterId = clientReadRecord.getReadChapterId().intValue();
                lastReadPage = clientReadRecord.getPage();
            }
        }

        if (!DataTypeUtils.isEmpty(clientReadRecord) && DataTypeUtils.isEmpty(serverReadRecord)) {
            lastChapterId = clientReadRecord.getReadChapterId().intValue();
            lastReadPage = clientReadRecord.getPage();
            return lastChapterId;
        }
        if (!DataTypeUtils.isEmpty(clientReadRecord)) {
            return lastChapterId;
        }
        // With neither record present the method returns whatever lastChapterId already holds, -1
        // until it is first set.
        if (DataTypeUtils.isEmpty(serverReadRecord)) {
            return lastChapterId;
        }
        lastChapterId = Integer.valueOf(serverReadRecord.getChapterId());
        lastReadPage = (int) serverReadRecord.getPage();
        return lastChapterId;
    }

    /**
     * The argument is used as an index into the static chapter list, which is how updateReadRecord
     * passes a position. The spans start at offset 4 and cover the separating space plus the name:
     * "上次看到 Ch7" has length 8, so both spans cover 4 to 8.
     */
    public SpannableString getReadRecordText(int chapterId) {
        if (comicDetail == null) {
            return null;
        }
        if (comicDetail.getStaticData() == null) {
            return null;
        }
        ComicStaticReturnData staticReturnData = comicDetail.getStaticData();
        if (staticReturnData.getComicStaticChapterList() == null) {
            return null;
        } else if (staticReturnData.getComicStaticChapterList().size() == 0) {
            return null;
        }
        try {
            // The catch turns a position beyond the list into null instead of an exception.
            if (staticReturnData.getComicStaticChapterList().get(chapterId) == null) {
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        ComicStaticChapter chapter = staticReturnData.getComicStaticChapterList().get(chapterId);
        if (chapter == null) {
            return null;
        }
        SpannableString styleSpan = new SpannableString("上次看到 " + chapter.getName());
        styleSpan.setSpan(new RelativeSizeSpan(1.18f), 4, styleSpan.length(), 0);
        styleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_555555)), 4, styleSpan.length(), 0);
        return styleSpan;
    }

    public void reloadComicDetail(boolean isRefresh, boolean firstEnter) {
        startLoading(isRefresh, firstEnter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4097 with result 291 reloads as a first entry with noAutoBuyRole set and rereads
        // the favorite state; login requests 293 or 4100 returning 1 reload as a first entry;
        // every other result clears the presenter's pending chapter.
        if (requestCode == 4097 && resultCode == 291) {
            loadComicDetail(false, true, false, true);
            refreshFavoriteState();
        } else if ((requestCode != 293 && requestCode != 4100) || resultCode != 1) {
            getPresenter().clearPendingChapter();
        } else {
            reloadComicDetail(false, true);
        }
        // Share results are forwarded for every request code, after the branches above.
        UmengShareAgent.getInstance(getActivity()).onActivityResult2(requestCode, resultCode, data, getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BaseActivity; the cast throws ClassCastException otherwise,
        // and the loader callbacks post UI work through it.
        baseActivity = (BaseActivity) activity;
        imageFetcher = ImageFetcher.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws the icon label with no count before the recycler view and adapter are set up.
        setCommentCount("0");
        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preLoadManager == null) {
            return;
        }

        // Another screen may have replaced the manager's single listener; reclaiming it also
        // pushes the cached detail back into the manager so its state matches this comic.
        ComicPreLoadManager.ComicDetailLoadListener l = preLoadManager.getComicDetailListener();
        if (l == null || !l.equals(loadListener)) {
            preLoadManager.setComicDetailLoadListener(loadListener);

            if (comicDetail != null) {
                preLoadManager.updateComicDetail(comicId, comicDetail, null);
            }
        }

        // If either data set is still missing after returning to the screen, a plain load restarts
        // behind the loading view.
        if (isStaticDataMissing() || isRealtimeDataMissing()) {
            loadingLayout.showLoadingLayout();
            startLoading(false, false);
        }
    }

    @Override
    public void showTab(int pos) {
        // Reloads as a first entry with clickRead set, so a locally cached realtime copy is
        // refetched with the full-load flag false.
        loadComicDetail(false, true, true, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels Volley requests tagged with this fragment before unregistering from EventBus and
        // releasing the adapter.
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll(this);
        EventBus.getDefault().unregister(this);
        if (comicDetailAdapter != null) {
            comicDetailAdapter.release();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandNewCommentEvent(NewCommentEvent event) {
        // Events for other comics are ignored, as are events without a comment body.
        if (event.getComicId() != comicId) {
            return;
        }
        CommentItemRD newComment = event.getComment();
        if (newComment == null || newComment.getComicComment() == null) {
            return;
        }
        onNewComment(newComment);
    }

    public void onNewComment(CommentItemRD newComment) {
        updateCommentCount(newComment.getNewCommentCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandNewReplyEvent(NewReplyEvent event) {
        // Events for other comics are ignored, as are events without a reply body; the comment id
        // and position are passed on but only the count is used.
        if (event.getComicId() != comicId) {
            return;
        }
        ReplyItemRD newReply = event.getReply();
        if (newReply == null || newReply.getComicCommentReply() == null) {
            return;
        }
        onNewReply(newReply, event.getCommentId(), event.getPosition());
    }

    public void onNewReply(ReplyItemRD newReply, int commentId, int position) {
        updateCommentCount(newReply.getNewCommentCount());
    }

    /**
     * Writes the new count into the cached realtime comment block so later refreshChapterStates
     * passes keep it, then redraws the label; nothing changes when realtime data or its comment
     * block is absent.
     */
    public void updateCommentCount(int newCommentCount) {
        if (getRealtimeData() == null) {
            return;
        }
        ComicCommentRD comicCommentRealDataReturn = getRealtimeData().getComicCommentRD();
        if (comicCommentRealDataReturn != null) {
            comicCommentRealDataReturn.setCommentCount(String.valueOf(newCommentCount));
            showCommentCount(comicCommentRealDataReturn);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandCommentLikeEvent(NewTicketEvent event) {
        if (event.getComicId() != comicId) {
            return;
        }
        // Unlike the other handlers, this one calls comicDetailAdapter directly, so the adapter
        // must already exist.
        comicDetailAdapter.updateTicketCount(event.getTicketCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLocalDownEvent(RefreshDownloadEvent event) {
        // Only download changes for this comic rerun the download-flag pass.
        if (event.comicId == comicId) {
            refreshDownloadStates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDynmaticComic(RefreshComicRealTimeEvent event) {
        if (event == null || event.getComicId() != comicId) {
            return;
        }
        // Takes the manager's cached detail instead of loading, stores both data sets, rebinds the
        // adapter with the false flag and recomputes chapter flags; a null cached detail leaves
        // the screen unchanged.
        ComicDetail detail = preLoadManager.getComicDetail();
        if (detail == null) {
            return;
        }
        loadingLayout.showContentLayout();

        final ComicStaticReturnData returnData = detail.getStaticData();
        ComicRealtimeReturnData realTimeReturnData = detail.getRealtimeData();

        setStaticData(returnData);
        setRealtimeData(realTimeReturnData);
        comicDetailAdapter.setStaticData(returnData, false);

        refreshChapterStates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRecord(RefreshComicRecordEvent event) {
        if (event.getComicId() != comicId) {
            return;
        }
        // Read flags are refreshed on a background task while the read record line is updated
        // immediately from the current data.
        refreshReadStates(getRealtimeData());
        updateReadRecord();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFavouriteComicEvent(FavoriteReloadEvent event) {
        // Favorite reloads from elsewhere are applied by re-reading the database for this comic.
        refreshFavoriteState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAddFavorite(HandleFavoriteEvent event) {
        // Also receives the event this fragment posts after its own favorite change, which is how
        // an added favorite updates the icon.
        refreshFavoriteState();
    }
}
