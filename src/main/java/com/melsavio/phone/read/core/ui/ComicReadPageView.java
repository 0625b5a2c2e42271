/*
 * Hosts the comic reading surface: a SlidingImageView whose ListImageView is fed by a
 * ListModeAdapter, an info bar (battery, network, page counter and chapter name), and a danmu
 * (tucao) layer made of a MarqueeView, a counter, an on/off button and a post button.
 * onFinishInflate finds the child views and restores the saved danmu switch. init must then run
 * before setData, refreshChapters or setPosition, because it stores the activity, handler and
 * touchProgress and creates the adapter and listeners. Each smooth viewport change from the list
 * copies the adapter's read position to the activity and refreshes the info bar and the danmu
 * state. A new chapter id clears the marquee and fetches the first danmu page, and the marquee
 * then calls onLoadMore for further pages, counting down tucaoPageCount. Page taps are handled
 * here (image reloads, ad links) or sent to the activity's handler as a Message whose what is the
 * page type.
 */
package com.melsavio.phone.read.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.dialog.TaskDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.TucaoCommitCount;
import com.melsavio.loader.entitys.VentEntity;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterAdExtEntity;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.ListModeAdapter;
import com.melsavio.phone.read.core.OnViewPortListener;
import com.melsavio.phone.read.core.book.ChapterPosition;
import com.melsavio.phone.read.core.book.ReadPosition;
import com.melsavio.phone.read.core.danmu.DanmuPopupWindow;
import com.melsavio.phone.read.core.danmu.ImeEditView;
import com.melsavio.phone.read.core.danmu.MarqueeView;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;
import com.melsavio.phone.read.core.render.AbsPageHelper;
import com.melsavio.phone.read.core.render.AdsPageHelper;
import com.melsavio.phone.read.core.render.ChildImageHelper;
import com.melsavio.phone.read.core.render.ListImageView;
import com.melsavio.phone.read.core.render.LockedPageHelper;
import com.melsavio.phone.read.core.render.ParagraphPageHelper;
import com.melsavio.phone.read.core.render.SingleImageHelper;
import com.melsavio.phone.read.core.render.SlidingImageView;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.melsavio.utils.VolleySingleton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 阅读页面
 */
public class ComicReadPageView extends RelativeLayout
        implements MarqueeView.INotifyDataLoad {
    private static final String TAG = ComicReadPageView.class.getSimpleName();
    private static final String UPLOAD_TAG = "tucao_upload";
    private static final String DOWNLOAD_TAG = "tucao_download";
    public static final int NO_PAGE = -2;
    private static boolean DEBUG = false;
    /**
     * Number of danmu entries asked for per request in the list URL built by getTucao.
     */
    private static final int PAGE_SIZE = 200;
    /**
     * 吐槽开关标示
     */
    private boolean tucaoOpen = true;
    /**
     * 最新吐槽的总页数
     */
    private int tucaoTotalPages = 0;
    /**当前章节ID**/
    private int chapterId = -1;
    /**是否正在显示引导**/
    private boolean guideShown = false;
    /**
     * 弹幕关闭的标示
     **/
    private ImageView turnOffTag;
    /**
     * 开关按钮
     **/
    private ImageView visibleButton;
    /**
     * 发表按钮
     **/
    private ImageView pushButton;
    /**
     * 弹幕总数
     **/
    private TextView ventTotalText;
    /**
     * 弹幕
     **/
    private MarqueeView marqueeView;
    /**
     * 信息栏
     **/
    private TextView infoBarText;
    /**
     * 发表弹幕弹出框
     **/
    private DanmuPopupWindow danmuPopupWindow;
    /**
     * 开关按钮区域
     **/
    private ViewGroup controlBar;
    /**
     * Tapping it plays a sound and slides the control bar in or out, but only while the network is
     * connected.
     */
    private LinearLayout tucaoInfoBar;
    private ImageFetcher fetcher = null;
    /**
     * Handler passed to init; page taps that are not handled locally are posted to it as Messages
     * built in setupListeners.
     */
    private Handler handler = null;
    private ComicReadActivity activity = null;
    /**
     * Fetcher passed to init; applyZoomLevel cancels its workers before the list helpers are
     * refreshed.
     */
    private ImageFetcher imageFetcher;
    /**
     * 是否已经到了漫画结尾
     */
    private boolean isComicEnd = false;
    /**
     * Created in init from the activity and passed to setViewMode every time the page mode is
     * applied.
     */
    private ImageTouchProgressUnit touchProgress = null;
    /**
     * Created in init and set to null by releaseAdapter during onDestroy, which is why many public
     * methods check it for null first.
     */
    private ListModeAdapter adapter;
    private SlidingImageView slider;
    private ComicDetail comicDetail = null;
    private ComicReadContainerView containerView = null;
    /**
     * List position of the page in the viewport, updated by onViewPortChangedSmooth; the battery
     * receiver, the danmu buttons and refreshCurrentPage read it.
     */
    private int currentPosition = 0;
    /**
     * Outside listener that gets the list's plain (non-smooth) viewport changes passed straight
     * through.
     */
    private OnViewPortListener viewPortListener = null;
    /**
     * Last battery text such as "90%"; it stays null until the first broadcast, and updateInfoBar
     * leaves it out while null.
     */
    private String batteryLevel = null;
    private boolean destroyed = false;
    /**
     * Owned instance: setData, refreshChapters and viewport updates copyFrom into it instead of
     * replacing the object.
     */
    private ReadPosition readPosition = new ReadPosition();
    private SwitchChapterListener switchListener;
    private INotifyInitDataComplete initDataListener;
    /**
     * Keeps batteryLevel current and redraws the info bar only when the percentage text changes.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The level and scale extras are combined with integer division, so level 45 of
                // scale 50 gives 45 * 100 / 50 = "90%", and a missing scale falls back to 100.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                String newLevel = level * 100 / scale + "%";

                // A broadcast that leaves the same percentage does not rebuild the info bar.
                if (!newLevel.equals(batteryLevel)) {
                    batteryLevel = newLevel;

                    updateInfoBar(currentPosition);
                }
            }
        }
    };
    /**
     * Chapter name last seen by updateInfoBar and how many times it has changed; the fifth change
     * starts a read-task check.
     */
    String string = "";
    int count = 0;

    /**
     * Keeps the marquee in step with the page at currentPosition. When danmu may be shown and the
     * page carries a chapter id, a new id clears the marquee, derives the page count from the
     * total and loads the first page if danmu is on. When danmu may not be shown, chapterId
     * returns to -1 and the marquee is emptied.
     */
    private void updateDanmuState(int currentPosition,
                                  AbsPageHelper absPageHelper) {
        if (adapter != null && absPageHelper != null && canShowDanmu(
                currentPosition)) {
            // The cast needs the helper to be a ParagraphPageHelper; any other subclass would
            // throw ClassCastException here.
            ParagraphPageHelper pageHelper = (ParagraphPageHelper) absPageHelper;
            int pageSize = adapter.getPageCount();
            if (pageSize != 0) {
                // Whenever the adapter has pages, the marquee's visibility follows the danmu
                // switch.
                marqueeView.setVisibility(tucaoOpen ? VISIBLE : GONE);
                if (currentPosition < pageSize && currentPosition >= 0) {
                    // getTopSpacing() is the page's image id, with -1 meaning none, and
                    // getBottomSpacing() is its danmu total.
                    int bottom = pageHelper.getTopSpacing();
                    int total = pageHelper.getBottomSpacing();

                    // A page with no id forgets the chapter and wipes both entries and canvas, so
                    // the next page that has an id counts as new.
                    if (bottom == -1) {
                        chapterId = -1;
                        marqueeView.clearEntities();
                        marqueeView.clearCanvas();
                    } else {
                        setDanmuTxtTotal(total);
                        // Only a change of chapter id resets and reloads, so scrolling inside one
                        // chapter keeps the entries already loaded.
                        if (chapterId == -1 || chapterId != bottom) {
                            marqueeView.clearEntities();
                            marqueeView.clearCanvas();
                            chapterId = bottom;

                            // Worked example: a total of 450 gives 450 / 200 + 1 = 3 pages, and a
                            // total of 0 gives 0.
                            if (total > 0) {
                                tucaoTotalPages = total / 200 + 1;
                            } else {
                                tucaoTotalPages = 0;
                            }
                            // tucaoPageCount is the countdown that each successful load lowers;
                            // onLoadMore refills it from tucaoTotalPages.
                            tucaoPageCount = tucaoTotalPages;
                            if (tucaoOpen) {
                                // Uses the same pair of values that onLoadMore falls back to when
                                // its countdown is spent, so the first page of the new chapter is
                                // requested.
                                onLoadMore(100000000, 100000000);
                            }
                        }
                    }
                }
            }
        } else {
            // With no adapter, no helper or danmu not allowed, the chapter is forgotten and the
            // marquee emptied, so the next allowed page loads afresh.
            chapterId = -1;

            marqueeView.clearEntities();

            marqueeView.clearCanvas();
        }
    }

    /** 弹幕加载 */
    private void getTucao(final int lastid, final int rand) {
        // Fetches one page of danmu for chapterId in the current comic, tagged DOWNLOAD_TAG so
        // that onLoadMore can cancel a request still in flight before it starts another.
        String url = U17NetCfg.getTucaoListUrl(getContext(), lastid, rand,
                true, PAGE_SIZE, chapterId, comicDetail.getComicId());
        GsonVolleyLoaderFactory.createListLoader(getContext(), url,
                VentEntity.class).load(
                new GsonVolleyLoaderForList.GsonListLoaderCallback<VentEntity>() {

                    // Any load failure switches danmu off for this view only; neither preferences
                    // nor the app config are written, and the popup's switch is updated to match.
                    @Override
                    public void onError(int code, String message) {
                        marqueeView.setVisibility(GONE);
                        tucaoOpen = false;
                        if (danmuPopupWindow != null) {
                            danmuPopupWindow.setVentOn(tucaoOpen);
                        }
                        showToast(getResources().getString(
                                R.string.danmu_loading_error));
                    }

                    @Override
                    public void onSuccess(List<VentEntity> data) {
                        // An empty or null result sets the counter to 0 and leaves the marquee's
                        // current entries alone.
                        if (DataTypeUtils.isEmpty(data)) {
                            setDanmuTxtTotal(0);
                        } else {
                            // The counter now shows the size of this page, capped at 99, in place
                            // of the chapter total set by updateDanmuState.
                            setDanmuTxtTotal(data.size());
                            // While the guide is shown the marquee stays hidden, even though the
                            // data is still handed to it.
                            if (guideShown) {
                                marqueeView.setVisibility(GONE);
                            }
                            // One page is used up; once the countdown reaches 0, onLoadMore starts
                            // again from the first page.
                            tucaoPageCount--;
                            marqueeView.setData(data);
                        }
                    }
                }, DOWNLOAD_TAG);
    }

    /**
     * Implemented by the host. onChapterSwitch receives plain moves to the next or previous
     * chapter, onChapterSwitchWithAnim receives the switches from reloadChapter and
     * loadNextChapter with animation off, and onChapterLoadRequest(true) is sent when
     * reloadChapter finds the chapter free.
     */
    public interface SwitchChapterListener {
        public void onChapterSwitch(int requestPosition, boolean next);
        public void onChapterSwitchWithAnim(int requestPosition, boolean next,
                                            boolean animated);
        public void onChapterLoadRequest(boolean afterLastChapter);
    }

    /**
     * The USER preferences file is opened in private mode (0) while the fields initialize, right
     * after the RelativeLayout constructor returns; its key switchStatus holds 0 for danmu on and
     * 1 for off, and a missing key means on.
     */
    private String SHARED_PREFERENCES_NAME = "USER";
    private Context context = getContext();
    private SharedPreferences sp_user = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
    /**
     * Remaining danmu pages for the current chapter.
     */
    private int tucaoPageCount;
    /**
     * One editor shared by the on/off button; each change is written with a synchronous commit.
     */
    SharedPreferences.Editor editor = sp_user.edit();

    /**
     * Built from code, with no XML inflation, so onFinishInflate does not run and the child view
     * lookups it does are skipped.
     */
    public ComicReadPageView(Activity activity) {
        super(activity);
    }

    /**
     * Inflation constructor; onFinishInflate then binds the child views.
     */
    public ComicReadPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComicReadPageView(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Saves newMode in the app config, then on the UI thread applies the mode reported by
     * activity.isSinglePageMode(): 1 for single page and 0 otherwise, with the container
     * orientation flag following it.
     */
    public void applyViewMode(int newMode) {
        U17AppCfg.getInstance().setReadMode(newMode);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isSingle = activity.isSinglePageMode();
                int pageMode = isSingle ? 1 : 0;
                slider.getListImageView().setViewMode(pageMode, touchProgress);
                containerView.setOrientation(pageMode == 1);
            }
        });
    }

    /**
     * Saves the zoom level, then on the UI thread cancels the fetcher's pending work before the
     * list rebuilds its helpers, so the refreshed helpers start without the earlier requests.
     */
    public void applyZoomLevel(int level) {
        U17AppCfg.getInstance().setZoomLevel(level);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageFetcher.cancelAllWorkers();
                slider.getListImageView().refreshHelpers();
            }
        });
    }

    /**
     * Before init or after release there is no adapter, and the touch state is left unchanged.
     */
    public void disableTouch() {
        if (adapter != null) {
            slider.getListImageView().pageController.setTouchEnabled(false);
        }
    }

    public void enableTouch() {
        if (adapter != null) {
            slider.getListImageView().pageController.setTouchEnabled(true);
        }
    }

    /**
     * Value computed by the most recent updateInfoBar call; it stays false until that method has
     * run on a non-ad page.
     */
    public boolean getEnableSeek() {
        return enableSeek;
    }

    /**
     * Returns the adapter's page type for the list position, or -1 before init or after release.
     */
    public int getChapterOffset(int position) {
        return (adapter == null) ? -1 : adapter.getPageType(position);
    }

    /**
     * Only when readPosition.mode is 4 does this return the read position of the page just before
     * currentPosition; in every other case, or when that page is missing, it returns null.
     */
    public ReadPosition getBeforeAdsPostion() {
        ReadPosition position = null;
        if (readPosition.mode == 4) {
            AbsPageHelper page = getPageHelper(currentPosition - 1);
            if (page != null) {
                position = page.getReadPosition();
            }
        }
        return position;
    }

    private boolean enableSeek;
    /**
     * Returns {page index, page total}: info[0] is the helper's page count minus one and info[1]
     * the total for its chapter, so a count of 3 in a 20-page chapter gives {2, 20}. Both stay 0
     * with no page or no comic. For an item of type 4 past position 1, the page before it is read
     * instead.
     */
    public int[] getPagesInfo() {
        int[] info = {0,0};

        AbsPageHelper absPageHelper = getPageHelper(currentPosition);
        if (absPageHelper != null && comicDetail != null) {
            if (absPageHelper.getItemType() == 4) {
                if (currentPosition > 1) {
                    absPageHelper =
                            getPageHelper(currentPosition - 1);
                }
            }
            ParagraphPageHelper pageHelper = (ParagraphPageHelper) absPageHelper;
            // This local shadows the field; getEndPosition() is the key that comicDetail is asked
            // with.
            int currentPosition = pageHelper.getEndPosition();

            info[0] = pageHelper.getPageCount() - 1;
            info[1] = comicDetail.getPageTotal(currentPosition);
        }

        return info;
    }

    public boolean isAtEnd() {
        return slider.getListImageView().isChapterEnd();
    }

    public boolean isComicEnded() {
        return isComicEnd;
    }
    /**
     * True only after init while the adapter reports auto-subscribe active.
     */
    public boolean isReady() {
        return adapter != null && adapter.isAutoSubscribeActive();
    }

    /**
     * Only while readPosition is paused: true with no helper, with any helper that is not a
     * LockedPageHelper, or with a locked page whose state code is 8000023; false in every other
     * case.
     */
    private boolean canShowDanmu(int position) {
        if (readPosition.isPaused()) {
            AbsPageHelper pageHelper = getPageHelper(position);
            if (pageHelper == null) {
                return true;
            } else if (!(pageHelper instanceof LockedPageHelper)) {
                //章节锁定的弹幕不显示
                return true;
            } else {
                int error = pageHelper.getStateCode();
                if (error == 8000023) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the info bar text as battery, network, page/total and chapter name, for example
     * "电量:90% <network type> 3/20 <chapter name>". It also sets enableSeek: type 6 pages and
     * chapters with seeking disabled turn it off and show page "1".
     */
    private void updateInfoBar(int position) {
        if (adapter != null && comicDetail != null) {
            StringBuilder sb = new StringBuilder();
            if (batteryLevel != null) {
                sb.append("电量:" + batteryLevel + " ");
            }
            // With no connection the network part reads "没有网络" in place of the type.
            if (ContextUtil.isNetworkConnected(getContext())) {
                sb.append(ContextUtil.getNetworkType2(getContext()))
                        .append(" ");
            } else {
                sb.append("没有网络 ");
            }

            AbsPageHelper absPageHelper = getPageHelper(position);
            if (absPageHelper != null) {
                // On ad pages the method returns early, leaving both the previous text and the
                // previous enableSeek value.
                if (absPageHelper instanceof AdsPageHelper) {
                    return;
                }

                int type = absPageHelper.getItemType();
                // A type 4 item past position 1 reports the page before it, the same rule
                // getPagesInfo follows.
                if (type == 4) {
                    if (position > 1) {
                        absPageHelper = getPageHelper(position - 1);
                    }
                    enableSeek = true;
                } else if (type == 6) {
                    enableSeek = false;
                } else {
                    enableSeek = true;
                }

                ParagraphPageHelper pageHelper = (ParagraphPageHelper) absPageHelper;

                int currentPosition = pageHelper.getEndPosition();
                // A chapter flagged seek-disabled overrides the page type and turns seeking off.
                if (comicDetail.getChapter(currentPosition) != null && comicDetail
                        .getChapter(currentPosition).isSeekDisabled()) {
                    enableSeek = false;
                }

                Object pageNum = enableSeek ?
                        pageHelper.getPageCount() :
                        "1";
                // Each change of chapter name increases count; because count keeps growing, the
                // read-task check at count 5 runs once for the life of this view, and all its
                // callbacks are ignored.
                if (string != comicDetail.getChapterName(currentPosition)) {
                    count=count+1;
                    string = comicDetail.getChapterName(currentPosition);
                    if (count == 5) {
                        //第5次切换章节时检查阅读任务
                        TaskDialog.isTaskComplete(getContext(), "taskActRead", new TaskDialog.CallBack() {
                            @Override public void requestFailed(int code, String message) {

                            }

                            @Override public void noShowDialog() {

                            }

                            @Override public void close() {

                            }
                        });
                    }
                }
                sb.append(pageNum)
                        .append("/")
                        .append(comicDetail.getPageTotal(currentPosition))
                        .append(" ")
                        .append(comicDetail.getChapterName(currentPosition));
                infoBarText.setText(sb.toString());
            }
        }
    }

    /**
     * Wires the list's chapter, click and viewport callbacks, the three danmu controls and the
     * marquee; init calls it after the adapter exists, since most of these callbacks use the
     * adapter.
     */
    private void setupListeners() {
        slider.getListImageView().setChapterLoaderListener(
                new ListImageView.ChapterLoaderListener() {

                    // Edge loads are forwarded to the host and always reported as handled.
                    @Override
                    public boolean loadChapter(int position) {
                        if (switchListener != null) {
                            switchListener.onChapterSwitch(position, true);
                        }
                        return true;
                    }

                    @Override public boolean loadPreviousChapter(int position) {
                        if (switchListener != null) {
                            switchListener.onChapterSwitch(position, false);
                        }
                        return true;
                    }

                    // If the current chapter is not free, asks for a switch without animation to
                    // the image index + 1, going forward; if it is free, asks the host to load
                    // past the last chapter. The return value is the free flag.
                    @Override
                    public boolean reloadChapter(int position) {
                        boolean ready = adapter.isCurrentChapterFree();
                        if (!ready && switchListener != null) {
                            int chapterPos = adapter.getCurrentImageIndex();
                            switchListener.onChapterSwitchWithAnim(
                                    chapterPos + 1, true, false);
                        } else if (ready && switchListener != null) {
                            switchListener.onChapterLoadRequest(true);
                        }
                        return ready;
                    }

                    // If the current chapter is not commentable, asks for a switch without
                    // animation back to image index - 1; the return value is that flag.
                    @Override public boolean loadNextChapter(int position) {
                        boolean ready = adapter.isCurrentChapterCommentable();
                        if (!ready && switchListener != null) {
                            int chapterPos = adapter.getCurrentImageIndex();
                            switchListener.onChapterSwitchWithAnim(
                                    chapterPos - 1, false, false);
                        }
                        return ready;
                    }

                });
        slider.getListImageView().setOnClickListener(
                new ListImageView.OnClickListener() {
                    @Override
                    public void onSingleImageClick(int position,
                                                   int type,
                                                   AbsPageHelper pageHelper,
                                                   SingleImageHelper helper) {
                        // A type 3 tap on an image in state 800009 reloads that image in place.
                        if (type == 3 && helper
                                .getStateCode() == 800009) {
                            adapter.loadSingleImage(pageHelper, helper);
                        } else {
                            // On ad pages a type 5 tap opens the ad's link target with its ext
                            // pairs, a type 3 tap reloads the image, and any other type is
                            // ignored.
                            if (pageHelper instanceof AdsPageHelper) {
                                ChapterAdEntity chapterAdEntity =
                                        ((AdsPageHelper) pageHelper).getData();
                                if (chapterAdEntity != null) {
                                    switch (type) {
                                        case 5:
                                            // An ad with no ext entries opens nothing.
                                            if (chapterAdEntity.getExt() == null
                                                    ||
                                                    chapterAdEntity.getExt()
                                                    .size() == 0) {
                                                return;
                                            }
                                            // Ext entries become key/value pairs; a repeated key
                                            // keeps the last value.
                                            HashMap<String, String> map =
                                                    new HashMap<>();
                                            for (
                                                    int i = 0;
                                                    i <
                                                            chapterAdEntity
                                                            .getExt()
                                                            .size();
                                                    i++) {
                                                ChapterAdExtEntity chapterAdExtEntity =
                                                        chapterAdEntity
                                                                .getExt()
                                                                .get(i);
                                                map.put(
                                                        chapterAdExtEntity
                                                                .getKey(),
                                                        chapterAdExtEntity
                                                                .getVal());
                                            }
                                            GoToHelper.goTo(getContext(),
                                                    chapterAdEntity
                                                            .getLinkType(), map);
                                            break;
                                        case 3:
                                            adapter.loadSingleImage(pageHelper,
                                                    helper);
                                            break;
                                    }

                                }
                            } else {
                                // All other pages go to the activity as a Message with what =
                                // type. The bundle carries the state code and position, plus
                                // "comic_id" and "chapter_id" from the helper's start and end
                                // positions when it is a ParagraphPageHelper.
                                Message msg = handler.obtainMessage();
                                Bundle data = new Bundle();
                                data.putInt("page_statecode",
                                        pageHelper.getStateCode());
                                data.putInt("position",position);
                                if (pageHelper
                                        instanceof ParagraphPageHelper){
                                    ParagraphPageHelper pageHelper1 = (ParagraphPageHelper) pageHelper;
                                    data.putInt("comic_id",pageHelper1.getStartPosition());
                                    data.putInt("chapter_id",pageHelper1.getEndPosition());
                                }
                                // For type 6 the page data is attached as a Parcelable, and the
                                // cast fails if the data does not implement it.
                                if (type==6){
                                    data.putParcelable("SealPictureEntity",(Parcelable)pageHelper.getData());
                                }
                                // Types 1 and 9 also carry the image id, but only when the page
                                // data is a SealPictureEntity.
                                if ((type==1|| type==9) &&
                                        pageHelper.getData()!=null&&pageHelper.getData() instanceof SealPictureEntity){
                                    data.putInt("imageId",((SealPictureEntity)pageHelper.getData()).getImage_id());
                                }
                                msg.setData(data);
                                msg.what = type;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onChildImageClick(int type,
                                                  ChildImageHelper helper) {
                        // A type 4 child image in status 800018 is moved to 800019 before loading,
                        // so a tap while it is still 800019 does not start another load.
                        if (type == 4 && helper
                                .getStatus() == 800018) {
                            helper.setStatus(800019);
                            adapter.loadChildImage(helper);
                        }
                    }

                    // Taps in the progress area open the activity menu, and the start of a scroll
                    // closes it.
                    @Override public boolean onProgressAreaClick() {
                        activity.showMenu();
                        return true;
                    }

                    @Override public boolean onContentClick() {
                        return false;
                    }

                    @Override public boolean onScrollStart() {
                        activity.hideMenu();
                        return true;
                    }

                    @Override public boolean onItemClick(int position) {
                        Log.d(TAG, "onScrollState: " + position);
                        return false;
                    }
                });
        // Plain viewport changes are passed to the outside listener; smooth changes update this
        // view's own state.
        slider.getListImageView().setOnViewPortListener(
                new OnViewPortListener() {
                    @Override
                    public void onViewPortChanged(int newCurrentPosition) {
                        if (viewPortListener != null) {
                            viewPortListener.onViewPortChanged(
                                    newCurrentPosition);
                        }
                    }

                    @Override public void onViewPortChangedSmooth(
                            int newCurrentPosition,
                            boolean disableSubTitlePushing) {
                        // Once the viewport reaches or passes the ad's position while it is
                        // showing, the ad is hidden, disabled and reported, in that order.
                        if (adapter.isAdShowing() && newCurrentPosition >=
                                adapter.getAdPosition()) {
                            adapter.setAdVisible(false);
                            adapter.disableAd();
                            adapter.reportAd();
                        }

                        // readPosition is refreshed and sent to the activity first.
                        // currentPosition is updated before the info bar and danmu refresh,
                        // because both read it.
                        readPosition.copyFrom(adapter.getReadPosition());
                        activity.seekToPosition(readPosition,
                                disableSubTitlePushing);
                        currentPosition = newCurrentPosition;
                        updateInfoBar(newCurrentPosition);
                        updateDanmuState(currentPosition,
                                getPageHelper(newCurrentPosition));

                        // isComicEnd is true only when the last visible position is the final page
                        // and the chapter is free; with 120 pages that means position 119.
                        int position = slider.getListImageView()
                                .getLastVisiablePosition();
                        if (newCurrentPosition >= 0 &&
                                newCurrentPosition < adapter.getPageCount()) {
                            isComicEnd = position == adapter.getPageCount() - 1
                                    && adapter.isCurrentChapterFree();
                        }

                        if (DEBUG) {
                            ULog.debug(TAG, "position:" + newCurrentPosition +
                                    ",iscomicEnd:" +
                                    isComicEnd +
                                    ",lastVisiablePosition:" + position);
                        }
                    }



                });
        // Each danmu control plays a click sound and records an analytics event.
        tucaoInfoBar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                MobclickAgent.onEvent(getContext(), "read_page_tocao_V3");
                if (ContextUtil.isNetworkConnected(getContext())) {
                    toggleTucaoBar();
                } else {
                    showToast(getResources().getString(R.string.danmu_no_networking));
                }
            }
        });
        // Flips the danmu switch, saves it as 0 (on) or 1 (off) under switchStatus and in the app
        // config, then slides the control bar. While danmu is on, the button shows the turn-off
        // icon.
        visibleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (canShowDanmu(currentPosition)) {
                    tucaoOpen = !tucaoOpen;
                    if (tucaoOpen) {
                        MobclickAgent.onEvent(activity,"read_page_tocao_open_V3");
                        visibleButton.setImageResource(
                                R.mipmap.icon_turn_off);
                        turnOffTag.setVisibility(GONE);
                        // Turning danmu on fetches from the first page again.
                        onLoadMore(100000000, 100000000);
                        editor.putInt("switchStatus", 0);
                        editor.commit();
                    } else {
                        MobclickAgent.onEvent(activity,"read_page_tocao_close_V3");
                        marqueeView.setVisibility(GONE);
                        turnOffTag.setVisibility(VISIBLE);
                        visibleButton.setImageResource(
                                R.mipmap.icon_turn_on);
                        editor.putInt("switchStatus", 1);
                        editor.commit();
                    }
                    U17AppCfg.getInstance().setTucaoOpen(tucaoOpen);
                    toggleTucaoBar();
                } else {
                    // When danmu is not allowed, the toast depends on whether the current position
                    // is the ad page.
                    if (currentPosition == adapter.getAdPosition()) {
                        showToast("广告图没有吐槽显示");
                    } else {
                        showToast("购买章节之后才能发表吐槽");
                    }
                }
            }
        });
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                if (canShowDanmu(currentPosition)) {
                    // A popup that is already showing is reused; otherwise a new one is created,
                    // and the notify control is set again either way.
                    if (danmuPopupWindow == null || !danmuPopupWindow
                            .isShowing()) {
                        danmuPopupWindow =
                                new DanmuPopupWindow(getContext());
                    }
                    danmuPopupWindow.setNotifyControl(
                            new DanmuPopupWindow.DanmuNotifyControl() {
                                @Override public void onSendDanmu(
                                        final ImeEditView imeEdit) {
                                    final String danmuContent =
                                            imeEdit.getText()
                                                    .toString()
                                                    .trim();
                                    // Input is trimmed, so text made only of whitespace counts as
                                    // empty.
                                    if (TextUtils.isEmpty(danmuContent)) {
                                        showToast(getResources().getString(R.string.danmu_content_empty));
                                    } else {
                                        // Posting needs both a user and a non-empty token;
                                        // otherwise login is started and the text stays in the
                                        // editor.
                                        if (U17UserCfg.getUser() != null && !TextUtils.isEmpty(
                                                U17UserCfg.getToken())) {
                                            submitTucao(getContext(), imeEdit,
                                                    danmuContent);
                                        } else {
                                            startLogin();
                                        }
                                    }
                                }

                                @Override
                                public void onVentChanged(boolean on) {

                                }
                            });
                    danmuPopupWindow.showAtLocation((View) findViewById(R.id.id_reader_main),
                            Gravity.BOTTOM,
                            0, 0);
                    toggleTucaoBar();
                } else {
                    if (currentPosition == adapter.getAdPosition()) {
                        showToast("广告图无法吐槽");
                    } else {
                        showToast("购买章节之后才能发表吐槽");
                    }
                }
            }
        });
        // This view acts as the marquee's data loader through onLoadMore; the marquee starts
        // hidden until danmu state or a load shows it.
        marqueeView.setINotifyDataload(this);
        marqueeView.setVisibility(GONE);
    }

    /**
     * 提交吐槽内容.
     */
    private void submitTucao(final Context context, final ImeEditView imeEdit,
                             final String content) {
        // Posts one danmu for chapterId. Nothing is sent, and no message shown, unless the comic
        // id and chapterId are both above 0.
        if (comicDetail != null && comicDetail.getComicId() > 0 && chapterId > 0) {
            String url = U17NetCfg.getTucaoAddUrl(context, comicDetail.getComicId(), chapterId,
                    content);
            GsonVolleyLoaderFactory.createObjectLoader(context, url,
                    TucaoCommitCount.class).load(
                    new GsonVolleyLoaderForObject.GsonLoaderCallback<TucaoCommitCount>() {

                        @Override
                        public void onError(int code, String message) {
                            showToast(message);
                        }

                        // On success the text is shown at once as the user's own entry, the
                        // counter is set from the server's total, and the first page is fetched
                        // again. parseInt throws NumberFormatException if that total is not
                        // numeric.
                        @Override public void onSuccess(TucaoCommitCount data) {
                            if (data != null) {
                                imeEdit.clearFocus();
                                imeEdit.setText("");
                                VentEntity ventEntity = new VentEntity();
                                ventEntity.setContent(content);
                                ventEntity.setIsmine(true);
                                marqueeView.insertEntity(ventEntity);
                                setDanmuTxtTotal(Integer.parseInt(data.getTucao_total()));
                                if (danmuPopupWindow != null) {
                                    danmuPopupWindow.dismiss();
                                }
                                showToast(getResources().getString(R.string.danmu_submit_success));
                                getTucao(100000000, 100000000);
                                MobclickAgent.onEvent(activity,"read_page_tocao_published_V3");
                            }
                        }
                    }, UPLOAD_TAG);
        }
    }

    /**
     * Starts login through an implicit intent with that action string and request code 0; nothing
     * happens before init sets the activity.
     */
    private void startLogin() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(".activitys.LoginActivity");
            activity.startActivityForResult(intent, 0);
        }
    }

    private void showToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null before init or after release, and callers treat null as "no page".
     */
    private AbsPageHelper getPageHelper(int pos) {
        if (adapter != null) {
            return adapter.getPage(pos);
        }

        return null;
    }

    /**
     * 设置最新吐槽条数.
     */
    private void setDanmuTxtTotal(int danmuTotal) {
        // Totals above 99 show "99" plus the "more" marker, so 150 gives "99" with the marker,
        // while negative totals show "0".
        if (danmuTotal > 99) {
            ventTotalText.setText(String.valueOf(99));
            totalMoreText.setVisibility(View.VISIBLE);
        } else {
            ventTotalText.setText(String.valueOf(danmuTotal < 0 ? 0 : danmuTotal));
            totalMoreText.setVisibility(View.GONE);
        }

    }

    /**
     * The slider is released before the adapter is reset and dropped, so methods that check the
     * adapter become no-ops afterwards.
     */
    private void releaseAdapter() {
        if (slider != null) {
            slider.release();
        }

        if (adapter != null) {
            adapter.reset();
            adapter = null;
        }
    }

    private TextView totalMoreText;

    /**
     * Binds the child views, then restores the danmu switch from switchStatus (0 or missing means
     * on) and sets the icon and tag to match; the control bar starts hidden.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        slider = (SlidingImageView) findViewById(R.id.id_reader_slider);
        infoBarText = (TextView) findViewById(R.id.id_info_bar_tv);
        ventTotalText = (TextView) findViewById(R.id.id_vent_total_txt);
        tucaoInfoBar = (LinearLayout) findViewById(R.id.id_tucao_info_bar);
        marqueeView = (MarqueeView) findViewById(R.id.id_marquee_view);
        controlBar = (ViewGroup) findViewById(R.id.id_tucao_control_bar);
        visibleButton = (ImageView) findViewById(R.id.id_tucao_visble_btn);
        pushButton = (ImageView) findViewById(R.id.id_tucao_push_btn);
        totalMoreText = (TextView) findViewById(R.id.id_tucao_total_more);
        turnOffTag = (ImageView) findViewById(R.id.id_tucao_turn_off_tag);
        int status = sp_user.getInt("switchStatus", 0);
        if (status == 0) {
            tucaoOpen = true;
        } else {
            tucaoOpen = false;
        }
        turnOffTag.setVisibility(tucaoOpen ? GONE : VISIBLE);
        visibleButton.setImageResource(
                tucaoOpen ? R.mipmap.icon_turn_off : R.mipmap.icon_turn_on);
        controlBar.setVisibility(GONE);
        marqueeView.setView(this);
    }

    /**
     * 控制弹出和隐藏吐槽开关.
     */
    public void toggleTucaoBar() {
        // Visibility changes before the slide: hiding uses INVISIBLE and moves down by the bar's
        // height, showing moves up from that offset, over 300 ms each.
        TranslateAnimation animation = null;
        if (controlBar.getVisibility() == VISIBLE) {
            controlBar.setVisibility(INVISIBLE);
            animation = new TranslateAnimation(0, 0, 0, controlBar.getHeight());
        } else {
            controlBar.setVisibility(VISIBLE);
            animation = new TranslateAnimation(0, 0, controlBar.getHeight(), 0);
        }
        animation.setDuration(300);
        controlBar.startAnimation(animation);
    }

    /**
     * Must run after inflation and before any data call: it stores the collaborators, starts the
     * list in mode 1, creates the adapter and wires the listeners.
     */
    public void init(Handler handler,
                     ComicReadActivity activity,
                     ComicReadContainerView containerView,
                     ImageFetcher fetcher) {
        this.handler = handler;
        this.imageFetcher = fetcher;
        this.touchProgress = new ImageTouchProgressUnit(activity);
        this.activity = activity;
        this.containerView = containerView;

        slider.getListImageView().setComicReadContainerView(containerView);
        slider.getListImageView().setViewMode(1, touchProgress);
        adapter = new ListModeAdapter(getContext(), slider.getListImageView(),
                handler, fetcher);

        setupListeners();
    }

    /**
     * Copies the position, notifies the init listener, then applies the activity's page mode. The
     * slider is released before the mode changes and the adapter binds, so the list starts at the
     * adapter's current position.
     */
    public void setData(List<WrappedChapterDetail> chapters,
                        ComicDetail comicDetail,
                        ReadPosition position,
                        int taskType) {
        this.comicDetail = comicDetail;
        this.readPosition.copyFrom(position);

        if (this.initDataListener != null) {
            this.initDataListener.onInitDataComplete();
        }

        boolean isSingle = activity.isSinglePageMode();
        int pageMode = isSingle ? 1 : 0;
        slider.release();
        slider.getListImageView().setViewMode(pageMode, touchProgress);
        containerView.setOrientation(pageMode == 1);
        adapter.bindData(chapters, comicDetail, position, taskType);
        int currentPos = adapter.getCurrentPosition();
        slider.getListImageView().setAdapter(adapter, currentPos);
    }

    /**
     * Rebinds the chapters while keeping the reader in place. currentPos is the first visible
     * position, and lastPosition - currentPos is how far the reading position sits below it.
     * Example: last visible 12 with 3 children gives first 10; with reading position 11 and the
     * chapter now starting at 40, position 39 is selected with page 10's top offset. Nothing is
     * rebound unless a page exists at the first visible position.
     */
    public void refreshChapters(List<WrappedChapterDetail> chapters,
                                ComicDetail comicDetail,
                                ReadPosition position,
                                int taskType) {

        this.comicDetail = comicDetail;
        this.readPosition.copyFrom(position);

        if (this.initDataListener != null) {
            this.initDataListener.onInitDataComplete();
        }

        ListImageView imageView = slider.getListImageView();
        int lastPosition = imageView.getReadingPosition();
        int currentPos =
                imageView.getLastVisiablePosition() - imageView.getChildCount() + 1;
        AbsPageHelper pageHelper = adapter.getPage(currentPos);
        int offset = 0;

        if (pageHelper != null) {
            if (pageHelper.getBounds() != null) {
                offset = pageHelper.getBounds().top;
            }

            adapter.bindData(chapters, comicDetail, position, taskType);
            adapter.notifyInvalidated();
            ChapterPosition chapterPosition = adapter.getChapterPosition(position.chapterId);
            if (chapterPosition != null) {
                int newPosition = chapterPosition.chapterIndex - (lastPosition - currentPos);
                if (newPosition >= 0) {
                    slider.getListImageView().setSelection(newPosition, offset);
                }
            }

        }
    }

    /**
     * Forwards one chapter's new state to the adapter, which refreshes it later.
     */
    public void updateChapterState(WrappedChapterDetail chapter, int taskType, int chapterId, int pageCount) {
        if (adapter != null) {
            adapter.postRefresh(chapter, taskType, chapterId, pageCount);
        }
    }

    /**
     * Pauses or resumes the marquee only while danmu is on; when it is off, the call does nothing.
     */
    public void setDannumVisible(boolean visible) {
        if (marqueeView != null && tucaoOpen) {
            if (visible) {
                marqueeView.resume();
            } else {
                marqueeView.pause();
            }
        }
    }

    /**
     * The flag is set at once and read by getTucao; the marquee pause or resume runs on the UI
     * thread.
     */
    public void setGuideShow(final boolean show) {
        guideShown = show;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    marqueeView.resume();
                } else {
                    marqueeView.pause();
                }
            }
        });
    }

    public void setInitDataComplete(INotifyInitDataComplete initComplete) {
        this.initDataListener = initComplete;
    }

    public void setOnViewPortListener(
            OnViewPortListener viewPortListener) {
        this.viewPortListener = viewPortListener;
    }

    /**
     * Selects the chapter's start index plus position.page. Unknown chapters are ignored.
     */
    public void setPosition(ReadPosition position) {
        // Example: a chapter starting at list index 40 with position.page 2 selects index 42.
        if (position != null) {
            ChapterPosition chapter = adapter.getChapterPosition(
                    position.chapterId);
            if (chapter != null) {
                int cp = chapter.chapterIndex;
                slider.getListImageView().setSelection(
                        cp + position.page);
            }
        }
    }

    public void setSwitchChangerListener(SwitchChapterListener switchChapterListener) {
        this.switchListener = switchChapterListener;
    }

    /**
     * Slider mode uses page index 2 and the other mode index 1; either switch resets the marquee.
     */
    public void setSliderMode(boolean isSliderMode) {
        if (slider != null) {
            if (isSliderMode) {
                slider.setPageIndex(2);
            } else {
                slider.setPageIndex(1);
            }

            if (marqueeView != null) {
                marqueeView.reset();
            }
        }
    }

    /**
     * startLoading marks the adapter's auto-subscribe as done, and stopLoading marks it as
     * pending.
     */
    public void startLoading() {
        if (adapter != null) {
            adapter.markAutoSubscribeDone();
        }
    }

    public void stopLoading() {
        if (adapter != null) {
            adapter.markAutoSubscribePending();
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Exceptions thrown while drawing the view tree are caught and printed, so that frame is
     * dropped instead of the app crashing.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If danmu is on but the marquee is hidden, it is shown after 500 ms; otherwise it is hidden.
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level right
     * after registering. Any exception is swallowed.
     */
    public void registerBatteryReceiver() {
        try {
            if (tucaoOpen && marqueeView.getVisibility() != VISIBLE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        marqueeView.setVisibility(VISIBLE);
                    }
                }, 500);
            } else {
                marqueeView.setVisibility(GONE);
            }
            activity.registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e){

        }
    }

    /**
     * Hides the marquee and drops the battery receiver; exceptions, such as unregistering a
     * receiver that was never registered, are swallowed.
     */
    public void unregisterBatteryReceiver() {
        try{
            marqueeView.setVisibility(GONE);
            activity.unregisterReceiver(batteryReceiver);

        }catch (Exception e){

        }
    }
    public void show() {
        setVisibility(VISIBLE);
    }
    public void hide() {
        setVisibility(GONE);
    }
    /**
     * After this the adapter is null, and adapter-guarded calls no longer act.
     */
    public void onDestroy() {
        if (danmuPopupWindow != null) {
            danmuPopupWindow.dismiss();
        }
        destroyed = true;
        releaseAdapter();
    }

    @Override  public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    /**
     * Hides and stops the marquee and frees its drawing cache; the loaded entries and chapterId
     * are kept.
     */
    public void clearDanmu() {
        if (marqueeView!=null) {
            marqueeView.setVisibility(GONE);
            marqueeView.stop();
            marqueeView.destroyDrawingCache();
        }
    }

    @Override
    public void onLoadMore(int lastid, int total) {
        if (comicDetail != null && comicDetail.getComicId() > 0 && chapterId > 0) {

            if (tucaoPageCount <= 0) {
                tucaoPageCount = tucaoTotalPages;
                lastid = 100000000;
                total = 100000000;
            }

            if (marqueeView.getVisibility() != VISIBLE) {
                marqueeView.setVisibility(VISIBLE);
            }

            // Any danmu download still in flight is cancelled, so only the latest request's result
            // reaches the marquee.
            VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue()
                    .cancelAll(DOWNLOAD_TAG);
            getTucao(lastid, total);
        }
    }

    /**
     * Reloads the images of the pages in use, e.g. after the current chapter became readable.
     */
    public void refreshCurrentChapter() {
        if (adapter != null) {
            adapter.reloadActivePages();
        }
    }

    /**
     * Rebinds the pages in use after a purchase.
     */
    public void refreshAfterBuy() {
        if (adapter != null) {
            adapter.refreshActivePages();
        }
    }

    /**
     * State code of the first page of the chapter at chapterIndex, -1 when it is not laid out.
     */
    public int getChapterStatus(int chapterIndex) {
        // Maps the chapter index to its id through comicDetail, then to the chapter's first list
        // position, and returns that page's state code.
        if (adapter == null || comicDetail == null) {
            return -1;
        }
        ChapterPosition chapterPosition = adapter.getChapterPosition(comicDetail.getChapterIdAt(chapterIndex));
        AbsPageHelper pageHelper = chapterPosition == null ? null : adapter.getPage(chapterPosition.chapterIndex);
        return pageHelper == null ? -1 : pageHelper.getStateCode();
    }

    /**
     * Reruns the danmu update for the stored currentPosition without waiting for a viewport
     * change.
     */
    public void refreshCurrentPage() {
        int currentPage = currentPosition;
        updateDanmuState(currentPage, getPageHelper(currentPage));
    }

    /**
     * Called by setData and refreshChapters after the new comic and position are stored but before
     * the adapter is rebound.
     */
    public interface INotifyInitDataComplete {
        public void onInitDataComplete();
    }
}
