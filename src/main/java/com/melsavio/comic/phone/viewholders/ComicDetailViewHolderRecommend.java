/*
 * Builds the recommendation row of the comic detail screen: a horizontal RecyclerView fed by
 * BoutiqueRecyclerViewItemAdapter and sharing a recycled-view pool with other boutique lists.
 * Tapping an item shows a no-network dialog when offline. Otherwise it opens that comic's detail
 * activity with the same cache path and image height. Every tap is logged. The adapter's data is
 * supplied from outside through recommendAdapter.
 */
package com.melsavio.comic.phone.viewholders;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.adapters.BoutiqueRecyclerViewItemAdapter;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.fragments.ComicDetailFragment;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.commonui.recyclerView.HorizontalItemDecoration;
import com.melsavio.commonui.recyclerView.ItemDecorations;
import com.melsavio.commonui.recyclerView.ViewPoolManager;
import com.melsavio.loader.entitys.BoutiqueComicItem_1x10;
import com.melsavio.utils.ContextUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 漫画详情相关推荐
 */
public class ComicDetailViewHolderRecommend extends RecyclerView.ViewHolder {
  public BoutiqueRecyclerViewItemAdapter recommendAdapter;
  public TextView worksTitle;

  /**
   * Item image height in pixels, read from a dimension resource. It sizes the adapter's images and
   * is passed on to the next detail activity.
   */
  private int itemImageHeight;
  private String cachePath;

  public ComicDetailViewHolderRecommend(View view, final Context context, ComicDetailFragment comicDetailFragment) {
    super(view);

    itemImageHeight = context.getResources().getDimensionPixelSize(R.dimen.boutique_item_type1_recycler_item_img_height);
    // The same path goes to the adapter and to startWithCachePath, so the opened detail screen
    // uses the same cache location.
    cachePath = "/melsavio/cache/static";

    TextView mTitleText = ((TextView) view.findViewById(R.id.main_boutique_item_1_title));
    mTitleText.setText("猜你喜欢");
    // The section header's "more" link is hidden for this row.
    view.findViewById(R.id.main_boutique_item_1_more).setVisibility(View.GONE);

    RecyclerView rv = (RecyclerView) view.findViewById(R.id.main_boutique_item_1_recycle);

    // setMotionEventSplittingEnabled exists from API 11, so older devices skip it. Turning it off
    // keeps a second finger from pressing another item at the same time.
    if (Build.VERSION.SDK_INT >= 11) {
      rv.setMotionEventSplittingEnabled(false);
    }

    worksTitle = (TextView) view.findViewById(R.id.id_comic_detail_author_works);

    recommendAdapter = new BoutiqueRecyclerViewItemAdapter(context, cachePath, itemImageHeight);
    rv.setAdapter(recommendAdapter);

    // The pool is created once under BOUTIQUE_POOL_KEY and reused by later holders, so item views
    // can be recycled across rows. View type 1 may keep up to 20 spare views.
    RecyclerView.RecycledViewPool pool = ViewPoolManager.getInstance().getPool(ViewPoolManager.BOUTIQUE_POOL_KEY);
    if (pool == null) {
      pool = new RecyclerView.RecycledViewPool();
      pool.setMaxRecycledViews(1, 20);
      ViewPoolManager.getInstance().putPool(ViewPoolManager.BOUTIQUE_POOL_KEY, pool);
    }

    if (pool != null) {
      rv.setRecycledViewPool(pool);
    }

    // Lays out an extra half screen width beyond the visible area so upcoming items are ready
    // before they scroll in. For example, a 1080 px wide screen gives 540 px of extra space.
    LinearLayoutManager llManager = new LinearLayoutManager(context) {
      @Override
      protected int getExtraLayoutSpace(RecyclerView.State state) {
        return ContextUtil.getScreenWidth(context) / 2;
      }
    };
    llManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    // add horizontal item decoration.
    HorizontalItemDecoration itemDecoration = ItemDecorations.horizontal(context)
            .first(R.drawable.shape_horizontal_divider_transparent_10dp)
            .type(1, R.drawable.shape_horizontal_divider_transparent_10dp)
            .last(R.drawable.shape_horizontal_divider_transparent_10dp)
            .build();
    rv.setLayoutManager(llManager);
    // Declares that adapter changes do not resize the RecyclerView itself, so it can skip a full
    // layout pass on item updates.
    rv.setHasFixedSize(true);
    rv.addItemDecoration(itemDecoration);

    recommendAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void onItemClick(View view, int position) {
        if (context == null) return;

        if (!ContextUtil.isNetworkConnected(context)) {
          new NoNetworkDialog(context).show();
        } else {
          // position indexes the adapter's data list, and the item there is cast to
          // BoutiqueComicItem_1x10.
          BoutiqueComicItem_1x10 boutiqueComicItem_1x10 = (BoutiqueComicItem_1x10) recommendAdapter.getDataList().get(position);
          int comicId = boutiqueComicItem_1x10.getComicId();

          // A comicId of 0 is treated as no comic, so nothing opens.
          if (comicId != 0) {
            ComicDetailActivity.startWithCachePath(context, comicId, cachePath, itemImageHeight);
          }
        }

        // Logged for every tap, including taps made while offline.
        MobclickAgent.onEvent(context, "comicdetail_guess_like_click_V3");
      }
    });

    // The author works title is hidden in this row.
    worksTitle.setVisibility(View.GONE);
  }
}
