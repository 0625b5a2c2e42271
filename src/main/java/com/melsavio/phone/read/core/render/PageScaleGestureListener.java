/*
 * Turns pinch gestures into zooming of a ListImageView. Each step clamps the factor so the
 * controller's scale stays between 0.7 and 3.0, multiplies the view scale by it, and zooms about
 * the focus point. The start records the scale and sets touch state 5 and scroll state 3. The end
 * logs zoom in or out; it then zooms back out through pauseRendering at scale 1.005 or below, or
 * otherwise resets both states.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;
import android.view.ScaleGestureDetector;

import com.umeng.analytics.MobclickAgent;

public final class PageScaleGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = PageScaleGestureListener.class
            .getSimpleName();
    private static final boolean DEBUG = false;
    private final ListImageView imageView;
    private float startScale;

    PageScaleGestureListener(ListImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        float levelScale = imageView.pageController.getScale() * scale;
        // With a controller scale of 2.8 and a factor of 1.2, the product 3.36 is too large, so
        // the factor becomes 3.0 / 2.8, about 1.071.
        if (levelScale < 0.7F) {
            scale = 0.7F
                    / imageView.pageController.getScale();
        } else if (levelScale > 3.0F) {
            scale = 3.0F
                    / imageView.pageController.getScale();
        }
        int x = (int) detector.getFocusX();
        int y = (int) detector.getFocusY();
        imageView.scale *= scale;
        imageView.pageController.setZoomAt(scale, x, y);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (imageView != null && imageView.pageController != null) {
            startScale = imageView.pageController.getScale();
        }
        imageView.touchState = 5;
        imageView.setScrollState(3);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        if (imageView != null && imageView.pageController != null) {
            Context context = imageView.getContext();
            MobclickAgent.onEvent(context, startScale < imageView.pageController.getScale() ?
                    "read_page_gesture_scale_zoom_in_V3" :
                    "read_page_gesture_scale_zoom_out_V3");
        }
        // The small margin above 1 treats a pinch that ends near the base scale as fully zoomed
        // out.
        if (imageView.pageController.getScale() <= 1.005f) {
            imageView.pageController.pauseRendering();
        } else {
            imageView.touchState = -1;
            imageView.setScrollState(0);
        }

    }

}
