/*
 * Runs the comic reader screen. It builds an OnlineBook from the intent's comic, chapter and image
 * index, and hands it the UI handler, loader manager, page view and loading layout. It then acts
 * on what the book reports back. Messages the book posts to uiHandler reach dispatchMessage and
 * handleStateMessage, which turn page state codes into login screens, seal-picture dialogs, user
 * refreshes and pay screens; the results of those screens return through onActivityResult, which
 * reattaches or refreshes the book. The fields chapterId, imageId, pageStateCode and isPayPending
 * carry the current target between these steps, so they are set before handleErrorCode or
 * refreshUserThenRetry runs. The activity also drives the popup menus, catalog and end-of-comic
 * fragments, gesture guides, screenshots and favorites.
 */
package com.melsavio.phone.read.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.U17Loading.NewU17LoadingLayout;
import com.melsavio.commonui.U17Loading.OnLayoutErrorRetryListener;
import com.melsavio.commonui.U17ReadLoadingLayout;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.commonui.callback.UnsealPictureListener;
import com.melsavio.commonui.dialog.FrozenUserDialog;
import com.melsavio.commonui.dialog.SealPictureBusinessDialog;
import com.melsavio.commonui.dialog.U17DetailHintDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.PrePayRefreshUserData;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.services.FavouriteHandle;
import com.melsavio.loader.services.MtaDataHandle;
import com.melsavio.loader.services.ReadRecordService;
import com.melsavio.models.FrozenDayData;
import com.melsavio.models.UserEntity;
import com.melsavio.phone.read.core.book.AbsBook;
import com.melsavio.phone.read.core.book.OnlineBook;
import com.melsavio.phone.read.core.book.ReadContext;
import com.melsavio.phone.read.core.book.ReadPosition;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.pannel.BaseMenuPopupWindow;
import com.melsavio.phone.read.core.pannel.CatalogFragment;
import com.melsavio.phone.read.core.pannel.LightMenuPopupWindow;
import com.melsavio.phone.read.core.pannel.MenuPopupWindow;
import com.melsavio.phone.read.core.pannel.ReadOverFragment;
import com.melsavio.phone.read.core.pannel.SettingMenuPopupWindow;
import com.melsavio.phone.read.core.ui.ComicReadContainerView;
import com.melsavio.phone.read.core.ui.ComicReadPageView;
import com.melsavio.phone.read.core.ui.ImageTouchProgressUnit;
import com.melsavio.utils.AppUtil;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.FontManager;
import com.melsavio.utils.SdkVersionUtils;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.melsavio.utils.event.HandleFavoriteEvent;
import com.melsavio.utils.event.RefreshComicRealTimeEvent;
import com.melsavio.utils.event.SubscribeEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Unseal results arrive through the UnsealPictureListener callbacks, and each one reaches the book
 * only when the book exists and has data.
 */
public class ComicReadActivity extends BaseActivity implements UnsealPictureListener {

	/**
	 * A result of 1 for this login request reattaches and refreshes the book in onActivityResult.
	 */
	public static final int REQUEST_CODE_LOGIN_SEAL = 4101;
	/**
	 * A result of 1 for this request makes the book call requestUnseal for the current chapterId
	 * instead of refreshing.
	 */
	public static final int REQUEST_CODE_LOGIN_PAY = 4102;
	public static final int REQUEST_CODE_FAVORITE_10002 = 10002;
	public static final int REQUEST_CODE_FAVORITE_10003 = 10003;
	public static final int REQUEST_CODE_FAVORITE_10004 = 10004;
	private static final boolean DEBUG = true;
	private static final String EXTRA_COMIC_TYPE = "comic_type";
	private static final String FONT_FILE_NAME = "guids.TTF";
	private static final int REQUEST_CODE_DEFAULT = 100001;
	private static final float MAX_IMAGE_WIDTH = 800;

	public static final String EXTRA_CHAPTER_ID = "chapter_id";
	/**
	 * initFromIntent reads the same key as a string literal, so the two values must stay equal.
	 */
	public static final String EXTRA_COMIC_ID = "comic_id";
	public static final String EXTRA_IMAGE_INDEX = "imageIndex";
	public static final String EXTRA_IMAGE_ID = "imageId";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_ADS_ENTITY = "ads_entity";
	/**
	 * handleStateMessage reads this key with a default of 800021, a code that handleErrorCode's
	 * switch does not handle.
	 */
	public static final String EXTRA_PAGE_STATE_CODE = "page_statecode";
	public static final String EXTRA_UI_TAG = "ui_tag";
	public static final int UI_STATE_TWO = 2;
	/**
	 * handleStateAction also writes this key as a literal when it builds the pay intent.
	 */
	public static final String EXTRA_COMIC_ID_TAG = "comic_id_tag";
	public static final String EXTRA_CHAPTER_ID_TAG = "chapter_id_tag";
	public static final String EXTRA_TOTAL_CHAPTER_IDS_TAG = "total_chapters_ids_tag";
	public static final int UI_STATE_PAY = 1;
	public static final int UI_STATE_LOADING = 2;
	public static final int UI_STATE_ERROR = 3;
	/**
	 * Carries the realtime comic's VIP discount into the pay screen's arguments.
	 */
	public static final String EXTRA_FEE_DISCOUNT = "fee_discount";
	/**
	 * In onActivityResult a result of 291 completes the book and then refreshes it or shows the
	 * chapter, and a result of 293 calls onPayCanceled.
	 */
	public static final int REQUEST_CODE_PAY = 4097;
	/**
	 * When this request returns -1, the seal-picture dialog opens again.
	 */
	public static final int REQUEST_CODE_SEAL_DIALOG = 4098;
	/**
	 * The result data carries the praise, imageId and optPraise extras, which go to submitPraise.
	 */
	public static final int REQUEST_CODE_SEAL_PICTURE = 4099;

	private static final String TAG = ComicReadActivity.class.getSimpleName();
	static {
		sInitialized = false;
	}
	
	public static boolean sInitialized = false;
	/**
	 * The canonical class name serves both as the class name for Fragment.instantiate in
	 * showFragment and as the fragment tag that isFragmentVisible and closeCatalog look up.
	 */
	private static final String CATALOG_FRAGMENT_TAG = CatalogFragment.class
			.getCanonicalName();

	/**
	 * Set by jumpToChapter and by paid chapters in turnToPageFromCatalog. Cleared by
	 * dispatchMessage, by cancelling hint dialog 2, and 200 ms after onResume when the hint dialog
	 * is not showing. While it is true, dispatchTouchEvent drops new gestures, refresh errors show
	 * a failure state in dialog 2 instead of a toast, and the pay screen gets ui_tag 7.
	 */
	public boolean isPayPending = false;
	/**
	 * Records whether the current gesture's ACTION_DOWN went to the menu popup's content, so that
	 * the move and up events that follow go to the same place.
	 */
	boolean menuTouchConsumed = false;
	/**
	 * Holds the tag of the fragment shown in menu_container. It is empty or null when none is
	 * shown, and showFragment uses it to avoid replacing a fragment with itself.
	 */
	public String currentFragmentTag = "";

	private boolean isRecovering = false;
	private boolean isPageTurning = false;
	private Integer pendingChapterId = null;
	private boolean isFirstLoad = false;
	/**
	 * Written to the saved state as curImageIndex. It is restored with a default of -1 in
	 * onCreate, but onRestoreInstanceState reads it with no default, which gives 0 when the key is
	 * missing.
	 */
	private Integer savedImageIndex = -1;

	/**
	 * Serves as the anchor view for every popup menu, and its root view is what takeScreenshot
	 * captures.
	 */
	private View rootView;
	private ComicReadContainerView readContainer;
	/**
	 * Uses 25 dp when the platform reports a height of 0. The popup offsets use getStatusBarHeight
	 * instead of this field.
	 */
	private int statusBarHeight;
	private U17ReadLoadingLayout loadingLayout;
	private ComicReadPageView readPageView;
	private LinearLayout gestureHorizontalLayout;
	private LinearLayout gestureVerticalLayout;
	private boolean isGuideShown = false;
	private boolean isLoadCompleted;
	private TextView totalVentText;
	private LinearLayout tucaoInfoBar;
	private ComicReadContainerView readContainerView;
	private FragmentManager fragmentManager;
	private String chapterName;
	private ImageTouchProgressUnit imageTouchProgress = null;
	private boolean isDownloadPending = false;
	private boolean isJumpPending = false;
	public U17DetailHintDialog hintDialog;
	private boolean isActive = true;
	public BaseMenuPopupWindow menuPopup;
	/**
	 * First holds the decor view's drawing cache, then the scaled thumbnail made in
	 * postScreenshotResult. scheduleScreenshotHide clears it only while it still points to the
	 * bitmap that timer showed.
	 */
	private Bitmap screenshotBitmap;
	private UmengShareShell shareShell;
	/**
	 * Written on the screenshot worker thread after the JPEG is compressed, and read on the UI
	 * thread by the media scan and the share button.
	 */
	private String screenshotPath;

	/**
	 * Forwards chapter-file load updates to the book. Only tasks with status 1 are forwarded, and
	 * only while the activity is not finishing and the book has data. The receiver is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver chapterLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				if (intent.getAction().equals(
						"com.melsavio.comic.ComicLoadService.Load.chapter.file")) {
					DbZipTask task = intent.getParcelableExtra("task");
					// The comic and chapter ids default to -1 when the broadcast leaves them out,
					// and they reach onZipTaskUpdate unchanged.
					int comicId = intent.getIntExtra("comicId", -1);
					int chapterId = intent.getIntExtra("chapterId", -1);
					if (task.getStatus().intValue() == 1
							&& book != null && book.hasData()) {
						book.onZipTaskUpdate(task, comicId, chapterId);
					}
				}
			}
		}
	};

	private ImageFetcher imageFetcher;
	private int comicId;
	private int chapterId;
	private int imageId;
	private int pageStateCode;
	private AbsBook book;
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String extra;
			String actionString = intent.getAction();

			// Broadcasts without an action are ignored before anything else is read.
			if (DataTypeUtils.isEmpty(actionString)) {
				return;
			}

			if (context.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				extra = intent.getStringExtra("type");
				if (isDownloadPending) {
				}
			}
		}
	};
	/**
	 * Routes every message posted to this handler, including the ones the book sends through
	 * ReadContext, into dispatchMessage. The same handler runs the delayed runnables, and
	 * onDestroy clears all of its callbacks and messages.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ComicReadActivity.this.dispatchMessage(msg);
		}
	};
	/**
	 * Every two minutes asks MtaDataHandle to schedule a store for the current comic, skipping
	 * that step when comicId is -1.
	 */
	private Runnable keepAliveRunnable = new Runnable() {

		@Override
		public void run() {
			if (comicId != -1) {
				final MtaDataHandle handle = MtaDataHandle
						.getInstance(U17AppCfg.getAppContext());
				handle.scheduleStore(comicId);
			}

			// 2 * 60 * 1000 = 120000 ms. The runnable always reposts itself, so the loop keeps
			// going until the handler's callbacks are removed.
			uiHandler.postDelayed(keepAliveRunnable, 2 * 60 * 1000);
		}
	};
	/**
	 * While a gesture guide is visible, the first touch down only fades the guide out and is
	 * consumed. All other events pass through untouched.
	 */
	private View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// When neither guide is visible it returns false, so the touch reaches the views
				// underneath.
				if (gestureVerticalLayout.getVisibility() != View.VISIBLE
						&& gestureHorizontalLayout.getVisibility() != View.VISIBLE) {
					return false;
				}
				if (hideGestureGuide()) {
					readPageView.setGuideShow(false);
				}
				return true;
			}
			return false;
		}

	};
	/**
	 * Created lazily with a type: 0 in showSealPictureDialog, 3 for state 9, and 1 or 2 in action
	 * 8000022. Once created it is reused, and only action 8000022 calls setType, so the other
	 * paths show it with whatever type it already has.
	 */
	private SealPictureBusinessDialog sealPictureDialog;
	/**
	 * Timestamp of the last error code that handleErrorCode acted on. It limits handling to one
	 * action per second.
	 */
	private long lastActionTime;
	private ImageView vipHintView;
	private RelativeLayout screenshotContainer;
	private RelativeLayout screenshotShareButton;
	private View screenshotMask;
	private ImageView screenshotImageView;
	private U17DetailHintDialog detailHintDialog;
	private FrozenUserDialog frozenUserDialog;
	/**
	 * Built in initFromIntent as (image index, section -1, comic, chapter, mode 0) and passed to
	 * each new OnlineBook.
	 */
	private ReadPosition readPosition;
	private ReadPositionChangeListener positionListener;
	/**
	 * Rebuilt by updateChapterIds just before the pay screen opens, and passed to it as the total
	 * chapter id list.
	 */
	public ArrayList<Integer> chapterIds;

	@Override
	public void onUnsealFailed(int ventCount, int chapterId) {
		if (book != null && book.hasData()) {
			book.onChapterSwitch(ventCount, chapterId);
			MobclickAgent.onEvent(ComicReadActivity.this, "v3_finework_read_solutions_fail");
		}
	}

	/**
	 * The activity's own chapterId goes first, and the chapter id from the seal-picture result
	 * goes fourth. The cast holds because loadBook only creates OnlineBook instances.
	 */
	public void submitPraise(int state, int imageId, int chapterId) {
		if (book != null && book.hasData()) {
			((OnlineBook) book).updateSealPraise(this.chapterId, state, imageId, chapterId, 1, "");
		}
	}

	/**
	 * Copies the chapter, image and page-state code from the bundle into fields, then picks a
	 * branch from the message's what value, passed in as the pageStateCode parameter. That
	 * parameter hides the field of the same name, so the switch uses msg.what while
	 * handleErrorCode gets the bundle's code.
	 */
	public void handleStateMessage(int pageStateCode, Bundle bundle) {
		chapterId = bundle.getInt(EXTRA_CHAPTER_ID);
		imageId = bundle.getInt(EXTRA_IMAGE_ID, -1);
		// Example: a message with what 0 and no page_statecode extra sets the field to 800021.
		// handleErrorCode then only updates lastActionTime, because no case matches.
		this.pageStateCode = bundle.getInt(EXTRA_PAGE_STATE_CODE, 800021);

		// Only for what 0, book.restoreState is tried first. When it returns true the message
		// counts as handled and the switch is skipped.
		boolean shouldIgnore = pageStateCode == 0
				&& this.book != null && this.book.restoreState(bundle, pageStateCode, chapterId, true);
		if (!shouldIgnore) {
			switch (pageStateCode) {
				case 0: {
					// Turns the bundle's code into a login, frozen-user, refresh or pay action,
					// subject to the one-second throttle.
					handleErrorCode(this.pageStateCode);
					break;
				}
				case 1: {
					showSealPictureDialog();
					break;
				}
				case 2: {
					if (book != null) {
						book.refreshChapter(chapterId);
					}
					break;
				}
				// Opening a seal picture needs a login. Without a token it starts a login with
				// REQUEST_CODE_LOGIN_SEAL, whose result refreshes the book.
				case 6: {
					if (TextUtils.isEmpty(U17UserCfg.getToken())) {
						startLoginForResult(REQUEST_CODE_LOGIN_SEAL);
						break;
					}
					SealPictureEntity picInfo = bundle.getParcelable("SealPictureEntity");
					if (picInfo == null) {
						showToast("封印图读取错误");
					} else {
						// A picture whose state is 0 has not been bought yet, so the user only
						// sees a toast and the picture screen does not open.
						if (picInfo.getState() == 0) {
							showToast("需要先购买封印图");
							return;
						}
						Intent intent = new Intent(ComicReadActivity.this,
								SealPictureActivity.class);
						intent.putExtra("entity", picInfo);
						intent.putExtra("chapterId", this.chapterId);
						startActivityForResult(intent,
								REQUEST_CODE_SEAL_PICTURE);
					}
					break;
				}
				// State 9 requests an unseal. It stops with a toast when offline, calls
				// book.requestUnseal at once for a logged-in user, and otherwise shows the seal
				// dialog with type 3.
				case 9: {
					if (!ContextUtil.isNetworkAvailable(this)) {
						showToast("网络抽风了!");
						return;
					}
					if (!TextUtils.isEmpty(U17UserCfg.getToken())) {
						if (this.book != null) {
							this.book.requestUnseal(chapterId);
						}
						return;
					}
					if (this.sealPictureDialog == null) {
						this.sealPictureDialog = new SealPictureBusinessDialog(
								this, 3, this.comicId, this.chapterId,
								this.imageId, this.from);
					}
					this.sealPictureDialog.display();
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Override
	public void onUnsealSuccess(int chapterId, SealPictureEntity entity) {
		if (book != null && book.hasData()) {
			book.onSealPictureLoaded(chapterId, entity, 1, "");
			MobclickAgent.onEvent(ComicReadActivity.this, "v3_finework_read_solutions_success");
		}
	}

	protected void onLoadError(int code, String errorMessage) {
	}

	/**
	 * Starts the pay flow for a chapter. It sets pageStateCode to 800005 so that confirming hint
	 * dialog 2 retries, then handleErrorCode(800005) calls refreshUserThenRetry. When that
	 * succeeds, handleStateAction(800005) opens the pay screen. isLastChapter is only kept for
	 * isJumpPending().
	 */
	public void jumpToChapter(int chapterId, boolean isLastChapter) {
		this.isPayPending = true;
		this.chapterId = chapterId;
		this.isJumpPending = isLastChapter;
		pageStateCode = 800005;
		handleErrorCode(800005);
	}

	/**
	 * Message.getData creates an empty Bundle when none was set, so every message clears
	 * isPayPending before it is handled.
	 */
	public void dispatchMessage(Message msg) {
		final Bundle bundle = msg.getData();
		if (bundle != null) {
			isPayPending = false;
			handleStateMessage(msg.what, bundle);
		}
	}

	public void setReadPositionListener(ReadPositionChangeListener listener) {
		positionListener = listener;
	}

	/**
	 * In mode 4, when the page view holds a position from before the ads, the chapter name comes
	 * from that earlier chapter. Otherwise it comes from the position's own chapter. The listener
	 * gets book.savedPosition after the book has processed the change.
	 */
	public void seekToPosition(ReadPosition position, boolean fetchMore) {
		int readChapterId;
		if (position.mode == 4 && readPageView.getBeforeAdsPostion() != null) {
			readChapterId = readPageView.getBeforeAdsPostion().chapterId;
		} else {
			readChapterId = position.chapterId;
		}
		chapterName = book.comicDetail.getChapterName(readChapterId);
		book.onPositionChanged(position, fetchMore);
		if (positionListener != null) {
			positionListener.onReadPositionChanged(book.savedPosition);
		}
	}

	/**
	 * Keeps every non-null realtime chapter whose isView is not 1, in list order. It needs
	 * realtime data to be present and leaves an empty list when there are no chapters.
	 */
	public void updateChapterIds(ComicDetail comicDetail) {
		chapterIds = new ArrayList<Integer>();
		List<ComicRealtimeChapter> realTimeChapters = comicDetail.getRealtimeData()
				.getChapterList();
		if (!DataTypeUtils.isEmpty(realTimeChapters)) {
			for (ComicRealtimeChapter chapter : realTimeChapters) {
				if (chapter != null && chapter.getIsView() != 1) {
					chapterIds.add(chapter.getChapterId());
				}
			}
		}
	}

	/**
	 * dannum becomes the image index of a mode 0 position in the chosen chapter. For example, once
	 * the page view is ready and a user is stored, a chapter with payType 2 sets isPayPending and
	 * goes to jumpToChapter. In that case the catalog stays open. Any other chapter is jumped to
	 * directly and the catalog closes.
	 */
	public void turnToPageFromCatalog(int chapterId, int dannum) {
		isPayPending = false;
		if (book != null && book.hasData()) {
			ReadPosition position = new ReadPosition(dannum,
					book.comicDetail.getSectionId(chapterId),
					book.savedPosition.comicId, chapterId, 0);
			if (readPageView.isReady()) {
				Chapter chapter = book.comicDetail.getChapter(chapterId);
				if (chapter != null && U17UserCfg.getUser() != null) {
					int chapterStatus = chapter.getPayType();
					isPayPending = chapterStatus == 2;
				}
			}
			if (!isPayPending) {
				ULog.debug(TAG + " turnToPageFromCatalog",
						"chapterId:" + chapterId + ",,chapter name:"
								+ book.comicDetail.getChapterName(chapterId)
								+ ",chapter size"
								+ book.comicDetail.getChapterSize(chapterId));
				jumpToPosition(position);
				closeCatalog();
			} else {
				jumpToChapter(chapterId, true);
			}
		}
	}

	protected void onDownloadTasksChanged(List<DbChapterTaskInfo> tasks) {
		if (DataTypeUtils.isEmpty(tasks)) return;
		if (isDownloadPending) {

		}
	}

	/**
	 * A logged-in user first gets a user refresh, then action 8000022 picks the dialog type from
	 * the coin balance. A guest gets the dialog with type 0.
	 */
	private void showSealPictureDialog() {
		String accessToken = U17UserCfg.getToken();
		if (!TextUtils.isEmpty(accessToken)) {
			refreshUserThenRetry(8000022);
			return;
		}
		if (this.sealPictureDialog == null) {
			this.sealPictureDialog = new SealPictureBusinessDialog(this,
					0, this.comicId, this.chapterId,
					this.imageId, this.from);
		}
		this.sealPictureDialog.display();
	}

	/**
	 * Only for a logged-in user with a stored user entity. It fetches the number of freeze days
	 * and shows a FrozenUserDialog with those days on success, or without them on error. Any
	 * dialog already showing is dismissed first, so only one is ever on screen.
	 */
	private void showFrozenUserDialog() {
		String accessToken = U17UserCfg.getToken();
		if (TextUtils.isEmpty(accessToken)
				|| U17UserCfg.getUser() == null) {
			return;
		}
		GsonVolleyLoaderFactory.createObjectLoader(
				this, U17NetCfg.getFreezeDayUrl(this), FrozenDayData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FrozenDayData>() {
			@Override
			public void onError(int code, String errorMsg) {
				if (!isFinishing()) {
					if (frozenUserDialog != null && frozenUserDialog.isShowing()) {
						frozenUserDialog.dismiss();
					}
					frozenUserDialog = new FrozenUserDialog(ComicReadActivity.this);
					frozenUserDialog.show();
				}
			}

			@Override
			public void onSuccess(FrozenDayData data) {
				if (!(isFinishing() || data == null)) {
					if (frozenUserDialog != null && frozenUserDialog.isShowing()) {
						frozenUserDialog.dismiss();
					}
					frozenUserDialog = new FrozenUserDialog(ComicReadActivity.this,
							data.getDay());
					frozenUserDialog.show();
				}
			}
		}, this);
	}

	/**
	 * Online with a token, it shows hint dialog 2 as processing, reloads the member data, copies
	 * it into the stored user and then runs handleStateAction(actionTag). Online without a token
	 * it returns and does nothing. Offline, tag 800005 turns dialog 2 into a failure state, and
	 * any other tag shows a toast.
	 */
	public void refreshUserThenRetry(final int actionTag) {
		if (ContextUtil.isNetworkAvailable(this)) {
			String accessToken = U17UserCfg.getToken();
			if (!TextUtils.isEmpty(accessToken)) {
				showDialog(2, U17DetailHintDialog
						.buildArgs(0, "刷新用户信息中,请稍后……"));
				GsonVolleyLoaderFactory
						.createObjectLoader(this, U17NetCfg.getMemberRefreshUrl(this),
								PrePayRefreshUserData.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<PrePayRefreshUserData>() {
					@Override
					public void onError(int code, String errorMsg) {
						// With a payment pending, the dialog stays open in a failure state so that
						// its confirm button can retry 800005. Otherwise the dialog is removed and
						// a toast appears.
						if (!(ComicReadActivity.this == null || isFinishing())) {
							if (isPayPending) {
								showDialog(2,
										U17DetailHintDialog
												.buildArgs(1, "处理失败,请重试!"));
							} else {
								removeDialog(2);
								showToast("刷新用户信息失败,请重试!");
							}
						}
					}

					@Override
					public void onSuccess(
							final PrePayRefreshUserData prePayRefreshUserData) {
						// The update runs on uiHandler 500 ms later, so it is dropped when
						// onDestroy clears the handler before then.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!(ComicReadActivity.this == null || isFinishing())) {
									removeDialog(2);
									if (prePayRefreshUserData != null) {
										try {
											// Any exception here, including a missing stored user,
											// is caught and skips handleStateAction without any
											// message.
											UserEntity userEntity = U17UserCfg.getUser();
											userEntity.setSignType(prePayRefreshUserData
													.getSign_type());
											userEntity.setCoin(prePayRefreshUserData
													.getCoin());
											userEntity.setGroupUser(prePayRefreshUserData
													.getGroup_user());
											userEntity.setTicket(prePayRefreshUserData
													.getTicket());
											userEntity.setVipStatus(prePayRefreshUserData
													.getVip_status());
											userEntity.setVip_level(prePayRefreshUserData
													.getVip_level());
											userEntity.setVipEndTime(prePayRefreshUserData
													.getVip_end_time());
											userEntity.setReadingTicket(prePayRefreshUserData
													.getReadingTicket());
											// The user is saved before handleStateAction runs, so
											// the action comes after the refreshed fields are
											// stored.
											U17UserCfg.saveUser(userEntity);
											handleStateAction(actionTag);
										} catch (Exception e) {
										}
									}
								}
							}
						}, 500);
					}
				}, this);
				return;
			}
			return;
		} else if (actionTag == 800005) {
			showDialog(2, U17DetailHintDialog
					.buildArgs(1, "网络未连接"));
			return;
		} else {
			showToast("网络未连接");
			return;
		}
	}

	/**
	 * In mode 4 it goes back to the page view's position from before the ads and ignores index.
	 * Otherwise it keeps the saved section, comic, chapter and mode and only changes the image
	 * index.
	 */
	public void jumpToImage(int index) {
		if (book != null && book.hasData()) {
			jumpToPosition((book.savedPosition.mode == 4) ? readPageView
					.getBeforeAdsPostion() : new ReadPosition(index,
					book.savedPosition.sectionId,
					book.savedPosition.comicId,
					book.savedPosition.chapterId, book.savedPosition.mode));
		}
	}

	/**
	 * Returns {0, 0} before the page view has been looked up.
	 */
	public int[] getPagesInfo() {
		return readPageView == null ? new int[] { 0, 0 } : readPageView
				.getPagesInfo();
	}

	/**
	 * true adds FLAG_FULLSCREEN and false removes it, whatever the parameter's name says.
	 */
	public void setFullscreenFlag(boolean showStatusBar) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		if (showStatusBar) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			// FLAG ^ -1 equals ~FLAG, because -1 has every bit set, so only the fullscreen bit is
			// cleared.
			layoutParams.flags &= (WindowManager.LayoutParams.FLAG_FULLSCREEN ^ -1);
		}
		window.setAttributes(layoutParams);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = true;
		if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
			if (!menuTouchConsumed) {
				return super.dispatchTouchEvent(event);
			}
			if (menuPopup == null) {
				return super.dispatchTouchEvent(event);
			}
			menuPopup.dispatchTouchToContent(event);
			return true;
		} else if (isPayPending) {
			return false;
		} else {
			if (menuPopup == null || !menuPopup.isShowing()) {
				menuTouchConsumed = false;
				return super.dispatchTouchEvent(event);
			}
			if (menuPopup.isTouchOutsideBlank(event)) {
				menuPopup.dispatchTouchToContent(event);
				menuTouchConsumed = true;
				return result;
			}
			menuTouchConsumed = false;
			return super.dispatchTouchEvent(event);
		}
	}

	/**
	 * Creates the fragment from the tag as a class name and swaps it into menu_container with
	 * slide animations. It goes on the back stack so that popBackStack closes it.
	 * commitAllowingStateLoss lets this run even after the state has been saved.
	 */
	private void showFragment(String tag, Bundle args) {
		if (TextUtils.isEmpty(tag) || !tag.equals(currentFragmentTag)) {
			FragmentTransaction transaction = this.fragmentManager
					.beginTransaction();

			Fragment fragment = Fragment.instantiate(this, tag, args);
			transaction.setCustomAnimations(R.anim.in_from_right,
					R.anim.out_to_right);
			transaction.replace(R.id.menu_container, fragment, tag);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			currentFragmentTag = tag;
			return;
		}
	}

	/**
	 * View mode 1 is scrolling and 0 is gallery. Choosing gallery while the stored setting is
	 * landscape asks for portrait orientation but leaves the stored setting as it is. A toast
	 * names the chosen mode.
	 */
	public void setReadMode(boolean isScrolling) {
		int viewMode = 0;
		if (!isScrolling) {
			if (U17AppCfg.getInstance().isLandscape()) {
				setOrientationLandscape(false);
			}
		}
		if (isScrolling) {
			viewMode = 1;
		}
		readPageView.applyViewMode(viewMode);

		MobclickAgent.onEvent(ComicReadActivity.this, isScrolling ? "read_page_type_list_V3" : "read_page_type_gallery_V3");

		if (shouldShowGuide()) {
			readPageView.setGuideShow(true);
		}

		String modeStr = isScrolling ? "卷纸模式" : "平推模式";
		showToast("阅读模式：" + modeStr);
	}

	@Override
	public void finish() {
		if (readPageView != null) {
			// Danmu is cleared before the activity finishes, while the page view still exists.
			readPageView.clearDanmu();
		}
		super.finish();
	}

	/**
	 * Pops the back stack only when the catalog is the current fragment, then sets the tag to
	 * null, which TextUtils.isEmpty treats like the empty string.
	 */
	public void closeCatalog() {
		if (!TextUtils.isEmpty(currentFragmentTag)
				&& currentFragmentTag.equals(CATALOG_FRAGMENT_TAG)) {
			fragmentManager.popBackStack();
			currentFragmentTag = null;
		}
	}

	public void setBalanceMode(boolean isBalanced) {
		// Zoom level 0 is the balanced mode and 1 the other mode, and each choice logs its own
		// analytics event.
		readPageView.applyZoomLevel(isBalanced ? 0 : 1);
		MobclickAgent.onEvent(ComicReadActivity.this, isBalanced ? "read_page_mode_balance_V3" : "read_page_mode_fast_V3");
	}

	@TargetApi(19)
	public void setTranslucentStatusBar(boolean on) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * Returns true in landscape or when the book's read mode is 1. Otherwise it returns true only
	 * if the turn mode is 1. Example: portrait, read mode 0 and turn mode 0 give false.
	 */
	public boolean isSinglePageMode() {
		boolean isListFlip = true;
		boolean isSinglePageModeFirst = false;
		if (!U17AppCfg.getInstance().isLandscape()) {
			if (this.book != null && this.book.hasData()) {
				isSinglePageModeFirst = this.book.getReadMode() == 1;
			}
			if (!isSinglePageModeFirst) {
				isListFlip = U17AppCfg.getInstance().getTurnMode() != 1 ? false : true;
				return isListFlip;
			}
		}
		isListFlip = true;
		return isListFlip;
	}

	public void clearReadPositionListener() {
		positionListener = null;
	}

	/**
	 * Toggles the main menu. book must not be null. Each time the menu opens a new MenuPopupWindow
	 * is inflated, anchored at the bottom of rootView and moved by the status bar height.
	 */
	public void showMenu() {
		if (book.hasData()) {
			MobclickAgent.onEvent(ComicReadActivity.this, "read_page_center_click_V3");
			if (this.menuPopup != null && this.menuPopup.isShowing()) {
				dismissMenu();
			} else {
				this.menuPopup = new MenuPopupWindow(
						this,
						((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
								R.layout.fragment_reader_menu, null, false));

				menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
						-getStatusBarHeight());
			}
		}
	}

	public void hideMenu() {
		dismissMenu();
	}

	public boolean isSeekEnabled() {
		return readPageView.getEnableSeek();
	}

	/**
	 * Results are used only while the book has data. The else-if chain handles at most one of the
	 * pay, login, refresh, seal-dialog and cancel results. The seal-picture praise check and the
	 * share agent run on every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (book != null && book.hasData()) {
			// After a successful payment the book is reattached and completed. Then it either
			// refreshes fully or, when a chapter jump was waiting on the payment, shows that
			// chapter.
			if (requestCode == REQUEST_CODE_PAY && resultCode == 291) {
				book.onAttach();
				book.onComplete();
				if (!isPayPending) {
					refreshBook();
				} else {
					book.onChapterVisible(chapterId);
				}
			} else if (requestCode == 4100 && resultCode == 1) {
				book.onAttach();
				refreshBook();
			} else if (requestCode == REQUEST_CODE_LOGIN_SEAL
					&& resultCode == 1) {
				book.onAttach();
				refreshBook();
			} else if (requestCode == REQUEST_CODE_LOGIN_PAY
					&& resultCode == 1) {
				book.requestUnseal(chapterId);
			} else if (requestCode == 293
					&& resultCode == 1) {
				book.onAttach();
				refreshBook();
			} else if (requestCode == REQUEST_CODE_SEAL_DIALOG
					&& resultCode == -1) {
				showSealPictureDialog();
			} else if (requestCode == REQUEST_CODE_PAY
					&& resultCode == 293) {
				book.onPayCanceled();
			}
			if (requestCode == REQUEST_CODE_SEAL_PICTURE
					&& resultCode == -1 && data != null) {
				int state = data.getIntExtra("praise", -1);
				int imageId = data.getIntExtra("imageId", -1);
				int chapterId = data.getIntExtra("optPraise", 0);
				submitPraise(state, imageId, chapterId);
			}
			UmengShareAgent.getInstance(this).onActivityResult(requestCode, resultCode, data, this);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The page view uses slider mode only in landscape.
		readPageView.setSliderMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and the from value are set before super.onCreate. The views are set up
		// before the listeners and initFromIntent, because both of them, and loadBook, use the
		// views that initViews looks up.
		setTranslucentStatusBar(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setFullscreenFlag(true);
		this.fragmentManager = getSupportFragmentManager();
		this.shareShell = new UmengShareShell(this);
		if (getIntent() != null) {
			// Appends ",read" to the caller's from value. A missing extra gives "null,read"
			// through string concatenation.
			from = getIntent().getStringExtra("from") + ",read";
		}
		super.onCreate(savedInstanceState);
		BroadCastHelper.registerReceiver(LocalBroadcastManager
				.getInstance(this), Downloader.getInstance().getContext(),
				chapterLoadReceiver,
				"com.melsavio.comic.ComicLoadService.Load.chapter.file");
		this.imageFetcher = ImageFetcher.getInstance();
		setContentView(R.layout.activity_reader);
		initViews();
		setupListeners();
		initFromIntent();
		try {
			ActionBar supportActionBar = getSupportActionBar();
			if (supportActionBar != null && supportActionBar.isShowing()) {
				supportActionBar.hide();
			}
		} catch (Exception e) {
		}
		EventBus eventBus = EventBus.getDefault();
		eventBus.register(this);
		if (savedInstanceState != null) {
			restoreImageIndex(savedInstanceState);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog;
		switch (id) {
			case 2: {
				this.hintDialog = new U17DetailHintDialog(this);
				this.hintDialog
						.setCallback(new U17DetailHintDialog.DialogDetailHintCallback() {

							@Override
							public void onConfirm() {
								if (pageStateCode == 800005) {
									refreshUserThenRetry(pageStateCode);
								}
							}

							@Override
							public void onCancel() {
								if (book != null && book.hasData()) {
									book.onPayCanceled();
								}
								isPayPending = false;
							}

						});
				dialog = this.hintDialog;
				break;
			}
			case 3: {
				this.hintDialog = new U17DetailHintDialog(this);
				this.hintDialog
						.setCallback(new U17DetailHintDialog.DialogDetailHintCallback() {
							@Override
							public void onConfirm() {
								if (book != null && book.hasData()) {
									book.onFinish();
								}
							}

							@Override
							public void onCancel() {
								if (book != null) {
									book.onRefreshUi();
								}
							}
						});
				dialog = this.hintDialog;
				break;
			}
			default: {
				dialog = this.hintDialog;
				break;
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		uiHandler.removeCallbacksAndMessages(null);
		if (readPageView != null) {
			readPageView.onDestroy();
		}
		if (book != null) {
			book.onDestroy();
		}
		imageFetcher.cancelAllWorkers();
		BroadCastHelper.unregisterReceiver(LocalBroadcastManager
				.getInstance(this), Downloader.getInstance().getContext(),
				chapterLoadReceiver);
		BroadCastHelper.unregisterReceiver(LocalBroadcastManager
				.getInstance(this), Downloader.getInstance().getContext(),
				connectivityReceiver);
		removeFragmentById(R.id.id_reader_over_container);
		removeFragmentById(R.id.id_chapter_container);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSubscribe(SubscribeEvent event) {
		addToFavorites();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (hideGestureGuide()) {
			readPageView.setGuideShow(false);
			return true;
		}
		if (!isFragmentVisible(CATALOG_FRAGMENT_TAG)) {
			return super.onKeyDown(keyCode, event);
		}
		setPageNumberVisible(true);
		getSupportFragmentManager().popBackStack();
		currentFragmentTag = null;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed. The menu key toggles the main menu, and it opens the
		// menu only when the book has data and the loading layout shows content. The back key
		// closes the menu, then the catalog, then a guide, in that order, before the default
		// handling runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			case KeyEvent.KEYCODE_MENU:
				removeMenuFragment();
				if (menuPopup != null && menuPopup.isShowing()) {
					dismissMenu();
					return true;
				} else if (book == null) {
					return super.onKeyUp(keyCode, event);
				} else {
					if (!book.hasData()) {
						return super.onKeyUp(keyCode, event);
					}
					if (loadingLayout.getCurState() != NewU17LoadingLayout.STATE_CONTENT) {
						return super.onKeyUp(keyCode, event);
					}
					this.menuPopup = new MenuPopupWindow(
							this,
							((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
									R.layout.fragment_reader_menu, null,
									false));
					menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
							-getStatusBarHeight());
					return true;
				}
			case KeyEvent.KEYCODE_BACK:
				if (menuPopup != null && menuPopup.isShowing()) {
					dismissMenu();

					return true;
				} else if (isFragmentVisible(CATALOG_FRAGMENT_TAG)) {
					getSupportFragmentManager().popBackStack();
					currentFragmentTag = null;
					return true;
				} else if (!hideGestureGuide()) {
					return super.onKeyUp(keyCode, event);
				} else {
					readPageView.setGuideShow(false);
					return true;
				}
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		uiHandler.removeCallbacks(keepAliveRunnable);
		initFromIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		if (readPageView != null) {
			readPageView.unregisterBatteryReceiver();
		}
		if (book != null && book.hasData()) {
			book.onStart();
			book.onStop();
			if (U17UserCfg.getUser() != null) {
				ReadRecordService.getInstance(getApplicationContext())
						.syncReadRecords();
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		if (id == 2 || id == 3) {
			U17DetailHintDialog hintDialog = (U17DetailHintDialog) dialog;
			if (args != null) {
				int state = args.getInt("state", 0);
				String msg = args.getString("msg");
				if (TextUtils.isEmpty(msg)) {
					msg = "处理中";
				}
				if (state == 0) {
					hintDialog.showProcessing(msg);
				} else if (state == 2) {
					hintDialog.showSuccess("");
				} else if (state == 1) {
					if (TextUtils.isEmpty(msg)) {
						msg = "处理失败，请重试";
					}
					hintDialog.showFailure(msg);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshBuyState(RefreshComicRealTimeEvent event) {
		if (event.getComicId() == comicId && book != null && book.hasData()) {
			book.refreshBuyState();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedImageIndex = savedInstanceState.getInt("curImageIndex");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSystemUi();
		if (readPageView != null) {
			readPageView.registerBatteryReceiver();
		}
		if (book != null) {
			book.onAttach();
		}
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hintDialog != null && !hintDialog.isShowing()) {
					isPayPending = false;
				}
			}
		}, 200);
	}

	/**
	 * Writes the saved image index under curImageIndex so that onCreate and onRestoreInstanceState
	 * can read it back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (savedImageIndex != null) {
			outState.putInt("curImageIndex", savedImageIndex.intValue());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public AbsBook getBook() {
		return book;
	}

	public String getChapterName() {
		return chapterName;
	}

	public UmengShareShell getShareShell() {
		return shareShell;
	}

	public boolean isJumpPending() {
		return isJumpPending;
	}

	/**
	 * An intent without comic_id finishes the activity. Otherwise the chapter defaults to -1 and
	 * the image index to 0. The keep-alive loop is started, the orientation is applied, and a new
	 * book is loaded.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		this.comicId = intent.getIntExtra("comic_id", -1);
		if (this.comicId == -1) {
			finish();
		} else {
			int chapterId = intent.getIntExtra(EXTRA_CHAPTER_ID, -1);
			int imageIndex = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);

			// The keep-alive loop starts 100 ms later and then repeats itself. It is stopped by
			// removeCallbacksAndMessages in onDestroy, and removed in onNewIntent before a restart.
			uiHandler.postDelayed(keepAliveRunnable, 100);
			this.readPosition = new ReadPosition(imageIndex, -1, this.comicId, chapterId, 0);

			boolean isLand = U17AppCfg.getInstance().isLandscape();
			// landscape is only kept outside the gallery turn mode
			if (U17AppCfg.getInstance().getTurnMode() == 0) {
				isLand = false;
			}
			setOrientationLandscape(isLand);
			loadBook();
		}
	}

	/**
	 * Each call replaces the book with a new OnlineBook. The old book is destroyed and the
	 * container scrolls back to page 0. The loading view shows until the book reports back. After
	 * attaching, a book that already has data only saves its read position, and any other book
	 * reloads.
	 */
	private void loadBook() {
		LoaderManager loaderManager = getSupportLoaderManager();
		ReadContext context = new ReadContext(this, uiHandler, loaderManager, readPageView, loadingLayout);

		//显示loading
		loadingLayout.showLoading();
		AbsBook oldBook = book;
		book = new OnlineBook(context, readPosition);

		if (oldBook != null) {
			oldBook.onDestroy();
			readContainerView.scrollToPage(0);
		}

		//如果目录打开则关闭
		if (isFragmentVisible(CATALOG_FRAGMENT_TAG)) {
			setPageNumberVisible(true);
			getSupportFragmentManager().popBackStack();
			currentFragmentTag = null;
		}

		// This receiver is registered with the local broadcast manager each time a book loads.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		book.onAttach();
		if (book.hasData()) {
			book.saveReadPosition();
		} else {
			book.reload();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	/**
	 * Returns 0 below API 19, the level from which setTranslucentStatusBar takes effect.
	 */
	private int getStatusBarHeight() {
		return Build.VERSION.SDK_INT < 19 ? 0 : AppUtil.getStatusBarHeight(this);
	}

	/**
	 * The horizontal guide is checked first. The view stays VISIBLE until the 500 ms fade ends, so
	 * a second call during the fade starts it again and still returns true.
	 */
	private boolean hideGestureGuide() {
		if (gestureHorizontalLayout.getVisibility() == View.VISIBLE) {
			fadeOutView(gestureHorizontalLayout);
			return true;
		} else if (gestureVerticalLayout.getVisibility() == View.VISIBLE) {
			fadeOutView(gestureVerticalLayout);
			return true;
		}
		return false;
	}

	/**
	 * The screenshot share button opens the share screen with the saved path and hides the
	 * preview. Retry calls book.onFinish. A chapter switch from the page view passes its first
	 * argument to jumpToChapter as the chapter id. When the data finishes loading, the gesture
	 * guide may appear. When a page of the container is selected, the end-of-comic panel is set
	 * up.
	 */
	private void setupListeners() {
		this.screenshotShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPoolManager.getInstance().play(ComicReadActivity.this);
				Intent intent = new Intent(ComicReadActivity.this, ScreenshotShareActivity.class);
				intent.putExtra("path", screenshotPath);
				startActivity(intent);
				if (screenshotContainer != null) {
					screenshotContainer.setVisibility(View.GONE);
				}
			}
		});
		loadingLayout.setOnLayoutErrorRetryListener(new OnLayoutErrorRetryListener() {
			@Override
			public void onRetry() {
				if (book != null) {
					book.onFinish();
				}
			}
		});
		readPageView
				.setSwitchChangerListener(new ComicReadPageView.SwitchChapterListener() {
					@Override
					public void onChapterLoadRequest(boolean isNext) {
					}

					@Override
					public void onChapterSwitchWithAnim(int chapterId,
							boolean immediately, boolean isAddChapterIds) {
					}

					@Override
					public void onChapterSwitch(int direction, boolean isNext) {
						jumpToChapter(direction, false);
					}
				});
		readPageView.setInitDataComplete(new ComicReadPageView.INotifyInitDataComplete() {
			@Override
			public void onInitDataComplete() {
				if (shouldShowGuide()) {
					readPageView.setGuideShow(true);
				}
			}
		});

		this.gestureHorizontalLayout.setOnTouchListener(gestureTouchListener);
		this.gestureVerticalLayout.setOnTouchListener(gestureTouchListener);

		readContainerView.setViewListener(new ComicReadContainerView.MyScrollViewListener() {

			@Override
			public void onPageSelected(int position) {
				// Page numbers are hidden only on container page 1.
				setPageNumberVisible(position != 1);
				// 200 ms later the menu closes and the end-of-comic fragment is filled in. This
				// needs book to be non-null and the activity not finishing.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!((ComicReadActivity.this == null) || isFinishing())) {
							if (menuPopup != null && menuPopup.isShowing()) {
								dismissMenu();
							}
							if (book.getComicStatic2() != null) {
								ComicStatic comicStatic = book.getComicStatic2();
								if (comicStatic.getComicStaticAuthor() == null) {
									// Supplies an empty author, so the avatar and name lookups
									// below never hit a null author.
									comicStatic.setComicStaticAuthor(new ComicStaticAuthor());
								}
								Fragment fragment = fragmentManager
										.findFragmentById(R.id.id_reader_over_container);
								// The fragment is added once. After that it only receives new
								// comic info when its comic id differs from the current one.
								if (fragment == null) {
									String tag = ReadOverFragment.class.getCanonicalName();
									Bundle args = new Bundle();
									args.putInt("comicId", comicStatic.getComicId());
									args.putString("seriesStatus", comicStatic
											.getSeriesStatus());
									args.putString("avatar", comicStatic
											.getComicStaticAuthor().getAvatar());
									args.putString("name", comicStatic.getName());
									args.putString("authorName", comicStatic
											.getComicStaticAuthor().getName());
									args.putString("cover", comicStatic
											.getCover());
									args.putString("from", from);
									args.putParcelable("comicStatic", comicStatic);
									fragment = Fragment.instantiate(
											ComicReadActivity.this, tag, args);
									FragmentTransaction transaction = fragmentManager
											.beginTransaction();
									transaction
											.add(
													R.id.id_reader_over_container,
													fragment);
									transaction.commitAllowingStateLoss();
								} else if (fragment instanceof ReadOverFragment) {
									ReadOverFragment overFragment = (ReadOverFragment) fragment;
									if (overFragment.getComicId2() != comicStatic.getComicId()) {
										overFragment.setComicInfo(comicStatic
												.getComicId(), comicStatic
												.getSeriesStatus(), comicStatic
												.getComicStaticAuthor()
												.getAvatar(), comicStatic
												.getName(), comicStatic
												.getComicStaticAuthor()
												.getName(), comicStatic
												.getCover());
									}
								}
							}
						}
					}
				}, 200);
			}
		});
	}

	/**
	 * Finds every view, starts the loading view and initialises the page view with the handler,
	 * the activity, the container and the image fetcher. Both gesture guides get the custom font
	 * and start hidden.
	 */
	protected void initViews() {
		this.statusBarHeight = AppUtil.getStatusBarHeight(this);
		if (this.statusBarHeight == 0) {
			this.statusBarHeight = ContextUtil.dpToPx(this, 25);
		}
		this.rootView = findViewById(R.id.reader_root_view);
		this.loadingLayout = (U17ReadLoadingLayout) findViewById(R.id.reader_loading_layout);
		this.loadingLayout.showLoading();

		this.readContainerView = (ComicReadContainerView) findViewById(R.id.id_reader_container);
		this.readPageView = (ComicReadPageView) findViewById(R.id.id_reader_main);
		this.readPageView.init(this.uiHandler, this, this.readContainerView, this.imageFetcher);
		this.totalVentText = (TextView) findViewById(R.id.id_vent_total_txt);
		this.tucaoInfoBar = (LinearLayout) findViewById(R.id.id_tucao_info_bar);
		Typeface typeface = FontManager.loadCustomTypeface(getApplicationContext(), FONT_FILE_NAME);

		this.gestureHorizontalLayout = (LinearLayout) findViewById(R.id.gesture_help_h_scroll);
		FontManager.applyTypeface(gestureHorizontalLayout, typeface);
		this.gestureHorizontalLayout.setVisibility(View.GONE);
		this.gestureVerticalLayout = (LinearLayout) findViewById(R.id.gesture_help_v_scroll);
		FontManager.applyTypeface(gestureVerticalLayout, typeface);
		this.gestureVerticalLayout.setVisibility(View.GONE);
		this.vipHintView = (ImageView) findViewById(R.id.vip_hint);
		this.screenshotImageView = (ImageView) findViewById(R.id.iv_reader_screenshot_image);
		this.screenshotContainer = (RelativeLayout) findViewById(R.id.rl_reader_screenshot_parent);
		this.screenshotShareButton = (RelativeLayout) findViewById(R.id.rl_reader_screenshot_share);
		this.screenshotMask = findViewById(R.id.rl_reader_screenshot_background);
	}

	private void restoreImageIndex(Bundle bundle) {
		if (bundle != null) {
			this.savedImageIndex = bundle.getInt("curImageIndex", -1);
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing reader in the task.
	 */
	public static void launchReader(Context context, int bookId, int chapterId,
			int imageIndex) {
		Intent intent = new Intent(context, ComicReadActivity.class);
		intent.putExtra(EXTRA_COMIC_ID, bookId);
		intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
		intent.putExtra(EXTRA_IMAGE_INDEX, imageIndex);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void launchReaderFrom(Context context, int bookId,
			int chapterId, int imageIndex, String from) {
		Intent intent = new Intent(context, ComicReadActivity.class);
		intent.putExtra(EXTRA_COMIC_ID, bookId);
		intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
		intent.putExtra(EXTRA_IMAGE_INDEX, imageIndex);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * Sets the image id but no image index, so initFromIntent starts at index 0.
	 */
	public static void launchReaderAtImage(Context context, int bookId,
			int chapterId, int imageId) {
		Intent intent = new Intent(context, ComicReadActivity.class);
		intent.putExtra(EXTRA_COMIC_ID, bookId);
		intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
		intent.putExtra(EXTRA_IMAGE_ID, imageId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@TargetApi(11)
	private void showScreenshotPreview(Bitmap bitmap) {
		showScreenshotThumbnail(bitmap);
		this.screenshotMask.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(this.screenshotMask,
				"Alpha", new float[]{1f, 0f});
		animator.setDuration(300);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				screenshotMask.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
	}

	/**
	 * Shows the thumbnail and sets it to hide after three seconds.
	 */
	private void showScreenshotThumbnail(Bitmap bitmap) {
		this.screenshotContainer.setVisibility(View.VISIBLE);
		this.screenshotImageView.setImageBitmap(bitmap);
		scheduleScreenshotHide();
	}

	/**
	 * Returns false when no fragment has the tag, and otherwise the fragment's own visibility.
	 */
	private boolean isFragmentVisible(String tag) {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (fragment == null) {
			return false;
		}
		return fragment.isVisible();
	}

	private void jumpToPosition(ReadPosition position) {
		if (book != null && book.hasData()) {
			book.seekTo(position);
		}
	}

	/**
	 * An id of -1 is ignored. When a fragment is removed, currentFragmentTag is reset to empty.
	 */
	private void removeFragmentById(int id) {
		if (id != -1) {
			Fragment fragment = fragmentManager
					.findFragmentById(id);
			if (fragment != null) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.remove(fragment);
				transaction.commitAllowingStateLoss();
				currentFragmentTag = "";
			}
			return;
		}
	}

	private void removeMenuFragment() {
		Fragment fragment = fragmentManager.findFragmentById(R.id.menu_container);
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
			currentFragmentTag = "";
		}
	}

	private void removeFragmentByTag(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(fragment);
				transaction.commitAllowingStateLoss();
				currentFragmentTag = "";
			}
		}
	}

	private void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	/**
	 * Three persisted flags record which guides have been seen. The first time a guide applies,
	 * this makes a guide layout visible, marks that flag and returns true. In landscape it checks
	 * the landscape flag. In portrait, single-page mode checks the vertical flag and other modes
	 * check the horizontal flag. For example, portrait, not single-page and horizontal not yet
	 * seen shows a guide and sets the horizontal flag.
	 */
	public boolean shouldShowGuide() {
		boolean showHelp = true;
		boolean isGuideShown = U17AppCfg.getInstance().isLandscapeGuideShown();
		boolean isVerticalGuideShown = U17AppCfg.getInstance().isVerticalGuideShown();
		boolean isHorizontalGuideShown = U17AppCfg.getInstance().isHorizontalGuideShown();
		if (isVerticalGuideShown && isHorizontalGuideShown && isGuideShown) {
			showHelp = false;
		} else {
			if (U17AppCfg.getInstance().isLandscape()) {
				if (!isGuideShown) {
					updateGestureHelp();
					U17AppCfg.getInstance().setLandscapeGuideShown();
				} else {
					showHelp = false;
				}
			} else {
				boolean singlePageMode = isSinglePageMode();
				if (singlePageMode) {
					singlePageMode = true;
				}
				// Example: portrait, single-page mode and vertical guide already seen enters this
				// branch and returns false. With the vertical guide not yet seen, the else branch
				// shows it instead.
				if (U17AppCfg.getInstance().isLandscape() || !singlePageMode || isVerticalGuideShown) {
					if (singlePageMode) {
						showHelp = false;
					} else if (isHorizontalGuideShown) {
						showHelp = false;
					} else {
						updateGestureHelp();
						U17AppCfg.getInstance().setHorizontalGuideShown();
					}
				} else {
					updateGestureHelp();
					U17AppCfg.getInstance().setVerticalGuideShown();
				}
			}
		}
		return showHelp;
	}

	public void setPageNumberVisible(boolean isVisible) {
		if (readPageView != null) {
			readPageView.setDannumVisible(isVisible);
		}
	}

	/**
	 * Changes orientation only between explicit portrait and landscape requests. For example, a
	 * requested orientation of unspecified stays as it is for either argument. Each change logs an
	 * analytics event.
	 */
	private void setOrientationLandscape(boolean isLandscape) {
		if (isLandscape && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			MobclickAgent.onEvent(ComicReadActivity.this, "read_page_screen_orientation_landscape_V3");
		} else if (!isLandscape && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			MobclickAgent.onEvent(ComicReadActivity.this, "read_page_screen_orientation_portrait_V3");
		}
	}

	/**
	 * Which layout appears depends only on the turn mode: 1 shows the vertical guide and anything
	 * else the horizontal one, whichever flag shouldShowGuide set.
	 */
	public void updateGestureHelp() {
		int turnModel = U17AppCfg.getInstance().getTurnMode();
		if (turnModel == 1) {
			gestureVerticalLayout.setVisibility(View.VISIBLE);
			gestureHorizontalLayout.setVisibility(View.GONE);
		} else {
			gestureHorizontalLayout.setVisibility(View.VISIBLE);
			gestureVerticalLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Codes 800002 and 800003 start a login. Code 800004 shows the frozen-user dialog when the
	 * realtime chapter's isView is 3, and otherwise refreshes the user before the VIP pay screen.
	 * Code 800005 refreshes the user before the chapter pay screen. Other codes do nothing.
	 */
	private void handleErrorCode(int errorCode) {
		long currentTime = System.currentTimeMillis();
		// Example: two calls 600 ms apart run only the first. The second is dropped, not queued,
		// and lastActionTime is updated only when a call passes this check.
		if (currentTime - this.lastActionTime > 1000 && errorCode != -1) {
			this.lastActionTime = currentTime;
			switch (errorCode) {
				case 800002:
				case 800003:
					startLoginForResult(4100);
					return;
				case 800004:
					try {
						if (book.comicDetail.getRealtimeData()
								.getRealTimeChapter(this.chapterId).getIsView() == 3) {
							showFrozenUserDialog();
							return;
						}
						refreshUserThenRetry(errorCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				case 800005:
					refreshUserThenRetry(errorCode);
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Runs after a successful user refresh. 800002 and 800003 log in with request code 0. 800004
	 * opens the VIP pay screen for this comic. 800005 opens the chapter pay screen. 800006
	 * refreshes the chapter. 8000022 shows the seal dialog with type 2 when there is no user or
	 * fewer than 100 coins, and type 1 otherwise.
	 */
	private void handleStateAction(int actionTag) {
		switch (actionTag) {
			case 800002:
			case 800003: {
				Intent intent = new Intent();
				intent.setAction(".activitys.LoginActivity");
				startActivityForResult(intent, 0);
				return;
			}
			case 800004: {
				Intent intent = new Intent();
				intent.setAction("com.melsavio.comic.pay");
				Bundle arg = new Bundle();
				arg.putInt("open_vip_comic_id_tag", this.comicId);
				intent.putExtras(arg);
				intent.putExtra("from", from);
				startActivityForResult(intent, REQUEST_CODE_PAY);
				return;
			}
			case 800005: {
				ComicDetail detail = book.comicDetail;
				// When the realtime data lacks the chapter, no pay screen opens, and an error is
				// reported only when reporting is enabled.
				if (detail.getRealtimeData().getRealTimeChapter(
						this.chapterId) == null) {
					if (U17AppCfg.reportErrors) {
						MobclickAgent.reportError(U17AppCfg.getContext(), "comic id:"
								+ detail.getComicId()
								+ ",found error, static chapter size is not same as dynaticChapterSize,s size:"
								+ detail.getRealtimeData().getChapterList().size()
								+ ",d size:"
								+ detail.getRealtimeData().getChapterList().size()
								+ ",missing chapter id is:" + this.chapterId);
					}
				} else {
					updateChapterIds(detail);
					Bundle args = new Bundle();
					// With a payment pending, dialog 2 is removed and the pay screen gets ui_tag
					// 7. Otherwise it gets ui_tag 1.
					if (this.isPayPending) {
						removeDialog(2);
						args.putInt("ui_tag", 7);
					} else {
						args.putInt("ui_tag", 1);
					}
					args.putInt(EXTRA_CHAPTER_ID_TAG, this.chapterId);
					args.putInt("comic_id_tag", this.comicId);
					args.putIntegerArrayList(EXTRA_TOTAL_CHAPTER_IDS_TAG,
							this.chapterIds);
					args.putFloat(EXTRA_FEE_DISCOUNT, detail.getRealtimeData()
							.getComic().getVip_discount());
					args.putString("from", this.from);
					Intent intent2 = new Intent();
					intent2.putExtras(args);
					intent2.setAction("com.melsavio.comic.pay");
					startActivityForResult(intent2, REQUEST_CODE_PAY);
				}
				return;
			}
			case 800006:
				if (book != null) {
					book.refreshChapter(chapterId);
				}
				return;
			case 8000022: {
				UserEntity userEntity = U17UserCfg.getUser();
				if (userEntity == null || userEntity.getCoin() < 100) {
					if (this.sealPictureDialog == null) {
						this.sealPictureDialog = new SealPictureBusinessDialog(
								this, 2, this.comicId, this.chapterId,
								this.imageId, this.from);
					} else {
						this.sealPictureDialog.setType(2);
					}
				} else if (this.sealPictureDialog == null) {
					this.sealPictureDialog = new SealPictureBusinessDialog(
							this, 1, this.comicId, this.chapterId,
							this.imageId, this.from);
				} else {
					this.sealPictureDialog.setType(1);
				}
				this.sealPictureDialog.display();
				MobclickAgent.onEvent(ComicReadActivity.this, "v3_finework_read_solutions_click");
				return;
			}
			default:
				return;
		}
	}

	IDatabaseManForFav getDatabaseManager() {
		return DatabaseManGreenDaoImp.getInstance(this);
	}
	
	/**
	 * Dismisses the current popup and enables its top animation only for the orientation item. The
	 * light and setting items then replace menuPopup with a new popup. The catalog opens only when
	 * the book has data. The screenshot item captures the screen.
	 */
	public void onMenuItemSelected(int itemId) {
		ULog.debug(TAG, "onMenuItemClick()");
		if (menuPopup != null) {
			menuPopup.setTopAnimationEnabled(itemId == R.id.id_reader_menu_screen_orientation11);
			menuPopup.dismiss();
		}
		if (itemId == R.id.id_reader_menu_screen_orientation11) {
			boolean isLand = !U17AppCfg.getInstance().isLandscape();
			boolean isScrolling = U17AppCfg.getInstance().getTurnMode() == 0;
			// Switching to landscape while the turn mode is 0 is refused with a toast, and the
			// stored setting stays the same.
			if (isScrolling && isLand) {
				showToast("平推模式下只能竖屏哦");
				return;
			}
			isLand = !U17AppCfg.getInstance().isLandscape();
			U17AppCfg.getInstance().setLandscape(isLand);
			if (shouldShowGuide()) {
				readPageView.setGuideShow(true);
			}
			setOrientationLandscape(U17AppCfg.getInstance().isLandscape());
			return;
		}
		if (itemId == R.id.id_reader_menu_light) {
			MobclickAgent.onEvent(ComicReadActivity.this, "read_page_light_power_V3");
			menuPopup = new LightMenuPopupWindow(
					this,
					((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.fragment_reader_menu_light, null));

			menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
					-getStatusBarHeight());
			return;
		}
		if (itemId == R.id.id_reader_menu_catalog) {
			if (book.hasData()) {
				MobclickAgent.onEvent(ComicReadActivity.this, "read_page_catalog_V3");
				showFragment(CATALOG_FRAGMENT_TAG, null);
				return;
			}
		}
		if (itemId == R.id.id_reader_menu_setting) {
			menuPopup = new SettingMenuPopupWindow(
					this,
					View.inflate(this,
							R.layout.fragment_reader_menu_setting, (ViewGroup) null));

			menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0,
					-getStatusBarHeight());
			return;
		}
		if (itemId == R.id.id_reader_menu_screenshot) {
			takeScreenshot();
		}
	}

	/**
	 * Rebuilds the decor view's drawing cache so that the bitmap matches the current screen. A
	 * null cache shows a failure toast. Otherwise a background thread writes the bitmap at JPEG
	 * quality 100 into a screenshot folder on external storage, stores the path and posts the
	 * result to the UI thread.
	 */
	private void takeScreenshot() {
		View decorView = this.rootView.getRootView();
		decorView.destroyDrawingCache();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		this.screenshotBitmap = decorView.getDrawingCache();
		if (this.screenshotBitmap == null) {
			showToast("截屏失败");
		} else {
			new Thread() {

				@Override
				public void run() {
					OutputStream outputStream = null;
					File outputFile;
					boolean doClose = false;
					// The file name is the current time in yyyyMMddHHmmss format. Two shots in the
					// same second write to the same file.
					String timeValue = new SimpleDateFormat(
							"yyyyMMddHHmmss").format(new Date());
					File directory = new File(Environment
							.getExternalStorageDirectory(),
							"/manjiepicture/screenshot");
					// When the folder neither exists nor can be created, a long failure message is
					// posted and nothing is written.
					if (directory.exists() || directory.mkdirs()) {
						try {
							outputFile = new File(directory,
									new StringBuilder()
											.append("/")
											.append(timeValue)
											.append(".jpg")
											.toString());
							// An existing file with the same name is reused and overwritten.
							if (!(outputFile.exists() || outputFile.createNewFile())) {
								postScreenshotResult(false,
										"系统文件处理器繁忙，请在任务管理器中关闭应用后重新启动或重启手机！");
								if (doClose) {
									try {
										outputStream.flush();
										outputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								super.run();
								return;
							}
							outputStream = new FileOutputStream(outputFile);
							screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									outputStream);
							screenshotPath = outputFile.getAbsolutePath();
							postScreenshotResult(true, null);
							if (outputStream != null) {
								try {
									outputStream.flush();
									outputStream.close();
									return;
								} catch (IOException e2) {
									e2.printStackTrace();
									return;
								}
							}
							super.run();
							return;
						} catch (Exception e3) {
							ULog.error(e3.getMessage());
							postScreenshotResult(false, null);

						} finally {
							if (outputStream != null) {
								try {
									outputStream.flush();
									outputStream.close();
								} catch (IOException io) {
									io.printStackTrace();
								}
							}
						}
						super.run();
						return;
					}
					postScreenshotResult(false,
							"系统文件处理器繁忙，请在任务管理器中关闭应用后重新启动或重启手机！");
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException io) {
							io.printStackTrace();
						}
					}
					super.run();
				}
			}.start();

		}
	}

	/**
	 * Runs on the UI thread. On failure, or when the bitmap is gone, it shows the given message as
	 * a long toast, or a default toast when there is none. On success it asks the media scanner to
	 * index the file, scales the bitmap to 70 by 80 dp and shows it, animated on Honeycomb and
	 * above.
	 */
	private void postScreenshotResult(final boolean success,
			final String errorMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!success || ComicReadActivity.this.screenshotBitmap == null) {
					if (TextUtils.isEmpty(errorMessage)) {
						showToast("截屏失败");
					} else {
						Toast.makeText(ComicReadActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(screenshotPath)));
					sendBroadcast(intent);
					screenshotBitmap = ContextUtil.scaleBitmap(
							screenshotBitmap,
							ContextUtil.dpToPx(ComicReadActivity.this, 70),
							ContextUtil.dpToPx(ComicReadActivity.this, 80));
					if (SdkVersionUtils.hasHoneycomb()) {
						showScreenshotPreview(screenshotBitmap);
					} else {
						showScreenshotThumbnail(screenshotBitmap);
					}
				}
			}
		});
	}

	private void scheduleScreenshotHide() {
		// Captures the bitmap now on screen so that the timer recycles exactly that one. Example:
		// a second screenshot taken within three seconds keeps the field, because it no longer
		// equals shownBitmap. The first timer still hides the container and clears the image view.
		final Bitmap shownBitmap = screenshotBitmap;
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(3000);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (screenshotContainer != null) {
								screenshotContainer.setVisibility(View.GONE);
								screenshotImageView.setImageBitmap(null);
								if (shownBitmap != null && !shownBitmap.isRecycled()) {
									shownBitmap.recycle();
								}
								if (screenshotBitmap == shownBitmap) {
									screenshotBitmap = null;
								}
							}
						}
					});
				} catch (Exception e) {
					ULog.error(e.getMessage());
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Fades the view from alpha 1 to 0 over 500 ms with an accelerate factor of 2, and sets it to
	 * GONE only when the animation ends.
	 */
	private void fadeOutView(final View view) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		alphaAnimation.setDuration(500);
		alphaAnimation.setInterpolator(new AccelerateInterpolator(2.0f));
		view.startAnimation(alphaAnimation);
	}

	/**
	 * On a background thread, deletes the plain files in the screenshot folder and then the
	 * folder. File.delete does not remove a folder that still holds subfolders.
	 */
	private void clearScreenshotCache() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				File directory = new File(Environment
						.getExternalStorageDirectory(), "/manjiepicture/screenshot");
				if (directory.exists()) {
					if (directory.isDirectory()) {
						File[] childList = directory.listFiles();
						if (!DataTypeUtils.isEmpty(childList)) {
							for (int i = 0; i < childList.length; i++) {
								if (childList[i].exists()
										&& !childList[i].isDirectory()) {
									childList[i].delete();
								}
							}
						}
					}
					directory.delete();
				}
			}
		}.start();
	}

	/**
	 * Starts the login screen through an implicit intent action, so onActivityResult receives the
	 * given request code.
	 */
	private void startLoginForResult(int requestCode) {
		Intent intent = new Intent();
		intent.setAction(".activitys.LoginActivity");
		startActivityForResult(intent, requestCode);
	}
	
	public void refreshBook() {
		if (this.book != null && this.book.hasData()) {
			// Only a book with data is told its data is ready again.
			this.book.onDataReady();
		}
	}
	
	/**
	 * Does nothing when the comic is already a favorite or the list already holds 600 or more
	 * items. Example: with 599 items the comic becomes the 600th, and at 600 it is skipped without
	 * any message. After saving, favorites are refreshed, a HandleFavoriteEvent is posted and an
	 * analytics event is logged.
	 */
	public void addToFavorites() {
		if (getDatabaseManager().getFavoriteItem(this, this.comicId) != null) {
			return;
		}

		// check favorite list length.
		ArrayList<? extends IFavoriteListItem> items = getDatabaseManager().loadFavoriteListItems(this);
		if (DataTypeUtils.isEmpty(items) || items.size() < 600) {
			DbFavoriteListItem item = buildFavoriteItem();
			if (item != null) {
				ArrayList<DbFavoriteListItem> list = new ArrayList<DbFavoriteListItem>();
				list.add(item);
				getDatabaseManager().saveFavoriteListItems(this, FavoriteListItemWrapper.wrapList(list));
				FavouriteHandle.getInstance().refreshFavorites(this);
				EventBus.getDefault().post(new HandleFavoriteEvent());
				MobclickAgent.onEvent(ComicReadActivity.this, "comicdetail_collect_click_V3");
			}
		}
	}

	/**
	 * Returns null unless the book has static comic data. The add time is in seconds. The flag and
	 * chapter-count text are set only when the detail belongs to this activity's comic. The last
	 * read chapter comes from the stored read record, with a placeholder name when there is no
	 * record.
	 */
	public DbFavoriteListItem buildFavoriteItem() {
		DbFavoriteListItem item = null;
		if (book != null && book.comicDetail != null
				&& book.comicDetail.getStaticData() != null
				&& book.comicDetail.getStaticData().getComicStatic() != null) {
			ComicStatic comicStatic = book.comicDetail.getStaticData().getComicStatic();
			item = new DbFavoriteListItem();
			item.setId((long) comicStatic.getComicId());
			item.setChangeState(0);
			item.setType(0);
			item.setCover(comicStatic.getCover());
			item.setAddTime(System.currentTimeMillis() / 1000);
			item.setName(comicStatic.getName());
			ComicDetail detail = book.comicDetail;
			if (detail != null && detail.getComicId() == this.comicId) {
				item.setFlag(detail.getFlag());
				item.setLastUpdateChapterName("共" + detail.getChapterCount() + "章");
			}
			DbReadRecordItem readRecord = getDatabaseManager()
					.loadReadRecordItem(this, this.comicId);
			if (!DataTypeUtils.isEmpty(readRecord)) {
				item.setLastReadChapterId(readRecord.getReadChapterId()
						.intValue());
				item.setLastReadChapterName(readRecord.getReadChapterName());
			} else {
				item.setLastReadChapterName("未读");
			}
		}
		return item;
	}

	/**
	 * Becomes false in onPause.
	 */
	public boolean isActive() {
		return isActive;
	}
}
