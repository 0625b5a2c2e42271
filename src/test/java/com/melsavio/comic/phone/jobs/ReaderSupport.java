package com.melsavio.comic.phone.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.melsavio.comic.phone.AppTest;
import com.melsavio.comic.phone.R;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.phone.read.core.pannel.BaseMenuPopupWindow;
import com.melsavio.phone.read.core.render.ListImageView;
import com.melsavio.phone.read.core.render.PlaceHolderPageHelper;
import com.melsavio.phone.read.core.render.SlidingImageView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Helpers of the detail, reader, seal and download tests: exact texts, taps on the reader, frame-stepped time. */
final class ReaderSupport {
    private ReaderSupport() {
    }

    /** The first shown TextView under root whose whole text is text. */
    static TextView exact(View root, String text) {
        return AppTest.findShown(root, text::equals);
    }

    /** The clickable view (a list row, a button) that holds the shown text. */
    static View row(View root, String text) {
        View v = exact(root, text);
        assertNotNull("no text " + text, v);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing clickable holds " + text, v);
        return v;
    }

    /**
     * Runs the app for ms in 16 ms frames: the tasks due in a frame, then the clock. Unlike AppTest.settle, a view
     * that re-posts itself every frame (the reader's page flings) lets time go on and ends.
     */
    static void frames(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 16) {
            for (int n = 0; n < 100 && !main.isIdle(); n++) {
                main.runOneTask();
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** A finger tap at the given fraction of the activity's window. */
    static void tap(Activity activity, float fx, float fy) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() * fx;
        float y = root.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(48);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        frames(800);
    }

    /** Two quick taps in the middle of the window, within the double tap timeout, and the zoom that follows. */
    static void doubleTap(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() * 0.5f;
        float y = root.getHeight() * 0.5f;
        for (int k = 0; k < 2; k++) {
            long t = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            frames(32);
            activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            frames(32);
        }
        frames(1000);
    }

    /** Two fingers on the middle of the window, drawn from far apart to close together, then lifted; and what follows. */
    static void pinchIn(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float cx = root.getWidth() * 0.5f;
        float cy = root.getHeight() * 0.5f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, cx, cy, 300));
        activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, 300));
        for (int k = 1; k <= 10; k++) {
            frames(16);
            activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 2, cx, cy, 300 - 20 * k));
        }
        activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, 100));
        activity.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, 1, cx, cy, 100));
        frames(1000);
    }

    /** count fingers (1 or 2) placed half apart above and below (cx, cy). */
    private static MotionEvent fingers(long downTime, int action, int count, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx;
            coords[i].y = i == 0 ? cy - half : cy + half;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The scale of the reader's pages (1 when not zoomed). */
    static float pageScale(ComicReadActivity reader) {
        return ((SlidingImageView) reader.findViewById(R.id.id_reader_slider)).getListImageView().pageController.getScale();
    }

    /**
     * A finger drawn up the reader's page from fy0 to fy1 (fractions of the window height) and held there a moment
     * before it lifts, so the page moves as far as the finger and does not glide on.
     */
    static void swipe(Activity activity, float fy0, float fy1) {
        swipe(activity, fy0, fy1, 0, 208);
    }

    /** A quick push up the page, drifting to the right by fdx of the window width, lifted while still moving. */
    static void flick(Activity activity, float fy0, float fy1, float fdx) {
        swipe(activity, fy0, fy1, fdx, 0);
    }

    private static void swipe(Activity activity, float fy0, float fy1, float fdx, long holdMs) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() * 0.5f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, root.getHeight() * fy0, 0));
        for (int k = 1; k <= 10; k++) {
            frames(16);
            float y = root.getHeight() * (fy0 + (fy1 - fy0) * k / 10f);
            activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + root.getWidth() * fdx * k / 10f, y, 0));
        }
        for (long held = 0; held < holdMs; held += 16) {
            frames(16);
            activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + root.getWidth() * fdx, root.getHeight() * fy1, 0));
        }
        frames(16);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + root.getWidth() * fdx, root.getHeight() * fy1, 0));
        frames(1500);
    }

    /** The reader's menu: a tap in the middle of the page (tapped again if the first one only closed the gesture guide). */
    static BaseMenuPopupWindow readerMenu(ComicReadActivity reader) {
        tap(reader, 0.5f, 0.5f);
        if (reader.menuPopup == null || !reader.menuPopup.isShowing()) {
            tap(reader, 0.5f, 0.5f);
        }
        assertNotNull("the reader menu did not open", reader.menuPopup);
        return reader.menuPopup;
    }

    /** Menu, 目录, and a chapter of the catalog. */
    static void openFromCatalog(ComicReadActivity reader, String chapter) {
        readerMenu(reader).getContentView().findViewById(R.id.id_reader_menu_catalog).performClick();
        frames(1000);
        row(reader.getWindow().getDecorView(), chapter).performClick();
        frames(3000);
    }

    /** What the page on screen says when it holds no picture (a locked chapter's prompt, e.g. "现在登录"), or null. */
    static String pagePrompt(ComicReadActivity reader) {
        try {
            ListImageView list = ((SlidingImageView) reader.findViewById(R.id.id_reader_slider)).getListImageView();
            Method helperAt = ListImageView.class.getDeclaredMethod("getHelperAt", int.class);
            helperAt.setAccessible(true);
            Object page = helperAt.invoke(list, 0);
            if (!(page instanceof PlaceHolderPageHelper)) {
                return null;
            }
            Field prompt = PlaceHolderPageHelper.class.getDeclaredField("promptText");
            prompt.setAccessible(true);
            return (String) prompt.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the button drawn on a locked chapter's page. */
    static void tapPageButton(ComicReadActivity reader) {
        tap(reader, 0.5f, 782f / 1280f);
    }
}
