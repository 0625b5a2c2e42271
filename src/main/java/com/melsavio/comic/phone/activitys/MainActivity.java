/*
 * Runs the app's main screen: a bottom radio-button bar switches between four tab fragments kept
 * in one container, and the screen starts most of its startup network checks and dialogs. Each
 * resume re-checks the VIP expiry and birthday gift (the gift at most once per instance), a
 * pending deep-link jump, the popup dialog, the red dot and the seasonal style, then replays an ad
 * jump passed in the launch extras. Jumps that need login go through LoginActivity with request
 * code 294 or 295, and onActivityResult resumes them. Fragments are tagged by class name, so other
 * methods can find a tab's fragment with findFragmentByTag.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsavio.comic.phone.ActivityJumpManager;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.custom_ui.ClassifyGridMaskView;
import com.melsavio.comic.phone.dialog.BirthdayDialog;
import com.melsavio.comic.phone.dialog.CommomDialog;
import com.melsavio.comic.phone.fragments.BookshelfFragment;
import com.melsavio.comic.phone.fragments.ClassifyGridFragment;
import com.melsavio.comic.phone.fragments.HomePageFragment;
import com.melsavio.comic.phone.fragments.MessageAndCouponFragment;
import com.melsavio.comic.phone.fragments.MineFragment;
import com.melsavio.comic.phone.fragments.UserInformationFragment;
import com.melsavio.comic.phone.other.UpdateVersion;
import com.melsavio.comic.phone.service.LongRunningService;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.U17CustomRadioButton;
import com.melsavio.commonui.callback.CustomCallback;
import com.melsavio.commonui.dialog.DialogGlobe;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.FavoriteNewReturnData;
import com.melsavio.loader.entitys.GlobeDialogEntity;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.entitys.UserBirthdayGift;
import com.melsavio.loader.entitys.UserMessageCountReturnData;
import com.melsavio.loader.services.UploadMtadataService;
import com.melsavio.models.UserEntity;
import com.melsavio.models.UserReturnData;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.U17TimeFormater;
import com.melsavio.utils.event.RefreshNewVipEvent;
import com.melsavio.utils.event.RefreshSpringStyleEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面Activity
 *
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, CustomCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String EXTRA_FRAGMENT_INDEX = "extra_fragment_index";
    private static final String EXTRA_FRAGMENT_TAG = "extra_fragment_tag";
    private static final boolean DEBUG = false;

    private RadioGroup radioGroup;
    private U17CustomRadioButton recommendRadio;
    private U17CustomRadioButton boutiqueRadio;
    public U17CustomRadioButton bookshelfRadio;
    private U17CustomRadioButton mineRadio;
    private FrameLayout fragmentContainer;
    private View divider;
    /**
     * Time of the last back press that only showed the exit toast; a second press within 2000 ms
     * of it exits.
     */
    private long lastBackPressTime = 0;
    private FragmentManager fragmentManager;
    /**
     * Intent of the last LongRunningService started by vipExpiredRemind; null until then, and used
     * to stop that service on logout, when reminders are off, or in onDestroy.
     */
    private Intent intent;
    /**
     * Set by the first birthdayGiftRemind call so the gift check runs once per activity instance,
     * although onResume calls it every time.
     */
    private boolean isShowBirthday;
    private ViewGroup parentView;
    /**
     * Class name of the fragment now shown; empty until the first switchFragment, which then has
     * nothing to hide.
     */
    private String currentFragmentTag = "";

    /**
     * Posted with a 2000 ms delay by checkUpdate and removed in onDestroy, so a pending version
     * check does not run after the activity is gone.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            new UpdateVersion(MainActivity.this).checkVersion(true);
        }
    };

    /**
     * True until shouldShowGlobeDialog first clears it; while true, onResume loads the popup
     * without asking shouldShowGlobeDialog first.
     */
    private boolean firstGlobeCheck = true;
    private DialogGlobe globeDialog;
    /**
     * Show interval of the popup dialog in hours, taken from the last server reply; zero or less
     * means no repeat showing after the first one.
     */
    private int showType;
    /**
     * Bundle from the last dialog callback, kept so handleActionDialogLink can still read it after
     * the login round trip with request code 295.
     */
    private Bundle linkBundle;
    /**
     * Public flag read by checkUpdate: while auto-update is on and this is false, checkUpdate
     * checks on every call even if the check interval has not passed.
     */
    public boolean hasShownUpdate = false;
    private AD firstAd;
    /**
     * Set in onCreate when the launch extras carry an AD, and consumed once by onResume, which
     * then opens that ad.
     */
    private boolean pendingAdJump = false;

    /**
     * Maps the tab type onto the pay page's ui_tag: 1 gives 0, 2 gives 3, and any other value
     * falls back to 0.
     */
    private void openPayPage(int tabType, String from) {
        int index = 0;
        if (tabType == 1) {
            index = 0;
        } else {
            if (tabType == 2) {
                index = 3;
            }
        }
        Bundle args = new Bundle();
        args.putInt("ui_tag", index);
        args.putString("from", from);
        PayActivity.launchWithArgs(this, args);
    }

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Any extras in the bundle are copied onto the intent, and handleJump or onCreate may read
     * them later.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Turns the ad's key/value list into a parameter map and hands it to GoToHelper with the ad's
     * link type; an ad with an empty map list opens nothing, even if it has a cover.
     */
    private void openAd(AD ad) {
        String cover = ad.getCover();
        List<U17Map> maps = ad.getMapList();
        if (DataTypeUtils.isEmpty(maps)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0, size = maps.size(); i < size; i++) {
            U17Map map = maps.get(i);
            params.put(map.getKey(), map.getVal());
        }
        // Only link types 5 and 2 also get the cover image as a "cover" parameter.
        if (ad.getLinkType() == 5 || ad.getLinkType() == 2) {
            params.put("cover", cover);
        }
        GoToHelper.goTo(this, ad.getLinkType(), params);
    }

    /**
     * 判断 Actionbar 跳转目标是否需要先登录
     */
    private boolean isLoginRequiredLinkType(String destination) {
        // This is a substring test, so the single codes "2" through "6" match, as does any run of
        // them such as "34"; "1" and "7" do not.
        boolean require = "23456".contains(destination);
        return require;
    }

    /**
     * Checks the mine tab first so that the bar shows that tab behind the second-level screen,
     * then opens the message/coupon page with the index given as its tab_index.
     */
    private void openMessageCoupon(int index) {
        radioGroup.check(R.id.radiobutton_main_mine);
        Bundle args = new Bundle();
        args.putInt("tag_index", index);
        MineSecondActivity.start(this, MessageAndCouponFragment.class.getName(), args);
    }

    /**
     * In spring style the divider is hidden and the fragment container gets a negative bottom
     * margin of 15 dp so it reaches under the bar; showBottomBar uses the same 15 dp when it
     * restores the bar. The ratio given with each drawable differs between the two styles.
     */
    private void setSpringStyle(boolean spring) {
        if (spring) {
            divider.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = -ContextUtil
                    .dpToPx(U17AppCfg.getContext(), 15);

            radioGroup.setBackgroundResource(R.mipmap.main_bg);
            recommendRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_home_spring), 19 / 22f);
            boutiqueRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_search_spring), 19 / 22f);
            bookshelfRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_bookshelf_spring),
                    19 / 22f);
            mineRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_mine_spring), 19 / 22f);
        } else {
            divider.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = 0;
            radioGroup.setBackgroundColor(Color.WHITE);
            recommendRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_home), 8 / 19f);
            boutiqueRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_search), 8 / 19f);
            bookshelfRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_bookshelf), 8 / 19f);
            mineRadio.setCustomDrawable(getResources().getDrawable(R.drawable.selector_main_mine), 8 / 19f);
        }
    }

    /**
     * When a login is required, the jump waits for the login result under request code 294;
     * onActivityResult then calls handleJump or drops the jump.
     */
    private void handleJumpRequest() {
        if (ActivityJumpManager.getInstance().requiresLogin()) {
            LoginActivity.startLogin(this, 294);
        } else {
            handleJump();
        }
    }

    /**
     * Dispatches on the bundle's "go" value; an unknown value checks the home tab. The jump data
     * is cleared after any branch, so the same jump does not repeat on the next onResume.
     */
    private void handleJump() {
        Bundle bundle = ActivityJumpManager.getInstance().getJumpBundle();
        if (bundle != null) {
            String jumpTarget = bundle.getString("go");
            if ("userMessage".equals(jumpTarget)) {
                // 站内信
                openMessageCoupon(0);
            } else if ("userCoupon".equals(jumpTarget)) {
                // 代金券
                openMessageCoupon(1);
            } else if ("exchangeVoucher".equals(jumpTarget)) {
                // 兑换代金券
                openMessageCoupon(2);
            } else if ("userCenter".equals(jumpTarget)) {
                // 个人中心
                openUserCenter();
            } else if ("comicDetails".equals(jumpTarget)) {
                // 漫画详情
                int comicId = bundle.getInt("comic_id");
                ComicDetailActivity.startWithFrom(this, comicId, "", -1, "auto_jump");
            } else if ("website".equals(jumpTarget)) {
                // 打开网页
                String url = bundle.getString("url");
                String title = bundle.getString("title");
                String logoTitle = bundle.getString("shareContent");
                String logoUrl = bundle.getString("shareUrl");
                String originTitle = bundle.getString("shareTitle");
                String originUrl = bundle.getString("shareCover");
                String hasToolbarShare = bundle.getString("has_toolBar_share");

                // Only the exact string "true" turns on the share toolbar; a missing value or any
                // other text opens the plain titled page.
                if (hasToolbarShare != null && hasToolbarShare.equals("true")) {
                    U17HtmlActivity.startShareUrl(this, url, title, logoTitle, logoUrl, originTitle, originUrl);
                } else {
                    U17HtmlActivity.startUrlWithTitle(this, url, title);
                }
            } else if ("pay".equals(jumpTarget)) {
                // 充值中心
                int tag = bundle.getInt("tag");
                openPayPage(tag, "auto_jump");
            } else {
                // 默认跳往首页
                radioGroup.check(R.id.radiobutton_main_recommend);
            }
            // 跳转完成之后清除跳转参数
            ActivityJumpManager.getInstance().clearUri();
        }
    }

    private void openUserCenter() {
        radioGroup.check(R.id.radiobutton_main_mine);
        MineSecondActivity.start(this, UserInformationFragment.class.getName());
    }

    /**
     * Stores the day number on the first call of a day, so a later call the same day returns
     * false; loadSpringActivity writes 0 back when a load fails so that the next call checks
     * again.
     */
    private boolean shouldCheckActivityToday() {
        boolean shouldCheck = true;

        // Days since the epoch counted in UTC: for example 1,700,000,000,000 ms gives day 19675,
        // which then counts as one day until the next UTC midnight, not local midnight.
        long today = System.currentTimeMillis() / 86400000L;
        long lastCheck = SPHelper.get("activity_check_time", 0L);
        if (lastCheck == today) {
            shouldCheck = false;
        } else {// 今天第一次检查
            SPHelper.put("activity_check_time", today);
            shouldCheck = true;
        }

        return shouldCheck;
    }

    /**
     * Rules, with showType in hours: showType 0 allows only the very first check; showType below 0
     * never shows; a positive value shows on any call when the last showing was on another
     * calendar day, and on the same day only after more than showType hours. Example: showType 3,
     * shown at 10:00, now 14:00 the same day, so 4 h passed and 4 > 3, and it shows.
     */
    private boolean shouldShowGlobeDialog() {
        boolean shouldShow = true;

        // 上一次显示时间戳
        long currentTimeStamp = System.currentTimeMillis();
        long globeTimeStamp = SPHelper.get("sp_globe_dialog_pre_show_time", 0L);

        // 如果显示时间间隔为0 不进行截段
        if (showType == 0 && firstGlobeCheck) {
            // Clearing the flag here means showType 0 lets the dialog show only once per activity
            // instance.
            firstGlobeCheck = false;
            shouldShow = true;
        } else {
            if (showType <= 0) {
                shouldShow = false;
            } else {
                // 不是同一天的数据 不进行截段
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                // Same-day test on local yyyyMMdd strings; when the days differ shouldShow keeps
                // its initial true.
                if (formatter.format(new Date(currentTimeStamp)).equals(formatter.format(new Date(globeTimeStamp)))) {
                    // 不是第一次显示
                    long timePass = currentTimeStamp - globeTimeStamp;
                    // 时间间隔
                    if (timePass > showType * 60 * 60 * 1000) {
                        shouldShow = true;
                        firstGlobeCheck = false;
                    } else {
                        shouldShow = false;
                    }
                } else {
                    firstGlobeCheck = false;
                }
            }

        }
        return shouldShow;
    }

    /**
     * Link types "1" to "7" open the comic, message, coupon, voucher exchange, pay tabs or a web
     * page; any other value does nothing. A non-numeric comic_id goes through parseIntSafe rather
     * than failing here.
     */
    private void handleActionDialogLink() {
        String link_type = linkBundle.getString("link_type");
        if ("1".equals(link_type)) {
            // 漫画详情
            ComicDetailActivity.startWithFrom(this, ContextUtil.parseIntSafe(linkBundle.getString("comic_id")), "", -1, "action_dialog");
        } else if ("2".equals(link_type)) {
            // 站内信
            openMessageCoupon(0);
        } else if ("3".equals(link_type)) {
            // 代金券
            openMessageCoupon(1);
        } else if ("4".equals(link_type)) {
            // 兑换代金券
            openMessageCoupon(2);
        } else if ("5".equals(link_type)) {
            // 充值中心
            openPayPage(1, "action_dialog");
        } else if ("6".equals(link_type)) {
            // V4充值中心
            openPayPage(2, "action_dialog");
        } else if ("7".equals(link_type)) {
            // url活动页
            String url = linkBundle.getString("url");
            String title = linkBundle.getString("title");
            String hasToolbarShare = linkBundle.getString("has_toolBar_share");
            String share_content = linkBundle.getString("share_content");
            String share_url = linkBundle.getString("share_url");
            String share_title = linkBundle.getString("share_title");
            String share_cover = linkBundle.getString("share_cover");
            if (hasToolbarShare != null && hasToolbarShare.equals("true")) {
                U17HtmlActivity.startShareUrl(this, url, title, share_content, share_url, share_title, share_cover);
            } else {
                U17HtmlActivity.startUrlWithTitle(this, url, title);
            }
        }
    }

    /**
     * Dialog callback: a null bundle is ignored, and the bundle is stored before the login check
     * so the link can be replayed after a successful login with request code 295.
     */
    @Override
    public void onCallback(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        linkBundle = bundle;
        if (isLoginRequiredLinkType(linkBundle.getString("link_type")) && U17UserCfg.getUser() == null) {
            /* 1. 登录前截取参数 2. 未登录跳转到登录页 */
            LoginActivity.startLogin(this, 295);
        } else {
            handleActionDialogLink();
        }
    }

    /**
     * A second request for the tab already shown returns at once. Otherwise the current fragment
     * is hidden, not removed, and the target is added the first time or shown again later, so each
     * tab keeps its state. commitAllowingStateLoss lets a switch run even after the state has been
     * saved.
     */
    protected void switchFragment(Class fragmentClass) {
        String fragmentTag = fragmentClass.getName();
        if (!TextUtils.isEmpty(currentFragmentTag) && currentFragmentTag.equals(fragmentTag)) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(currentFragmentTag)) {
            Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (fragment != null && fragment.isVisible()) {
                ft.hide(fragment);
            }
        }
        // The tag is the class name, which is how refreshBookshelfItem, disableTabs, onBackPressed
        // and the other lookups find these fragments.
        Fragment targetFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (targetFragment == null) {
            ft.add(R.id.fragment_container_main, Fragment.instantiate(this, fragmentTag), fragmentTag);
        } else {
            ft.show(targetFragment);
        }
        currentFragmentTag = fragmentTag;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
    }

    /**
     * 在书架中插入/删除条目
     * @param processId 操作id
     * @param amend 是否手动更新UI
     *
     */
    public void refreshBookshelfItem(String processId, boolean amend) {
        // Does nothing when the bookshelf tab has never been opened, because its fragment is only
        // created by the first switch to it.
        BaseFragment frag = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                BookshelfFragment.class.getName());
        if (frag != null && frag instanceof BookshelfFragment) {
            ((BookshelfFragment) frag).refreshItem(processId, amend);
        }
    }

    /**
     * Expired when no time was ever saved (zero) or more than expired ms have passed: with a
     * one-day interval, a time saved 25 hours ago is expired and one saved 23 hours ago is not.
     */
    public boolean isCacheExpired(String key, long expired) {
        long now = System.currentTimeMillis();
        long lastSaveTime = U17AppCfg.getInstance().getTimeStamp(key);
        boolean isExpired = (lastSaveTime == 0) || (now - lastSaveTime) > expired;
        return isExpired;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    @Override
    public void showTip(String msg) {
        super.showTip(msg);
    }

    /**
     * 设置当前标签显示
     * 
     * @param index
     *            0表示首页 1表示分类 2表示书架 4表示我的
     */
    public void switchTab(int index) {
        // Only 0, 1, 2 and 4 switch tabs; 3 or any other index does nothing.
        switch (index) {
        case 0:
            switchFragment(HomePageFragment.class);
            break;
        case 1:
            switchFragment(ClassifyGridFragment.class);
            break;
        case 2:
            switchFragment(BookshelfFragment.class);
            break;
        case 4:
            switchFragment(MineFragment.class);
            break;
        }
    }

    /**
     * 切换书架显示模式
     */
    public void setBookshelfMode(int newMode) {
        BaseFragment frag = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                BookshelfFragment.class.getName());
        if (frag != null && frag instanceof BookshelfFragment) {
            ((BookshelfFragment) frag).setMode(newMode);
        }
    }

    /**
     * 设置书架漫画是否可编辑
     * 
     * @param bEdit
     *            是否可编辑
     */
    public void setBookshelfEditable(boolean bEdit) {
        BaseFragment frag = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                BookshelfFragment.class.getName());
        if (frag != null && frag instanceof BookshelfFragment) {
            ((BookshelfFragment) frag).setEditable(bEdit);
        }
    }

    /**
     * 检查活动并切换主页样式
     */
    public void loadSpringActivity() {
        // Runs at most once per UTC day unless an earlier failure reset the check time; the
        // request asks for ad location 8.
        if (shouldCheckActivityToday()) {
            GsonVolleyLoaderForList.GsonListLoaderCallback<AD> callback = new GsonVolleyLoaderForList.GsonListLoaderCallback<AD>() {

                @Override
                public void onError(int error, String msg) {
                    if (isFinishing())
                        return;
                    // Error -21906 is handled like an empty result: spring style is turned off.
                    // Any other error resets the check time so that the next onResume tries again.
                    if (error == -21906) {
                        if (SPHelper.get("spring_main_activity", false)) {
                            SPHelper.put("spring_main_activity", false);
                            setSpringStyle(false);
                            EventBus.getDefault().post(new RefreshSpringStyleEvent());
                        }
                    } else {
                        // 重置检查时间 下次继续检查活动
                        SPHelper.put("activity_check_time", 0L);
                    }
                }

                @Override
                public void onSuccess(List<AD> successResult) {
                    if (isFinishing())
                        return;

                    if (!DataTypeUtils.isEmpty(successResult)) {
                        // Style and event change only when the stored flag actually flips, so
                        // repeated equal results redraw nothing and post no event.
                        if (!SPHelper.get("spring_main_activity", false)) {
                            SPHelper.put("spring_main_activity", true);
                            setSpringStyle(true);
                            EventBus.getDefault().post(new RefreshSpringStyleEvent());
                        }
                    } else {
                        if (SPHelper.get("spring_main_activity", false)) {
                            SPHelper.put("spring_main_activity", false);
                            setSpringStyle(false);
                            EventBus.getDefault().post(new RefreshSpringStyleEvent());
                        }
                    }
                    // Day number written again after success, in the same units as
                    // shouldCheckActivityToday.
                    SPHelper.put("activity_check_time", System.currentTimeMillis() / (24 * 60 * 60 * 1000));
                }
            };
            GsonVolleyLoaderFactory
                    .createListLoader(this, U17NetCfg.getAdLocatUrl(this, 8), AD.class)
                    .load(callback, this);
        }
    }

    /**
     * Recomputes the mine tab's red dot from cached values only, with no network call: the counts
     * and timestamps that fetchUserMessageCount stores.
     */
    public void updateMineRedDot() {
        if (isFinishing()) {
            return;
        }
        boolean newCouponFlag = false;
        // A coupon is new when the server's latest coupon time is later than the time kept in
        // preferences under sp_user_ner_coupon_create_time.
        boolean newCouponExists = U17AppCfg.newCouponTimeStamp > SPHelper.get("sp_user_ner_coupon_create_time", 0L);
        if (U17AppCfg.getInstance().getMessageCount() > U17AppCfg.getInstance().getLocalMessageCount() || newCouponExists) {
            newCouponFlag = true;
        }
        boolean newMessageFlag = false;
        boolean newMessageExist = U17AppCfg.newMessageTimeStamp > SPHelper.get("sp_user_ner_message_create_time", 0L);
        if (U17AppCfg.getInstance().getMessageCount() > U17AppCfg.getInstance().getLocalMessageCount() || newMessageExist) {
            newMessageFlag = true;
        }
        mineRadio.setCircleState(newCouponFlag | newMessageFlag);
    }

    public void fetchUserMessageCount() {
        // Skipped for logged-out users, where both a token and a user object are needed.
        if (TextUtils.isEmpty(U17UserCfg.getToken()) || U17UserCfg.getUser() == null) {
            return;
        }

        String userMessageCountUrl = U17NetCfg.getUserMessageCountUrl(this);

        GsonVolleyLoaderForObject.GsonLoaderCallback<UserMessageCountReturnData> userMessageCountCallback = new GsonVolleyLoaderForObject.GsonLoaderCallback<UserMessageCountReturnData>() {
            @Override
            public void onError(int error, String msg) {
            }

            @Override
            public void onSuccess(UserMessageCountReturnData successResult) {
                if (isFinishing() || successResult == null) {
                    return;
                }
                // Negative counts from the server are not stored, so the earlier cached values
                // stay in use.
                if (successResult.getMessageCount() >= 0) {
                    U17AppCfg.getInstance().setMessageCount(successResult.getMessageCount());
                }
                if (successResult.getLocalMessageCount() >= 0) {
                    U17AppCfg.getInstance().setLocalMessageCount(successResult.getLocalMessageCount());
                }
                boolean bNewCouponFlag = false;
                // The server timestamps are kept in static fields so that a later updateMineRedDot
                // can recompute the dot without a new request.
                U17AppCfg.newCouponTimeStamp = successResult.getVoucherTime();
                boolean bNewCouponExist = U17AppCfg.newCouponTimeStamp > SPHelper.get("sp_user_ner_coupon_create_time", 0L);
                if (U17AppCfg.getInstance().getMessageCount() > U17AppCfg.getInstance().getLocalMessageCount() || bNewCouponExist) {
                    bNewCouponFlag = true;
                }

                boolean bNewMessageFlag = false;
                U17AppCfg.newMessageTimeStamp = successResult.getMessageTime();
                boolean bNewMessageExist = U17AppCfg.newMessageTimeStamp > SPHelper.get(
                        "sp_user_ner_message_create_time", 0L);
                if (U17AppCfg.getInstance().getMessageCount() > U17AppCfg.getInstance().getLocalMessageCount() || bNewMessageExist) {
                    bNewMessageFlag = true;
                }
                // 更新主页红点状态
                mineRadio.setCircleState(bNewCouponFlag | bNewMessageFlag);
            }
        };
        // Loaded with the flag getUserMessageCount; the favorite check in onCreate uses the same
        // flag string.
        GsonVolleyLoaderFactory.createObjectLoader(this, userMessageCountUrl, UserMessageCountReturnData.class)
                .loadWithFlag(userMessageCountCallback, "getUserMessageCount", false);
    }

    /**
     * 加载Globe弹窗
     *
     */
    public void loadGlobeDialog() {
        GsonVolleyLoaderForObject.GsonLoaderCallback<GlobeDialogEntity> callback = new GsonVolleyLoaderForObject.GsonLoaderCallback<GlobeDialogEntity>() {

            @Override
            public void onError(int error, String msg) {
            }

            @Override
            public void onSuccess(GlobeDialogEntity adEntity) {
                // A reply without ext items shows no dialog and also leaves showType unchanged.
                if (isFinishing() || DataTypeUtils.isEmpty(adEntity)) {
                    return;
                } else {
                    List<U17Map> mapList = adEntity.getExt();
                    if (DataTypeUtils.isEmpty(mapList))
                        return;
                    // showType must be set before shouldShowGlobeDialog runs, since its decision
                    // depends on this value.
                    showType = adEntity.getShowType();
                    if (shouldShowGlobeDialog()) {
                        SPHelper.put("sp_globe_dialog_pre_show_time", System.currentTimeMillis());
                        // One dialog is created per activity and reused; later replies only
                        // replace its items.
                        if (globeDialog == null) {
                            globeDialog = new DialogGlobe(MainActivity.this, mapList);
                        } else {
                            globeDialog.updateItems(mapList);
                        }
                        globeDialog.showSafely();
                    }
                }
            }
        };
        GsonVolleyLoaderFactory.createObjectLoader(this, U17NetCfg.getPopupAdUrl(this), GlobeDialogEntity.class)
                .load(callback, this);
    }

    public void checkUpdate() {
        // While the update hint preference is on, the saved check time is reset to zero, which
        // makes isCacheExpired true and forces a check on each call.
        if (SPHelper.get("com.melsavio.phone.SharedPreferences", "comic_update_hint", true)) {
            U17AppCfg.getInstance().setTimeStamp(U17AppCfg.updateCheckTimeKey, 0L);
        }

        boolean isAppCacheExpired = isCacheExpired(U17AppCfg.updateCheckTimeKey, U17AppCfg.updateCheckInterval);
        boolean autoUpdateConfig = U17AppCfg.getInstance().isAutoUpdate();
        // Checks when the interval has passed, or when auto-update is on and hasShownUpdate is
        // still false.
        if (isAppCacheExpired || (autoUpdateConfig && (!hasShownUpdate))) {
            // The version check is delayed 2000 ms; the new check time is stored right away, and
            // the device token upload starts at the same moment.
            MelsavioApp.getApp().getHandler().postDelayed(updateRunnable, 2000);
            long now = System.currentTimeMillis();
            U17AppCfg.getInstance().setTimeStamp(U17AppCfg.updateCheckTimeKey, now);
            new UpdateDeviceToken().execute();
        }
    }

    public void hideBottomBar() {
        // Aligning the container to the parent bottom lets it fill the space left by the hidden
        // bar.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        radioGroup.setVisibility(View.GONE);
        params.bottomMargin = -ContextUtil.dpToPx(U17AppCfg.getContext(), 0);
    }

    public void showBottomBar() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        // Passing 0 removes the bottom-alignment rule added by hideBottomBar.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        radioGroup.setVisibility(View.VISIBLE);
        // 恢复底部tab高度
        if (SPHelper.get("spring_main_activity", false)) {
            params.bottomMargin = -ContextUtil.dpToPx(U17AppCfg.getContext(), 15);
        } else {
            params.bottomMargin = -ContextUtil.dpToPx(U17AppCfg.getContext(), 0);
        }
    }

    public void onExitEdit() {
        showBottomBar();
    }

    public void onEnterEdit() {
        hideBottomBar();
    }

    public void disableTabs() {
        ClassifyGridFragment classifyFragment = (ClassifyGridFragment) fragmentManager
                .findFragmentByTag(ClassifyGridFragment.class.getName());
        // Tabs are locked only while the classify fragment is visible; enableTabs unlocks them in
        // every case.
        if (classifyFragment != null && classifyFragment.isVisible()) {
            for (int i = 0; i < radioGroup.getChildCount(); ++i) {
                radioGroup.getChildAt(i).setEnabled(false);
            }
        }
    }

    public void enableTabs() {
        for (int i = 0; i < radioGroup.getChildCount(); ++i) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 after any request, or request 4097 with result 291, refreshes the mine
        // tab's user info when that fragment exists.
        if (resultCode == 1
                || (requestCode == 4097 && resultCode == 291)) {
            BaseFragment frag = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                    MineFragment.class.getName());
            if (frag != null && frag instanceof MineFragment) {
                ((MineFragment) frag).refreshUserInfo();
            }
        }

        if (requestCode == 4097 && resultCode == 291) {
            ComicPreLoadManager.getInstance().clearStaleComicDetail();
        }

        // 294: 自动跳转前的登录
        if (requestCode == 294 && resultCode == 1) {
            handleJump();
        } else if (requestCode == 294) {
            ActivityJumpManager.getInstance().clearUri();
        }
        // 295: 弹窗跳转前的登录
        if (requestCode == 295 && resultCode == 1) {
            handleActionDialogLink();
        }
    }

    @Override
    public void onBackPressed() {
        // Order of handling: remove a visible mine mask, then dismiss a visible classify mask,
        // then stop if the bookshelf has pending edits, then let a shown classify page with
        // pending edits leave, and only after all of these treat the press as an exit attempt.
        SoundPoolManager.getInstance().play(getApplicationContext());
        // Removing the mine mask also enables the tabs again, since the mask kept them locked.
        View maskView = parentView.findViewById(R.id.id_main_mine_mask);
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            parentView.removeView(maskView);
            enableTabs();
            U17AppCfg.getInstance().setMineMaskShowing(false);
            return;
        }
        maskView = parentView.findViewById(R.id.id_main_classify_mask);
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            ClassifyGridFragment classifyFragment = (ClassifyGridFragment) fragmentManager
                    .findFragmentByTag(ClassifyGridFragment.class.getName());
            if (classifyFragment != null) {
                classifyFragment.dismissMask((ClassifyGridMaskView) maskView);
            }
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment frag = (BaseFragment) fm.findFragmentByTag(BookshelfFragment.class.getName());
        // A pending bookshelf edit consumes the press without any further action here.
        if (frag != null && frag instanceof BookshelfFragment && ((BookshelfFragment) frag).hasPendingEdits()) {
            return;
        }

        // 分类页隐藏后 点返回 此时更新分类数据
        ClassifyGridFragment classifyFrg = (ClassifyGridFragment) fm.findFragmentByTag(ClassifyGridFragment.class
                .getName());
        if (classifyFrg != null && classifyFrg.hasPendingEdits() && !classifyFrg.isHidden()) {
            classifyFrg.requestExit();
            return;
        }

        // 退出应用
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            // The app exits only when the previous press came less than 2000 ms ago; otherwise the
            // press time is recorded and a toast is shown.
            MelsavioApp.getApp().start();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            showToast("真的要退出应用么？555~");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ClassifyGridFragment classifyFrg = (ClassifyGridFragment) fragmentManager
                .findFragmentByTag(ClassifyGridFragment.class.getName());

        // With unsaved classify edits, choosing another tab asks the page to leave and checks the
        // classify tab again. That check calls this listener again with the classify id, and
        // switchFragment then returns early because classify is still the current fragment.
        if (classifyFrg != null && classifyFrg.hasPendingEdits() && !classifyFrg.isHidden() && checkedId != R.id.radiobutton_main_boutique) {
            classifyFrg.requestExit();
            radioGroup.check(R.id.radiobutton_main_boutique);
            return;
        }

        SoundPoolManager.getInstance().play(this);
        switch (checkedId) {
        case R.id.radiobutton_main_recommend:
            switchTab(0);
            // 切换到首页 更新新精选VIP数据
            HomePageFragment homePageFragment = (HomePageFragment) fragmentManager.findFragmentByTag(HomePageFragment.class.getName());
            // The VIP refresh event is posted only when the home fragment reports a page item
            // count of 1.
            if (homePageFragment != null && homePageFragment.getPageItems() == 1) {
                EventBus.getDefault().post(new RefreshNewVipEvent());
            }
            MobclickAgent.onEvent(this, "home_page_homepage_click_V3");
            break;
        case R.id.radiobutton_main_boutique:
            switchTab(1);
            MobclickAgent.onEvent(this, "home_page_search_V3");
            break;
        case R.id.radiobutton_main_bookshelf:
            switchTab(2);
            MobclickAgent.onEvent(this, "home_page_book_shelf_V3");
            break;
        case R.id.radiobutton_main_mine:
            switchTab(4);
            MobclickAgent.onEvent(this, "home_page_user_center_V3");
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment manager is cached before the base onCreate, and switchFragment and the tab
        // lookups use it.
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        parentView = (ViewGroup) findViewById(R.id.main_parent);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container_main);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_main);
        recommendRadio = (U17CustomRadioButton) findViewById(R.id.radiobutton_main_recommend);
        boutiqueRadio = (U17CustomRadioButton) findViewById(R.id.radiobutton_main_boutique);
        bookshelfRadio = (U17CustomRadioButton) findViewById(R.id.radiobutton_main_bookshelf);
        mineRadio = (U17CustomRadioButton) findViewById(R.id.radiobutton_main_mine);
        divider = findViewById(R.id.main_div);
        radioGroup.setOnCheckedChangeListener(this);
        // setMotionEventSplittingEnabled exists from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 禁止多点触控同时切换标签
            radioGroup.setMotionEventSplittingEnabled(false);
        }
        // checkUpdate runs before the first tab is shown; its version check fires 2000 ms later.
        checkUpdate();
        ContextUtil.getScreenWidth(U17AppCfg.getContext());

        // The stored spring flag sets the style at once, without waiting for today's activity
        // check.
        setSpringStyle(SPHelper.get("spring_main_activity", false));

        UploadMtadataService.scheduleUpload(this);

        // After a recreation the fragment manager brings back the saved fragments, so the home tab
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            // 首次进入MainActivty 在这里默认打开首页
            switchTab(0);
        }

        // 加载主页信息时, 获取一次用户消息数
        fetchUserMessageCount();

        // 检查是否有新的收藏数据
        if (getIntent() != null) {
            // Extras are read here, but firstAd is taken from them only after the favorite check
            // request has been started.
            final Bundle bundle = getIntent().getExtras();
            String url = U17NetCfg.favNew(getApplicationContext());
            GsonVolleyLoaderForObject.GsonLoaderCallback<FavoriteNewReturnData> callback = new GsonVolleyLoaderForObject.GsonLoaderCallback<FavoriteNewReturnData>() {
                @Override
                public void onError(int error, String msg) {
                }

                @Override
                public void onSuccess(final FavoriteNewReturnData successResult) {
                    // An empty result, or a finished activity, shows no dialog.
                    if (isFinishing() || successResult == null) {
                        return;
                    }
                    // The bookshelf dialog appears only when the server reports new favorites.
                    if (successResult.bFavoriteNew) {
                        final CommomDialog commomDialog = new CommomDialog(MainActivity.this);
                        commomDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int viewId) {
                                SoundPoolManager.getInstance().play(MainActivity.this);
                                // The cancel button only closes the dialog; the enter button shows
                                // the bookshelf tab, logs the click and then closes it.
                                if (R.id.tvLoginCancel1 == viewId) {
                                    commomDialog.dismiss();
                                } else if (R.id.tvLoginEnter1 == viewId) {
                                    switchTab(2);
                                    MobclickAgent.onEvent(getApplicationContext(), "home_page_book_shelf_V3");
                                    commomDialog.dismiss();
                                }
                            }
                        });
                        commomDialog.show();
                    }
                }
            };
            GsonVolleyLoaderFactory.createObjectLoader(getApplicationContext(), url, FavoriteNewReturnData.class)
                    .loadWithFlag(callback, "getUserMessageCount", false);

            // 检查是否有广告跳转信息
            if (bundle != null) {
                // The ad under first_bundle is only marked as pending here and opened at the end
                // of onResume, after the other resume checks.
                firstAd = bundle.getParcelable("first_bundle");
                if (firstAd != null) {
                    pendingAdJump = true;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the delayed update check keeps it from running on a destroyed activity.
        MelsavioApp.getApp().getHandler().removeCallbacks(updateRunnable);
        if (intent != null) {
            stopService(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vipExpiredRemind();// 检查用户VIP是否即将过期
        birthdayGiftRemind();
        // Deep-link jump data left in ActivityJumpManager is handled on every resume until
        // handleJump or a failed login clears it.
        if (ActivityJumpManager.getInstance().hasUri()) {
            handleJumpRequest();
        }
        if (firstGlobeCheck) {// 第一次检查
            loadGlobeDialog();
        } else {
            if (shouldShowGlobeDialog()) {
                loadGlobeDialog();
            }
        }
        updateMineRedDot();
        loadSpringActivity();

        // 广告跳转
        if (pendingAdJump) {
            // The flag is cleared before the ad opens, so returning to this screen does not open
            // the same ad again.
            pendingAdJump = false;
            openAd(firstAd);
        }
    }

    /**
     * Logged-out users get any running VIP reminder service stopped; logged-in users with today's
     * month and day as birthday trigger a request, and a reply that does not say the gift was
     * already collected shows the birthday dialog.
     */
    private void birthdayGiftRemind() {
        /**
         * 加载Main时会回调onResume 添加标记，避免将此逻辑调用多次
         */
        if (isShowBirthday) {
            return;
        }
        // The flag is set before the login test, so a user who logs in later in the same instance
        // gets no birthday check.
        isShowBirthday = true;
        if (TextUtils.isEmpty(U17UserCfg.getToken())) {// 判断是否登陆
            if (intent != null) {
                stopService(intent);
            }
        } else {
            UserEntity userPojoEntity = U17UserCfg.getUser();
            if (userPojoEntity != null) {
                String userBirthDay = userPojoEntity.getBirthday();
                // getMonth and getDate read local time, so the birthday matches on the local
                // calendar day.
                Date demoBirthDay = U17TimeFormater.parseDate(userBirthDay);
                Date nowDate = new Date();
                // Only month and day are compared, so the year of birth does not matter; a
                // birthday that does not parse (none set) gets no reminder.
                if (demoBirthDay != null && demoBirthDay.getMonth() == nowDate.getMonth() && demoBirthDay.getDate() == nowDate.getDate()) {
                    String birthdayGiftMessageUrl = U17NetCfg.birthdayGiftMessage(this, "can");
                    GsonVolleyLoaderForObject.GsonLoaderCallback<UserBirthdayGift> userBirthdayGiftCallback = new GsonVolleyLoaderForObject.GsonLoaderCallback<UserBirthdayGift>() {
                        @Override
                        public void onError(int error, String msg) {
                            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(UserBirthdayGift result) {
                            // The dialog appears only when the reply message lacks the
                            // already-collected text.
                            if (result.getBirthdayGiftMessage().indexOf("已经领取过了") == -1) {
                                BirthdayDialog birthdayDialog = new BirthdayDialog(MainActivity.this,"恭喜您，赶紧领取奖励吧");
                                birthdayDialog.setCanceledOnTouchOutside(true);
                                birthdayDialog.showDialog();
                            }
                        }
                    };
                    GsonVolleyLoaderFactory.createObjectLoader(this, birthdayGiftMessageUrl, UserBirthdayGift.class)
                            .load(userBirthdayGiftCallback, this);
                }
            }
        }
    }

    /**
     * On every resume a logged-in user's data is reloaded; when the VIP end is 0 to 7 whole days
     * away and reminders are on, LongRunningService starts with that day count, and turning
     * reminders off stops the last started service.
     */
    private void vipExpiredRemind() {
        if (TextUtils.isEmpty(U17UserCfg.getToken())) {// 判断是否登陆
            if (intent != null) {
                stopService(intent);
            }
            return;
        }

        String autoLoginUrl = U17NetCfg.getAutoLoginUrl(MainActivity.this);
        GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData> callback = new GsonVolleyLoaderForObject.GsonLoaderCallback<UserReturnData>() {
            @Override
            public void onError(int error, String msg) {
            }

            @Override
            public void onSuccess(UserReturnData result) {
                // The reminder preference defaults to true when it was never set.
                boolean reminderVAPVal = SPHelper.get("com.melsavio.phone.SharedPreferences", "vip_expired_reminder", true);
                if (reminderVAPVal) {
                    if (result != null) {
                        UserEntity entity = result.getUser();
                        long currentTime = System.currentTimeMillis();
                        long vipEndTimeByLong = entity.getVipEndTime();
                        if(vipEndTimeByLong>0){
                            // The VIP end time is in seconds, so the current time is divided by
                            // 1000 before subtracting: an end 3 days and 100 s away gives
                            // (259,300) / 86,400 = 3 after integer division.
                            long vipEndTimeDay = (vipEndTimeByLong - currentTime / 1000) / 86400;
                            Long validate = new Long(vipEndTimeDay);
                            int vipEndLong = validate.intValue();
                            // Negative values, meaning VIP already ended, and values above 7 start
                            // no service.
                            if (vipEndTimeDay >= 0 && vipEndTimeDay <= 7) {
                                //启动服务
                                intent = new Intent(MainActivity.this, LongRunningService.class);
                                intent.putExtra("vipEndTime", vipEndLong);
                                startService(intent);
                            }
                        }
                    }
                } else {
                    if (intent != null) {
                        stopService(intent);
                    }
                }
            }
        };
        GsonVolleyLoaderFactory.createObjectLoader(MainActivity.this, autoLoginUrl, UserReturnData.class)
                .load(callback, MainActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    /**
     * Uploads the push registration id from a background thread, and only when the network is up
     * and an id exists; the results are ignored.
     */
    class UpdateDeviceToken extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Without a network connection nothing is sent, and checkUpdate has already stored the
            // new check time.
            if (ContextUtil.isNetworkConnected(MainActivity.this)) {
                String registrationId = UmengRegistrar.getRegistrationId(MainActivity.this);
                if (!TextUtils.isEmpty(registrationId)) {
                    String url = U17NetCfg.getUpdateTokenUrl(MainActivity.this, registrationId);
                    GsonVolleyLoaderForObject.GsonLoaderCallback<Object> callback = new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {

                        @Override
                        public void onError(int error, String msg) {
                            // 上传device token 如果失败 不做提示
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // 设置token 的结果未做处理
                        }
                    };
                    GsonVolleyLoaderFactory.createObjectLoader(MainActivity.this, url, Object.class)
                            .load(callback, this);
                }
            }
            return null;
        }
    }


}
