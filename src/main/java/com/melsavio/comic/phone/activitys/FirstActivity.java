/*
 * Runs the app's launch screen. On a first run it shows a paged guide; otherwise it shows a
 * server-configured ad with a skip countdown or goes straight to the main screen. onCreate sets up
 * views, the channel logo, remote flags, push and a local data import. onResume, once all
 * permissions are granted, schedules one delayed message and requests launch info at the same
 * time. MyHandler drives the timeline: the guide or ad message fires after two seconds, and the ad
 * path queues one countdown message per second, the last of which opens main. Request results are
 * stored in cachedLaunch or nextLaunch, and the ad message uses whichever is set when it fires.
 */
package com.melsavio.comic.phone.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.melsavio.comic.phone.ActivityJumpManager;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.AppGuidePagerAdapter;
import com.melsavio.comic.phone.other.OnSimpleClickListener;
import com.melsavio.comic.phone.push.PushManger;
import com.melsavio.comic.phone.service.MusiceService;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.commonui.permission.PermissionUtils;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.greendao.dbimport.DbImporter;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.NewLaunchRD;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleySingleton;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FirstActivity extends BaseActivity implements View.OnClickListener, OnSimpleClickListener {

    public static final String KEY_FIRST_OPEN = "FirstOpen";//是否是初次启动app
    public static final String KEY_FIRST_BUNDLE = "first_bundle";
    /**
     * Handler message codes: show the guide, show the launch ad, and one countdown tick whose arg1
     * carries the seconds left.
     */
    public static final int MSG_SHOW_GUIDE = 1;
    public static final int MSG_SHOW_LAUNCH_AD = 2;
    public static final int MSG_COUNTDOWN = 3;
    private static final boolean DEBUG_ENABLED = false;

    private static final String TAG = FirstActivity.class.getSimpleName();
    private RelativeLayout pagerLayout;
    private ViewPager guidePager;
    private LinearLayout dotsLayout;
    private View launchPanel;
    private ImageView logoView;
    private int currentIndex;

    private ArrayList<Integer> guideImages;
    private U17DraweeView bgImage;
    private View adsView; //启动广告页面
    private View adsLayout;
    private U17DraweeView adImage; //广告图片
    private TextView skipCountdown; //广告页面倒计时及跳过

    private ImageView channelLogo;
    private AudioManager audioManager;

    private ApplicationInfo appInfo;
    private Intent intentMusic;
    private MusiceService musiceService;

    private boolean firstOpen;
    private long startTime;

    private NewLaunchRD launchInfo; //后台配置的信息 图片/广告
    private Button currentDot;
    private NewLaunchRD cachedLaunch; //缓存的信息 启动本地
    private NewLaunchRD nextLaunch; //信息缓存 启动第二次才能使用

    private boolean dbImported;
    DbImporter dbImporter;
    private boolean revalidated;
    /**
     * Passed along with the launch request; it only records in revalidated that a revalidation
     * happened.
     */
    private Response.ResponseRevalidateListener revalidateListener = new Response.ResponseRevalidateListener() {
        @Override
        public void onRevalidate() {
            revalidated = true;
        }
    };

    /**
     * Finishing after starting main removes this launch screen from the back stack; the fade
     * animation replaces the default transition.
     */
    private void openMainActivity(Bundle bundle) {
        MainActivity.start(this, bundle);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    //显示图片
    private void loadImage(String url, String path, U17DraweeView view) {
        // An empty URL leaves the view untouched. Otherwise the request is sized to the screen
        // height, tap-to-retry is off, and animated images play by themselves.
        if (!TextUtils.isEmpty(url)) {
            ImageRequest request = new ImageRequest(url, ContextUtil.getScreenHeight(U17AppCfg.getContext()), path);
            view.setController(
                    MelsavioApp.getImageLoaderBuilder().setImageRequest(request)
                            .setTapToRetryEnabled(false)
                            .setAutoPlayAnimations(true)
                            .build());
        }
    }

    //判断如果是不是有广告图片或者广告
    private boolean hasDisplayableContent(NewLaunchRD laucnhInfo) {
        // Returns false only when the info is null, or when it has a background entry and neither
        // the background nor the ad has a URL. With no background entry at all it returns true.
        if (laucnhInfo == null)
            return false;
        boolean hasAd = false;
        if (laucnhInfo.getAdRD() != null && !TextUtils.isEmpty(laucnhInfo.getAdRD().getUrl()))
            hasAd = true;
        if (laucnhInfo.getBgRD() != null) {
            boolean hasImage = !TextUtils.isEmpty(laucnhInfo.getBgRD().getUrl());
            if (!hasAd && !hasImage)
                return false;
        }
        return true;
    }


    private void showChannelLogo(int logo) {
        channelLogo.setVisibility(View.VISIBLE);
        channelLogo.setImageResource(logo);
    }

    private void cacheImage(String url) {

    }

    //设置"点"页码的自动切换
    private void selectDot(int position) {
        // With no images there are no dots, so nothing is highlighted.
        if (DataTypeUtils.isEmpty(guideImages))
            return;
        int imageSize = guideImages.size();
        // The previously selected dot is reset before the new one is highlighted, so at most one
        // dot is dark.
        if (currentDot != null)
            currentDot.setBackgroundResource(R.drawable.shape_circle_a1a9aa);

        // The index wraps by the image count; with five images, position 7 selects dot 2. A child
        // that is missing or not a Button leaves every dot unhighlighted.
        int currentPosition = position % imageSize;
        View dotView = dotsLayout.getChildAt(currentPosition);
        if (dotView != null && dotView instanceof Button) {
            Button btn = (Button) dotView;
            btn.setBackgroundResource(R.drawable.shape_circle_435356);
            currentDot = btn;
        }
    }

    /**
     * 加载在线配置
     */
    private void loadOnlineConfig() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        // Each flag becomes 1 only when its parameter is exactly "1"; a missing, empty or other
        // value sets it to 0.
        String isReportReadEntityError = OnlineConfigAgent.getInstance().getConfigParams(MelsavioApp.getApp(), "isReportReadEntityError");
        if (!TextUtils.isEmpty(isReportReadEntityError) && isReportReadEntityError.equals("1")) {
            U17AppCfg.getInstance().setReportReadEntityError(1);
        } else {
            U17AppCfg.getInstance().setReportReadEntityError(0);
        }
        String isReportHttpError = OnlineConfigAgent.getInstance().getConfigParams(MelsavioApp.getApp(), "isReportHttpErrorV5.5.3");
        if (!TextUtils.isEmpty(isReportHttpError) && isReportHttpError.equals("1")) {
            U17AppCfg.getInstance().setReportHttpError(1);
        } else {
            U17AppCfg.getInstance().setReportHttpError(0);
        }
        //线上线下的调试开关，用户调试页面开关
        String openDebug = OnlineConfigAgent.getInstance().getConfigParams(MelsavioApp.getApp(), "autoJumpDebug");
        if (!TextUtils.isEmpty(openDebug) && openDebug.equals("1")) {
            U17AppCfg.getInstance().setAutoJumpDebug(1);
        } else {
            U17AppCfg.getInstance().setAutoJumpDebug(0);
        }
    }

    //导入本地的数据
    private void importLocalData() {
        try {
            // The import source is a fixed directory under external storage. When there is nothing
            // to import, the directory is created if it is missing; after a completed import it is
            // deleted recursively.
            final File file = new File(Environment.getExternalStorageDirectory(), "melsavio/data");
            dbImporter = new DbImporter(getApplicationContext(), file);
            if (!dbImported && dbImporter.hasDataToImport()) {
                dbImporter.execute(new DbImporter.IProcessListener() {
                    @Override
                    public void onProcess(String stage, int current, int total) {
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onComplete() {
                        if (file != null)
                            deleteFile(file);
                    }
                });
            } else {
                if (file != null && !file.exists())
                    file.mkdirs();
            }
        } catch (Exception e) {
            // Any failure is printed, and startup continues without the import.
            e.printStackTrace();
        }
    }

    //初始化UI控件
    private void bindViews() {
        bgImage = (U17DraweeView) findViewById(R.id.iv_bg_real_time);
        channelLogo = (ImageView) findViewById(R.id.channel_logo);

        //软件引导层
        pagerLayout = (RelativeLayout) findViewById(R.id.first_pager_layout);
        guidePager = (ViewPager) pagerLayout.findViewById(R.id.u17_launcher_pager_pages_viewpager);
        dotsLayout = (LinearLayout) pagerLayout.findViewById(R.id.u17_launcher_pager_pages_dots);

        //广告
        adsView = findViewById(R.id.first_ads);
        adsLayout = findViewById(R.id.first_ads);
        adImage = (U17DraweeView) adsLayout.findViewById(R.id.u17_launcher_pager_ad_image);
        skipCountdown = (TextView) adsLayout.findViewById(R.id.u17_launcher_pager_ad_time);

        skipCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(FirstActivity.this);

                // Pending ticks are cancelled first so that no later tick opens main a second
                // time.
                handler.removeMessages(MSG_COUNTDOWN);
                skipToMain();
            }
        });

    }

    //开启倒计时
    private void startCountdown() {
        // Queues seconds+1 ticks, one second apart, counting down to 0; tick 0 opens main. For
        // example, showTime 3000 gives seconds 3 and ticks 3, 2, 1, 0 at 0, 1000, 2000 and 3000
        // ms. Partial seconds round up, so a show time of 1 to 999 ms gives 1 second.
        if (launchInfo != null && launchInfo.getAdRD() != null) {
            int showTime = DataTypeUtils.toInt(launchInfo.getAdRD().getShowTime(), 0);
            int seconds = (showTime + 999) / 1000;
            if (seconds > 0) {
                for (int i = seconds, j = 0; i >= 0; i--, j++) {
                    Message msg = handler.obtainMessage(MSG_COUNTDOWN, i, 0);
                    handler.sendMessageDelayed(msg, j * 1000);
                }
            }
        }
    }

    /**
     * The result is stored, not shown; the ad message reads cachedLaunch or nextLaunch when it
     * fires. The request uses the tag "getLaunchInfo", which onDestroy cancels.
     */
    private void requestLaunchInfo() {
        GsonVolleyLoaderForObject<NewLaunchRD> loader =
                GsonVolleyLoaderFactory.createObjectLoader(this, U17NetCfg.getLauncherAdUrl(U17AppCfg.getContext()),
                        NewLaunchRD.class);
        loader.loadWithFlagAndRevalidate(new GsonVolleyLoaderForObject.GsonLoaderCallback<NewLaunchRD>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onSuccess(NewLaunchRD info) {
                // Results that arrive after the activity is finishing, or that are null, are
                // dropped.
                if (isFinishing() || info == null)
                    return;
                // The first successful result becomes cachedLaunch and, if it has a background
                // URL, fills the background image at once. Later results in this activity go to
                // nextLaunch, which the ad message prefers.
                if (FirstActivity.this.firstLaunchRequest) {

                    if (hasDisplayableContent(info)) {
                        cachedLaunch = info;
                    }

                    if (info.getBgRD() != null && !TextUtils.isEmpty(info.getBgRD().getUrl())) {
                        loadImage(info.getBgRD().getUrl(), "/melsavio/cache/static", bgImage);
                    }
                    if (firstOpen && info.getAdRD() != null && !TextUtils.isEmpty(info.getAdRD().getUrl())) {
                        cacheImage(info.getAdRD().getUrl());
                    }

                    firstLaunchRequest = false;
                } else {
                    if (hasDisplayableContent(info)) {
                        nextLaunch = info;
                    }
                    if (info.getBgRD() != null && !TextUtils.isEmpty(info.getBgRD().getUrl())) {
                        cacheImage(info.getBgRD().getUrl());
                    }
                    if (info.getAdRD() != null && !TextUtils.isEmpty(info.getAdRD().getUrl())) {
                        cacheImage(info.getAdRD().getUrl());
                    }
                }
            }
        }, "getLaunchInfo", true, revalidateListener);
    }

    //显示广告
    private void showAd() {
        // Loads the ad image and makes the whole ad area clickable; onClick handles the tap
        // through its first_ads id.
        if (launchInfo != null && launchInfo.getAdRD() != null) {
            loadImage(launchInfo.getAdRD().getUrl(), "/melsavio/cache/static", adImage);
            adsView.setOnClickListener(this);
        }
    }

    private void checkChannel() {
        String channel = "";
        try {
            // The channel name comes from manifest meta-data; any exception, including missing
            // meta-data, leaves it empty.
            appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (!TextUtils.isEmpty(channel)) {
                channel = channel.trim();
            }
        } catch (Exception e) {
        }
        // An empty channel leaves the logo's visibility as the layout set it. A matching channel
        // shows its logo, and any other non-empty channel hides it.
        if (!TextUtils.isEmpty(channel)) {
            if (channel.equalsIgnoreCase("ANZHI")) {
                showChannelLogo(R.mipmap.anzhi_logo);
            } else {
                hideChannelLogo();
            }
        }
    }

    private void hideChannelLogo() {
        channelLogo.setVisibility(View.INVISIBLE);
    }

    private void onGuideDone() {
        skipToMain();
    }

    private void skipToMain() {
        openMainActivity(null);
    }

    //第一次启动app 显示引导图片
    private void showGuide() {
        // The guide is built only once; a second MSG_SHOW_GUIDE finds the list filled and keeps
        // the existing pager and dots.
        if (guideImages == null || guideImages.isEmpty()) {
            guideImages = new ArrayList<>();
            guideImages.add(R.mipmap.img_first1);
            guideImages.add(R.mipmap.img_first2);
            guideImages.add(R.mipmap.img_first3);
            guideImages.add(R.mipmap.img_first4);
            guideImages.add(R.mipmap.img_first5);
            // Dots are added before the adapter is set so that selectDot(0) finds the first dot.
            this.addDots();
            AppGuidePagerAdapter adapter = new AppGuidePagerAdapter(this, guideImages);
            guidePager.setAdapter(adapter);
            guidePager.setCurrentItem(0);
            selectDot(0);

            guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    selectDot(index);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    private void addDots() {
        for (int i = 0; i < guideImages.size(); ++i) {
            Button btn = new Button(this);
            // Each dot is 7dp square, and every dot after the first gets a 10dp left margin; five
            // images give five dots.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ContextUtil.dpToPx(this, 7), ContextUtil
                    .dpToPx(this, 7));
            if (i != 0)
                params.leftMargin = ContextUtil.dpToPx(this, 10);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.shape_circle_a1a9aa);
            dotsLayout.addView(btn);
        }
    }

    //递归删除所有文件
    public void deleteFile(File file) {
        // Works depth-first, removing children before their directory, because a non-empty
        // directory cannot be deleted. A missing path does nothing.
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File files[] = file.listFiles();//声明目录下所有的文件 files[];
                if (!DataTypeUtils.isEmpty(files)) {
                    int count = files.length;
                    for (int i = 0; i < count; i++) { //遍历目录下所有的文件
                        this.deleteFile(files[i]); //把每个文件用这个方法进行迭代
                    }
                }
                file.delete();//删除文件夹
            }
        }
    }

    @Override
    public void onSimpleClick() {
        SPHelper.put("com.melsavio.phone.SharedPreferences", KEY_FIRST_OPEN, false);
        onGuideDone();
    }

    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(this);
        switch (v.getId()) {
            case R.id.first_ads:
                // adClicked stops repeated taps from opening main twice, and removing the ticks
                // keeps the countdown from opening main as well.
                if (!adClicked && launchInfo != null && launchInfo.getAdRD() != null) {
                    adClicked = true;
                    handler.removeMessages(MSG_COUNTDOWN);
                    Bundle args = new Bundle();
                    AD ad = new AD();
                    ad.setCover(launchInfo.getAdRD().getUrl());
                    // The ad's cover, id, link type and copied map entries go into a new AD
                    // parcelable, which main receives under KEY_FIRST_BUNDLE.
                    ad.setId(DataTypeUtils.toInt(launchInfo.getAdRD().getId(), 0));
                    ad.setLinkType(launchInfo.getAdRD().getLinkType());
                    ArrayList<U17Map> mapEntitys = new ArrayList<>();
                    List<U17Map> maps = launchInfo.getAdRD().getMapList();
                    if (!DataTypeUtils.isEmpty(maps)) {
                        int count = maps.size();
                        for (int i = 0; i < count; ++i) {
                            U17Map entity = maps.get(i);
                            mapEntitys.add(entity.getCopy());
                        }
                    }
                    ad.setMapList(mapEntitys);
                    args.putParcelable(FirstActivity.KEY_FIRST_BUNDLE, ad);
                    openMainActivity(args);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //需要静音接口 setting write
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without permission to write system settings, this opens the settings screen for this
            // package and startup continues; all of this runs before super.onCreate.
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0); //关闭点击音效
            }
        }

        super.onCreate(savedInstanceState);
        // A launch that carries a data URI hands it to ActivityJumpManager and always continues
        // here.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            ActivityJumpManager.getInstance().setUri(uri);
        } else {
            // 判断不是开始页引导打开 都先退出到开始页面
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_first);

        importLocalData();

        getIntent();
        Log.i(TAG, "isDebug:false,build is release:true,version:3.2.6,timestamp:201701121253,url version:" + U17NetCfg
                .envMode);

        //添加推送
        PushManger.getInstance(this).init();

        // An unset flag reads as true, so a fresh install takes the guide path in onResume.
        firstOpen = SPHelper.get(KEY_FIRST_OPEN, true);

        bindViews();
        checkChannel();
        loadOnlineConfig();
    }

    /**
     * The handler keeps only a weak reference to this activity, so delayed messages do not keep it
     * alive.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * adClicked blocks a second ad tap, firstLaunchRequest routes launch results to cachedLaunch
     * or nextLaunch, and launchScheduled makes onResume start the timeline only once.
     */
    private boolean adClicked = false;
    private boolean firstLaunchRequest = true;
    private boolean launchScheduled = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending message stops a delayed guide, ad or countdown tick from acting
        // on a destroyed activity; the launch request is cancelled by its tag.
        handler.removeCallbacksAndMessages(null);
        VolleySingleton.getInstance(U17AppCfg.getAppContext()).getRequestQueue().cancelAll("getLaunchInfo");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed, so this screen is left only through the skip
        // button, the guide, an ad tap or the countdown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Waits until all permissions are granted, so a later onResume after they are granted
        // starts the timeline. For example, on a first run the guide appears 2000 ms after the
        // first qualifying resume while launch info loads in the background.
        if (!launchScheduled && PermissionUtils.hasAllPermissions(this)) {
            launchScheduled = true;
            Message msg = null;
            if (firstOpen) {
                msg = handler.obtainMessage(MSG_SHOW_GUIDE);
            } else {
                msg = handler.obtainMessage(MSG_SHOW_LAUNCH_AD);
            }
            handler.sendMessageDelayed(msg, 2000);
            requestLaunchInfo();
        }
    }

    /**
     * Static so that pending messages reach the activity only through the weak reference; once the
     * activity is collected, each message does nothing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> activityRef;

        MyHandler(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            FirstActivity activity = (FirstActivity) activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case MSG_SHOW_GUIDE:
                    // The ad area is hidden and the pager is shown before the guide is built.
                    if (activity.adsLayout.getVisibility() == View.VISIBLE) {
                        activity.adsLayout.setVisibility(View.INVISIBLE);
                    }
                    if (activity.pagerLayout.getVisibility() != View.VISIBLE) {
                        activity.pagerLayout.setVisibility(View.VISIBLE);
                    }
                    activity.showGuide();
                    break;
                case MSG_SHOW_LAUNCH_AD:
                    if (activity.pagerLayout.getVisibility() == View.VISIBLE) {
                        activity.pagerLayout.setVisibility(View.INVISIBLE);
                    }
                    // Picks the launch info available when this fires: nextLaunch first, then
                    // cachedLaunch. If the request has not returned within the two seconds,
                    // launchInfo stays null and main opens directly.
                    activity.launchInfo = null;
                    if (activity.nextLaunch != null) {

                        activity.launchInfo = activity.nextLaunch;

                    } else if (activity.cachedLaunch != null) {

                        activity.launchInfo = activity.cachedLaunch;
                    }
                    // The ad is shown only with a non-empty URL and a show time above 0 ms;
                    // otherwise main opens at once. For example, a show time of 2500 gives
                    // (2500+999)/1000 = 3 seconds, so the ticks read 3, 2, 1, 0.
                    if (activity.launchInfo != null && activity.launchInfo.getAdRD() != null && !TextUtils.isEmpty
                            (activity.launchInfo.getAdRD().getUrl()) && DataTypeUtils.toInt(activity.launchInfo.getAdRD()
                            .getShowTime(), 0) > 0) {
                        if (activity.adsLayout.getVisibility() != View.VISIBLE) {
                            activity.adsLayout.setVisibility(View.VISIBLE);
                        }
                        activity.showAd();
                        activity.startCountdown();
                    } else {
                        activity.skipToMain();
                    }
                    break;
                case MSG_COUNTDOWN:
                    // arg1 is the number of seconds left, shown before the skip label; the tick
                    // with 0 opens main.
                    activity.skipCountdown.setText(msg.arg1 + "跳过");
                    if (msg.arg1 == 0) {
                        activity.skipToMain();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
