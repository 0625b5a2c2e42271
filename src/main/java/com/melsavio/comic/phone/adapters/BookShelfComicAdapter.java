/*
 * Shows comics on a bookshelf in one of two layouts, fixed at construction by shelfType:
 * favourites, whose cover size is computed from the screen width, or reading history, whose cover
 * height comes from a dimension resource. Edit mode is a single flag flipped by toggleEditMode,
 * which also resets the selection. Selection is held in two ways: favourites read a selected flag
 * from each FavouritesEntity, while history uses selectedPositions plus allSelected. toggleSelect
 * and selectAll maintain those two, and the checkbox binding, getSelectedItems and
 * getSelectedComicIds read them. The positions are indexes into dataList, and clearData empties
 * them along with the data.
 */
package com.melsavio.comic.phone.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.custom_ui.FavouriteComicView;
import com.melsavio.comic.phone.custom_ui.ReadRecordView;
import com.melsavio.comic.phone.models.FavouritesEntity;
import com.melsavio.comic.phone.viewholders.BookShelfComicHistoryHolder;
import com.melsavio.comic.phone.viewholders.BookShelfComicViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.database.greendao.ReadRecordItemWrapper;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.phone.read.core.ComicReadActivity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收藏中心adapter
 */

public class BookShelfComicAdapter<T> extends HFRecyclerViewAdapter<T, BookShelfComicViewHolder> {

    /**
     * Values for shelfType; any other value gets the favourite holder but no binding in
     * onBindItemViewHolder.
     */
    public static final int MODE_FAVORITE = 16;
    public static final int MODE_HISTORY = 17;
    /**
     * Compared with a history record's flag; only FLAG_THREE is used here, to show the updated
     * tag.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;
    private int shelfType; //收藏中心分组类型

    private Context context;
    private boolean editMode; //编辑模式
    /**
     * True after selectAll(true), or once toggleSelect has recorded as many positions as
     * getItemCount() reports; while it is set, every history checkbox shows as checked.
     */
    private boolean allSelected = false; //历史 当前是否是全选中状态
    private int historyCoverHeight = -1; //历史 封面图高度
    private int favoriteCoverWidth; //收藏 封面图宽度
    private int favoriteCoverHeight; //收藏 封面图高度
    /**
     * Content positions in the order they were selected, not sorted; they are boxed, so removal
     * must pass an Integer to remove by value.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>(); //历史 记录选中的下标

    public BookShelfComicAdapter(Context context, int shelfType) {
        super(context);
        this.shelfType = shelfType;
        this.context = context;

        // The favourite sizes depend on the screen width and are computed only once, here.
        historyCoverHeight = context.getResources().getDimensionPixelSize(R.dimen.rank_comic_cover_default_height);
        favoriteCoverWidth = computeCoverWidth();
        favoriteCoverHeight = computeCoverHeight(favoriteCoverWidth);
    }

    /**
     * Scales a 360-unit design width by a factor that gets smaller on wider screens. Example: a
     * 1080 px screen at density 3 is below 600 dp (1800 px), so width = 1080 / 360.0 * 112 = 336.
     * Screens from 600 dp up to 900 dp use 82.5, and those of 900 dp or more use 64.8.
     */
    private int computeCoverWidth() {
        int screenWidth = ContextUtil.getScreenWidth(context);
        int coverWidth;
        if (screenWidth < ContextUtil.dip2px(context, 600)) {
            coverWidth = (int) (screenWidth / 360.0 * 112);
        } else {
            if (screenWidth >= ContextUtil.dip2px(context, 900)) {
                coverWidth = (int) (screenWidth / 360.0 * 64.8);
            } else {
                coverWidth = (int) (screenWidth / 360.0 * 82.5);
            }
        }

        return coverWidth;
    }

    private void showPlaceholder(BookShelfComicViewHolder holder, int resId) {
        holder.getTagImageView().setImageResource(resId);
        holder.getTagImageView().setVisibility(View.VISIBLE);
    }

    /**
     * Keeps a 113:143 aspect ratio; a width of 336 gives (int) 425.19 = 425.
     */
    private int computeCoverHeight(int width) {
        return (int) (width / 113.0 * 143);
    }

    /**
     * Only shelfType picks the holder; getContentItemViewType always returns 1, so every content
     * row of one adapter gets the same holder class.
     */
    @Override
    public BookShelfComicViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (shelfType != MODE_HISTORY) { //如果是收藏
            return new BookShelfComicViewHolder(new FavouriteComicView(mContext));
        } else { //如果是历史
            return new BookShelfComicHistoryHolder(new ReadRecordView(mContext));
        }
    }

    /**
     * Favourites show a coloured tag for TYPE_HAS_UNREAD or TYPE_HAS_UPDATE and hide it for any
     * other state; history always hides it.
     */
    void bindUpdateTag(int state, TextView tagView) {
        if (shelfType == MODE_HISTORY) { //如果是历史
            tagView.setVisibility(View.GONE);
        } else {
            if (state == BaseSelectableAdapter.TYPE_HAS_UNREAD) { //如果是有未读
                tagView.setBackgroundResource(R.drawable.shape_has_not_read);
                tagView.setTextColor(Color.GREEN);
                tagView.setText("有未读");
                tagView.setVisibility(View.VISIBLE);
            } else if (state == BaseSelectableAdapter.TYPE_HAS_UPDATE) { //如果是有更新
                tagView.setBackgroundResource(R.drawable.shape_has_update);
                tagView.setTextColor(U17AppCfg.getContext().getResources().getColor(R.color.button_checked_color));
                tagView.setText("有更新");
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views are set in both branches of each condition because a recycled holder would otherwise
     * keep the previous row's look.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(BookShelfComicViewHolder holder, int position) {
        switch (shelfType) {
            case MODE_FAVORITE: //收藏
                T data = getItem(position);
                if (data != null) {
                    FavoriteListItemWrapper tempItem = null;
                    // A FavouritesEntity is unwrapped to its FavoriteListItemWrapper; an item of
                    // any other type is not bound, and the holder keeps what it showed before.
                    if (data instanceof FavouritesEntity) {
                        tempItem = (FavoriteListItemWrapper) ((FavouritesEntity) data).getItem();
                    } else if (data instanceof FavoriteListItemWrapper) {
                        tempItem = (FavoriteListItemWrapper) data;
                    }

                    if (tempItem != null) {
                        DbFavoriteListItem favoriteComicItem = tempItem.getDaoInfo();

                        //加载漫画信息
                        holder.getNameView().setText(favoriteComicItem.getName() == null ? "" : favoriteComicItem.getName());
                        // Example: a read chapter "A" and a latest update "B" give "A/B"; with
                        // neither, the text is just "未读".
                        holder.getChapterView().setText(favoriteComicItem.getLastReadChapterName() == null ? "未读" : favoriteComicItem.getLastReadChapterName());
                        holder.getChapterView().append(favoriteComicItem.getLastUpdateChapterName() == null ? "" : "/" + favoriteComicItem.getLastUpdateChapterName());

                        holder.getTagImageView().setVisibility(View.GONE);
                        // A change state of 2 shows a square mark 133/336 of the cover width, e.g.
                        // 133 px for a 336 px cover.
                        if (2 == favoriteComicItem.getChangeState()) {
                            holder.getUpdateMarkView().getLayoutParams().width = favoriteCoverWidth * 133 / 336;
                            holder.getUpdateMarkView().getLayoutParams().height = favoriteCoverWidth * 133 / 336;
                            holder.getUpdateMarkView().setVisibility(View.VISIBLE);
                        } else {
                            holder.getUpdateMarkView().setVisibility(View.GONE);
                        }

                        holder.getCoverView().getLayoutParams().width = favoriteCoverWidth;
                        holder.getCoverView().getLayoutParams().height = favoriteCoverHeight;

                        // With an empty cover the controller is cleared, so the view does not keep
                        // the one it already had.
                        if (!TextUtils.isEmpty(favoriteComicItem.getCover())) {
                            ImageRequest imageRequest = new ImageRequest(favoriteComicItem.getCover(),
                                    favoriteCoverHeight,
                                    "/melsavio/favorite/cover");
                            AbstractDraweeController controller = MelsavioApp.getDraweeControllerBuilder().setImageRequest(imageRequest).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
                            holder.getCoverView().setController(controller);
                        } else {
                            holder.getCoverView().setController(null);
                        }

                        // The delete mark is sized like the cover; INVISIBLE below keeps that
                        // space in the layout, unlike GONE.
                        holder.getDeleteMarkView().getLayoutParams().width = favoriteCoverWidth;
                        holder.getDeleteMarkView().getLayoutParams().height = favoriteCoverHeight;

                        if (!editMode) {//正常模式
                            holder.getDeleteMarkView().setVisibility(View.INVISIBLE);
                        } else {//编辑模式下
                            // In edit mode the item must be a FavouritesEntity, because the
                            // selected flag is read through a cast that throws ClassCastException
                            // for a bare FavoriteListItemWrapper.
                            if (((FavouritesEntity) getData().get(position)).isSelected()) {
                                holder.getDeleteMarkView().setImageResource(R.mipmap.pic_favourite_delete_selected);
                            } else {
                                holder.getDeleteMarkView().setImageResource(R.mipmap.pic_favourite_delete_nomal);
                            }
                            holder.getDeleteMarkView().setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            case MODE_HISTORY: //历史
                // History rows require every item to be a ReadRecordItemWrapper; the cast throws
                // otherwise.
                final ReadRecordItemWrapper readRecordItem = (ReadRecordItemWrapper) getData().get(position);
                final DbReadRecordItem historyItem = readRecordItem.getDaoInfo();
                ((BookShelfComicHistoryHolder) holder).getComicNameView().setText(historyItem.getComicName());
                ((BookShelfComicHistoryHolder) holder).getReadChapterView().setText(historyItem.getReadChapterName() == null ? "暂无阅读记录" : "阅读到:" + historyItem.getReadChapterName());
                ((BookShelfComicHistoryHolder) holder).getUpdateChapterView().setText(historyItem.getUpdateChapterName() == null ? "" : "更新到:" + historyItem.getUpdateChapterName());
                ((BookShelfComicHistoryHolder) holder).getContinueReadView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(context);
                        SoundPoolManager.getInstance().play(context);
                        if (historyItem != null) {
                            long chapterId = historyItem.getChapterId();
                            // The cover click below does the same as this button: it opens the
                            // reader at the saved comic, chapter and page and logs the same
                            // analytics event. The chapter id must fit in an int, since it is
                            // turned into text and parsed with Integer.parseInt, which throws
                            // NumberFormatException for larger values. The comic id and page are
                            // boxed, so a null one throws when intValue is called.
                            ComicReadActivity.launchReaderFrom(context, historyItem.getComicId().intValue(),
                                    Integer.parseInt("" + chapterId), historyItem.getPage().intValue(), "history");
                            MobclickAgent.onEvent(context, "book_shelf_history_continue_read_V3");
                        }
                    }
                });
                ((BookShelfComicHistoryHolder) holder).getHistoryCoverView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundPoolManager.getInstance().play(context);
                        SoundPoolManager.getInstance().play(context);
                        if (historyItem != null) {
                            long chapterId = historyItem.getChapterId();
                            ComicReadActivity.launchReaderFrom(context, historyItem.getComicId().intValue(),
                                    Integer.parseInt("" + chapterId), historyItem.getPage().intValue(), "history");
                            MobclickAgent.onEvent(context, "book_shelf_history_continue_read_V3");
                        }
                    }
                });

                String dataServer;

                if (historyItem.getComicUpdateTime() != null) {
                    // The stored update time is in seconds, and the 1000L factor turns it into
                    // milliseconds in long arithmetic, e.g. 1,500,000,000 s becomes
                    // 1,500,000,000,000 ms before it is formatted as a relative time.
                    dataServer = ContextUtil.formatTimeAgo(new Date(historyItem.getComicUpdateTime() * 1000L));
                    ((BookShelfComicHistoryHolder) holder).getUpdateTimeView().setText(dataServer + "更新");
                    ((BookShelfComicHistoryHolder) holder).getUpdateTimeView().setVisibility(View.VISIBLE);
                } else {
                    ((BookShelfComicHistoryHolder) holder).getUpdateTimeView().setVisibility(View.GONE);
                }

                ((BookShelfComicHistoryHolder) holder).getExtraView().setVisibility(View.GONE);

                // The history cover request is built without checking for an empty cover address
                // and is sized by historyCoverHeight.
                ImageRequest imageRequest = new ImageRequest(readRecordItem.getDaoInfo().getComicCover(), historyCoverHeight, "/melsavio/history/cover");
                AbstractDraweeController controller = MelsavioApp.getDraweeControllerBuilder().setImageRequest(imageRequest).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
                ((BookShelfComicHistoryHolder) holder).getHistoryCoverView().setController(controller);

                // A null flag counts as not updated; only FLAG_THREE shows the tag.
                boolean isUpdated = (historyItem.getFlag() != null && historyItem.getFlag() == FLAG_THREE) ? true : false;
                ((BookShelfComicHistoryHolder) holder).getUpdatedTagView().setVisibility(isUpdated ? View.VISIBLE : View.GONE);

                if (!editMode) { //非编辑模式
                    ((BookShelfComicHistoryHolder) holder).getCheckBox().setVisibility(View.GONE);
                    ((BookShelfComicHistoryHolder) holder).getContinueReadView().setVisibility(View.VISIBLE);
                } else {
                    ((BookShelfComicHistoryHolder) holder).getCheckBox().setVisibility(View.VISIBLE);
                    ((BookShelfComicHistoryHolder) holder).getContinueReadView().setVisibility(View.GONE);

                    CheckBox checkBox = ((BookShelfComicHistoryHolder) holder).getCheckBox();
                    // A row is checked if all rows are selected or its position is recorded;
                    // getSelectedItems later uses the same content position as an index into
                    // dataList.
                    checkBox.setChecked(allSelected || selectedPositions.contains(position));
                }

                break;
        }
    }

    /**
     * 全部选中/不选
     *
     * @param isAll boolean？选中：不选
     */
    public void selectAll(boolean isAll) {
        // Selecting all records every index from 0 to size-1, so the selection getters return the
        // whole list; for 3 items the positions are [0, 1, 2]. Deselecting empties the list.
        allSelected = isAll;

        if (isAll) {
            selectedPositions.clear();
            for (int i = 0; i < dataList.size(); i++) {
                selectedPositions.add(i);
            }
        } else {
            selectedPositions.clear();
        }

        notifyContentChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Flips the flag, and entering edit mode clears the selected flag of every FavouritesEntity.
     * Both directions empty selectedPositions and reset allSelected, so each edit session starts
     * with nothing selected, and the full refresh rebinds the rows with the new controls.
     */
    public void toggleEditMode() {
        editMode = !editMode; //切换编辑模式

        if (editMode) { //如果当前是编辑模式
            if (!DataTypeUtils.isEmpty(dataList)) {
                for (T item : dataList) {
                    if (item instanceof FavouritesEntity) {
                        ((FavouritesEntity) item).setSelected(false);
                    }
                }
            }
        }

        if (selectedPositions != null) {
            selectedPositions.clear();
        }

        allSelected = false;

        notifyDataSetChanged();
    }

    public void switchEditMode() {
        toggleEditMode();
    }

    /**
     * There is a single content view type; shelfType decides the holder class instead.
     */
    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    /**
     * Adds the position if it is absent and removes it if present. The Integer cast makes remove
     * act on the value; with a plain int, List.remove would remove by index instead. Only this row
     * is refreshed, so other rows' checkboxes are not rebound when allSelected changes.
     */
    public void toggleSelect(int position) {
        if (!DataTypeUtils.isEmpty(dataList)) {//数据不为空

            if (position <= dataList.size()) { //范围判断
                if (selectedPositions.contains(position)) { //如果当前已经被添加到选中位置集合中了
                    selectedPositions.remove((Integer) position); //移除选中
                } else {
                    selectedPositions.add(position); //否则添加到选中位置集合中
                }
                allSelected = (selectedPositions.size() == getItemCount()) ? true : false;

                notifyContentItemChanged(position);
            }
        }
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Returns items in selection order, not list order, and an empty list rather than null when
     * nothing is selected; each recorded position must still be a valid index into dataList.
     */
    public List<T> getSelectedItems() {

        ArrayList<T> resultList = new ArrayList<>();

        if (!DataTypeUtils.isEmpty(selectedPositions)) {
            for (int pos : selectedPositions) {
                resultList.add(dataList.get(pos));
            }
        }
        return resultList;
    }

    /**
     * 获取选中漫画的数据库中的id
     *
     * @return 返回选中漫画id的集合
     */
    public Long[] getSelectedComicIds() {

        // Only ReadRecordItemWrapper items add an id, so other types are skipped and the array can
        // be shorter than the selection; the order follows selectedPositions.
        ArrayList<Long> resultList = new ArrayList<>();

        if (!DataTypeUtils.isEmpty(selectedPositions)) {
            for (int pos : selectedPositions) {
                if (dataList.get(pos) instanceof ReadRecordItemWrapper) {
                    resultList.add(((ReadRecordItemWrapper) dataList.get(pos)).getDaoInfo().getId());
                }
            }
        }

        // Given an array of exactly the right size, toArray fills that same array.
        Long[] array = new Long[resultList.size()];
        resultList.toArray(array);
        return array;
    }

    /**
     * The positions index the old data, so they are dropped along with it.
     */
    @Override
    public void clearData() {
        super.clearData();

        if (selectedPositions != null) {
            selectedPositions.clear();
        }
    }

    /**
     * Returns -1 when shelfType is neither mode.
     */
    public int getCoverHeight() {
        if (shelfType == MODE_FAVORITE) {
            return favoriteCoverHeight;
        } else if (shelfType == MODE_HISTORY) {
            return historyCoverHeight;
        }
        return -1;
    }

    /**
     * Returns the same path strings that onBindItemViewHolder passes to ImageRequest for each
     * mode, or null for any other shelfType.
     */
    public String getCoverPath() {
        if (shelfType == MODE_FAVORITE) {
            return "/melsavio/favorite/cover";
        } else if (shelfType == MODE_HISTORY) {
            return "/melsavio/history/cover";
        }

        return null;
    }
}
