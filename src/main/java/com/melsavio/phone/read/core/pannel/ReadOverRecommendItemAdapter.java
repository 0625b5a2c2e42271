/*
 * Binds recommended comics to horizontal row items: each row shows a cover, loaded asynchronously
 * with a placeholder, and a name, and a tap opens the comic detail screen through an action
 * string. The rows come from the list the base adapter holds, which the fragment sets. Every row
 * has view type 1, the type the fragment's divider draws for.
 */
package com.melsavio.phone.read.core.pannel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 阅读结束界面，猜你喜欢 item的数据适配器
 */
public class ReadOverRecommendItemAdapter extends BaseRecyclerViewAdapter<ReadOverRecommendItem, ReadOverRecommendItemHolder> {
   private static final String tag = "ReadOverRecommendItem";
   private ImageFetcher imageFetcher;
   private Context context;
   /**
    * The one view type reported for every position; the fragment's item decoration draws its
    * dividers for type 1.
    */
   public static final int viewType = 1;
   public ReadOverRecommendItemAdapter(Context context, ImageFetcher imageFetcher) {
      super(context);
      this.context = context;
      this.imageFetcher = imageFetcher;
   }

   /**
    * Inflates the item layout without attaching it, so the RecyclerView can add it to parent
    * itself.
    */
   @Override public ReadOverRecommendItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ReadOverRecommendItemHolder(
              LayoutInflater.from(context).inflate(R.layout.layout_read_over_recommend_item , parent , false)
      );
   }

   @Override public void onBindItemViewHolder(ReadOverRecommendItemHolder holder, int position) {
      final ReadOverRecommendItem item = getDataList().get(position);
      // The cover is loaded through the cache path given here, with the default mipmap as
      // placeholder; this listener sets the loaded drawable only when its int argument is 0.
      imageFetcher.loadNormalBitmap(item.getCover(), "/melsavio/cache/lrucache", holder.getCoverView(), new ImageFetcher.NormalBitmapLoadListener() {
         @Override
         public void onProgress(int i, String s) {

         }

         @Override
         public void onLoadComplete(String s, BitmapDrawable bitmapDrawable, ImageView imageView, int i, boolean b) {
            if (0 == i) {
               Drawable drawable = bitmapDrawable;
               imageView.setImageDrawable(drawable);
            }
         }

         @Override
         public void onLoadStart(ImageView imageView) {

         }
      }, R.mipmap.main_recycler_image_default, -1);
      holder.getNameView().setText(item.getName());
      // A new click listener is set on every bind, so the tap always uses this position's item.
      holder.getRecommendItemLayout().setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            SoundPoolManager.getInstance().play(context);
            try {
               // Opens the detail screen by action string, passing the comic id as a string,
               // guess_like 2 and from read_over; with no matching activity a short failure toast
               // is shown instead, and the analytics event is skipped.
               Intent intent = new Intent("com.action.activitys.comicdetailactivity");
               intent.putExtra("comic_id", item.getComicId() + "");
               intent.putExtra("guess_like" , 2);
               intent.putExtra("from" , "read_over");
               context.startActivity(intent);
               MobclickAgent.onEvent(context, "read_complete_recommend_V3");
            } catch (ActivityNotFoundException exception) {
               Toast.makeText(context , "漫画加载失败" , Toast.LENGTH_SHORT).show();
            }
         }
      });
   }

   @Override
   public int getItemViewType(int position) {
      return viewType;
   }

   /**
    * The base adapter's creation hook delegates to onCreateViewHolder, so both paths inflate the
    * same layout.
    */
   @Override
   public ReadOverRecommendItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
      return onCreateViewHolder(parent, viewType);
   }
}
