/*
 * Builds Fresco drawee controllers whose images come from the project's ImageFetcher instead of
 * Fresco's own pipeline. A URI set on the builder becomes an ImageRequest. obtainController
 * creates a FetcherDraweeController and gives it the builder's data-source supplier, which calls
 * getDataSourceForRequest. That method starts an ImageFetcher load and returns a SimpleDataSource
 * at once; the data source is filled later with progress, then the bitmap or a failure. The
 * controller wraps each delivered bitmap in its own drawable and leaves the bitmap to
 * ImageFetcher's caches.
 */
package com.melsavio.comic.phone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.SimpleDataSource;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.imageloader.ImageRequest;

import java.util.Collections;

/**
 * Drawee controller builder over the project's ImageRequest (url, max size, disk-cache dir). The
 * image is loaded through ImageFetcher (memory cache, then disk cache, then network), not through
 * Fresco's image pipeline.
 */
public class FetcherDraweeControllerBuilder extends AbstractDraweeControllerBuilder<FetcherDraweeControllerBuilder,
        ImageRequest, BitmapDrawable, BitmapDrawable> {

    public FetcherDraweeControllerBuilder(Context context) {
        // With an empty set there are no builder-wide controller listeners.
        super(context, Collections.<ControllerListener>emptySet());
    }

    @Override
    public FetcherDraweeControllerBuilder setUri(Uri uri) {
        // Both setUri overloads store an ImageRequest, so obtainController sees the same kind of
        // request whichever form the caller used.
        return setImageRequest(ImageRequest.fromUri(uri));
    }

    @Override
    public FetcherDraweeControllerBuilder setUri(String uriString) {
        return setImageRequest(ImageRequest.fromString(uriString));
    }

    @Override
    protected AbstractDraweeController obtainController() {
        String id = generateUniqueControllerId();
        FetcherDraweeController controller = new FetcherDraweeController(getContext().getResources(), id,
                getCallerContext(), getImageRequest());
        // Must be set before the controller is returned, because getDataSource dereferences it.
        // The base builder's obtainDataSourceSupplier ends up calling getDataSourceForRequest
        // below.
        controller.dataSourceSupplier = obtainDataSourceSupplier(controller, id);
        return controller;
    }

    @Override
    protected DataSource<BitmapDrawable> getDataSourceForRequest(DraweeController controller, String controllerId,
                                                                 ImageRequest imageRequest, Object callerContext,
                                                                 CacheLevel cacheLevel) {
        // Returned while still empty; the listener completes it asynchronously. The cache level
        // passed in is not used.
        final SimpleDataSource<BitmapDrawable> dataSource = SimpleDataSource.create();
        ImageFetcher.getInstance().loadBitmapWithDrawee(imageRequest, new ImageFetcher.BitmapLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, String url) {
                // ImageFetcher reports progress as a percentage, while a data source takes a
                // fraction: 45 becomes 0.45.
                dataSource.setProgress(progress / 100f);
            }

            @Override
            public void onComplete(String url, BitmapDrawable bitmapDrawable, int errorCode, boolean cacheLoad) {
                // A drawable without a bitmap also counts as a failure. The failure message
                // carries ImageFetcher's error code and the URL.
                if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                    dataSource.setResult(bitmapDrawable);
                } else {
                    dataSource.setFailure(new RuntimeException("image load failed (" + errorCode + "): " + url));
                }
            }
        }, imageRequest.getSampleSize());
        return dataSource;
    }

    /**
     * Shows the bitmap that ImageFetcher delivered. The bitmaps belong to ImageFetcher's
     * caches, so nothing is recycled here.
     */
    static class FetcherDraweeController extends AbstractDraweeController<BitmapDrawable, BitmapDrawable> {
        private final Resources resources;
        private final String uri;
        /**
         * Package-visible so the builder can set it right after construction.
         */
        Supplier<DataSource<BitmapDrawable>> dataSourceSupplier;

        FetcherDraweeController(Resources resources, String id, Object callerContext, ImageRequest request) {
            // With the immediate UI-thread executor, data-source callbacks run on the main thread,
            // inline when already there.
            super(DeferredReleaser.getInstance(), UiThreadImmediateExecutorService.getInstance(), id, callerContext);
            this.resources = resources;
            this.uri = request == null ? null : request.getUri();
        }

        @Override
        public boolean isSameImageRequest(DraweeController other) {
            // Requests match only on equal non-null URI strings. A controller built without a URI
            // never matches any other.
            return other instanceof FetcherDraweeController && uri != null
                    && uri.equals(((FetcherDraweeController) other).uri);
        }

        @Override
        protected DataSource<BitmapDrawable> getDataSource() {
            return dataSourceSupplier.get();
        }

        @Override
        protected Drawable createDrawable(BitmapDrawable image) {
            // One drawable per view: the cached drawable may be shown by several views at once.
            return new BitmapDrawable(resources, image.getBitmap());
        }

        @Override
        protected BitmapDrawable getImageInfo(BitmapDrawable image) {
            // The delivered drawable also serves as the image info handed to controller listeners.
            return image;
        }

        @Override
        protected void releaseImage(BitmapDrawable image) {
        }

        @Override
        protected void releaseDrawable(Drawable drawable) {
        }
    }
}
