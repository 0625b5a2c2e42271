package com.melsavio.comic.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a device would, against the stand-in comic server (started by ComicTestRunner):
 * Robolectric creates MelsavioApp from the manifest, then this class starts the launcher activity (FirstActivity),
 * lets the main looper and the network threads run, follows startActivity() hops (splash -> main), prints the
 * activity on screen with its visible texts, and saves a screenshot PNG.
 *
 * Run: mvn -q -Pstart test      (or mvn -q test -Dtest=StartApp)
 * Options (-D...): start.activity=.activitys.MainActivity  start.waitMs=4000  start.out=target/start
 *                  start.qualifiers=w411dp-h891dp-xxhdpi (overrides the @Config below)
 * Not matched by surefire's default includes, so plain `mvn test` skips it.
 */
@RunWith(ComicTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
public class StartApp {

    private static final long STEP_MS = 50;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); // already created from the manifest, onCreate() done
        System.out.println("Application: " + app.getClass().getName() + "  (package " + app.getPackageName() + ")"
                + "  [" + sinceJvmStart() + " s after JVM start]");
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        long waitMs = Long.getLong("start.waitMs", 4000);
        File outDir = new File(System.getProperty("start.out", "target/start"));

        Intent intent;
        String wanted = System.getProperty("start.activity", "");
        if (!wanted.isEmpty()) {
            intent = new Intent().setClassName(app, wanted.startsWith(".") ? app.getPackageName() + wanted : wanted);
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
        }

        ActivityController<? extends Activity> current = null;
        for (int hop = 0; intent != null && hop < 10; hop++) {
            ComponentName component = resolve(app, intent);
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("startActivity leaves the app, not followed: " + intent);
                break;
            }
            if (current != null) { // the previous activity goes to the back stack, or away if it finished
                current.pause().stop();
                if (current.get().isFinishing()) {
                    current.destroy();
                }
            }
            System.out.println("-> start " + component.getClassName() + "  " + intent);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            current = Robolectric.buildActivity(cls, intent.setComponent(component)).setup();
            settle(waitMs);
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (current == null) {
            return;
        }

        Activity shown = current.get();
        System.out.println("Shown: " + shown.getClass().getName() + "  title=\"" + shown.getTitle() + "\""
                + (shown.isFinishing() ? "  (finishing)" : ""));
        List<View> roots = visibleRoots(shown);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            String kind = lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "activity window"
                    : lp.type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog window" : "window type " + lp.type;
            Rect frame = frameOf(root, shown);
            System.out.println(kind + " " + root.getWidth() + "x" + root.getHeight() + " at " + frame.left + ","
                    + frame.top + " (text positions below are within the window):");
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (String t : texts) {
                System.out.println("  " + t);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }

        Bitmap screen = screenshot(shown, roots);
        outDir.mkdirs();
        File png = new File(outDir, shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")"
                + "  [" + sinceJvmStart() + " s after JVM start]");
    }

    private static String sinceJvmStart() {
        long ms = System.currentTimeMillis() - java.lang.management.ManagementFactory.getRuntimeMXBean().getStartTime();
        return String.format(java.util.Locale.ROOT, "%.1f", ms / 1000.0);
    }

    private static ComponentName resolve(Application app, Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        return ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    /** Let the app run for ms: the fake clock (postDelayed) and real time (worker threads) in 50 ms steps. */
    static void settle(long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        for (long t = 0; t < ms; t += STEP_MS) {
            Thread.sleep(STEP_MS);
            main.idleFor(Duration.ofMillis(STEP_MS));
        }
        main.idle();
    }

    /** The shown activity's window plus any dialog/popup windows above it, bottom to top. */
    static List<View> visibleRoots(Activity shown) {
        List<View> roots = new ArrayList<>();
        View decor = shown.getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            boolean otherActivity = lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && root != decor;
            if (!otherActivity && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
                roots.add(root);
            }
        }
        // z-order as on a device: by window type (activity 1 < dialog 2 < panels ...), not by add order
        // (a dialog shown in onCreate is added before the activity's own window)
        roots.sort((a, b) -> Integer.compare(((WindowManager.LayoutParams) a.getLayoutParams()).type,
                ((WindowManager.LayoutParams) b.getLayoutParams()).type));
        return roots;
    }

    /** "Class @id/name "text" @x,y" for every shown TextView (or hint), sorted top-to-bottom, left-to-right. */
    static void collectTexts(View v, List<String> out) {
        List<Object[]> found = new ArrayList<>();
        collect(v, found);
        found.sort((a, b) -> ((Rect) a[0]).top != ((Rect) b[0]).top
                ? Integer.compare(((Rect) a[0]).top, ((Rect) b[0]).top)
                : Integer.compare(((Rect) a[0]).left, ((Rect) b[0]).left));
        for (Object[] f : found) {
            out.add((String) f[1] + " @" + ((Rect) f[0]).left + "," + ((Rect) f[0]).top);
        }
    }

    private static void collect(View v, List<Object[]> out) {
        Rect visible = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(visible)) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            String kind = "";
            if ((text == null || text.length() == 0) && tv.getHint() != null) {
                text = tv.getHint();
                kind = " (hint)";
            }
            if (text != null && text.length() > 0) {
                String id = "";
                if (v.getId() != View.NO_ID) {
                    try {
                        id = "@id/" + v.getResources().getResourceEntryName(v.getId()) + " ";
                    } catch (RuntimeException e) {
                        id = "";
                    }
                }
                out.add(new Object[] {visible, v.getClass().getSimpleName() + " " + id + "\"" + text + "\"" + kind});
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Where the window sits on the screen: placed by its gravity, as the window manager does (Robolectric
     * leaves a dialog window near the top left of the screen). */
    static Rect frameOf(View root, Activity shown) {
        Point size = new Point();
        shown.getWindowManager().getDefaultDisplay().getRealSize(size);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect frame = new Rect();
        Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, size.x, size.y), lp.x, lp.y, frame);
        return frame;
    }

    /** Compose the windows like the screen: activity window via PixelCopy (hardware renderer, shadows),
     * dialogs drawn on top at their gravity position, with the dim behind them. No status bar. */
    static Bitmap screenshot(Activity shown, List<View> roots) {
        Point size = new Point();
        shown.getWindowManager().getDefaultDisplay().getRealSize(size);
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            Bitmap w = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            boolean copied = false;
            if (root == shown.getWindow().getDecorView()) {
                AtomicInteger result = new AtomicInteger(-1);
                PixelCopy.request(shown.getWindow(), w, result::set, new Handler(Looper.getMainLooper()));
                shadowOf(Looper.getMainLooper()).idle();
                copied = result.get() == PixelCopy.SUCCESS;
            }
            if (!copied) {
                root.draw(new Canvas(w));
            }
            Rect frame = frameOf(root, shown);
            canvas.drawBitmap(w, frame.left, frame.top, null);
        }
        return screen;
    }
}
