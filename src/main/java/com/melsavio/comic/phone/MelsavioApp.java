/*
 * Sets up the process at start: analytics debug mode, the feedback SDK, Fresco, the downloader and
 * the chapter preloader. It then records the installed packages and keeps that set current with a
 * package broadcast receiver. getApp, getInstance, getAppContext and the builder factories all
 * read the static instance set in onCreate, so they work only once onCreate has begun.
 */
package com.melsavio.comic.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17BaseApplication;
import com.melsavio.downloader.Downloader;
import com.melsavio.phone.read.core.manager.ComicPreLoadManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The application: initialises analytics, feedback, Fresco and the downloader, and holds the
 * app-wide main-thread handler, downloader, chapter preloader and the set of installed packages.
 */
public class MelsavioApp extends U17BaseApplication {

    /**
     * Assigned at the start of onCreate and never cleared; null before that.
     */
    private static MelsavioApp app;

    /** Package names of the installed apps (game pages show "open" for these). */
    public static Collection<String> installedPackages = Collections.synchronizedSet(new HashSet<String>());

    private Handler handler;
    private Downloader downloader;
    private ComicPreLoadManager preLoadManager;

    public static MelsavioApp getApp() {
        return app;
    }

    public static MelsavioApp getInstance() {
        return app;
    }

    public static Context getAppContext() {
        return app.getApplicationContext();
    }

    /** A new drawee controller builder that loads the project's ImageRequest through ImageFetcher. */
    public static FetcherDraweeControllerBuilder getImageLoaderBuilder() {
        // Each call returns a new builder bound to the application; the four methods below are
        // aliases of this one.
        return new FetcherDraweeControllerBuilder(app);
    }

    public static FetcherDraweeControllerBuilder getDraweeControllerBuilder() {
        return getImageLoaderBuilder();
    }

    public static FetcherDraweeControllerBuilder newDraweeControllerBuilder() {
        return getImageLoaderBuilder();
    }

    public static FetcherDraweeControllerBuilder newControllerBuilder() {
        return getImageLoaderBuilder();
    }

    public static FetcherDraweeControllerBuilder getControllerBuilder() {
        return getImageLoaderBuilder();
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so code the base class runs during its onCreate can
        // already reach this instance through getApp or getAppContext.
        app = this;
        super.onCreate();
        // Bound to the main looper, so anything posted through getHandler runs on the UI thread,
        // whichever thread posts it.
        handler = new Handler(Looper.getMainLooper());

        MobclickAgent.setDebugMode(U17AppCfg.DEBUG);
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
        // Fresco has to be initialised before drawee views are inflated or controllers attached,
        // so it is done here, ahead of any activity.
        Fresco.initialize(this);

        downloader = Downloader.getInstance();
        downloader.init(this);
        preLoadManager = ComicPreLoadManager.getInstance();
        preLoadManager.init(this);

        // Filled once at start; the receiver registered next then adds and removes names as
        // packages change.
        loadInstalledPackages();
        registerPackageReceiver();
    }

    private void loadInstalledPackages() {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                installedPackages.add(info.packageName);
            }
        }
    }

    /** Keeps installedPackages current while the app runs. */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter matches them only with this
        // scheme.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                // For a package: URI the scheme-specific part is the package name itself.
                String packageName = data.getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    installedPackages.add(packageName);
                } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    installedPackages.remove(packageName);
                }
            }
        }, filter);
    }

    public Handler getHandler() {
        return handler;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public ComicPreLoadManager getPreLoadManager() {
        return preLoadManager;
    }
}
