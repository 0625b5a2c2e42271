/*
 * Handles clicks and image loading for rank-list rows. bindItem attaches a listener that plays a
 * sound, refuses any action type except 1 while offline, and then acts on the item. Bar items with
 * action type 2 open the full comic list. Normal items with action type 3 open the comic detail
 * screen. Each path logs an analytics event. loadImage always goes through the app's image loader
 * using the shared cachePath.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.RankDividedItem;
import com.melsavio.loader.entitys.RankDividedItem_bar;
import com.melsavio.loader.entitys.RankDividedItem_normal;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NewRankRecyclerViewHolder extends RecyclerView.ViewHolder {
    protected String cachePath = "/melsavio/cache/static";

    /**
     * Protected, so subclasses can reach the context the holder was created with.
     */
    protected Context context;

    public NewRankRecyclerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * Replaces the listener on every bind. Action types other than 2 and 3, including 1, do
     * nothing after the sound.
     */
    protected void bindItem(final RankDividedItem item, final int fromType) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolManager.getInstance().play(context);

                if (!ContextUtil.isNetworkConnected(context) && item.getDividedActionType() != 1) {
                    NoNetworkDialog dialog = new NoNetworkDialog(context);
                    dialog.show();
                    return;
                }

                switch (item.getDividedActionType()) {
                    case 2:
                        if (item instanceof RankDividedItem_bar) {
                            RankDividedItem_bar barItem = (RankDividedItem_bar) item;
                                    // The list always opens with mode 2, from 0, the
                                    // "new_rank_more" tag and a final true flag, so no value from
                                    // the bar beyond its arg name, value and title reaches the
                                    // list.
                                    int from = 0;
                                    String event = "new_rank_more";
                                    ComicListActivity.startWithFromAndShowNum(context, 2, from,
                                            barItem.getArgName(), barItem.getArgValue(), barItem.getItemTitle(), event, true);

                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("NameAndValue", barItem.getArgName() + barItem.getArgValue());
                            MobclickAgent.onEvent(context, "new_rank_comiclist_more_V3", hashMap);
                        }
                        break;
                    case 3: {
                        String event = "";
                        int comicId = 0;
                        // Starts at -1, so the position key is left out unless a normal item
                        // provides a position of 0 or more.
                        int position=-1;
                        if (item instanceof RankDividedItem_normal) {
                            comicId = ((RankDividedItem_normal) item).getComicId();
                            position = ((RankDividedItem_normal) item).getPosition();
                            event = "new_rank_comicdetail_click_V3_" + ((RankDividedItem_normal) item).getBelongArgName()
                                    + ((RankDividedItem_normal) item).getBelongArgValue();
                        }

                        // Any class other than RankDividedItem_normal leaves the event empty, so
                        // nothing opens or is logged.
                        if (!TextUtils.isEmpty(event) && comicId > 0) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("comicId", comicId + "");
                            if(position>=0){
                                // The event gets a one-based position, so a stored 4 is sent as
                                // "5".
                                hashMap.put("position", (position+1)+"");
                            }
                            // "new_rank" names the source screen, and fromType is whatever the
                            // subclass passed to bindItem.
                            ComicDetailActivity.startWithFrom(context, comicId, cachePath, fromType, "new_rank");
                            MobclickAgent.onEvent(U17AppCfg.getAppContext(), event, hashMap);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Has no GIF branch, unlike the boutique holder. Every non-empty URL is loaded with maxSize
     * and cachePath, with tap-to-retry off.
     */
    protected void loadImage(String imageUrl, U17DraweeView draweeView, int maxSize) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageRequest request = new ImageRequest(imageUrl, maxSize, cachePath);
            DraweeController dc = MelsavioApp.getImageLoaderBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(false)
                    .setAutoPlayAnimations(true).build();
            draweeView.setController(dc);
        }
    }
}
