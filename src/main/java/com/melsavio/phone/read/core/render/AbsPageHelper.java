/*
 * Base class for the per-item helpers that ListImageView lays out and draws. It holds the item
 * data, list position, item type, state code and error text, and an attached flag. It also holds a
 * size derived from base dimensions and the page render's content area. Subclasses supply layout,
 * offset, bounds, drawing, click and visibility handling. The base versions of attach, load,
 * detach and recycle only flip the attached flag, so subclass overrides add the real work.
 * notifyChanged asks the list view to invalidate this item at its position.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.melsavio.phone.read.core.book.ReadPosition;

/**
 * ListImageView图片信息的帮助类
 */
public abstract class AbsPageHelper<T> {
	/**
	 * The default base size is 70 x 35, a 2:1 ratio. computeSize uses it until setBaseWidth or
	 * setBaseHeight replaces it.
	 */
	public static final int DEFAULT_ITEM_WIDTH = 0x00000046;
	public static final int DEFAULT_ITEM_HEIGHT = 0x00000023;
	protected static final boolean DEBUG = false;

	/**
	 * Not allocated here. Subclasses must assign it, for example through resetBounds, before
	 * layout code uses it.
	 */
	protected Rect bounds;
	protected ListImageView listView;
	protected T data;
	protected int itemType;
	protected int baseWidth;
	protected int baseHeight;
	protected int width;
	protected int height;
	protected float scale = 1.0f;
	protected int position;
	private boolean attached = false;
	protected int stateCode;
	protected String error;

	public AbsPageHelper(ListImageView listView) {
		this.listView = listView;
		this.baseWidth = DEFAULT_ITEM_WIDTH;
		this.baseHeight = DEFAULT_ITEM_HEIGHT;
	}

	public abstract void layout(int left, int top, int right, int bottom,
			ListImageView listImageView);


	public abstract void offset(int offsetX, int offsetY, ListImageView listView);

	public abstract void setData(T data, int position, String errorString, int stateCode);

	public abstract void setBounds(Rect rect, ListImageView listView);

	public abstract void onVisibilityChanged(Rect rect, boolean visibleInList, boolean isScrolling);

	public abstract boolean handleClick(int x, int y, ListImageView.OnClickListener clickListener, int displayWidth);


	public abstract boolean draw(Canvas canvas);

	public abstract void resetBounds(Rect parentRect, ListImageView listView);

	public abstract boolean isAnimating();

	public abstract ReadPosition getReadPosition();

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * scale is forced to 1 unless isLarge. With no data, the size is the content area times scale.
	 * With data, the width is the content width and the height keeps the base aspect ratio. For
	 * example, a content width of 1080 with base 70 x 35 gives h = 1080 / 70 * 35 = 540.
	 */
	public void computeSize(float scale, boolean isLarge) {
		if (!isLarge)
			scale = 1;
		if (this.data == null) {
			setScale(scale);
			this.width = (int) ((this.listView.pageRender.getContentRight() - this.listView.pageRender.getContentLeft()) * scale);
			this.height = (int) ((this.listView.pageRender.getContentBottom() - this.listView.pageRender.getContentTop()) * scale);
			// A content area wider than it is tall gets height = width² / height. For example,
			// 1920 x 1080 becomes 1920 x 3413.
			if (this.width > this.height) {
				this.height = this.width * this.width / this.height;
			}
		} else {
			setScale(scale);
			int h = (int) ((float) this.listView.pageRender.getContentWidth() / baseWidth * baseHeight);
			this.width = (int) (this.listView.pageRender.getContentWidth() * scale);
			this.height = (int) (h * scale);
		}
	}


	public void setItemType(int type) {
		this.itemType = type;
	}


	public void attach(ListImageView listView, Rect parentRect, boolean isLarge) {
		this.attached = true;
	}

	/**
	 * Delegates to attach, so a subclass that overrides attach also changes what load does.
	 */
	public void load(ListImageView listView, Rect parentRect, boolean isLarge) {
		attach(listView, parentRect, isLarge);
	}


	public void setError(String error) {
		this.error = error;
	}


	/**
	 * The base class reports not loaded. Subclasses that track loading must override this.
	 */
	public boolean isLoaded() {
		return false;
	}


	public void setBaseWidth(int baseWidth) {
		this.baseWidth = baseWidth;
	}


	public void detach() {
		this.attached = false;
	}

	/**
	 * Recycling here is just detaching.
	 */
	public void recycle() {
		detach();
	}


	public void setBaseHeight(int baseHeight) {
		this.baseHeight = baseHeight;
	}


	public void setPosition(int position) {
		this.position = position;
	}


	/**
	 * True only when stateCode equals 800021.
	 */
	public boolean isPlaceholder() {
		return this.stateCode == 800021;
	}


	/**
	 * Empty hook for subclasses.
	 */
	public void reset() {

	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	//=================================Getter===========================================================//
	public int getItemType() {
		return itemType;
	}

	public int getType() {
		return getItemType();
	}


	public Rect getBounds() {
		return bounds;
	}

	public Rect getRect() {
		return getBounds();
	}


	public int getBaseWidth() {
		return baseWidth;
	}


	public int getBaseHeight() {
		return baseHeight;
	}


	public int getWidth() {
		return width;
	}


	public int getHeight() {
		return height;
	}


	public float getScale() {
		return scale;
	}

	/**
	 * Returns the scale, same as getScale.
	 */
	public float getContent() {
		return getScale();
	}


	public int getPosition() {
		return position;
	}


	public int getStateCode() {
		return stateCode;
	}


	public String getError() {
		return error;
	}


	public T getData() {
		return data;
	}


	/**
	 * Passes this helper and its stored position, so the position must be current for the right
	 * page to be redrawn.
	 */
	public void notifyChanged() {
		this.listView.invalidatePage(this, this.position);
	}


	public boolean isAttached() {
		return this.attached;
	}


	@Override
	public String toString() {
		return "AbsPageHelper{height=" + this.height + ", position="
				+ this.position + ", itemType=" + this.itemType
				+ ", stateCode=" + this.stateCode + ", mError='"
				+ this.error + '\'' + '}';
	}
}
