package com.melsavio.comic.phone;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host has no Android native libraries and Robolectric gives the app no nativeLibraryDir, so Fresco's
 * SoLoader.init (called by Fresco.initialize) would fail; here it does nothing. Fresco's Java parts run as usual.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
