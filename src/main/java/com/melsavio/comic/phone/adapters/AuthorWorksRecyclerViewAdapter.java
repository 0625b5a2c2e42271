/*
 * Binds a list of works to cards that show a cover and a name, using one view type for all content
 * rows. Each bind fixes the cover view's height to coverHeight. It then loads the cover image
 * through the app's shared image loader under imageTag.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.AuthorWorksRecyclerViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.ComicTypeOfGeneralItem;
import com.melsavio.loader.imageloader.ImageRequest;

public class AuthorWorksRecyclerViewAdapter extends HFRecyclerViewAdapter<ComicTypeOfGeneralItem, AuthorWorksRecyclerViewHolder> {
    private static final int ITEM_VIEW_TYPE = 1;

    private int coverHeight;
    private String imageTag;

    Context context;

    public AuthorWorksRecyclerViewAdapter(Context context, int coverHeight, String imageTag) {
        super(context);
        this.context = context;
        this.coverHeight = coverHeight;
        this.imageTag = imageTag;
    }

    @Override
    public AuthorWorksRecyclerViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        return new AuthorWorksRecyclerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comic_author_works, viewGroup, false));
    }

    @Override
    public void onBindItemViewHolder(AuthorWorksRecyclerViewHolder authorWorksRecyclerViewHolder, int position) {
        ComicTypeOfGeneralItem comicTypeOfGeneralItem = getItem(position);
        // Forces every cover to the same height whatever the image size; the same value is passed
        // as the size of the image request.
        authorWorksRecyclerViewHolder.cover.getLayoutParams().height = coverHeight;
        ImageRequest imageRequest = new ImageRequest(comicTypeOfGeneralItem.getCover(), coverHeight, imageTag);
        AbstractDraweeController abstractDraweeController = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        // Setting a new controller replaces the one the recycled holder kept for its previous
        // work.
        authorWorksRecyclerViewHolder.cover.setController(abstractDraweeController);
        authorWorksRecyclerViewHolder.comicName.setText(comicTypeOfGeneralItem.getName());
    }

    @Override
    public int getContentItemViewType(int position) {
        return ITEM_VIEW_TYPE;
    }
}
