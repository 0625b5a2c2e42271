/*
 * Shows search hint names in a list, with the header and footer handling of HFRecyclerViewAdapter
 * around the content rows. Every content row uses a single view type and layout, and binding only
 * fills in the item's name.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.ClassifySearchHintViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.ClassifySearchHintItem;

/**
 * 智能搜索提示适配器
 */
public class ClassifySearchHintRecyclerViewAdapter extends HFRecyclerViewAdapter<ClassifySearchHintItem,ClassifySearchHintViewHolder> {

    private Context context ;

    /**
     * 条目视图类型
     */
    @Override
    public int getContentItemViewType(int position) {
        // Every hint row shares one view type, so any hint row holder can be reused for any
        // position.
        return 1;
    }

    public ClassifySearchHintRecyclerViewAdapter(Context context){
        super(context);
        this.context = context ;
    }

    public ClassifySearchHintViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ClassifySearchHintViewHolder(LayoutInflater.from(context).inflate(R.layout.classify_search_hint_item,parent,false));
    }

    public void bindHolder(ClassifySearchHintViewHolder holder, int position) {
        ClassifySearchHintItem object = getItem(position);
        // A position with no item leaves the holder's previous text in place.
        if(object != null){
            holder.nameView.setText(object.getName());
        }
    }

    @Override
    public void onBindItemViewHolder(ClassifySearchHintViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ClassifySearchHintViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
