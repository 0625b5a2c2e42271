/*
 * Represents one chapter image page in the list and hands its drawing, bounds, loading and
 * recycling to a SingleImageHelper. The helper is built on the first setData call that has data;
 * until then most calls do nothing or return null or false. handleClick uses the status codes to
 * decide between reporting a click on a child image under the touch point and a click on the whole
 * page.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChildChapterImageInfo;
import com.melsavio.phone.read.core.book.ReadPosition;
import com.melsavio.utils.Vector2Int;

import java.util.ArrayList;
import java.util.List;

public class GeneralPageHelper extends ParagraphPageHelper<ChapterImageInfo>
{
	protected static final String TAG_NAME = AdsPageHelper.class.getSimpleName();
	private SingleImageHelper mImageHelper;
	private int mViewMode;
	/**
	 * The page belongs to the comic's latest chapter.
	 */
	private boolean mLastShowEnabled;

	public GeneralPageHelper(ListImageView listView, int comicId, int chapterId, int chapterIndex, int pageIndex, String error, int stateCode, int barrierIndex, int itemType, int viewMode)
	{
		// The parent receives the arguments in a different order from this constructor's parameter
		// list.
		super(listView, barrierIndex, chapterId, error, chapterIndex, pageIndex, comicId, itemType, stateCode);
		mViewMode = viewMode;
	}

	public ChildImageHelper getChildHelper(int x, int y)
	{
		if (mImageHelper == null)
			return null;

		return mImageHelper.findChildAt(x, y);
	}

	public SparseArray<ChildImageHelper> getChildHelpers()
	{
		if (mImageHelper != null)
			return mImageHelper.getChildHelperMap();
		else
			return null;
	}

	@Override
	public boolean draw(Canvas canvas)
	{
		return mImageHelper != null ? mImageHelper.drawImage(canvas) : false;
	}

	public void bindImageInfo(ChapterImageInfo data, int stateCode, String error, int viewMode)
	{
		setData(data, stateCode, error, viewMode);
	}

	/**
	 * The data, state code and error are updated on every call, but the helper is built only once.
	 * Later calls with new data do not rebuild its children or image size.
	 */
	@Override
	public void setData(ChapterImageInfo data, int stateCode, String error, int viewMode)
	{
		this.data = data;
		this.stateCode = stateCode;
		this.error = error;

		if (this.data != null && mImageHelper == null)
		{
			List<ChildChapterImageInfo> childChapterImages = this.data.getChildChapterImages();
			int childCount = DataTypeUtils.isEmpty(childChapterImages) ? 0 : childChapterImages.size();
			boolean childPart = childCount > 1;
			boolean largeMode = viewMode == 2 && mViewMode == 300;
			// Large layout is used for more than one child, or for view mode 2 on a page built
			// with mode 300 that has at least one child. One child in another mode gives 0; three
			// children give 1.
			boolean largeVersion = (largeMode && !DataTypeUtils.isEmpty(childChapterImages))|| childPart;

			// Stays null when there are no children.
			ArrayList<Vector2Int> childSizes = null;
			if(!DataTypeUtils.isEmpty(childChapterImages))
			{
				childSizes = new ArrayList<Vector2Int>();
				for(int i = 0; i < childCount ; i++)
				{
					ChildChapterImageInfo childInfo = childChapterImages.get(i);
					childSizes.add(new Vector2Int(childInfo.getWidth(), childInfo.getHeight()));
				}
			}
			
			this.baseWidth = this.data.getWidth();
			this.baseHeight = this.data.getHeight();

			// The helper starts with state code 800021.
			mImageHelper = new SingleImageHelper(listView, this, viewMode, 800021, pageCount, "", position);
			mImageHelper.initChildren(largeVersion ? (byte) 1 : (byte) 0, childCount, childSizes);
			
			mImageHelper.setImageSize(this.data.getWidth(), this.data.getHeight());
		}
	}

	@Override
	public void setBounds(Rect bounds, ListImageView listView)
	{
		// Copies into the existing bounds rect, so it must not be null here.
		this.bounds.set(bounds);
		if (mImageHelper != null)
			mImageHelper.setBoundsRect(bounds, listView);
	}

	@Override
	public void offset(int dx, int dy, ListImageView listView)
	{
		if (this.bounds != null)
		{
			this.bounds.offset(dx, dy);
			if (mImageHelper != null)
				mImageHelper.offsetBounds(dx, dy, listView);
		}
	}

	@Override
	public void layout(int left, int top, int right, int bottom, ListImageView listView)
	{
		this.bounds.set(left, top, right, bottom);
		if (mImageHelper != null)
			mImageHelper.setBounds(left, top, right, bottom, listView);
	}

	@Override
	public int getTopSpacing()
	{
		// Returns the image id, or -1 without data.
		return this.data != null ? this.data.getImageId() : -1;
	}

	@Override
	public int getBottomSpacing()
	{
		return this.data != null ? this.data.getTotalTucao() : 0;
	}

	@Override
	public void attach(ListImageView listView, Rect shadow, boolean useTransition)
	{
		super.attach(listView, shadow, useTransition);
		if (mImageHelper != null)
			mImageHelper.loadImage(listView, shadow, useTransition);
	}

	@Override
	public boolean isLoaded()
	{
		// True only when a helper exists and is in single mode.
		return mImageHelper == null ? false : mImageHelper.isSingleMode();
	}

	@Override
	public void onVisibilityChanged(Rect newBounds, boolean isShown, boolean isShortMode)
	{

	}

	@Override
	public void resetBounds(Rect vCropRect, ListImageView listView)
	{
		// Holds the caller's rect itself; the helper gets a copy. A null rect clears bounds and
		// leaves the helper unchanged.
		this.bounds = vCropRect;
		if (mImageHelper != null && this.bounds != null)
			mImageHelper.setDisplayRect(new Rect(vCropRect), listView);
	}

	@Override
	public boolean isAnimating()
	{
		// When the page's own code is 800021 the helper's code is used, which requires the helper
		// to exist. The method is true for every code except the four listed; for example, 800006
		// gives true.
		int stateCode = this.stateCode == 800021 ? mImageHelper.getStateCode() : this.stateCode;
		boolean ret = stateCode != 800021 && stateCode != 800007
				&& stateCode != 800008 && stateCode != 800020;

		return ret;
	}

	@Override
	public void detach()
	{
		super.detach();
		if (mImageHelper != null)
			mImageHelper.recycle();
	}

	@Override
	public ReadPosition getReadPosition()
	{
		// Uses pageCount - 1 as the first argument and adds the image id only when data is bound.
		ReadPosition position = new ReadPosition(pageCount - 1, pageIndex, startPosition, endPosition, itemType);
		if (data != null)
			position.imageId = data.getImageId();
		return position;
	}

	@Override
	public boolean handleClick(int x, int y, ListImageView.OnClickListener listener, int viewMode)
	{
		// Returns true only after a listener has been called. A child click passes type 4; a page
		// click passes type 2 without a helper for code 800006, otherwise type 3 with the helper.
		if (this.stateCode == 800021 && !isLoaded())
		{
			ChildImageHelper childHelper = getChildHelper(x, y);
			if (childHelper != null)
			{
				Rect drawBounds = listView.pageRender.getScaledRect(childHelper.getBounds(), scale);
				if (null != listener && drawBounds != null && drawBounds.contains(x, y))
				{
					listener.onChildImageClick(4, childHelper);
					return true;
				}
			}
		} else if (isAnimating())
		{
			Rect drawBounds = listView.pageRender.getScaledRect(bounds, scale);
			if (null != listener && drawBounds != null && drawBounds.contains(x, y))
			{
				if (GeneralPageHelper.this.stateCode == 800006)
				{
					listener.onSingleImageClick(position, 2, GeneralPageHelper.this, (SingleImageHelper) null);
					return true;
				}
				listener.onSingleImageClick(position, 3, GeneralPageHelper.this, mImageHelper);
				return true;
			}

		}
		return false;
	}

	@Override
	public void reset()
	{
		// Requires the helper to exist. Helper codes 800010, 800009 and 800008 go back to 800021;
		// all others are kept.
		if (mImageHelper.getStateCode() == 800010 || mImageHelper.getStateCode() == 800009
				|| mImageHelper.getStateCode() == 800008)
		{
			mImageHelper.setStateCode(800021);
		}
	}

	@Override
	public String toString()
	{
		// Each label is followed by the field written after it; for example, comicId= prints
		// startPosition.
		return "GeneralPageHelper [ChapterImageInfo=" + (data == null ? "empty" : data.toString()) + ", comicId="
				+ startPosition + ", chapterId=" + endPosition + ", chapterIndex=" + pageIndex + ", stateCode="
				+ stateCode + ", pageIndex=" + pageCount + ", itemType=" + itemType + "]";
	}

	public SingleImageHelper getImageHelper()
	{
		return mImageHelper;
	}

	/**
	 * Returns null without data, without children, or for an index outside 0..size-1.
	 */
	public ChildChapterImageInfo getChildChapterImage(int index)
	{
		if (data == null)
			return null;

		ChapterImageInfo imageInfo = data;
		List<ChildChapterImageInfo> childChapterImages = imageInfo.getChildChapterImages();
		if (!DataTypeUtils.isEmpty(childChapterImages))
		{
			int childCount = childChapterImages.size();
			if (index < 0 || index >= childCount)
				return null;

			ChildChapterImageInfo child = childChapterImages.get(index);
			return child;
		}
		return null;
	}

	public void setLastShowEnabled(boolean enabled)
	{
		mLastShowEnabled = enabled;
	}

	/**
	 * The mode given at construction, not the one passed to setData.
	 */
	public int getViewMode()
	{
		return mViewMode;
	}

}
