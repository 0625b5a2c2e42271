/*
 * Binds the chapter section of a comic detail list. That section holds a two-column chapter grid
 * with a show count of 10, a sort toggle, and a "more" link that opens the full chapter list.
 * setupViews must run before refreshAdapter, setChapters or setRealtimeChapters, because it
 * creates the chapterAdapter those methods call into. descendingOrder is the shared state:
 * updateOrderText turns it into a label and an arrow icon, and the sort click reads that label
 * back to decide which way to flip, so the label and the flag must stay in step. Chapter taps and
 * the "more" link are handed to detailFragment.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.fragments.AllChapterFragment;
import com.melsavio.comic.phone.fragments.ComicDetailFragment;
import com.melsavio.commonui.ComicDetailChapterListNewAdapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 漫画详情章节
 */
public class ComicDetailViewHolderChapter extends RecyclerView.ViewHolder {
  public TextView sortView;
  public RecyclerView chapterList;
  public TextView lastReadInfo;
  /**
   * Used for resources, the click sound and analytics events.
   */
  private Context context;
  private TextView moreView;

  private ComicDetailFragment detailFragment;
  private int comicId;
  /**
   * False by default, which means ascending order. Only the two show methods change it, and only
   * updateOrderText reads it.
   */
  private boolean descendingOrder;
  private ComicDetailChapterListNewAdapter chapterAdapter;
  private List<ComicStaticChapter> staticChapters;
  private List<ComicRealtimeChapter> realtimeChapters;

  public ComicDetailViewHolderChapter(View view,
                                      Context context,
                                      ComicDetailFragment detailFragment,
                                      int comicId) {
    super(view);

    this.context = context;
    this.detailFragment = detailFragment;
    this.comicId = comicId;

    sortView = (TextView) view.findViewById(R.id.id_comic_detail_chapter_sort);
    chapterList = (RecyclerView) view.findViewById(R.id.id_comic_detail_chapter_list);
    moreView = (TextView) view.findViewById(R.id.id_comic_detail_chapter_more);
    lastReadInfo = (TextView) view.findViewById(R.id.id_comic_detail_last_read_info);
  }

  /**
   * Opens the full chapter list only when the preloaded detail belongs to this holder's comicId
   * and carries both static and realtime data; otherwise it returns silently.
   */
  private void openAllChapters() {
    ComicDetail comicDetail = MelsavioApp.getApp().getPreLoadManager().getComicDetail();
    if (comicDetail == null || comicId != comicDetail.getComicId()) return;

    ComicStaticReturnData comicStaticReturnData = comicDetail.getComicStaticReturnData();
    ComicRealtimeReturnData comicRealtimeReturnData = comicDetail.getComicRealtimeReturnData();

    if (comicStaticReturnData == null || comicRealtimeReturnData == null) return;

    // The fragment must still be attached, because its activity hosts the new fragment.
    if (detailFragment == null || detailFragment.isDetached()) return;

    // The detail fragment's source tag is passed on to AllChapterFragment under the "from" key.
    Bundle bundle = new Bundle();
    bundle.putString("from", detailFragment.from);

    detailFragment.showFragment(detailFragment.getActivity(),
            R.id.id_comic_detail_container,
            AllChapterFragment.class.getName(),
            bundle, true);
  }

  /**
   * Disables the toggle while the order changes. The click handler enables it again after the
   * adapter refreshes.
   */
  private void showAscendingOrder() {
    sortView.setEnabled(false);
    descendingOrder = false;
    updateOrderText(sortView);
  }

  private void showDescendingOrder() {
    sortView.setEnabled(false);
    descendingOrder = true;
    updateOrderText(sortView);
  }

  public ComicDetailChapterListNewAdapter getChapterAdapter() {
    return chapterAdapter;
  }

  /**
   * Re-applies the order label and reloads the adapter. It needs setupViews to have created
   * chapterAdapter first.
   */
  public void refreshAdapter() {
    updateOrderText(sortView);
    chapterAdapter.refresh();
  }

  /**
   * Wires the sort, chapter and "more" listeners and creates the adapter. Call it once before any
   * method that uses chapterAdapter.
   */
  public void setupViews() {
    updateOrderText(sortView);

    sortView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SoundPoolManager.getInstance().play(context);

        // The current label, not the flag, picks the new order. A label reading 倒序 switches to
        // ascending, 正序 switches to descending, and any other text leaves the order as it is.
        if (sortView.getText().equals("倒序")) {
          showAscendingOrder();
          chapterAdapter.setDescending(false);
        } else if (sortView.getText().equals("正序")) {
          showDescendingOrder();
          chapterAdapter.setDescending(true);
        }

        if (chapterAdapter != null) {
          chapterAdapter.refresh();
        }

        // Re-enables the toggle that the show methods disabled.
        sortView.setEnabled(true);
        MobclickAgent.onEvent(context, "comicdetail_chapter_order_change_click_V3");
      }
    });

    // Lays chapters out two per row.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
    chapterAdapter = new ComicDetailChapterListNewAdapter(context);
    chapterAdapter.setShowCount(10);
    chapterList.setLayoutManager(gridLayoutManager);
    chapterList.setAdapter(chapterAdapter);
    chapterAdapter.setOnChapterClickListener(new ComicDetailChapterListNewAdapter.OnChapterClickListener() {
      @Override
      public void onChapterClick(ComicStaticChapter comicStaticChapter, ComicRealtimeChapter comicRealtimeChapter, Boolean vip) {
        // Opening a chapter, including how the vip flag is handled, is left to the fragment.
        detailFragment.openChapter(comicStaticChapter, comicRealtimeChapter, vip);
      }
    });

    moreView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SoundPoolManager.getInstance().play(context);
        openAllChapters();
      }
    });
  }

  /**
   * Writes the label and arrow for the current descendingOrder into the given view. The text set
   * here is what the sort click compares against, so it must match the strings checked there.
   */
  public void updateOrderText(TextView text) {
    if (descendingOrder) {
      text.setText("倒序");

      Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_down);
      /// 这一步必须要做,否则不会显示.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      text.setCompoundDrawables(drawable, null, null, null);
    } else {
      text.setText("正序");

      Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_comic_detail_chapters_order_up);
      /// 这一步必须要做,否则不会显示.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      text.setCompoundDrawables(drawable, null, null, null);
    }
  }

  /**
   * Treats the list as a first load by passing true.
   */
  public void setChapters(List<ComicStaticChapter> chapters) {
    setChapters(chapters, true);
  }

  /**
   * Keeps the list and passes it, with the first flag unchanged, to the adapter.
   */
  public void setChapters(List<ComicStaticChapter> chapters, boolean first) {
    staticChapters = chapters;
    chapterAdapter.setStaticChapters(chapters, first);
  }

  /**
   * Realtime data arriving is what re-enables the sort toggle.
   */
  public void setRealtimeChapters(List<ComicRealtimeChapter> list) {
    this.realtimeChapters = list;

    chapterAdapter.setRealtimeChapters(list);
    sortView.setEnabled(true);
  }
}
