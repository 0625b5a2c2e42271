package com.melsavio.comic.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.android.volley.RequestQueue;
import com.melsavio.comic.phone.activitys.LoginActivity;
import com.melsavio.comic.phone.activitys.MainActivity;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.loader.services.ReadRecordService;
import com.melsavio.utils.VolleySingleton;
import comicserver.ComicServer;
import comicserver.TestServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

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
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** The intent each activity built by next was started with, as its starter sent it (results are matched on it). */
    private final Map<Activity, Intent> startIntents = new HashMap<>();

    @Before
    public void setUpDevice() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free
        resetAppStatics();
    }

    /**
     * The app keeps the signed-in user and its database in static fields, which outlive a test in Robolectric's
     * class loader: each test starts logged out, on the new application's (empty) database.
     */
    private static void resetAppStatics() {
        U17UserCfg.saveUser(null);
        U17UserCfg.saveKey("");
        clearStatic(DatabaseManGreenDaoImp.class, "sDatabaseManGreenDaoImp");
        clearStatic(ReadRecordService.class, "instance"); // holds the database
        try { // FileProvider keeps the roots of an earlier test's storage folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the app finish, inside the test, the answers still on their way to its main looper. Robolectric would
     * otherwise run them while it sets up the next test, before that test has an application: a callback that shows
     * a dialog or lays out text fails there (no current application).
     */
    @After
    public void letAnswersInFlightArrive() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Set<?> inFlight = volleyRequestsInFlight();
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            main.idle();
            sleep(20);
            boolean waiting;
            synchronized (inFlight) {
                waiting = !inFlight.isEmpty();
            }
            quiet = waiting || !main.isIdle() ? 0 : quiet + 1;
        }
    }

    /** The requests that the app's Volley queue has taken and not yet answered (none if it has no queue yet). */
    private static Set<?> volleyRequestsInFlight() {
        try {
            Field single = VolleySingleton.class.getDeclaredField("instance");
            single.setAccessible(true);
            VolleySingleton volley = (VolleySingleton) single.get(null);
            if (volley == null) {
                return Collections.emptySet();
            }
            Field current = RequestQueue.class.getDeclaredField("currentRequests");
            current.setAccessible(true);
            return (Set<?>) current.get(volley.getRequestQueue());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clearStatic(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        // Built from a copy: building adds the component to its intent, and the starter's result is matched on the
        // intent as it was started.
        ActivityController<T> controller = Robolectric.buildActivity(expected, new Intent(intent)).setup();
        controllers.put(controller.get(), controller);
        startIntents.put(controller.get(), intent);
        settle(300);
        return controller.get();
    }

    /**
     * Goes back to parent (built by next/startApp) after child has finished, as Android does: child pauses, parent
     * gets child's result if it started child for one and resumes, child stops and is destroyed.
     */
    protected void returnTo(Activity parent, Activity child, boolean forResult) {
        assertTrue(child + " has not finished", child.isFinishing());
        ActivityController<?> closing = controllers.remove(child);
        ActivityController<?> controller = controllers.get(parent);
        closing.pause();
        controller.pause();
        if (forResult) {
            shadowOf(parent).receiveResult(startIntents.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        controller.resume();
        closing.stop().destroy();
        settle(300);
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

    /**
     * Logs in as a user does: the Mine tab, "点击登录" in its header, account and password typed into LoginActivity,
     * then the login screen's result handed back to the main screen.
     */
    protected MainActivity loginFromMine(MainActivity main, String account, String password) {
        openTab(main, R.id.radiobutton_main_mine);
        click(findText(main.getWindow().getDecorView(), "点击登录"));
        signIn(main, account, password);
        return main;
    }

    /** Fills in the LoginActivity that parent has just opened, and goes back to parent once it has logged in. */
    protected void signIn(Activity parent, String account, String password) {
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.id_login_account_number)).setText(account);
        ((EditText) login.findViewById(R.id.id_login_password)).setText(password);
        click(login.findViewById(R.id.id_login_confirm));
        waitFor("the login screen to close", login::isFinishing);
        returnTo(parent, login, true);
    }

    /** Switches the main screen to a bottom tab (a radio button: checking it is the click). */
    protected static void openTab(MainActivity main, int radioId) {
        main.findViewById(radioId).performClick();
        settle(300);
    }

    /** Runs the started services of this class (Robolectric only records a start); other started services are dropped. */
    protected void runStarted(Class<? extends Service> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
        settle(300);
    }

    /** Clicks the view and lets the app react. */
    protected static void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        settle(200);
    }

    /** Clicks the shown text, or the nearest view around it that reacts to clicks (e.g. a list row). */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no text " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The first shown view under root whose text contains the given text. */
    protected static TextView findText(View root, String text) {
        return findShown(root, shown -> shown.contains(text));
    }

    /** The first shown TextView under root whose text passes the test. */
    public static TextView findShown(View root, Predicate<String> test) {
        if (root instanceof TextView && root.isShown() && test.test(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findShown(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
