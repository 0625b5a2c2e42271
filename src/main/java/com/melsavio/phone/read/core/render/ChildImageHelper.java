/*
 * One sub-image tile of a page. It keeps bounds, sequence, page, minimum size, status, sub-status
 * and a URL label, plus an ImageDrawableHolder made in the constructor. Bounds changes are pushed
 * to the holder through applyBounds. loadImage holds the current bounds in the holder and
 * registers the tile with listView.pageController. draw paints the holder's drawable only while
 * the holder is held. recycle releases the holder and resets status 800008.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Image子Tag帮助类
 */
public class ChildImageHelper {
	private static final boolean DEBUG = false;

	private int minWidth = 0;
	private int minHeight = 0;
	private Rect bounds = new Rect();;
	private int sequence;
	private int page;
	private ImageDrawableHolder drawableHolder;
	private int status;
	private int subStatus;
	private String label;

	private static final String TAG = ChildImageHelper.class.getSimpleName();

	public ChildImageHelper(ListImageView listView, int sequence, int page, int minWidth, int minHeight) {
		super();
		this.sequence = sequence;
		this.page = page;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		// The field has no initializer, so this check always passes and every tile gets its own
		// holder.
		if (this.drawableHolder == null) {
			this.drawableHolder = new ImageDrawableHolder(listView);
		}
	}

	public void recycle() {
		if (drawableHolder != null) {
			// Only status 800008 is reset, to 800021 with sub-status 0 and an empty label. Any
			// other status is kept.
			if (this.status == 800008) {
				this.status = 800021;
				this.subStatus = 0;
				this.label = "";
			}

			drawableHolder.release();
		}
	}


	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}


	public void offsetBounds(int x, int y) {
		this.bounds.offset(x, y);
		if (this.drawableHolder != null) {
			this.drawableHolder.applyBounds(this.bounds);
		}
	}

	public void setBounds(int l, int t, int r, int b) {
		this.bounds.set(l, t, r, b);
		if (this.drawableHolder != null) {
			this.drawableHolder.applyBounds(this.bounds);
		}

	}


	public void loadImage(ListImageView listView, boolean force) {
		// force is not used. The holder takes the bounds at this moment, so set the bounds before
		// loading.
		this.drawableHolder.hold(this.bounds);
		listView.pageController.attachChild(this);

	}


	public void setUrl(String url) {
		this.label = url;
	}


	/**
	 * Returns true only when a drawable was actually painted. It returns false when the holder is
	 * not held or has no drawable.
	 */
	public boolean draw(Canvas canvas) {
		if (this.drawableHolder != null && this.drawableHolder.isHeld()) {
			BitmapDrawable bitmapDrawable = this.drawableHolder.getDrawable();
			if (bitmapDrawable != null) {
				bitmapDrawable.draw(canvas);
				return true;
			}

			return false;
		}
		return false;
	}


	public Rect getBounds() {
		return bounds;
	}


	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	
	
	public ImageDrawableHolder getDrawableHolder() {
		return drawableHolder;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public int getSequence() {
		return sequence;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}


	public int getPage() {
		return page;
	}

	/**
	 * Same value as getPage.
	 */
	public int getIndex() {
		return getPage();
	}


	public int getMinHeight() {
		return minHeight;
	}


	public int getMinWidth() {
		return minWidth;
	}


	public int getStatus() {
		return status;
	}


	public String getUrl() {
		return label;
	}


	public int getSubStatus() {
		return subStatus;
	}
}
