/*
 * Drives a list page built from a SealPictureEntity. It owns a top and a bottom SingleImageHelper
 * and eight layout rects kept relative to the page bounds; whenever a rect is handed to an image
 * helper it is offset by bounds.left and bounds.top. setData creates the two helpers only for a
 * non-null entity, so layout, attach and draw reach the images only after such data has been set.
 * Taps are routed by stateCode to the click listener with an action code. A tap on toggleRect
 * re-runs layout, shifts the list scroll if the height changed, and redraws.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.StaticLayout;

import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.phone.read.core.book.ReadPosition;

import java.util.ArrayList;
import java.util.List;

public class LockedPageHelper extends ParagraphPageHelper<SealPictureEntity> {

    protected static final String TAG = AdsPageHelper.class.getSimpleName();
    public static final int MODE_ZERO =0;
    public static final int MODE_ONE =1;
    private String label;
    StaticLayout captionLayout, countLayout, tucaoLayout, pageLayout, infoLayout;
    SingleImageHelper topImageHelper, bottomImageHelper;
    /**
     * Page index recorded by setData and setPageIndex, kept apart from the pageIndex passed to the
     * superclass constructor.
     */
    private int pageIndex2;
    Rect messageRect = new Rect(), toggleRect = new Rect(),
            topImageRect = new Rect(),
            nextRect = new Rect(), footerRect = new Rect();
    /**
     * Every layout rect, added once by the constructor. mapRectsToTarget rewrites each element in
     * place, so the named rect fields see the new values.
     */
    private List<Rect> rectList = new ArrayList<Rect>();
    Rect headerRect = new Rect(), titleRect = new Rect(), bottomImageRect = new Rect();
    /**
     * Flipped on each tap inside toggleRect, just before the page is laid out again.
     */
    boolean toggled = false;


    /**
     * Rescales every rect from the page bounds into target with CENTER fitting. Each rect is made
     * absolute by adding the bounds origin, mapped by the matrix, rounded, then made relative to
     * target's origin. For bounds (0,0,100,200) and target (0,0,50,100) the scale is 0.5, so a
     * rect (10,20,30,40) becomes (5,10,15,20).
     */
    private void mapRectsToTarget(Rect target) {
        Matrix matrix = new Matrix();
        RectF source = new RectF(bounds.left, bounds.top, bounds.right,
                bounds.bottom);
        matrix.setRectToRect(source, new RectF(target.left, target.top, target.right, target.bottom),
                Matrix.ScaleToFit.CENTER);
        int num = rectList.size();
        RectF dst = new RectF();
        for (int j = 0; j < num; j++) {
            Rect value = rectList.get(j);
            dst.set(value.left + bounds.left, value.top + bounds.top, value.right + bounds.left, value.bottom + bounds.top);
            matrix.mapRect(dst);
            value.set(Math.round(dst.left) - target.left, Math.round(dst.top) - target.top,
                    Math.round(dst.right) - target.left, Math.round(dst.bottom) - target.top);
        }
    }

    /**
     * Gives each image helper its display rect in absolute coordinates. A copy is offset so the
     * stored page-relative rect is left untouched and repeated calls don't add offsets twice.
     */
    private void updateChildBounds(ListImageView view) {
        Rect r;
        if (topImageHelper != null) {
            r = new Rect(topImageRect);
            r.offset(bounds.left, bounds.top);
            topImageHelper.setDisplayRect(r, view);
        }
        if (bottomImageHelper != null) {
            r = new Rect(bottomImageRect);
            r.offset(bounds.left, bounds.top);
            bottomImageHelper.setDisplayRect(r, view);
        }
    }

    /**
     * Stores the book id as the label returned by getLabel and registers all eight rects in
     * rectList so mapRectsToTarget reaches each of them.
     */
    public LockedPageHelper(ListImageView listView, int pageWidth, int pageIndex, int pageCount, int checkState, int shoppingState,
                            int bookState, String bookId) {
        super(listView, checkState, pageWidth, "", pageIndex, pageCount,
                8000022, bookState, shoppingState);
        label = bookId;
        rectList.add(headerRect);
        rectList.add(titleRect);
        rectList.add(bottomImageRect);
        rectList.add(messageRect);
        rectList.add(toggleRect);
        rectList.add(nextRect);
        rectList.add(topImageRect);
        rectList.add(footerRect);
    }

    /**
     * Handles taps for states 8000023 and 8000026. x and y arrive in view coordinates and, after
     * the shift below, are compared with the page-relative rects. A toggle hit flips toggled,
     * re-runs layout with height adjustment, moves the image helpers, redraws, and returns true
     * without checking other targets. A next hit reports action 6 in state 8000023 or 9 in state
     * 8000026. A top-image hit reports 6 only in state 8000023. Anything else returns false.
     */
    private boolean handleTouch(int x, int y, ListImageView.OnClickListener clickListener) {
        boolean handled = true;
        if (toggleRect != null) {
            // the touch point is made relative to the page bounds from here on
            x -= bounds.left;
            y -= bounds.top;
            if (toggleRect.contains(x, y)) {
                toggled = !toggled;
                onVisibilityChanged(bounds, true, true);
                updateChildBounds(listView);
                listView.invalidate();
                return handled;
            }
        }
        if (nextRect != null && nextRect.contains(x, y)) {
            if (stateCode == 8000023) {
                clickListener.onSingleImageClick(position, 6, this,
                        null);
            } else if (stateCode == 8000026) {
                clickListener.onSingleImageClick(position, 9, this,
                        null);
            } else if (stateCode == 8000026) {
                clickListener.onSingleImageClick(position, 1, this,
                        null);
            }
        } else if (topImageRect.contains(x, y) && stateCode == 8000023) {
            clickListener.onSingleImageClick(position, 6, this,
                    null);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * bounds is set first because applyLayout and the child rect offsets below both read it. The
     * copies keep the stored rects page-relative.
     */
    @Override
    public void layout(int l, int t, int r, int b, ListImageView view) {
        bounds.set(l, t, r, b);
        listView.pageRender.applyLayout(this, bounds, scale, true);
        if (topImageHelper != null) {
            Rect r1 = new Rect(topImageRect);
            r1.offset(bounds.left, bounds.top);
            topImageHelper.setBoundsRect(r1, view);
        }
        if (bottomImageHelper != null) {
            Rect r1 = new Rect(bottomImageRect);
            r1.offset(bounds.left, bounds.top);
            bottomImageHelper.setBoundsRect(r1, view);
        }
    }

    /**
     * Moves the page and both image helpers by the same delta without re-running layout; does
     * nothing when bounds is null.
     */
    @Override
    public void offset(int dx, int dy, ListImageView view) {
        if (bounds != null) {
            bounds.offset(dx, dy);
            if (topImageHelper != null) {
                topImageHelper.offsetBounds(dx, dy, view);
            }
            if (bottomImageHelper != null) {
                bottomImageHelper.offsetBounds(dx, dy, view);
            }
        }
    }

    /**
     * Unlike layout, applyLayout receives the new rect before bounds is replaced. The call returns
     * early when bounds is null.
     */
    @Override
    public void setBounds(Rect r, ListImageView view) {
        if (bounds == null) {
            return;
        }
        listView.pageRender.applyLayout(this, r, scale, true);
        bounds.set(r);
        if (topImageHelper != null) {
            Rect r1 = new Rect(topImageRect);
            r1.offset(bounds.left, bounds.top);
            topImageHelper.setBoundsRect(r1, view);
        }
        if (bottomImageHelper != null) {
            Rect r1 = new Rect(bottomImageRect);
            r1.offset(bounds.left, bounds.top);
            bottomImageHelper.setBoundsRect(r1, view);
        }
    }

    /**
     * Re-runs layout for finalRect. When adjust is set and the height changed, the list scroll is
     * moved by the difference before height is updated; a change from 800 to 950 calls
     * setScrollPosition with 150. Only the top image helper is passed on for loading.
     */
    @Override
    public void onVisibilityChanged(Rect finalRect, boolean adjust, boolean attach) {
        listView.pageRender.applyLayout(this, finalRect, scale, attach);
        if (height != finalRect.height() && adjust) {
            listView.setScrollPosition(position, finalRect.height() - height);
            height = finalRect.height();
        }
        listView.pageController.attachPage(this, topImageHelper);
    }


    /**
     * Public entry that forwards to setData unchanged.
     */
    public void bindEntity(SealPictureEntity entity, int state, String cid, int pageIndex) {
        setData(entity, state, cid, pageIndex);
    }

    /**
     * Stores the state, cid, page index and entity; with a null entity only those fields change
     * and no image helper is created. The base size comes from the renderer, and when baseWidth
     * exceeds the current height, baseHeight becomes baseWidth squared over the render height. For
     * example, 1080 and 1920 give 607.5 before any truncation by the field type. The helpers are
     * created once, with ids 1 (top) and 0 (bottom), which canSelect relies on. Every call
     * refreshes their save state with the new page index.
     */
    @Override
    public void setData(SealPictureEntity entity, int state, String cid, int pageIndex) {
        setStateCode(state);
        setError(cid);
        pageIndex2=pageIndex;
        data = entity;
        if (data != null) {
            baseWidth = listView.pageRender.getWidth();
            baseHeight = listView.pageRender.getHeight();
            if (baseWidth > height) {
                baseHeight = baseWidth * baseWidth / baseHeight;
            }
            if (topImageHelper == null) {
                topImageHelper = new SingleImageHelper(listView, this, pageIndex, 800021,
                        0, "", position);
                topImageHelper.setId(1);
                topImageHelper.initChildren(0, 1, null);
            }
            if (bottomImageHelper == null) {
                bottomImageHelper = new SingleImageHelper(listView, this, pageIndex, 800021,
                        0, "", position);
                bottomImageHelper.setId(0);
                bottomImageHelper.initChildren(0, 1, null);
            }
            topImageHelper.setSaveState(pageIndex);
            bottomImageHelper.setSaveState(pageIndex);
        }
    }

    /**
     * The superclass attaches first, then each existing image helper loads its image for the same
     * view rect.
     */
    @Override
    public void attach(ListImageView view, Rect viewRect, boolean attach) {
        super.attach(view, viewRect, attach);
        if (topImageHelper != null) {
            topImageHelper.loadImage(view, viewRect, attach);
        }
        if (bottomImageHelper != null) {
            bottomImageHelper.loadImage(view, viewRect, attach);
        }
    }

    /**
     * State 8000025 reports action 2 for a tap anywhere on the scaled page. State 8000022 handles
     * the toggle itself and reports action 1 for a hit on nextRect, comparing in page-relative
     * coordinates. Any other state, or a tap that hits nothing, returns false.
     */
    @Override
    public boolean handleClick(int x, int y, ListImageView.OnClickListener clickListener, int scrollPos) {
        boolean result = false;
        // stateCode decides which targets respond. x and y arrive in view coordinates.
        if (stateCode == 8000025) {

            // The renderer's scaled page rect is compared with x and y exactly as they arrive,
            // with no shift to page coordinates.
            Rect r = listView.pageRender.getScaledRect(bounds, listView.scale);
            if (r != null && r.contains(x, y)) {
                clickListener.onSingleImageClick(position, 2,
                        this, null);
                result = true;
            }
        } else if (stateCode == 8000023 || stateCode == 8000026 || stateCode ==
                8000026) {
            if (handleTouch(x, y, clickListener)) {
                result = true;
            }
        } else if (stateCode == 8000022) {
            if (toggleRect != null) {
                x -= bounds.left;
                y -= bounds.top;
                if (toggleRect.contains(x, y)) {
                    toggled = !toggled;
                    onVisibilityChanged(bounds, true, true);
                    updateChildBounds(listView);
                    listView.invalidate();
                    return true;
                }
            }
            if (nextRect != null && nextRect.contains(x, y)) {
                clickListener.onSingleImageClick(position, 1, this,
                        null);
                result = true;
            }
        }

        return result;
    }


    /**
     * Draws only the two images, top first and then bottom, and reports true even when neither
     * helper exists.
     */
    @Override
    public boolean draw(Canvas canvas) {
        if (topImageHelper != null) {
            topImageHelper.drawImage(canvas);
        }
        if (bottomImageHelper != null) {
            bottomImageHelper.drawImage(canvas);
        }
        return true;
    }

    public boolean canSelect(SingleImageHelper imageHelper) {
        // Only the top image (id 1) is selectable, and not while stateCode is 8000023.
        if (stateCode != 8000023 && imageHelper.getId() == 1) {
            return true;
        }
        return false;
    }

    /**
     * bounds now refers to the caller's rect object itself, and the image helpers are repositioned
     * from it. A null rect leaves the helpers where they are.
     */
    @Override
    public void resetBounds(Rect viewRect, ListImageView view) {
        bounds = viewRect;
        if (bounds != null) {
            updateChildBounds(view);
        }
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @Override
    public void detach() {
        super.detach();
        if (topImageHelper != null) {
            topImageHelper.recycle();
        }
        if (bottomImageHelper != null) {
            bottomImageHelper.recycle();
        }
    }

    @Override
    public boolean isPlaceholder() {
        return true;
    }



    /**
     * Uses pageCount - 1 as the first value and puts the entity's image id into offset when data
     * is set.
     */
    @Override
    public ReadPosition getReadPosition() {
        ReadPosition readPosition = new ReadPosition(pageCount - 1, pageIndex,
                startPosition, endPosition, itemType);
        if (data != null) {
            readPosition.offset=data.getImage_id();
        }
        return readPosition;
    }

    public void setPageIndex(int pageIndex2) {
        this.pageIndex2 = pageIndex2;
    }

    public SingleImageHelper getTopImageHelper(){
        return  topImageHelper;
    }

    public int getPageIndex2() {
        return pageIndex2;
    }

    public String getLabel() {
        return label;
    }

    /**
     * With no data the top spacing is 0 and the bottom spacing is -1. Otherwise they come from the
     * entity's tucao total and image id.
     */
    @Override
    public int getTopSpacing() {
        return data==null? 0 :data.getTotal_tucao();
    }

    @Override
    public int getBottomSpacing() {
        return data==null? -1: data.getImage_id();
    }

}
