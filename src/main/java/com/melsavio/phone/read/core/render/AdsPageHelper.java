/*
 * Page item that shows a chapter ad entity through one SingleImageHelper child. The child is
 * created on the first non-null setData. After that, layout, offset, bounds, attach, detach and
 * draw are forwarded to the child. handleClick reports a button tap as action 3 or a tap anywhere
 * in the item as action 5. getReadPosition builds a position from fixed values and the ad's comic
 * id.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.phone.read.core.book.ReadPosition;

import java.util.List;

/***
 * 底广图片AdsPageHelper
 */
public class AdsPageHelper extends AbsPageHelper<ChapterAdEntity> {
	protected static final String TAG = AdsPageHelper.class.getSimpleName();

	private SingleImageHelper singleImage;
	private int comicId;

	/**
	 * No child exists until setData runs, so until then draw returns false and handleClick does
	 * nothing.
	 */
	public AdsPageHelper(ListImageView listView, ChapterAdEntity entity,
                  int stateCode, String error, int itemType, int position) {
		super(listView);
		data = entity;
		super.stateCode = stateCode;
		super.error = error;
		super.itemType = itemType;
		super.position = position;
	}

	@Override
	public void layout(int l, int t, int r, int b, ListImageView listView) {
		// bounds is never allocated in this class. resetBounds assigns it, and this method and
		// setBounds call set on it directly.
		this.bounds.set(l, t, r, b);
		if (this.singleImage != null) {
			this.singleImage.setBounds(l, t, r, b, listView);
		}
	}

	@Override
	public void offset(int offsetX, int offsetY, ListImageView listView) {
		if (this.bounds != null) {
			this.bounds.offset(offsetX, offsetY);
			if (this.singleImage != null) {
				this.singleImage.offsetBounds(offsetX, offsetY, listView);
			}
		}
	}

	@Override
	public void setData(ChapterAdEntity data, int position, String error, int stateCode) {
		// A null entity is ignored completely, leaving the previous data and child in place.
		if (data != null) {
			comicId = data.getComicId();
			this.data = data;
			super.stateCode = position;
			super.error = error;

			// The child is created only once. Later setData calls reuse it and only update its
			// saved state.
			if (this.singleImage == null) {
				this.singleImage = new SingleImageHelper(listView, this, stateCode, 800021, 0, "", super.position);
				this.singleImage.initChildren(0, 1, (List) null);
			}

			if (this.singleImage != null) {
				this.singleImage.setSaveState(stateCode);
			}

			if (this.data != null) {
				// Both dimensions are floored at DEFAULT_ITEM_HEIGHT (35), so a 20 x 10 ad gets a
				// 35 x 35 base.
				baseWidth = Math.max(data.getWidth(), DEFAULT_ITEM_HEIGHT);
				baseHeight = Math.max(data.getHeight(), DEFAULT_ITEM_HEIGHT);
			}
		}
	}

	@Override
	public void setBounds(Rect rect, ListImageView listView) {
		this.bounds.set(rect);
		if (this.singleImage != null) {
			this.singleImage.setBoundsRect(rect, listView);
		}
	}


	@Override
	public void onVisibilityChanged(Rect visibleRect,boolean visibleInList, boolean isScrolling) {

	}

	@Override
	public void attach(ListImageView listView, Rect parent, boolean isLarge) {
		super.attach(listView, parent, isLarge);
		if (singleImage != null)
			singleImage.loadImage(listView, parent, isLarge);
	}

	@Override
	public boolean handleClick(int x, int y,ListImageView.OnClickListener clickListener, int displayWidth) {
		boolean result = false;
		// Taps count only while this item's state code is 800021 and the child exists. If the
		// child's state is 800009, a tap inside the button rect that pageRender computes from the
		// child bounds and list scale reports action 3 and returns. Otherwise a tap anywhere in
		// bounds reports action 5.
		if (super.stateCode == 800021 && this.singleImage != null) {
			if (this.singleImage.getStateCode() == 800009) {
				Rect rect = listView.pageRender.computeButtonRect(singleImage.getBounds(), listView.scale);
				if (rect!=null&&rect.contains(x,y)) {
					clickListener.onSingleImageClick(super.position, 3, this,null);
					return true;
				}
			}
			if (this.bounds != null && this.bounds.contains(x, y)) {
				result = true;
				clickListener.onSingleImageClick(super.position, 5, this,null);
			}
		}

		return result;
	}

	@Override
	public boolean draw(Canvas canvas) {
		return singleImage == null ? false : singleImage.drawImage(canvas);
	}

	@Override
	public void resetBounds(Rect parentRect, ListImageView listView) {
		// Keeps the caller's Rect object itself, so later layout and offset calls mutate that
		// rect. The child gets its own copy.
		this.bounds = parentRect;
		if (this.singleImage != null && this.bounds != null) {
			this.singleImage.setDisplayRect(new Rect(bounds), listView);
		}
	}

	@Override
	public boolean isAnimating() {
		return false;
	}

	@Override
	public void detach() {
		// The child is recycled but kept, so a later attach can load it again.
		super.detach();
		if (this.singleImage != null)
			this.singleImage.recycle();
	}


	@Override
	public boolean isPlaceholder() {
		return super.stateCode == 800021;
	}

	@Override
	public ReadPosition getReadPosition() {
		// Only the comic id and item type come from this item. The other arguments are constants.
		return new ReadPosition(0, -1, comicId, -5, itemType);
	}

	//=================================Getter===========================================//
	public SingleImageHelper getSingleImage() {
		return singleImage;
	}

}
