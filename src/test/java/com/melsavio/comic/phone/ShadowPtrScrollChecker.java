package com.melsavio.comic.phone;

import java.time.Duration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The pull-to-refresh header scrolls in steps that re-post themselves at once, and each step reads the clock. On a
 * phone a frame passes between two steps; Robolectric's paused clock stands still while the looper runs, so the
 * scroll would never end. Each step here lets one 16 ms frame pass first, then runs as usual.
 */
@Implements(className = "in.srain.cube.views.ptr.PtrFrameLayout$ScrollChecker", isInAndroidSdk = false)
public class ShadowPtrScrollChecker {

    @RealObject
    private Object realChecker;

    @Implementation
    protected void run() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        reflector(ScrollCheckerReflector.class, realChecker).run();
    }

    @ForType(className = "in.srain.cube.views.ptr.PtrFrameLayout$ScrollChecker")
    interface ScrollCheckerReflector {
        @Direct
        void run();
    }
}
