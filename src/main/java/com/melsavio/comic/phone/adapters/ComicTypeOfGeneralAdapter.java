/*
 * Binds classified comic list rows with a cover, name, tags, author, description, a bottom info
 * line whose form depends on listType, and ranking icons for the top three. The host fragment,
 * through IArgConSet, sets listType with setArgCon and the current tag with setConTagType.
 * bindItemView reads both on every bind, so a change shows on the next refresh. For listType 2 the
 * bottom line shows an update time and the newest chapter from conTag. Other types show currentTag
 * beside a two-part duration text built from conTag.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.U17ToolBarRecyclerFragment;
import com.melsavio.comic.phone.viewholders.ComicTypeOfGeneralAndRankingViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.ComicTypeOfGeneralItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

import java.util.Date;
import java.util.List;

/**
 * 漫画分类列表Adapter
 */
public class ComicTypeOfGeneralAdapter
        extends HFRecyclerViewAdapter<ComicTypeOfGeneralItem, ComicTypeOfGeneralAndRankingViewHolder>
        implements U17ToolBarRecyclerFragment.IArgConSet {

    private int typeId;//分类id
    /**
     * Sub-category, set only by the six-argument constructor.
     */
    private String tag = "";//子分类
    /**
     * Set through setArgCon. Type 2 switches the bottom line to update info and hides ranking
     * icons; type 6 adds a "名" suffix to the right text.
     */
    private int listType;//列表类型
    /**
     * Image size for each cover ImageRequest, replaced by the constructor argument.
     */
    private int coverWidth = -1;
    private boolean showCover = true;//是否显示封面图，默认是显示的
    private boolean showRanking = false;
    /**
     * Folder name passed to every cover ImageRequest.
     */
    private String coverPath;//封面图保存的文件夹
    /**
     * Set by setConTagType. For listType other than 2 it must be non-empty for the bottom line to
     * appear, and it becomes the left text.
     */
    private String currentTag = "";
    /**
     * Screen width minus the default cover width minus 90dp. For example, 1080px − 240px − 270px
     * (90dp at density 3) gives 570px.
     */
    private int nameMaxWidth;
    private Context context;
    private static int pageSize = 20;
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static long dayMillis = 24 * 60 * 60 * 1000L;

    public ComicTypeOfGeneralAdapter(Context context, int typeId, String coverPath, int coverWight) {
        super(context);
        this.context = context;
        this.typeId = typeId;
        this.coverWidth = coverWight;
        this.coverPath = coverPath;
        //用来限定名称的宽度
        nameMaxWidth = ContextUtil.getScreenWidth(context)
                - context.getResources().getDimensionPixelSize(R.dimen.rank_comic_cover_default_width)
                - ContextUtil.dpToPx(context, 90.0F);
    }

    public ComicTypeOfGeneralAdapter(Context context, int typeId, String tag, boolean showRanking, String coverPath, int coverWidth) {
        // Runs the four-argument constructor first, then adds the sub-category and the ranking
        // flag.
        this(context, typeId, coverPath, coverWidth);
        this.tag = tag;
        this.showRanking = showRanking;
    }

    public ComicTypeOfGeneralAndRankingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comictype_general_and_ranking, parent, false);
        return new ComicTypeOfGeneralAndRankingViewHolder(itemView);
    }

    public void bindItemView(ComicTypeOfGeneralAndRankingViewHolder holder, final int position) {
        ComicTypeOfGeneralItem comicTypeOfGeneralItem = getItem(position);
        if (comicTypeOfGeneralItem == null) {
            return;
        }
        //处理漫画的封面
        bindCover(holder, comicTypeOfGeneralItem);
        //处理最底下的信息
        if (listType == 2) {
            // Type 2 needs a conTag and a newest chapter above 0, otherwise the three bottom views
            // are hidden.
            if (!TextUtils.isEmpty(comicTypeOfGeneralItem.getConTag()) && comicTypeOfGeneralItem.getNewestChapter() > 0) {
                holder.lastLeftView.setVisibility(View.VISIBLE);
                holder.lastCenterView.setVisibility(View.VISIBLE);
                holder.lastRightView.setVisibility(View.VISIBLE);
                bindUpdateInfo(holder, comicTypeOfGeneralItem, position);
            } else {
                // INVISIBLE rather than GONE keeps every row the same height.
                holder.lastLeftView.setVisibility(View.INVISIBLE);
                holder.lastCenterView.setVisibility(View.INVISIBLE);
                holder.lastRightView.setVisibility(View.INVISIBLE);
            }
        } else {
            // Other types need currentTag, and a conTag that parses to a positive long; a value
            // that fails to parse counts as 0 and hides the line.
            if (!TextUtils.isEmpty(comicTypeOfGeneralItem.getConTag()) && !TextUtils.isEmpty(currentTag)
                    && DataTypeUtils.parseLong(comicTypeOfGeneralItem.getConTag(), 0) > 0) {
                holder.lastLeftView.setVisibility(View.VISIBLE);
                holder.lastCenterView.setVisibility(View.VISIBLE);
                holder.lastRightView.setVisibility(View.VISIBLE);
                bindUpdateInfo(holder, comicTypeOfGeneralItem, position);
            } else {
                holder.lastLeftView.setVisibility(View.INVISIBLE);
                holder.lastCenterView.setVisibility(View.INVISIBLE);
                holder.lastRightView.setVisibility(View.INVISIBLE);
            }
        }
        //处理排行榜名次图标
        if (showRanking && listType != 2) {
            // Positions 0, 1 and 2 get the first, second and third icons. Later rows hide the icon
            // but keep its space so names stay aligned.
            if (position == 0) {
                holder.sortNumView.setVisibility(View.VISIBLE);
                holder.sortNumView.setImageResource(R.mipmap.icon_ranking_first);
            } else if (position == 1) {
                holder.sortNumView.setVisibility(View.VISIBLE);
                holder.sortNumView.setImageResource(R.mipmap.icon_ranking_second);
            } else if (position == 2) {
                holder.sortNumView.setVisibility(View.VISIBLE);
                holder.sortNumView.setImageResource(R.mipmap.icon_ranking_third);
            } else {
                holder.sortNumView.setVisibility(View.INVISIBLE);
            }
        } else {
            // GONE frees the icon's space when ranking is off or listType is 2.
            holder.sortNumView.setVisibility(View.GONE);
        }
    }

    /**
     * The controller is built even when covers are hidden.
     */
    private void bindCover(ComicTypeOfGeneralAndRankingViewHolder holder
            , ComicTypeOfGeneralItem generalItem) {
        //ImageRequest 放入圖片需要的參數
        ImageRequest imageRequest = new ImageRequest(generalItem.getCover(), coverWidth, coverPath);
        //建立圖片的Controller
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        //放入圖片
        if (showCover) {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.coverView.setController(controller);
        } else {
            // Clearing the controller keeps a recycled, hidden cover view from holding the
            // previous row's image.
            holder.coverView.setController(null);
            holder.coverView.setVisibility(View.GONE);
        }
        // The width cap leaves room beside the name for the cover and the other views.
        holder.nameView.setMaxWidth(nameMaxWidth);
        holder.nameView.setText(generalItem.getName());
        //标签
        List<String> tagList = generalItem.getTags();
        if (!DataTypeUtils.isEmpty(tagList)) {
            // Each tag is followed by a space, so ["a","b"] becomes "a b ".
            StringBuilder sb = new StringBuilder();
            for (String tag : tagList) {
                sb.append(tag + " ");
            }
            holder.tagView.setText(sb.toString());
        } else {
            holder.tagView.setText("");
        }
        //作者名
        holder.authorView.setText(" |  " + generalItem.getAuthor());
        //描述
        holder.descriptionView.setText(generalItem.getDescription());
    }

    /**
     * 处理下最底下的信息
     */
    private void bindUpdateInfo(ComicTypeOfGeneralAndRankingViewHolder holder
            , ComicTypeOfGeneralItem generalItem, int position) {
        // Fills three strings and writes them to the three bottom views in one step at the end.
        String left;
        String center = "";
        String right = "";
        if (listType == 2) {
            // conTag holds seconds, hence the ×1000 for Date. A value of 0 or one that fails to
            // parse leaves the text empty.
            long convertTime = DataTypeUtils.parseLong(generalItem.getConTag(), 0);
            if (convertTime > 0) {
                Date convertDate = new Date(convertTime * 1000);
                center = ContextUtil.formatTimeAgo(convertDate) + "更新，更新至"
                        + generalItem.getNewestChapter() + "章";
            }
            // Shifts the update text into the left view, so for type 2 the center and right views
            // end up empty.
            left = center;
            center = right;
            right = "";
        } else {
            // Other types show the current tag on the left and split the duration text from conTag
            // across center and right.
            left = currentTag;
            // 把时间标记转换为两段显示文字
            String[] conTags = DataTypeUtils.splitDurationText(
                    DataTypeUtils.toDurationText(DataTypeUtils.parseLong(generalItem.getConTag(), 0))
            );
            center = conTags[0];
            if (listType == 6) {
                // Type 6 adds "名" after the second part of the duration text.
                right = conTags[1] + "名";
            } else {
                right = conTags[1];
            }
        }
        holder.lastLeftView.setText(left);
        holder.lastCenterView.setText(center);
        holder.lastRightView.setText(right);
    }

    @Override
    public void setConTagType(String tag) {
        // Stored only; it takes effect when rows are bound next.
        currentTag = tag;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    //获取当前标签
    public String getCurrentTag() {
        return currentTag;
    }

    public int getListType() {
        return listType;
    }

    @Override
    public void onBindItemViewHolder(ComicTypeOfGeneralAndRankingViewHolder viewHolder, int position) {
        bindItemView(viewHolder, position);
    }

    @Override
    public ComicTypeOfGeneralAndRankingViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getContentItemViewType(int position) {
        return 1;
    }

    @Override
    public void setArgCon(int listType) {
        // Stored only, like setConTagType, and read on every bind.
        this.listType = listType;
    }
}
