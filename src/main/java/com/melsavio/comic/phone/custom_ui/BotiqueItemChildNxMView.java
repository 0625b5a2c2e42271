/*
 * Lays out rows × columns comic tiles in a fixed grid and binds a list of comics to them. The cell
 * size is worked out once, when the view is built, from the screen width. init computes the sizes
 * and creates exactly rows*columns tile views. onMeasure and onLayout reuse those stored sizes
 * instead of the height the parent offers. bindData fills the tiles in list order and wires each
 * tile's click to the supplied listener.
 */
package com.melsavio.comic.phone.custom_ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.adapters.BoutiqueItemClickListener;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItemGeneral;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x2_Anim;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;

public class BotiqueItemChildNxMView extends FrameLayout {

	private int rows = 1;
	private int columns = 1;
	private float aspectRatio;
	private int infoHeight;// 信息栏高度

	private int horizontalGap;// 水平间隔
	private int verticalGap;// 垂直间隔

	private int itemHeight;// 每条的高度
	private int itemWidth;// 每条的宽度

	/**
	 * Set once during construction; onMeasure reports it whatever the height spec says.
	 */
	private int totalHeight;// 本view的总高度
	private int itemCount;// 条目数

	private List<BoutiqueSingleItemView> itemViews;

	public BotiqueItemChildNxMView(Context context, int rows, int columns, float aspectRatio) {
		super(context);
		this.rows = rows;
		this.columns = columns;
		this.aspectRatio = aspectRatio;
		init();
	}

	private void init() {
		Context context = getContext();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setMotionEventSplittingEnabled(false);
		}

		horizontalGap = ContextUtil.dip2px(getContext().getApplicationContext(), 10.0F);
		infoHeight = ContextUtil.dip2px(getContext().getApplicationContext(), 55.0F);

        // The size fields are still 0 when the constructor runs init, so this branch computes
        // them. Example: a 1080 px screen, 3 columns, a 30 px gap and no padding give (1080 −
        // 4·30)/3 = 320 px wide. With aspectRatio 0.75 and a 165 px info bar, the height is
        // (int)(426.67 + 165) = 591.
        if (itemHeight <= 0 || itemWidth <= 0) {
            int fullWidth = ContextUtil.getScreenWidth(context);
            itemWidth = (int) ((float) (fullWidth - ( columns + 1) * horizontalGap - getPaddingLeft() - getPaddingRight()) / (float) columns);
            itemHeight = (int) (itemWidth / aspectRatio + infoHeight);// 考虑到小数位
        }

		// verticalGap is never assigned here, so it stays 0 and the height is the item heights of
		// all rows plus vertical padding.
		totalHeight = itemHeight * rows + verticalGap * (rows + 1) + getPaddingTop() + getPaddingBottom();

		itemViews = new ArrayList<BoutiqueSingleItemView>();
		itemCount = rows * columns;
		for (int i = 0; i < itemCount; i++) {
			BoutiqueSingleItemView itemView = new BoutiqueSingleItemView(context, aspectRatio);
			itemViews.add(itemView);
			addView(itemView);
		}
	}

	public void bindData(final List<BoutiqueComicItem> comicList,final BoutiqueItemClickListener boutiqueItemClickListener) {
		if (DataTypeUtils.isEmpty(comicList)) {
			return;
		}

		int itemNum = comicList.size();

		// Binds at most rows*columns comics; when the list is shorter, the remaining tiles are not
		// touched.
		for (int i = 0; i < rows * columns; i++) {
			if (i >= itemNum) {// 数组越界
				break;
			}

			ImageRequest imageRequest = new ImageRequest(comicList.get(i).getCover(), itemHeight,
					"/melsavio/cache/static");
			final AbstractDraweeController mDraweeController = MelsavioApp.newDraweeControllerBuilder().setImageRequest(imageRequest)
					.setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
			itemViews.get(i).getIvCover().setController(mDraweeController);

			// General items show a chapter-style progress text and pass the listener the cache
			// path and itemHeight used for the cover request. 1x2 animation items show an
			// episode-style text and pass null and -1. Items of any other subtype get only a
			// cover.
			if (comicList.get(i) instanceof BoutiqueComicItemGeneral) {
				final BoutiqueComicItemGeneral comic = (BoutiqueComicItemGeneral) comicList.get(i);
				itemViews.get(i).getTvName().setText(comic.getName());
				String cornerInfo = comic.getCornerInfo();
				if (!TextUtils.isEmpty(cornerInfo)) {
					itemViews.get(i).getTvProgress().setText("更新至" + cornerInfo + "章");
				} else {
					itemViews.get(i).getTvProgress().setText(" ");
				}
				itemViews.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundPoolManager.getInstance().play(getContext());
						boutiqueItemClickListener.onComicClicked(comic, "/melsavio/cache/static", itemHeight);
					}
				});
			} else if (comicList.get(i) instanceof BoutiqueComicItem_1x2_Anim) {
				final BoutiqueComicItem_1x2_Anim comic = (BoutiqueComicItem_1x2_Anim) comicList.get(i);
				itemViews.get(i).getTvName().setText(comic.getName());
				String cornerInfo = comic.getCornerInfo();
				if (!TextUtils.isEmpty(cornerInfo)) {
					itemViews.get(i).getTvProgress().setText("更新至" + cornerInfo + "集");
				} else {
					itemViews.get(i).getTvProgress().setText(" ");
				}
				itemViews.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundPoolManager.getInstance().play(getContext());
						boutiqueItemClickListener.onComicClicked(comic, null,-1);
					}

				});
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft() + horizontalGap;
		int top = getPaddingTop() + verticalGap;

		// Places tiles row by row: after every columns-th tile, left goes back to the first column
		// and top moves down one row. With 3 columns, tiles 0–2 fill the first row and tile 3
		// starts the second.
		for (int i = 0; i < itemCount; i++) {
			getChildAt(i).layout(left, top, left + itemWidth, top + itemHeight);
			if ((i + 1) % columns == 0) {
				left = getPaddingLeft() + horizontalGap;
				top += itemHeight + verticalGap;
			} else {
				left += itemWidth + horizontalGap;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec, while each child is forced to the stored cell size and
		// this view's height to totalHeight.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, totalHeight);
	}
}
