/*
 * Drives the category grid, laid out as top category tiles, then a bottom-section header with edit
 * and cancel buttons, then the bottom category tiles and, only while editing, a lower header
 * followed by disliked tiles. getItemCount, getItemViewType and the index helpers must agree on
 * that row order, because binding turns an adapter position into a list index by subtracting the
 * rows before it. enterEditMode copies the bottom list and moves disliked items into their own
 * list. Taps then move items between the two lists, and editing ends by reporting disliked ids to
 * the OnUiChangeInterface listener or by restoring the copies.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.ClassifyGridFragment;
import com.melsavio.comic.phone.viewholders.ClassifyGridBaseViewHolder;
import com.melsavio.comic.phone.viewholders.ClassifyGridBelowHeadViewHolder;
import com.melsavio.comic.phone.viewholders.ClassifyGridBottomHeadViewHolder;
import com.melsavio.comic.phone.viewholders.ClassifyGridBottomItemViewHolder;
import com.melsavio.comic.phone.viewholders.ClassifyGridTopItemViewHolder;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.ClassifyGridItem;
import com.melsavio.loader.entitys.ClassifyGridItemBottom;
import com.melsavio.loader.entitys.ClassifyGridItemTop;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分类一级页递归适配器
 */
public class ClassifyGridAdapter extends BaseRecyclerViewAdapter<ClassifyGridItemBottom,ClassifyGridBaseViewHolder>
implements View.OnClickListener
{
    //顶部分类类型
    public static int TYPE_TOP_ITEM = 1;
    //底部类型标题
    public static int TYPE_BOTTOM_HEAD = 2;
    //底部类型
    public static int TYPE_BOTTOM_ITEM = 3;
    //按钮类型
    public static int TYPE_EXTRA = 4;
    //下部标题
    public static int TYPE_BELOW_HEAD = 5;
    //不喜欢的漫画
    public static int TYPE_UNLIKED_ITEM = 6;

    private int imageSide;
    /**
     * Both tile heights are computed once in the constructor from the screen width, so they do not
     * follow later width changes.
     */
    private int topImageHeight;
    private int bottomImageHeight;

    private Context context;

    //layout填充用
    private LayoutInflater inflater;
    //顶部分类数据
    private List<ClassifyGridItemTop> topItems;
    /**
     * Receives taps on top and bottom tiles, but only outside edit mode; while editing those tiles
     * get other handlers or none.
     */
    private OnNoAdjustItemClickListener itemClickListener;
    //顶部类型或底部类型切换编辑点击接口
    private OnUiChangeInterface uiChangeListener;

    /**
     * Set only by enterEditMode and cleared by cancelEdit and exitEditModeAndReport; it changes
     * the row count, the view types and every click handler, so a change must be followed by a
     * redraw.
     */
    private boolean editMode;

    //不喜欢的分类
    private List<ClassifyGridItemBottom> unlikedItems;
    //进入编辑模式时底部数据的拷贝,用于取消编辑时还原
    private List<ClassifyGridItemBottom> bottomItemCopies;
    //被不喜欢数据池的快照
    private List<ClassifyGridItemBottom> unlikedSnapshot;

    //解决回调是否重复调用的问题
    private long lastClickTime;

    public ClassifyGridAdapter(Context context)
    {
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(context);
        imageSide = context.getResources()
                .getDimensionPixelOffset(R.dimen.classify_grid_item_image_side);
        // Both heights are computed in the constructor, so every bind reuses the same pixel values
        // instead of measuring again.
        topImageHeight = computeTopImageHeight();
        bottomImageHeight = computeBottomImageHeight();
    }

    private int computeTopImageHeight()
    {
        // Removes 5 dp of padding on each side, then divides by spanCount / 3.0, the width of one
        // top tile measured in thirds of the span; if the padded width is 1060 px and spanCount is
        // 6, the divisor is 2 and the tile is 530 px wide.
        double imgWidth = (ContextUtil.getScreenWidth(baseContext)-ContextUtil.dpToPx(baseContext,5)*2)/(ClassifyGridFragment.spanCount / 3.0);
        //图片宽高比例2.04
        double imgHeight = imgWidth/2.0348837209302326;
        // The fraction is dropped, so with a 530 px width the ratio above gives a height of about
        // 260 px.
        return (int)imgHeight;
    }

    private int computeBottomImageHeight()
    {
        // Same padded width as the top tiles, but the divisor is spanCount / 2.0, so with
        // spanCount 6 a bottom tile gets a third of the width.
        double imgWidth = (ContextUtil.getScreenWidth(baseContext)-ContextUtil.dpToPx(baseContext,5)*2)/(ClassifyGridFragment.spanCount / 2.0);
        //图片宽高比例1.33
        double imgHeight = imgWidth/1.3321385902031062;
        // The extra 30 dp makes room for the category name below the cover.
        return (int)imgHeight+ContextUtil.dpToPx(baseContext, 30);
    }


    @Override
    public void onClick(View v)
    {
        // The sound plays before the id check, so it also plays for views whose id matches neither
        // button.
        SoundPoolManager.getInstance().play(context);
        // The bottom head's buttons: edit starts editing (the listener decides) or finishes it, cancel drops it.
        if (v.getId() == R.id.classify_grid_bottom_head_edit) {
            if (editMode) {
                toggleEditMode();
            } else if (uiChangeListener != null) {
                // Outside edit mode the adapter does not start editing itself; it leaves that to
                // the listener, and nothing happens when no listener is set.
                uiChangeListener.onEditRequested();
            }
        } else if (v.getId() == R.id.classify_grid_bottom_head_cancel) {
            cancelEdit();
        }
    }

    /**
     * 进入编辑模式: the disliked categories move to the lower part, and copies are kept for cancelEdit.
     */
    public void enterEditMode()
    {
        if (unlikedItems != null) {
            // The list is emptied first, because initItemLists appends the disliked items again;
            // without this clear they would appear twice on a second edit.
            unlikedItems.clear();
        }
        initItemLists();
        editMode = true;
        // A full redraw is needed because editing adds the lower header and the disliked rows and
        // shifts the later positions.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(ClassifyGridBaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Gets the tapped top or bottom item; the caller decides what a tap opens.
     */
    public interface OnNoAdjustItemClickListener
    {
        void onItemClick(ClassifyGridItem item);
    }

    public void setTopItems(List<ClassifyGridItemTop> topItems)
    {
        this.topItems = topItems;
    }

    /**
     * Replaces the bottom categories (the adapter's data list) and redraws the grid.
     */
    public void setBottomItems(List<ClassifyGridItemBottom> bottomItems)
    {
        setData(bottomItems);
    }

    /**
     * The grid has no footer rows.
     */
    public int getFooterCount()
    {
        return 0;
    }

    public void setOnNoAdjustItemClickListener(ClassifyGridAdapter.OnNoAdjustItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setOnUiChangeInterface(ClassifyGridAdapter.OnUiChangeInterface listener)
    {
        uiChangeListener = listener;
    }

    @Override
    public int getItemCount()
    {
        // Must match the positions getItemViewType handles: with 3 top items, 4 bottom items and 2
        // disliked items in edit mode this gives 3 + 5 + 3 = 11 rows, and outside edit mode 3 + 5
        // = 8.
        int num = 0;
        //有顶层加入统计,特殊标题不进行统计
        if (hasTopItems()) {
            num += topItems.size();
        }
        //仅有底部分类标题时也统计
        if (editMode) {
            //----------------编辑模式---------------------
            if (hasBottomItems())
            {
                //有底部分类数据,及对应标题
                num += items.size()+1;
            }
            else
            {
                //没有底部数据时仅包含底部类型标题
                num += 1;
            }
            //对应的下部标题
            if (DataTypeUtils.isEmpty(unlikedItems))
            {
                //仅需一个占位符
                num += 1;
            }
            else
            {
                //编辑模式下被列入不喜欢的数据源,加上标题计数
                num += unlikedItems.size() + 1;
            }
        } else {
            //正常数据模式
            if (hasBottomItems())
            {
                //有底部分类数据
                num += items.size()+1;
            }
        }

        // Outside edit mode with no bottom items, the bottom header is not counted, so only the
        // top tiles show.
        return num;
    }

    public void bindHolder(ClassifyGridBaseViewHolder holder, int position) {
        // The view type is worked out again for each branch; TYPE_BELOW_HEAD matches no branch, so
        // the lower header keeps its layout as inflated.
        if (holder == null)  return;
        if (getItemViewType(position) == TYPE_TOP_ITEM) {
            //顶部分类
            ClassifyGridTopItemViewHolder topHolder = (ClassifyGridTopItemViewHolder) holder;
            int itemLocalIndex = getTopItemIndex(position);
            bindTopItem(topHolder, itemLocalIndex);
        } else if (getItemViewType(position) == TYPE_BOTTOM_HEAD) {
            //底部分类标题
            ClassifyGridBottomHeadViewHolder bottomHeadHolder = (ClassifyGridBottomHeadViewHolder) holder;
            bindBottomHead(bottomHeadHolder, position);
        } else if (getItemViewType(position) == TYPE_BOTTOM_ITEM) {
            //底部分类
            ClassifyGridBottomItemViewHolder bottomHolder = (ClassifyGridBottomItemViewHolder) holder;
            int itemLocalIndex = getBottomItemIndex(position);
            bindBottomItemAt(bottomHolder, itemLocalIndex, position);
        }else if (getItemViewType(position) == TYPE_UNLIKED_ITEM) {
            //不喜欢的漫画
            ClassifyGridBottomItemViewHolder bottomHolder = (ClassifyGridBottomItemViewHolder) holder;
            int itemLocalIndex = getUnlikedIndex(position);
            bindUnlikedItem(bottomHolder, itemLocalIndex, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //视图类型判断
        int unlikedNum = 0;
        // A null or empty disliked list counts as zero rows, so the edit-mode checks below still
        // leave room for the lower header.
        if (!DataTypeUtils.isEmpty(unlikedItems))
        {
            unlikedNum = unlikedItems.size();
        }

        if (editMode)
        {
            //编辑模式,下部标题相关分类要完整情况绘制对应的视图类型
            if (hasTopItems() && hasBottomItems()) {
                //前部,底部分类标题,底部分类,底部类型标题,不喜欢的漫画
                if (position < topItems.size()) {
                    // Using the 11-row example from getItemCount, positions 0 to 2 are top tiles,
                    // 3 is the bottom header, 4 to 7 are bottom tiles, 8 is the lower header and 9
                    // to 10 are disliked tiles.
                    return TYPE_TOP_ITEM;
                } else if (position == topItems.size()) {
                    return TYPE_BOTTOM_HEAD;
                }
                else if (position < topItems.size() + 1 + items.size()) {
                    return TYPE_BOTTOM_ITEM;
                }
                else if (position == topItems.size() + 1 + items.size()) {
                    return TYPE_BELOW_HEAD;
                } else if (position < topItems.size() +  1 + items.size() + 1 + unlikedNum) {
                    return TYPE_UNLIKED_ITEM;
                }
            } else if (!hasTopItems() && hasBottomItems()) {
                //底部分类标题,底部分类,底部类型标题,不喜欢的漫画
                if (position == 0) {
                    return TYPE_BOTTOM_HEAD;
                } else if (position < items.size()+1)
                {
                    return TYPE_BOTTOM_ITEM;
                } else if (position == items.size()+ 1)
                {
                    return TYPE_BELOW_HEAD;
                } else if (position < items.size()+1 + 1 + unlikedNum)
                {
                    return TYPE_UNLIKED_ITEM;
                }
            } else if (!hasTopItems() && !hasBottomItems()) {
                //占位符,不喜欢的漫画
                if (position == 0) {
                    // With no top or bottom items, editing still shows the bottom header, so the
                    // edit and cancel buttons stay reachable.
                    return TYPE_BOTTOM_HEAD;
                } else if (position == 1)
                {
                    return TYPE_BELOW_HEAD;
                } else if (position < 1 + 1 + unlikedNum)
                {
                    return TYPE_UNLIKED_ITEM;
                }
            } else if (hasTopItems() && !hasBottomItems()) {
                //顶部分类,顶部分类标题,底部类型标题,下部分类标题,不喜欢的漫画
                if (position < topItems.size()) {
                    return TYPE_TOP_ITEM;
                } else if (position == topItems.size()) {
                    return TYPE_BOTTOM_HEAD;
                } else if (position == topItems.size()+1)
                {
                    return TYPE_BELOW_HEAD;
                } else if (position < topItems.size()+1 + 1 + unlikedNum)
                {
                    return TYPE_UNLIKED_ITEM;
                }
            }

        }
        else
        {
            //正常模式,仅校验有顶部和底部分类的视图类型
            if (hasTopItems() && hasBottomItems()) {
                if (position < topItems.size()) {
                    return TYPE_TOP_ITEM;
                } else if (position == topItems.size()) {
                    return TYPE_BOTTOM_HEAD;
                }
                else if (position < topItems.size()+ 1 + items.size()) {
                    return TYPE_BOTTOM_ITEM;
                }
            } else if (!hasTopItems() && hasBottomItems()) {
                if (position == 0) {
                    return TYPE_BOTTOM_HEAD;
                } else if (position < items.size()+1)
                {
                    return TYPE_BOTTOM_ITEM;
                }
            } else if (hasTopItems()) {
                if (position < topItems.size()) {
                    return TYPE_TOP_ITEM;
                }
            }
        }
        // Returned for positions past the end of the layout; createHolder has no branch for -1 and
        // returns null for it.
        return -1;
    }

    public ClassifyGridBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ClassifyGridBaseViewHolder holder = null;
        if (viewType == TYPE_TOP_ITEM) {
            //顶层分类视图
            holder = new ClassifyGridTopItemViewHolder(inflater
                    .inflate(R.layout.classify_grid_item_top, parent, false));
        } else if (viewType == TYPE_BOTTOM_HEAD) {
            //底部分类标题视图
            holder = new ClassifyGridBottomHeadViewHolder(inflater
                    .inflate(R.layout.classify_grid_bottom_head, parent, false));
        } else if (viewType == TYPE_BOTTOM_ITEM) {
            //底部分类视图
            holder = new ClassifyGridBottomItemViewHolder(inflater
                    .inflate(R.layout.classify_grid_item_bottom, parent, false));
        }
        else if (viewType == TYPE_UNLIKED_ITEM) {
            //不喜欢的漫画视图
            holder = new ClassifyGridBottomItemViewHolder(inflater
                    .inflate(R.layout.classify_grid_item_bottom, parent, false));
        }
        else if (viewType == TYPE_BELOW_HEAD) {
            //下部标题视图
            holder = new ClassifyGridBelowHeadViewHolder(inflater
                    .inflate(R.layout.classify_grid_below_head, parent, false));
        }
        // Any view type not handled above leaves the holder null.
        return holder;
    }

    public int getTopItemIndex(int absPosition)
    {
        int itemIndex = -1;
        if (hasTopItems()) {
            // Top tiles come first, so the adapter position is also the list index; without top
            // items the result is -1.
            itemIndex = absPosition;
        }

        return itemIndex;
    }

    /**
     * Checks the index against the list bounds, so an out-of-range index binds nothing and the
     * holder keeps its previous content.
     */
    private void bindTopItem(ClassifyGridTopItemViewHolder holder,
                             int index) {
        int size = 0;
        if(null != topItems)
            size = topItems.size();

        if (topItems == null || index < 0 || index >= size) return;

        final ClassifyGridItemTop topItem = topItems.get(index);
        if (topItem != null) {

            // The cover height is set before the image request is built, so the request and the
            // layout use the same height.
            holder.coverLayout.getLayoutParams().height = topImageHeight;
            ImageRequest request = new ImageRequest(topItem.getCover(), topImageHeight,
                    "/melsavio/cache/static");

            AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true)
                    .build();
            holder.coverView.setController(controller);

            if (editMode)
            {

                // While editing, top tiles do nothing when tapped; only the bottom section is
                // editable.
                holder.itemView.setOnClickListener(null);
            }
            else
            {
                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundPoolManager.getInstance().play(context);
                            itemClickListener.onItemClick(topItem);
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(null);
                }
            }

        }
    }

    public int getBottomItemIndex(int absPosition)
    {
        int itemIndex = -1;

        if (!hasTopItems()) {
            //-1是标题占位
            itemIndex = absPosition-1;
        }
        else
        {
            int tmpNum = 0;
            if (topItems != null)
            {
                tmpNum = topItems.size();
            }
            //-1是标题占位
            itemIndex = absPosition-tmpNum-1;
        }

        return itemIndex;
    }

    public int getUnlikedCount()
    {
        // Returns 0 both before the first edit, when the list has not been created, and when the
        // list is empty.
        return unlikedItems == null ? 0 : unlikedItems.size();
    }

    public int getUnlikedIndex(int adapterPosition)
    {
        // Outside edit mode there are no disliked rows, so the result is -1.
        int index = -1;
        if (editMode)
        {
            int tmpNum = 0;
            if (hasTopItems())
            {
                tmpNum = topItems.size();
            }
            if (!hasBottomItems())
            {
                //-1是标题占位,-1是占位符视图占位
                index = adapterPosition-tmpNum-1-1;
            }
            else
            {
                int num2 = items.size();
                //数量中也有标题视图个数
                index = adapterPosition-tmpNum-1-num2-1;
            }
        }
        return index;
    }
    private void bindBottomHead(ClassifyGridBottomHeadViewHolder classifyGridBottomHeadViewHolder, int position) {

        if (editMode)
        {
            // The edit button is visible in both modes; only its label changes, while cancel
            // appears only during editing.
            classifyGridBottomHeadViewHolder.editButton.setVisibility(View.VISIBLE);
            classifyGridBottomHeadViewHolder.cancelButton.setVisibility(View.VISIBLE);
        }
        else
        {
            classifyGridBottomHeadViewHolder.editButton.setVisibility(View.VISIBLE);
            classifyGridBottomHeadViewHolder.cancelButton.setVisibility(View.GONE);
        }
        ((TextView) classifyGridBottomHeadViewHolder.editButton).setText(editMode ? "完成" : "编辑");
        // Both buttons are routed to this adapter's onClick, which tells them apart by view id.
        classifyGridBottomHeadViewHolder.editButton.setOnClickListener(this);
        classifyGridBottomHeadViewHolder.cancelButton.setOnClickListener(this);

        //加入标识,特殊处理
        classifyGridBottomHeadViewHolder.headView.setTag(new Object());
    }

    private void bindBottomItemAt(final ClassifyGridBottomItemViewHolder holder, int index,
                                  final int itemPosition)
    {
        // Skips binding when getItem yields null.
        final ClassifyGridItemBottom bottomItem = getItem(index);

        if (bottomItem != null)
        {
            bindBottomItem(holder, bottomItem, index, itemPosition);
        }
    }

    private void bindUnlikedItem(ClassifyGridBottomItemViewHolder holder, int unlikedIndex, int position)
    {
        // unlikedItems is not null here: this row type only exists in edit mode, and enterEditMode
        // creates the list through initItemLists before it turns edit mode on.
        ClassifyGridItemBottom bottomItem = unlikedItems.get(unlikedIndex);
        if (bottomItem != null)
        {
            bindBottomItem(holder, bottomItem, unlikedIndex, position);
        }
    }

    private void bindBottomItem(final ClassifyGridBottomItemViewHolder classifyGridBottomItemViewHolder,
                                final ClassifyGridItemBottom classifyGridItemBottom, final int index, final int position)
    {
        int targetHeight = bottomImageHeight;
        ViewGroup.LayoutParams bottomParams = classifyGridBottomItemViewHolder.itemLayout.getLayoutParams();
        // The whole tile is resized, not just the cover, because the bottom height already
        // includes the 30 dp name area.
        bottomParams.height = targetHeight;
        if (editMode)
        {
            // Items that cannot be edited get no click handler while editing, so they stay where
            // they are.
            if (classifyGridItemBottom.isCanEdit())
            {
                if (classifyGridItemBottom.isLike())
                {
                    //已喜欢的类型被点击,则加入'不喜欢'下部,并调用回调方法
                    classifyGridBottomItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundPoolManager.getInstance().play(context);
                            // Taps within 300 ms of the last accepted tap are dropped;
                            // lastClickTime is a single field for all tiles, so a quick tap on a
                            // different tile is also ignored.
                            if (System.currentTimeMillis()-lastClickTime > 300)
                            {
                                lastClickTime = System.currentTimeMillis();
                                // canAddUnliked caps the disliked list at altSpanCount; at the cap
                                // the item stays and the listener's onLimitReached is called.
                                if (canAddUnliked()) {
                                    //加入不喜欢下部视图
                                    classifyGridItemBottom.setLike(false);

                                    unlikedItems.add(classifyGridItemBottom);
                                    getItems().remove(classifyGridItemBottom);
                                    // The item is appended to the disliked list, which is the last
                                    // section, so getItemCount() - 1 is its new position; with 3
                                    // top, 3 remaining bottom and 3 disliked items that is 3 + 4 +
                                    // 4 - 1 = 10.
                                    notifyItemMoved(classifyGridBottomItemViewHolder.getPosition(), getItemCount() - 1);
                                    notifyItemChanged(getItemCount() - 1);
                                    if (uiChangeListener != null) {
                                        uiChangeListener.onUnlikeChanged(true);
                                    }
                                } else {
                                    if (uiChangeListener != null) {
                                        uiChangeListener.onLimitReached();
                                    }
                                }
                            }


                        }
                    });
                }
                else
                {
                    //已经是不喜欢类型需要重新拖到喜欢中去
                    classifyGridBottomItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundPoolManager.getInstance().play(context);
                            if (System.currentTimeMillis()-lastClickTime > 300)
                        {
                            lastClickTime = System.currentTimeMillis();
                            classifyGridItemBottom.setLike(true);
                            //加入到底部喜欢分类中
                            getItems().add(classifyGridItemBottom);
                            unlikedItems.remove(classifyGridItemBottom);
                            notifyItemMoved(classifyGridBottomItemViewHolder.getAdapterPosition(),
                                    getItemCount()-1-unlikedItems.size()-1);
                            notifyItemChanged(getItemCount()-1-unlikedItems.size()-1);
                        }

                        }
                    });
                }

            }
            else
            {
                classifyGridBottomItemViewHolder.itemView.setOnClickListener(null);
            }

        }
        else
        {
            if (classifyGridItemBottom.isLike())
            {

            }

            // Outside edit mode, a tile only opens through the item listener; without one, it
            // clears any handler left from edit mode.
            if (itemClickListener != null) {
                classifyGridBottomItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(context);
                        itemClickListener.onItemClick(classifyGridItemBottom);
                    }
                });
            } else {
                classifyGridBottomItemViewHolder.itemView.setOnClickListener(null);
            }
        }

        // Name and cover are bound in every mode and for both bottom and disliked tiles, since
        // both use the same holder class.
        classifyGridBottomItemViewHolder.nameView.setText(classifyGridItemBottom.getSortName());
        ImageRequest request = new ImageRequest(classifyGridItemBottom.getCover(),
                bottomImageHeight, "/melsavio/cache/static");

        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        classifyGridBottomItemViewHolder.coverView.setController(controller);
        //索引为3的条目图片加入标识
        if (index == 3)
        {
            // Only the tile whose list index is 3 gets this tag; index is counted inside its own
            // list, so a disliked tile at index 3 gets it too.
            classifyGridBottomItemViewHolder.coverView.setTag(new Object());
        }

    }

    /**
     * 结束编辑模式,有改动时回传数据,否则还原数据
     */
    public void toggleEditMode()
    {
        // With changes, editing ends by reporting the disliked ids; without changes, the copies
        // taken at entry are restored and the grid is redrawn.
        if (hasUnlikedChanges())
        {
            //退出编辑模式，数据池中有改动
            exitEditModeAndReport();
        }
        else
        {
            if (uiChangeListener != null)
            {
                // onEditFinished is called before cancelEdit, so the listener runs while the
                // adapter is still in edit mode.
                uiChangeListener.onEditFinished();
            }
            // 直接切换到非编辑模式
            cancelEdit();
        }
    }


    /**
     * 退出编辑模式,并通过回调传回不喜欢的分类id. 没有不喜欢的分类时传回-1
     */
    public void exitEditModeAndReport()
    {
        //退出编辑模式
        editMode = false;
        // Ids are joined with commas: disliked ids 12 and 30 give "12,", then "12,30,", and the
        // trailing comma is removed below, leaving "12,30".
        StringBuilder cateId = new StringBuilder();
        //使用不喜欢的数据来构造cateids
        int num = unlikedItems.size();
        if (num > 0) {
            for(int i = 0; i< num; i++)
            {
                cateId.append(unlikedItems.get(i).getCateId()+",");
            }
        }

        if (TextUtils.isEmpty(cateId.toString())) {
            // With no disliked items, the listener receives "-1" instead of an empty string.
            cateId.append("-1");
        } else {
            cateId.deleteCharAt(cateId.length() - 1);
        }
        if (uiChangeListener != null) {
            // This method clears editMode but does not call notifyDataSetChanged, and items still
            // holds only the liked tiles.
            uiChangeListener.onEditConfirmed(cateId.toString());
        }
    }

    public void saveEdit()
    {
        exitEditModeAndReport();
    }

    /**
     * 编辑模式,不喜欢数据池是否有改动
     */
    public boolean hasUnlikedChanges()
    {
        // Before the first edit, both lists are null, so there is nothing to compare and no change
        // is reported.
        if (unlikedItems == null || unlikedSnapshot == null)
        {
            return false;
        }
        else
        {
            // A different count settles it at once: one move either way changes the disliked
            // list's size.
            if (unlikedItems.size() != unlikedSnapshot.size())
            {
                //数据不一致
                return true;
            }
            else
            {
                //对应遍历判断对应项是否有变化
                int num = unlikedItems.size();
                if (num == 0)
                {
                    return false;
                }
                if (unlikedSnapshot.isEmpty())
                {
                    return false;
                }
                // With equal sizes, only the sets of ids are compared, so a reordered list such as
                // 9,7 against 7,9 counts as unchanged.
                ArrayList<Integer> unlikeids_n = new ArrayList<Integer>();
                ArrayList<Integer> unlikeids_o = new ArrayList<Integer>();
                for (int i = 0; i < num; i++)
                {
                    unlikeids_n.add(unlikedItems.get(i).getCateId());
                    unlikeids_o.add(unlikedSnapshot.get(i).getCateId());
                }

                if (unlikeids_n.containsAll(unlikeids_o))
                {
                    return false;
                }
                else
                {
                    return true;
                }

            }
        }
    }

    public boolean hasUnsavedChanges()
    {
        return hasUnlikedChanges();
    }

    private boolean canAddUnliked()
    {
        // Checks editMode again, so a tap handler left over after editing cannot add to the list.
        return editMode && unlikedItems.size() < ClassifyGridFragment.altSpanCount;
    }

    /**
     * 退出编辑模式,数据恢复到进入编辑模式时,利用bottomItemCopies
     */
    public void cancelEdit()
    {
        editMode = false;
        //还原数据
        setItems(bottomItemCopies);

        notifyDataSetChanged();
    }

    public void exitEdit()
    {
        cancelEdit();
    }

    public List<ClassifyGridItemBottom> getBottomItems()
    {
        // Returns the adapter's current data list, which during edit mode holds only the liked
        // items.
        return getDataList();
    }

    /**
     * 编辑相关的界面回调
     */
    public interface OnUiChangeInterface
    {
        void onEditRequested();
        /**
         * Gets the comma-joined category ids of the disliked items, or "-1" when there are none.
         */
        void onEditConfirmed(String tagName);
        /**
         * Called with true each time a tile is moved into the disliked list.
         */
        void onUnlikeChanged(boolean event);
        /**
         * Called when a tap would make the disliked list larger than altSpanCount.
         */
        void onLimitReached();
        void onEditFinished();
    }

    /**
     * 创建数据副本,为每次进入编辑模式数据准备
     */
    private void initItemLists()
    {
        // Each list is created on first use and reused after that, so repeated edits do not add up
        // old entries.
        if (unlikedItems == null)
        {
            unlikedItems = new ArrayList<>();
        }
        if (bottomItemCopies == null)
        {
            bottomItemCopies = new ArrayList<>();
        }
        else
        {
            //初始化之前或清空拷贝数据
            bottomItemCopies.clear();
        }
        if (unlikedSnapshot == null)
        {
            unlikedSnapshot = new ArrayList<>();
        }
        else
        {
            unlikedSnapshot.clear();
        }
        int num = items.size();
        for (int i = 0; i < num; i++)
        {
            // Copies are taken before the disliked items are removed below, so the copies hold the
            // full list for cancelEdit; null copies are skipped.
            ClassifyGridItemBottom classifyGridItemBottom = items.get(i).getCopy();
            if (classifyGridItemBottom != null)
            {
                bottomItemCopies.add(classifyGridItemBottom);
            }
        }

        //不喜欢的数据移入unlikedItems,并记录快照unlikedSnapshot
        if (!DataTypeUtils.isEmpty(items))
        {
            Iterator<ClassifyGridItemBottom> i = items.iterator();
            while (i.hasNext())
            {
                ClassifyGridItemBottom item = i.next();
                if (!item.isLike())
                {
                    unlikedItems.add(item);
                    unlikedSnapshot.add(item.getCopy());
                    // Removing through the iterator keeps the loop valid while items shrinks; each
                    // removed item is kept live in unlikedItems and as a copy in unlikedSnapshot,
                    // which hasUnlikedChanges compares against.
                    i.remove();
                }
            }
        }
    }


    private boolean hasTopItems()
    {
        // A null list and an empty one both count as absent.
        return !DataTypeUtils.isEmpty(topItems);
    }

    private boolean hasBottomItems()
    {
        return !DataTypeUtils.isEmpty(items);
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public List<ClassifyGridItemTop> getTopItems()
    {
        return topItems;
    }
}
