/*
 * Keeps a ListImageView in step with its adapter. onChanged records the old and new item counts,
 * recaptures the fill edges, calls initPageController and redraws. onInvalidated resets the view,
 * chooses a first position, clears the reading position, sets the controller's touch origin to the
 * view size, cancels animation and redistributes the last gap. Both set dataChanged for the whole
 * update and clear it at the end.
 */
package com.melsavio.phone.read.core.render;

import android.database.DataSetObserver;

public final class PageDataSetObserver extends DataSetObserver {
	private final ListImageView listView;
	private static final String TAG =PageDataSetObserver.class.getSimpleName();
	PageDataSetObserver(ListImageView listView) {
		this.listView = listView;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		listView.dataChanged = true;
		if (listView.isInitialized) {
			listView.pageController.clearSelection();
		}
		listView.previousItemCount = listView.itemCount;
		listView.itemCount = listView.getAdapter().getItemCount();
		listView.resetFirstPosition = false;
		listView.itemRight=listView.getFillChildRight();
		listView.itemTop=listView.getStartLeft();
		listView.itemLeft=listView.getFillChildTop();
		listView.itemBottom=listView.getFillChildBottom();
		listView.drawForward=true;
		listView.initPageController();
		listView.checkBottomBoundary();
		listView.invalidate();
		listView.dataChanged = false;
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		listView.dataChanged = true;

		if (listView.isInitialized) {
			listView.pageController.clearSelection();
		}
		listView.reset();
		listView.previousItemCount = listView.itemCount;
		
		listView.itemCount = listView.adapter.getItemCount();
		// firstPosition becomes 1 when it was unset (-1), pointed at the last item, or
		// resetFirstPosition is set; onChanged clears that flag.
		if (listView.firstPosition == -1 || listView.firstPosition == listView.itemCount - 1) {
			listView.firstPosition = 1;
		}
		if (listView.resetFirstPosition) {
			listView.firstPosition = 1;
		}
		listView.drawForward=true;
        listView.clearReadingPosition();
		listView.pageController.scrollFrom(listView.pageRender.viewRect.width(),
				listView.pageRender.viewRect.height());
		listView.itemRight=listView.getItemRight();
		listView.itemTop=listView.getItemLeft();
		listView.itemLeft=listView.getItemTop();
		listView.itemBottom=listView.getItemBottom();
		listView.pageController.cancelAnimation();
		listView.distributeLastGap();
		listView.updateReadingPosition();
		listView.invalidate();
		listView.dataChanged = false;
	}

}
