/*
 * Drawable callback base whose subclasses answer whether a URL is loading and bind workers.
 */
package com.melsavio.loader.imageloader;

import android.graphics.drawable.Drawable;

public abstract class BaseImageDrawableHolder implements Drawable.Callback{

    public abstract boolean isLoadingUrl(String url);
    public abstract void bindWorker(ImageFetcher.NoWeakReferenceWorker w);
}
