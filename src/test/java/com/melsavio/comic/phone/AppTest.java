package com.melsavio.comic.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melsavio.comic.phone.activitys.MainActivity;
import comicserver.ComicServer;
import comicserver.TestServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the job tests: a phone-sized device on which the user has granted the app's permissions, the stand-in
 * server reset to its seeded state, and helpers that start the app from its launcher activity and follow the
 * activities it opens, letting the main looper and the network threads run in real time.
 */
@RunWith(ComicTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected final ComicServer server = TestServer.get();
    protected Application app;

    @Before
    public void setUpDevice() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the app for ms: the fake clock (postDelayed) and real time (worker threads) in small steps. */
    protected static void settle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        for (long t = 0; t < ms; t += 20) {
            sleep(20);
            main.idleFor(Duration.ofMillis(20));
        }
        main.idle();
    }

    /** Runs the app until cond holds (at most 10 s of real time). */
    protected static void waitFor(String what, BooleanSupplier cond) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        main.idle();
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
            main.idleFor(Duration.ofMillis(20));
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the launcher activity and follows the app to its main screen: on the first run through the guide
     * pages ("立即开始" on the last one), later through the launch ad's countdown.
     */
    protected MainActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(resolve(launch), launch).setup().get();
        View root = first.getWindow().getDecorView();
        waitFor("the main screen or the guide", () -> peekStarted(MainActivity.class) || findText(root, "立即开始") != null
                || guideShown(first));
        if (!peekStarted(MainActivity.class)) {
            ViewPager guide = first.findViewById(R.id.u17_launcher_pager_pages_viewpager);
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            settle(100);
            click(findText(root, "立即开始"));
        }
        waitFor("the main screen", () -> peekStarted(MainActivity.class));
        return next(MainActivity.class);
    }

    private static boolean guideShown(Activity first) {
        ViewPager guide = first.findViewById(R.id.u17_launcher_pager_pages_viewpager);
        return guide != null && guide.isShown() && guide.getAdapter() != null;
    }

    private boolean peekStarted(Class<?> cls) {
        Intent intent = shadowOf(app).peekNextStartedActivity();
        if (intent == null) {
            return false;
        }
        if (!cls.getName().equals(resolve(intent).getName())) {
            shadowOf(app).getNextStartedActivity(); // an activity on the way (e.g. a guide page), skipped
            return false;
        }
        return true;
    }

    /** Creates the activity that the app started last, checks its class, and lets it load. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), resolve(intent).getName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle(300);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent, ri);
            component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view and lets the app react. */
    protected static void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        settle(200);
    }

    /** The first shown view under root whose text contains the given text. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
