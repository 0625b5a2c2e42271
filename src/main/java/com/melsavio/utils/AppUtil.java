/*
 * Small view and window helpers: fades a bitmap into an ImageView and forwards the status-bar
 * height query to StatusBarUtils.
 */
package com.melsavio.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class AppUtil {

    /**
     * Shows the drawable on the view with a fade-in of the given length in ms.
     */
    public static void fadeInDrawable(int durationMs, ImageView imageView, BitmapDrawable drawable) {
        // The transparent first layer lets the bitmap's alpha ramp from 0 to full over durationMs
        // once startTransition runs.
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT), drawable});
        imageView.setImageDrawable(td);
        td.startTransition(durationMs);
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight(activity);
    }
}
