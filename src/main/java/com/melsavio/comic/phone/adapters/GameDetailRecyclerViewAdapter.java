/*
 * Shows game images as a list of cells, one per stored image URL. Each cell gets a drawee
 * controller built from an ImageRequest that carries a fixed height from a dimension resource and
 * a cache directory. setImages replaces both stored URL lists and redraws the whole list; empty or
 * null inputs leave them empty.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.GameDetailRecyclerViewHolder;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.imageloader.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class GameDetailRecyclerViewAdapter extends RecyclerView.Adapter<GameDetailRecyclerViewHolder> {

    private Context context;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> thumbUrls = new ArrayList<>();
    /**
     * -1 only until the constructor reads the pixel size from resources.
     */
    private int imageHeight = -1;

    public GameDetailRecyclerViewAdapter(Context context) {
        this.context = context;
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.game_detail_rv_item_img_height);
    }

    @Override
    public int getItemCount() {
        // The count follows the full-image list only, so thumbnails beyond its length are never
        // shown.
        return imageUrls.size();
    }

    public void setImages(List<String> sources, List<String> thumbnail) {
        imageUrls.clear();
        thumbUrls.clear();
        if (!DataTypeUtils.isEmpty(sources)) {
            imageUrls.addAll(sources);
        }
        if (!DataTypeUtils.isEmpty(thumbnail)) {
            thumbUrls.addAll(thumbnail);
        }
        notifyDataSetChanged();
    }

    @Override
    public GameDetailRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GameDetailRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_gamedetail_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(GameDetailRecyclerViewHolder gameDetailRecyclerViewHolder, int i) {
        // A new request is built on each bind with the row's URL, the target height and the cache
        // path.
        ImageRequest request = new ImageRequest(imageUrls.get(i), imageHeight, "/melsavio/cache/lrucache");
        // Tap-to-retry is off, so a failed load stays failed until the row is bound again;
        // animated images start playing on their own.
        AbstractDraweeController ctrl = MelsavioApp.getImageLoaderBuilder().setImageRequest(request)
                .setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
        gameDetailRecyclerViewHolder.coverView.setController(ctrl);
    }
}
