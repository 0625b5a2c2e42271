/*
 * Holds one image of a page with its load state and display bounds. In mode 0 a single
 * ImageDrawableHolder draws the whole image. In mode 1 the image is split into ChildImageHelper
 * pieces stacked vertically; they are scaled to the bounds width, and each is loaded or recycled
 * as it enters or leaves pageRender's visibleRect. childHelpers keeps every piece, while
 * childHelperMap keys by index the pieces that are loaded. initChildren must run first to set the
 * mode and create the holder or pieces, and setDisplayRect supplies the bounds the other calls
 * work from.
 */
package com.melsavio.phone.read.core.render;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.Vector2Int;

import java.util.ArrayList;
import java.util.List;

public class SingleImageHelper {

    protected static final boolean DEBUG = false;

    protected static final String TAG = GeneralPageHelper.class.getSimpleName();

    /**绘制模式（单张图/多张图）*/
    protected int drawMode = 0;
    protected int version = 300;

    protected int id = -1;

    /**
     * 状态
     */
    protected int stateCode = 800021;

    /**
     * 进度
     */
    protected int progressRatio;

    /**
     * 保存信息
     */
    protected int saveState;

    /**
     * URL
     */
    private String url;

    /**
     * 显示的矩形
     */
    protected Rect bounds;

    /**
     * 下标
     */
    private int position;
    private int pageIndex;
    protected String imagePath;

    /**
     * 单张图模式下的图片持有者
     */
    private ImageDrawableHolder drawableHolder;

    /**
     * 记录区域
     */
    private List<ChildImageHelper> childHelpers = new ArrayList<>();

    /**
     * 记录已经加载的图片
     */
    private SparseArray<ChildImageHelper> childHelperMap = new SparseArray<>();

    private AbsPageHelper pageHelper;

    private int imageWidth = 0;
    private int imageHeight = 0;
    private ListImageView listImageView;


    public SingleImageHelper(ListImageView listImageView, AbsPageHelper pageHelper, int saveState,
                             int stateCode, int pageIndex, String imagePath, int position) {

        this.listImageView = listImageView;
        this.pageHelper = pageHelper;
        this.saveState = saveState;
        this.stateCode = stateCode;
        this.pageIndex = pageIndex;
        this.imagePath = imagePath;
        this.position = position;
    }

    /**
     * 是否清理和加载数据
     *
     * @param childImageHelper 对应的图片信息
     * @param pagePosition     可见区域
     */
    private void updateChildVisibility(ChildImageHelper childImageHelper, Rect pagePosition
            , ListImageView listImageView) {
        // Null inputs are ignored. A piece with no bounds or no overlap with the visible area is
        // recycled and dropped from the map if its drawable is held. A visible piece that is not
        // yet held is loaded and recorded in the map.
        if (childImageHelper == null || pagePosition == null) {
            return;
        }

        ImageDrawableHolder childDrawableHolder = childImageHelper.getDrawableHolder();
        Rect position = childImageHelper.getBounds();

        boolean invisible = position == null ||
                !position.intersects(pagePosition.left, pagePosition.top, pagePosition.right, pagePosition.bottom);

        if (invisible) {
            if (childDrawableHolder != null && childDrawableHolder.isHeld()) {
                childImageHelper.recycle();

                //从map中删除
                childHelperMap.remove(childImageHelper.getIndex());
            }
        } else {
            if (childDrawableHolder == null || !childDrawableHolder.isHeld()) {
                //直接加载
                childImageHelper.loadImage(listImageView, false);
                childHelperMap.append(childImageHelper.getIndex(), childImageHelper);
            }
        }
    }


    /**
     * In single mode, state 800008 goes back to 800021 with zero progress, so a later loadImage,
     * which acts only on 800021 or 800009, loads again.
     */
    public void recycle() {
        if (drawMode == 0) {
            if (stateCode == 800008) {
                stateCode = 800021;
                progressRatio = 0;
            }
            if (drawableHolder != null)
                drawableHolder.release();
        } else {
            for (ChildImageHelper helper : childHelpers) {
                helper.recycle();
                childHelperMap.remove(helper.getIndex());
            }
        }
    }

    /**
     * 图片版本
     */
    public void setVersion(int version) {
        this.version = version;
    }

    protected void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Both collections are cleared first. Any mode other than 1, or a node count below 1, falls
     * back to one drawable holder, yet drawMode still stores the given mode. nodeSize needs at
     * least nodeCount entries.
     */
    protected void initChildren(int mode, int nodeCount, List<Vector2Int> nodeSize) {
        this.drawMode = mode;

        childHelpers.clear();
        childHelperMap.clear();
        if (mode != 1 || nodeCount < 1) {
            if (drawableHolder == null) {
                drawableHolder = new ImageDrawableHolder(listImageView);
            }
            return;
        }

        for (int index = 0; index < nodeCount; index++) {
            Vector2Int size = nodeSize.get(index);
            ChildImageHelper helper = new ChildImageHelper(listImageView, position, index,
                    size.x, size.y);
            // Each new piece starts in status 800017 and has no bounds until layoutChildren runs.
            helper.setStatus(800017);
            childHelpers.add(helper);
        }
    }


    /**
     * @param pagePosition 页面的起始位置
     * @Description 根据图像数据更新显示矩阵的边界信息
     */

    public void setBoundsRect(Rect pagePosition, ListImageView listImageView) {
        // bounds is only updated when it already exists, since it is first set by setDisplayRect.
        if (bounds != null) {
            bounds.set(pagePosition);
        }


        if (drawMode == 0) {
            if (drawableHolder != null)
                drawableHolder.setBounds(pagePosition);
        } else {
            layoutChildren(listImageView.pageRender.visibleRect, listImageView);
        }
    }


    public void loadImage(ListImageView listImageView, Rect parentRect, boolean imgSizeReady) {
        // Acts only in states 800021 and 800009. Single mode needs the holder from initChildren.
        // In mode 1, pieces without bounds are skipped. When the size is ready, every other piece
        // is still loaded, but only those overlapping parentRect are recorded in the map.
        if ((stateCode == 800021) ||
                (stateCode == 800009)) {
            if (drawMode == 0) {
                drawableHolder.hold(bounds);
                listImageView.pageController.attachPage(pageHelper, this);
            } else {
                for (ChildImageHelper helper : childHelpers) {
                    Rect childBounds = helper.getBounds();
                    if (childBounds == null) continue;

                    helper.loadImage(listImageView, imgSizeReady);
                    if (imgSizeReady) { //直接加载内容
                        if (childBounds.intersects(parentRect.left, parentRect.top, parentRect.right, parentRect.bottom)) {
                            childHelperMap.append(helper.getIndex(), helper);
                        }
                    } else {
                        childHelperMap.append(helper.getIndex(), helper);
                    }
                }
            }
        }
    }

    /**
     * 设置图像信息
     *
     * @param imagePath 图像路径
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * @param canvas 对应的画布
     * @Description 绘制图像在画布上
     */

    public boolean drawImage(Canvas canvas) {
        // Returns false in mode 1 or when the single drawable is not ready yet.
        if (drawMode == 0) {
            BitmapDrawable drawable = drawableHolder.getDrawable();
            if (drawable != null) {
                drawable.draw(canvas);
                return true;
            }
        }
        return false;
    }

    public SparseArray<ChildImageHelper> getChildHelperMap() {
        return childHelperMap;
    }

    public ChildImageHelper findChildAt(int x, int y) {
        // Only loaded pieces in the map are searched, and the first whose bounds contain the point
        // wins; single mode or an empty map returns null.
        if (DataTypeUtils.isEmpty(childHelperMap) || isSingleMode()) {
            return null;
        }

        final int count = childHelperMap.size();
        for (int index = 0; index < count; index++) {
            ChildImageHelper child = childHelperMap.valueAt(index);
            Rect childBounds = child.getBounds();
            if (childBounds == null) continue;

            if (childBounds.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    public int getSaveState() {
        return saveState;
    }

    public int getPosition() {
        return position;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setProgressRatio(int progressRatio) {
        this.progressRatio = progressRatio;
    }

    public int getProgressRatio() {
        return progressRatio;
    }

    /**
     * 显示在区域
     */
    public Rect getBounds() {
        return bounds;
    }

    public int getVersion() {
        return version;
    }


    /**
     * 改变显示的对应的区域关系
     */
    public void setDisplayRect(Rect parentBounds, ListImageView listImageView) {
        // Keeps the caller's Rect itself, so offsetBounds later moves parentBounds as well.
        bounds = parentBounds;
        if (drawMode == 0 && drawableHolder != null) {
            drawableHolder.setBounds(bounds);
        } else if (drawMode == 1) {
            layoutChildren(listImageView.pageRender.visibleRect, listImageView);
        }
    }

    /**
     * 移位显示的内容区域
     */
    public void offsetBounds(int xOffset, int yOffset, ListImageView listImageView) {
        if (bounds != null) {
            bounds.offset(xOffset, yOffset);
            if (drawMode == 0) {
                if (drawableHolder != null)
                    drawableHolder.setBounds(bounds);
            } else {
                // Each piece moves by the same offset and is rechecked against the visible area,
                // so scrolling loads pieces coming into view and recycles those leaving it.
                for (ChildImageHelper imageHelper : childHelpers) {
                    imageHelper.offsetBounds(xOffset, yOffset);
                    updateChildVisibility(imageHelper, listImageView.pageRender.visibleRect, listImageView);
                }
            }
        }
    }

    public void setBounds(int left, int top, int right, int bottom, ListImageView listImageView) {
        if (bounds != null) {
            bounds.set(left, top, right, bottom);
        }

        if (drawMode == 0) {
            if (drawableHolder != null)
                drawableHolder.setBounds(bounds);
        } else {
            layoutChildren(listImageView.pageRender.visibleRect, listImageView);
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ImageDrawableHolder getDrawableHolder() {
        return drawableHolder;
    }

    public boolean isSingleMode() {
        return drawMode == 0;
    }

    private void layoutChildren(Rect pagePosition, ListImageView listImageView) {
        if (bounds == null) return;

        // Scale from image width to the displayed width; setImageSize must be called first.
        // Example: bounds width 1080 and image width 720 give 1.5, so a 720x400 piece becomes
        // 1080x600 and the next piece starts 600 lower.
        final float ratio = (bounds.width() * 1f) / imageWidth;

        final int startX = bounds.left;
        int startY = bounds.top;

        for (ChildImageHelper childHelper : childHelpers) {
            int contentWidth = Math.round(childHelper.getMinWidth() * ratio);
            int contentHeight = Math.round(childHelper.getMinHeight() * ratio);

            childHelper.setBounds(
                    startX,
                    startY,
                    startX + contentWidth,
                    startY + contentHeight
            );
            updateChildVisibility(childHelper, pagePosition, listImageView);
            startY += contentHeight;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    @Override
    public String toString() {
        return "SingleImageHelper{" +
                "drawMode=" + drawMode +
                ", version=" + version +
                ", mId=" + id +
                ", stateCode=" + stateCode +
                ", saveState=" + saveState +
                ", mUrl='" + (TextUtils.isEmpty(url) ? "empty" : url) + '\'' +
                ", position=" + position +
                ", pageIndex=" + pageIndex +
                '}';
    }
}
