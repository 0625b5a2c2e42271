/*
 * Feeds the home page's boutique section, where each BoutiqueComicListItem is one row and its
 * comicType doubles as the RecyclerView view type, picking one of nine row layouts. Those layouts
 * are either inflated XML or custom NxM, NxMH and 5x1 views. Holder creation sizes some covers
 * from the screen width and stores the 1x2 cover size in fields that binding later reuses for its
 * image requests. Binding fills the simple rows directly and hands the rest to their holders,
 * passing this adapter along as the click listener. Clicks check the network first, then open
 * comic details, comic lists, HTML pages or linked targets, logging MobclickAgent analytics events
 * as they go.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.custom_ui.BoutiqueItem5x1View;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemNxMHView;
import com.melsavio.comic.phone.custom_ui.BoutiqueItemNxMView;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.fragments.CartoonHtmlFragment;
import com.melsavio.comic.phone.viewholders.BoutiqueItem1x1ViewHolder;
import com.melsavio.comic.phone.viewholders.BoutiqueItemHorizontal1x2ViewHolder;
import com.melsavio.comic.phone.viewholders.BoutiqueItemHorizontal5x1ViewHolder;
import com.melsavio.comic.phone.viewholders.BoutiqueItemHorizontalNxMHViewHolder;
import com.melsavio.comic.phone.viewholders.BoutiqueItemHorizontalNxMViewHolder;
import com.melsavio.comic.phone.viewholders.BoutiqueItemScrollable1x10ViewHolder;
import com.melsavio.comic.phone.viewholders.BoutiqueRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicItemGeneral;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x1;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x2;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x2_Anim;
import com.melsavio.loader.entitys.BoutiqueComicItem_5x1;
import com.melsavio.loader.entitys.BoutiqueComicListItem;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Header/footer adapter whose content rows are BoutiqueComicListItems; it also receives the comic
 * and list clicks from the row views and holders it builds.
 */
public class BoutiqueRecyclerViewAdapter extends HFRecyclerViewAdapter<BoutiqueComicListItem,
        BoutiqueRecyclerViewHolder>
        implements BoutiqueItemClickListener {
    private String tag = BoutiqueRecyclerViewAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Cover aspect values handed to the custom grid views; both are replaced in the constructor,
     * the short one going to the 2x3, 1x3 and NxMH 1x3 grids and the tall one to the 2x2 and 1x2
     * grids.
     */
    private float coverRatioShort = 1;
    private float coverRatioTall = 1;
    private boolean flag = false;
    /**
     * Pixel width used for the single cover image request of 1x1 rows, read from a dimension
     * resource in the constructor.
     */
    private int coverWidth = -1;
    /**
     * Used as the size of the title-icon image request in 1x1 rows.
     */
    private int headImgHeight;

    /**
     * View type ids, matched directly against each row's comicType by getContentItemViewType;
     * onComicListClicked switches on the same numbers.
     */
    public static final int TYPE_SCROLLABLE_1X10 = 1;
    public static final int TYPE_SINGLE_1X1 = 2;
    public static final int TYPE_NXM_2X2 = 3;
    public static final int TYPE_5X1 = 4;
    public static final int TYPE_HORIZONTAL_1X2 = 5;
    public static final int TYPE_NXM_2X3 = 6;
    public static final int TYPE_NXM_1X3 = 7;
    public static final int TYPE_NXMH_1X3 = 8;
    public static final int TYPE_NXM_1X2 = 9;

    /**
     * Cover size of the 1x2 rows, recomputed whenever such a holder is created and read back in
     * bindItem as the width of both cover requests, so it depends on a 1x2 holder having been
     * created before a 1x2 row is bound.
     */
    private int itemWidth, itemHeight;

    public BoutiqueRecyclerViewAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        coverWidth = context.getResources().getDimensionPixelSize(
                R.dimen.boutique_item_2_cover_width);
        headImgHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.boutique_item_type1_head_img_height);
        coverRatioShort = 0.7888889F;
        coverRatioTall = 1.5207373F;
    }

    /**
     * Makes the cover 17/36 of the screen width and 8/17 of that high; on a 1080 px screen w =
     * 17*1080/36 = 510 and h = 510*8/17 = 240. A null holder is ignored.
     */
    private void setSingle1x1Size(BoutiqueItem1x1ViewHolder holder) {
        if (null != holder) {
            int w_Single_item1 = ContextUtil.getScreenWidth(context);
            int w = 17 * w_Single_item1 / 36;
            int h = w * 8 / 17;
            holder.coverImage.getLayoutParams().width = w;
            holder.coverImage.getLayoutParams().height = h;
        }
    }

    /**
     * Splits the screen width minus a 30dp margin into two equal covers with a 76.4:165 height
     * ratio; for 1080 px and a 90 px margin, itemWidth = (1080-90)/2 = 495 and itemHeight =
     * (int)(495*76.4/165) = 229. Both covers get the same size.
     */
    private void setHorizontal1x2Size(BoutiqueItemHorizontal1x2ViewHolder holder) {
        if (null != holder) {
            int screenWidth = ContextUtil.getScreenWidth(context);
            int widthDpToPx = ContextUtil.dip2px(context, 30f);
            itemWidth = (screenWidth - widthDpToPx) / 2;
            itemHeight = (int) (itemWidth * 76.4 / 165);
            holder.leftCover.getLayoutParams().width = itemWidth;
            holder.leftCover.getLayoutParams().height = itemHeight;
            holder.rightCover.getLayoutParams().width = itemWidth;
            holder.rightCover.getLayoutParams().height = itemHeight;
        }
    }

    /**
     * Maps a view type to its holder: 1x10, 1x1 and 1x2 inflate layouts against the parent without
     * attaching them, the others wrap newly built custom views whose rows, columns and ratio fix
     * the grid shape. Any other type, including the -1 used for missing items, reaches default and
     * yields null.
     */
    public BoutiqueRecyclerViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        BoutiqueRecyclerViewHolder holder = null;
        switch (viewType) {
            case TYPE_SCROLLABLE_1X10:
                //1x10，横向滑动列表
                View view = inflater.inflate(R.layout
                        .item_boutique_horizontal_scrollable_1x10, parent, false);
                holder = new BoutiqueItemScrollable1x10ViewHolder(context, view);
                break;
            case TYPE_SINGLE_1X1:
                //单行1x1，不含横向滑动列表
                BoutiqueItem1x1ViewHolder item1x1ViewHolder = new BoutiqueItem1x1ViewHolder
                        (inflater.inflate(R.layout.item_boutique_single_1x1, parent, false));
                holder = item1x1ViewHolder;
                // Sizing is done once per holder here rather than on each bind, since it depends
                // only on the screen width.
                setSingle1x1Size(item1x1ViewHolder);
                break;
            case TYPE_NXM_2X2:
                //NxM类型，典型2x2
                holder = new BoutiqueItemHorizontalNxMViewHolder(new BoutiqueItemNxMView(context,
                        2, 2, coverRatioTall));
                break;
            case TYPE_5X1:
                //Ranking 5X1类型，排行榜
                holder = new BoutiqueItemHorizontal5x1ViewHolder(new BoutiqueItem5x1View(context));
                break;
            case TYPE_HORIZONTAL_1X2:
                //1x2，不含横向滑动列表
                BoutiqueItemHorizontal1x2ViewHolder itemHorizontal1x2ViewHolder = new
                        BoutiqueItemHorizontal1x2ViewHolder(inflater.inflate(R.layout
                        .item_boutique_horizontal_1x2, parent, false));
                setHorizontal1x2Size(itemHorizontal1x2ViewHolder);
                holder = itemHorizontal1x2ViewHolder;
                break;
            case TYPE_NXM_2X3:
                //NxM类型，典型2x3
                holder = new BoutiqueItemHorizontalNxMViewHolder(new BoutiqueItemNxMView(context,
                        2, 3, coverRatioShort));
                break;
            case TYPE_NXM_1X3:
                //NxM类型， 典型1x3
                holder = new BoutiqueItemHorizontalNxMViewHolder(new BoutiqueItemNxMView(context,
                        1, 3, coverRatioShort));
                break;
            case TYPE_NXMH_1X3:
                //NxMH类型
                holder = new BoutiqueItemHorizontalNxMHViewHolder(new BoutiqueItemNxMHView
                        (context, 1, 3, coverRatioShort));
                break;
            case TYPE_NXM_1X2:
                holder = new BoutiqueItemHorizontalNxMViewHolder(new BoutiqueItemNxMView(context,
                        1, 2, coverRatioTall));
                break;
            default:
                break;

        }
        return holder;
    }


    /**
     * Returns without touching the holder when the row is null or DataTypeUtils reports its comic
     * list empty; otherwise it switches on the holder's view type, which came from the same row's
     * comicType, and casts the holder to the class createViewHolderForType built for that type.
     */
    public void bindItem(BoutiqueRecyclerViewHolder holder, int position) {

        final BoutiqueComicListItem boutiqueComicListItem = getItem(position);
        if (boutiqueComicListItem != null) {
            final List<BoutiqueComicItem> bouComicItemList = boutiqueComicListItem
                    .getBoutiqueComicItemList();
            if (!DataTypeUtils.isEmpty(bouComicItemList)) {
                switch (holder.getItemViewType()) {
                    case TYPE_SCROLLABLE_1X10:
                        final BoutiqueItemScrollable1x10ViewHolder itemScrollable1x10ViewHolder =
                                (BoutiqueItemScrollable1x10ViewHolder) holder;
                        // The header gets this adapter as its listener, so taps on it reach
                        // onComicListClicked.
                        itemScrollable1x10ViewHolder.headerView.bindData(boutiqueComicListItem, this);

                        // Copied into finals so the scroll listener below logs the arguments of
                        // the row bound now.
                        final String s1 = boutiqueComicListItem.getArgName();
                        final int argValue1 = boutiqueComicListItem.getArgValue();

                        // A recycled holder may still be scrolled from its previous row, so the
                        // inner list is reset to the start before the new data is set.
                        itemScrollable1x10ViewHolder.layoutManager.scrollToPosition(0);
                        if (!bouComicItemList.isEmpty())
                            itemScrollable1x10ViewHolder.itemAdapter.setData(bouComicItemList);

                        // setOnScrollListener keeps a single listener, so rebinding replaces the
                        // one from the previous row instead of stacking them; the event fires when
                        // a drag starts, not on every scroll step.
                        itemScrollable1x10ViewHolder.recyclerView.setOnScrollListener(new RecyclerView
                                .OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                //当滑动recycleView的时候，统计
                                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("argName", s1);
                                    params.put("argValue", "" + argValue1);
                                    MobclickAgent.onEvent(context,
                                            "home_page_boutique_item_dragging_V3", params);
                                }
                            }
                        });

                        break;
                    case TYPE_SINGLE_1X1:
                        BoutiqueItem1x1ViewHolder itemSingle1x1ViewHolder = (BoutiqueItem1x1ViewHolder)
                                holder;

                        // Only a list of exactly one entry is shown; with any other count the
                        // holder's views are left as they were. The entry is cast to
                        // BoutiqueComicItem_1x1.
                        if (bouComicItemList.size() == 1) {

                            itemSingle1x1ViewHolder.titleText.setText(boutiqueComicListItem.getItemTitle());
                            final BoutiqueComicItem_1x1 boutiqueComicItem_1x1 =
                                    (BoutiqueComicItem_1x1) bouComicItemList.get(0);
                            itemSingle1x1ViewHolder.nameText.setText(boutiqueComicItem_1x1.getName());
                            itemSingle1x1ViewHolder.authorText.setText(boutiqueComicItem_1x1.getAuthor());
                            ImageRequest imageRequest = new ImageRequest(boutiqueComicItem_1x1
                                    .getCover(), coverWidth, "/melsavio/cache/static");
                            // Tap-to-retry off and animations auto-played, the same builder
                            // settings used for every image in this adapter.
                            AbstractDraweeController controller =
                                    MelsavioApp.newControllerBuilder()
                                            .setImageRequest(imageRequest)
                                            .setTapToRetryEnabled(false)
                                            .setAutoPlayAnimations(true)
                                            .build();
                            itemSingle1x1ViewHolder.coverImage.setController(controller);

                            // The title icon comes from the row rather than the comic entry and is
                            // requested at headImgHeight.
                            ImageRequest imageRequest1 = new ImageRequest(boutiqueComicListItem
                                    .getNewTitleIconUrl(), headImgHeight, "/melsavio/cache/static");
                            AbstractDraweeController controller1 =
                                    MelsavioApp.newControllerBuilder()
                                            .setImageRequest(imageRequest1)
                                            .setTapToRetryEnabled(false)
                                            .setAutoPlayAnimations(true)
                                            .build();
                            itemSingle1x1ViewHolder.titleIcon.setController(controller1);
                        }
                        break;
                    // All four NxM shapes share one holder class; the shape was fixed when the
                    // view was built, so binding is the same call for each.
                    case TYPE_NXM_2X2:
                    case TYPE_NXM_2X3:
                    case TYPE_NXM_1X3:
                    case TYPE_NXM_1X2:
                        ((BoutiqueItemHorizontalNxMViewHolder) holder).bind(boutiqueComicListItem,
                                BoutiqueRecyclerViewAdapter.this);
                        break;
                    case TYPE_5X1:
                        ((BoutiqueItemHorizontal5x1ViewHolder) holder).bind(boutiqueComicListItem,
                                BoutiqueRecyclerViewAdapter.this);
                        break;
                    case TYPE_NXMH_1X3:
                        ((BoutiqueItemHorizontalNxMHViewHolder) holder).bind(boutiqueComicListItem,
                                BoutiqueRecyclerViewAdapter.this);
                        break;
                    case TYPE_HORIZONTAL_1X2:
                        BoutiqueItemHorizontal1x2ViewHolder itemHorizontal1x2ViewHolder =
                                (BoutiqueItemHorizontal1x2ViewHolder) holder;
                        itemHorizontal1x2ViewHolder.headerView.bindData(boutiqueComicListItem,
                                BoutiqueRecyclerViewAdapter.this);
                        List<BoutiqueComicItem> bouComicItemList1 = boutiqueComicListItem
                                .getBoutiqueComicItemList();
                        // Together with the checks below, the row stays unbound unless its list
                        // holds exactly two non-null 1x2 entries; returning here leaves bindItem
                        // entirely.
                        if (null == bouComicItemList1)
                            return;

                        // Checked before the two get calls so that a one-entry list does not throw
                        // an index error.
                        if (bouComicItemList.size() < 2)
                            return;

                        final BoutiqueComicItem_1x2 boutiqueComicItem_1x2 = (BoutiqueComicItem_1x2)
                                bouComicItemList1.get(0);
                        final BoutiqueComicItem_1x2 boutiqueComicItem_1x2_2 = (BoutiqueComicItem_1x2)
                                bouComicItemList1.get(1);

                        if (bouComicItemList1.size() != 2) {
                            return;
                        } else if (null == boutiqueComicItem_1x2 || null == boutiqueComicItem_1x2_2) {
                            return;
                        }

                        // Both covers are requested at itemWidth, the width computed when this
                        // holder was created.
                        ImageRequest imageRequest2 = new ImageRequest(boutiqueComicItem_1x2
                                .getCover(), itemWidth, "/melsavio/cache/static");
                        AbstractDraweeController controller2 =
                                MelsavioApp.newControllerBuilder()
                                        .setImageRequest(imageRequest2)
                                        .setTapToRetryEnabled(false)
                                        .setAutoPlayAnimations(true)
                                        .build();
                        itemHorizontal1x2ViewHolder.leftCover.setController(controller2);

                        ImageRequest imageRequest3 = new ImageRequest(boutiqueComicItem_1x2_2
                                .getCover(), itemWidth, "/melsavio/cache/static");
                        AbstractDraweeController controller3 = MelsavioApp
                                .newControllerBuilder()
                                .setImageRequest(imageRequest3)
                                .setTapToRetryEnabled(false)
                                .setAutoPlayAnimations(true)
                                .build();
                        itemHorizontal1x2ViewHolder.rightCover.setController(controller3);
                        // Each cover plays the shared click sound and then opens its own entry
                        // through handleProjectClick; the entries are captured as finals so each
                        // listener keeps the item bound at that time.
                        itemHorizontal1x2ViewHolder.leftCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SoundPoolManager.getInstance().play(context);
                                handleProjectClick(boutiqueComicItem_1x2);
                            }
                        });

                        itemHorizontal1x2ViewHolder.rightCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SoundPoolManager.getInstance().play(context);
                                handleProjectClick(boutiqueComicItem_1x2_2);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Called when a single comic is tapped; fromStr and comicRowNum are passed on to the detail
     * screen. A null context or item does nothing, and without a network a NoNetworkDialog is
     * shown instead of navigating.
     */
    @Override
    public void onComicClicked(BoutiqueComicItem boutiqueComicItem, String fromStr, int
            comicRowNum) {
        if (null == context || null == boutiqueComicItem) {
            return;
        }

        if (!ContextUtil.isNetworkAvailable(context)) {
            NoNetworkDialog dialog = new NoNetworkDialog(context);
            dialog.show();
        } else {
            // General items open the detail screen only for a non-zero comic id; an id of 0 is
            // ignored without any message.
            if (boutiqueComicItem instanceof BoutiqueComicItemGeneral) {
                int comicId = ((BoutiqueComicItemGeneral) boutiqueComicItem).getComicId();
                if (comicId != 0) {
                    ComicDetailActivity.startWithFrom(context, comicId, fromStr, comicRowNum,
                            "homepage");

                    // Ranking (5x1) entries are the only general items that also log a click event
                    // carrying their id.
                    if (boutiqueComicItem instanceof BoutiqueComicItem_5x1) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("comicId", "" + comicId);
                        MobclickAgent.onEvent(context,
                                "home_page_bottom_ranking_single_click_V3", params);
                    }

                }
            } else if (boutiqueComicItem instanceof BoutiqueComicItem_1x2_Anim) {
                // Animation entries carry key/value pairs; each pair keyed "url" has its value
                // formatted and opened as an HTML page titled with the entry's name.
                List<U17Map> mapList = ((BoutiqueComicItem_1x2_Anim) boutiqueComicItem).getExt();
                if (!DataTypeUtils.isEmpty(mapList)) {
                    for (int i = 0; i < mapList.size(); i++) {
                        U17Map u17Map = mapList.get(i);
                        if ("url".equals(u17Map.getKey())) {
                            String url = u17Map.getVal();
                            url = U17NetCfg.formatUrl(mContext, url);
                            U17HtmlActivity.start(mContext, CartoonHtmlFragment.class, url,
                                    ((BoutiqueComicItem_1x2_Anim) boutiqueComicItem).getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the entry's key/value list into a map for GoToHelper, which navigates by link type; a
     * later pair with a repeated key overwrites an earlier one. An empty list means no navigation
     * and no event.
     */
    public void handleProjectClick(BoutiqueComicItem_1x2 boutiqueComicItem_1x2) {
        String cover = boutiqueComicItem_1x2.getCover();
        List<U17Map> mapList = boutiqueComicItem_1x2.getMapList();
        int mapListSize = mapList.size();
        if (mapListSize > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < mapListSize; ++i) {
                U17Map u17Map = mapList.get(i);
                String key = u17Map.getKey();
                String value = u17Map.getVal();
                map.put(key, value);
            }

            // Link types 5 and 2 also get the cover URL under "cover"; other link types never
            // receive it.
            if (boutiqueComicItem_1x2.getLinkType() == 5
                    || boutiqueComicItem_1x2.getLinkType() == 2) {
                map.put("cover", cover);
            }

            GoToHelper.goTo(context, boutiqueComicItem_1x2.getLinkType(), map);

            HashMap<String, String> params = new HashMap<String, String>();
            // The event records the entry id as text.
            params.put("u17_id", "" + boutiqueComicItem_1x2.getId());
            MobclickAgent.onEvent(context, "home_page_project_click_V3", params);

        }
    }

    /**
     * Handles a tap on a row header. The switch uses comicType, which is also the row layout, so
     * 1, 6, 7 and 8 (1x10, 2x3, 1x3 and NxMH 1x3 rows) open a list by arg type, 3 (2x2) opens one
     * without arg type, 5 (1x2) opens list mode 4, and 9 (1x2 grid) opens an HTML page. Types 2
     * and 4 do nothing.
     */
    @Override
    public void onComicListClicked(BoutiqueComicListItem boutiqueComicListItem) {
        if (!ContextUtil.isNetworkAvailable(context)) {
            NoNetworkDialog dialog = new NoNetworkDialog(context);
            dialog.show();
        } else {
            int comicType = boutiqueComicListItem.getComicType();
            switch (comicType) {
                case 1:
                case 6:
                case 7:
                case 8:
                    int argType1 = boutiqueComicListItem.getArgType();
                    String argName1 = boutiqueComicListItem.getArgName();
                    int argValue1 = boutiqueComicListItem.getArgValue();
                    String itemTitle1 = boutiqueComicListItem.getItemTitle();
                    // Only arg types 1 and 3 through 11 open the list; a value such as 2 or 12
                    // skips it, but the event below is still logged.
                    if (argType1 >= 0 && argType1 <= 11 && argType1 != 0 && argType1 != 2) {
                        ComicListActivity.start(context, 2,
                                argType1, argName1, argValue1, itemTitle1);
                    }

                    HashMap<String, String> params1 = new HashMap<String, String>();
                    // Concatenating with an empty string turns a null name into the text "null"
                    // rather than a null map value.
                    params1.put("argName", "" + argName1);
                    params1.put("argValue", "" + argValue1);
                    MobclickAgent.onEvent(context, "home_page_boutique_more_V3", params1);
                    break;
                case 3:
                    String argName3 = boutiqueComicListItem.getArgName();
                    int argValue3 = boutiqueComicListItem.getArgValue();
                    String itemTitle3 = boutiqueComicListItem.getItemTitle();
                    ComicListActivity.startWithoutArgType(context, 1,
                            argName3, argValue3, itemTitle3);

                    HashMap<String, String> params3 = new HashMap<String, String>();
                    params3.put("argName", "" + argName3);
                    params3.put("argValue", "" + argValue3);
                    MobclickAgent.onEvent(context, "home_page_boutique_more_V3", params3);
                    break;
                case 5:
                    // Opens list mode 4 with no arg name and value 0, under a fixed escaped title
                    // string.
                    ComicListActivity.startWithoutArgType(context, 4, null, 0, "\u4e13\u9898");

                    MobclickAgent.onEvent(context, "special_click_V3");
                    break;
                case 9:
                    // The fixed page address goes through U17NetCfg.formatUrl before the HTML
                    // activity opens it.
                    String cartoon_url = U17NetCfg.formatUrl(mContext, "http://m.comic.example/cartoon.html");
                    U17HtmlActivity.start(mContext, CartoonHtmlFragment.class, cartoon_url, "\u52a8\u753b");
                    // This event is logged through the context returned by U17AppCfg rather than
                    // the adapter's own context.
                    MobclickAgent.onEvent(U17AppCfg.getContext(), "home_page_animation_V3");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The header/footer base calls these two for content rows; they only delegate to bindItem and
     * createViewHolderForType.
     */
    @Override
    public void onBindItemViewHolder(BoutiqueRecyclerViewHolder holder, int position) {
        bindItem(holder, position);
    }


    @Override
    public BoutiqueRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    /**
     * Uses the row's own comicType as the view type, so that number picks the layout directly; a
     * missing item yields -1, which createViewHolderForType turns into null.
     */
    @Override
    public int getContentItemViewType(int position) {
        BoutiqueComicListItem comicListItem = getItem(position);
        int type = -1;
        if (null != comicListItem) {
            type = comicListItem.getComicType();
        }
        return type;
    }
}
