/*
 * Holds one BitmapDrawable for a ListImageView and acts as its Drawable callback, forwarding
 * invalidate and schedule requests to the view. hold() marks the holder in use, and release()
 * clears the drawable and cancels the loading worker, but only while the holder is held. The
 * worker is kept through a weak reference so it can be cancelled when released or replaced by a
 * request for another URL. setDrawable also flags RecyclingBitmapDrawables as displayed or not,
 * including those inside a LayerDrawable.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import com.melsavio.loader.imageloader.BaseImageDrawableHolder;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.imageloader.MultiModeAsyncTask;
import com.melsavio.loader.imageloader.RecyclingBitmapDrawable;

import java.lang.ref.WeakReference;

public class ImageDrawableHolder extends BaseImageDrawableHolder
{ 
	private static final String TAG = ImageDrawableHolder.class.getSimpleName();
	private static final boolean DEBUG = false;
	private BitmapDrawable mDrawable;
	private boolean mHeld = false;
	private ListImageView mListImageView;
	private WeakReference<ImageFetcher.NoWeakReferenceWorker> mWorkerRef;

	public ImageDrawableHolder(ListImageView listImageView)
	{
		mListImageView = listImageView;
	}

	//Caompat recycle bitmap
	private static void setRecyclingFlag(Drawable drawable, boolean value)
	{
		if(drawable instanceof RecyclingBitmapDrawable)
		{
			((RecyclingBitmapDrawable) drawable).setDisplayed(value);
		}
		else if(drawable instanceof LayerDrawable)
		{
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			int count = layerDrawable.getNumberOfLayers();

			for (int i = 0; i < count ; i++)
			{
				// Recurses into each layer, so nested layer drawables are flagged too; other
				// drawable types are left alone.
				setRecyclingFlag(layerDrawable.getDrawable(i), value);
			}
		}
	}

	public void release()
	{
		if(mHeld) 
		{
			// Clearing the drawable first unhooks its callback and flags it as no longer
			// displayed; then any worker that is still live is cancelled.
			mHeld = false;
			setDrawable(null, null);
			if (mWorkerRef != null)
			{
				ImageFetcher.NoWeakReferenceWorker worker = mWorkerRef.get();
				if (worker != null && !worker.isCancelled())
				{
					worker.cancel(true);
				}
			}
		}
	}

	public void hold(Rect bounds)
	{
		if(!mHeld)
		{
			// Bounds reach only a drawable that is already set, and a second hold while held
			// ignores its bounds.
			if (bounds != null)
				applyBounds(bounds);
			mHeld = true;
		}
	}

	public void setDrawable(BitmapDrawable drawable, Rect bounds) 
	{
		BitmapDrawable oldDrawable = mDrawable;
		if (oldDrawable != drawable) 
		{
			if (mDrawable != null) 
			{
				// Only bother to remove our callback if we don't happen to be
				// setting to the same drawable
				mDrawable.setCallback(null);
				if (mListImageView != null)
					mListImageView.unscheduleDrawable(mDrawable);
			}

			mDrawable = drawable;

			// A drawable set with null bounds is stored without a callback or bounds.
			if (drawable != null && bounds != null) 
			{
				drawable.setCallback(this);
				drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
				if (mListImageView != null)
					mListImageView.invalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
			}
		}

		// The new drawable is flagged as displayed, then the replaced one is flagged as not
		// displayed.
		setRecyclingFlag(mDrawable, true);
		setRecyclingFlag(oldDrawable, false);
	}

	@Override
	public void bindWorker(ImageFetcher.NoWeakReferenceWorker worker)
	{
		// A weak reference, so the holder does not keep a finished worker alive.
		mWorkerRef = new WeakReference<ImageFetcher.NoWeakReferenceWorker>(worker);
	}

	/**
	 * Returns false when a live, unfinished worker is already loading this same URL. Otherwise it
	 * cancels any live worker loading another URL and returns true.
	 */
	@Override
	public boolean isLoadingUrl(String url)
	{
		if (mWorkerRef != null)
		{
			ImageFetcher.NoWeakReferenceWorker worker = mWorkerRef.get();
			if (worker != null && !worker.isCancelled() && worker.getStatus() != MultiModeAsyncTask.Status.FINISHED)
			{
				String workUrl = worker.getUrl();
				if (!TextUtils.isEmpty(workUrl) && workUrl.equals(url))
				{
					return false;
				}

				worker.cancel(true);
			}
		}
		return true;
	}

	public BitmapDrawable getDrawable()
	{
		return mDrawable;
	}

	public void applyBounds(Rect bounds)
	{
		// Does nothing until a drawable is set.
		if(bounds != null && mDrawable != null)
			mDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}

	public void setBounds(Rect bounds)
	{
		applyBounds(bounds);
	}

	public boolean isHeld()
	{
		return mHeld;
	}

	@Override
	public void invalidateDrawable(Drawable drawable)
	{
		if(mListImageView != null)
			mListImageView.invalidateDrawable(drawable);
	}

	@Override
	public void scheduleDrawable(Drawable drawable, Runnable runnable, long delay)
	{
		if(mListImageView != null)
			mListImageView.scheduleDrawable(drawable, runnable, delay);
	}

	@Override
	public void unscheduleDrawable(Drawable drawable, Runnable runnable)
	{
		if(mListImageView != null)
			mListImageView.unscheduleDrawable(drawable, runnable);
	}

}
