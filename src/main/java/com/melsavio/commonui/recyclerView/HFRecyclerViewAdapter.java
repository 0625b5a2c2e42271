package com.melsavio.commonui.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of D with an optional head view before the content and an
 * optional foot view after it. Content positions passed to the subclass hooks, getItem and the
 * item click listener do not count the head view.
 */
public abstract class HFRecyclerViewAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = Integer.MIN_VALUE;
    public static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    protected Context mContext;
    protected Context context;
    protected List<D> dataList = new ArrayList<D>();
    protected RecyclerView.ViewHolder headViewHolder;
    protected RecyclerView.ViewHolder footViewHolder;
    protected BaseRecyclerViewAdapter.OnItemClickListener itemClickListener;
    protected OnRecyclerViewScrollListener scrollListener;
    /**
     * Last direction reported by the scroll listener, see OnRecyclerViewScrollListener.
     */
    protected int slideDirection = OnRecyclerViewScrollListener.SLIDE_DIRECTION_NONE;

    public HFRecyclerViewAdapter(Context context) {
        this.mContext = context;
        this.context = context;
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int position);

    /**
     * View type of the content item at a content position. Must not be TYPE_HEADER or TYPE_FOOTER.
     */
    public int getContentItemViewType(int position) {
        return 0;
    }

    protected void onBindHeadViewHolder(RecyclerView.ViewHolder headHolder) {
    }

    protected void onBindFootViewHolder(RecyclerView.ViewHolder footHolder) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            detachFromParent(headViewHolder.itemView);
            return headViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            detachFromParent(footViewHolder.itemView);
            return footViewHolder;
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            onBindHeadViewHolder(holder);
        } else if (viewType == TYPE_FOOTER) {
            onBindFootViewHolder(holder);
        } else {
            // Set before binding, so a holder that sets its own click listener keeps it.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition() - getHeaderCount();
                        if (itemClickListener != null && pos >= 0) {
                            itemClickListener.onItemClick(v, pos);
                        }
                    }
                });
            }
            onBindItemViewHolder((VH) holder, position - getHeaderCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return TYPE_HEADER;
        }
        int contentPosition = position - headerCount;
        if (contentPosition >= getContentItemCount()) {
            return TYPE_FOOTER;
        }
        return getContentItemViewType(contentPosition);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getContentItemCount() + getFooterCount();
    }

    public int getContentItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * The head view is wrapped in its own holder; a later call replaces it.
     */
    public void addHeaderView(View headView) {
        setHeadView(headView);
    }

    public void setHeadView(View headView) {
        headViewHolder = new HFViewHolder(headView);
        // Kept out of the recycled pool so a replaced head view is never handed back.
        headViewHolder.setIsRecyclable(false);
        notifyDataSetChanged();
    }

    public void addFooterView(View footView) {
        footViewHolder = new HFViewHolder(footView);
        // Kept out of the recycled pool so a replaced foot view is never handed back.
        footViewHolder.setIsRecyclable(false);
        notifyDataSetChanged();
    }

    public void addFooter(View footView) {
        addFooterView(footView);
    }

    public void removeFooter() {
        removeFooterView();
    }

    public void removeFooterView() {
        if (footViewHolder != null) {
            footViewHolder = null;
            notifyDataSetChanged();
        }
    }

    public boolean hasHeader() {
        return headViewHolder != null;
    }

    public boolean hasFooter() {
        return footViewHolder != null;
    }

    public boolean hasFooterView() {
        return hasFooter();
    }

    public int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    public int getHeaderViewCount() {
        return getHeaderCount();
    }

    public int getFooterCount() {
        return hasFooter() ? 1 : 0;
    }

    /**
     * Returns null for a content position outside the list.
     */
    public D getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    public List<D> getDataList() {
        return dataList;
    }

    public List<D> getItems() {
        return getDataList();
    }

    public List<D> getData() {
        return getDataList();
    }

    public boolean isEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    /**
     * Replaces the content (a null list empties it) and refreshes the view.
     */
    public void setData(List<D> list) {
        dataList = new ArrayList<D>();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDataList(List<D> list) {
        setData(list);
    }

    public void setItems(List<D> list) {
        setData(list);
    }

    public void addDataList(List<D> list) {
        addData(list);
    }

    public void addData(List<D> list) {
        if (list != null && !list.isEmpty()) {
            int start = getHeaderCount() + dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void addItem(D data) {
        dataList.add(data);
        notifyItemInserted(getHeaderCount() + dataList.size() - 1);
    }

    public void removeItem(D data) {
        int index = dataList.indexOf(data);
        if (index >= 0) {
            dataList.remove(index);
            notifyItemRemoved(getHeaderCount() + index);
        }
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearData();
    }

    public void notifyContentChanged() {
        notifyDataSetChanged();
    }

    /**
     * Refreshes the item at a content position.
     */
    public void notifyContentItemChanged(int position) {
        if (position >= 0 && position < getContentItemCount()) {
            notifyItemChanged(getHeaderCount() + position);
        }
    }

    public void refreshItem(int position) {
        notifyContentItemChanged(position);
    }

    public void notifyItemUpdated(int position) {
        notifyContentItemChanged(position);
    }

    /**
     * The item at this content position has been added to the data list.
     */
    public void notifyItemAdded(int position) {
        notifyItemInserted(getHeaderCount() + position);
    }

    public void notifyDataInserted(int position) {
        notifyItemAdded(position);
    }

    /**
     * The item at this content position has been removed from the data list.
     */
    public void notifyItemDeleted(int position) {
        notifyItemRemoved(getHeaderCount() + position);
    }

    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnRecyclerViewScrollListener(OnRecyclerViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void updateSlideDirection(int direction) {
        this.slideDirection = direction;
    }

    public void setSlideDirection(int direction) {
        updateSlideDirection(direction);
    }

    public static class HFViewHolder extends RecyclerView.ViewHolder {
        public HFViewHolder(View itemView) {
            super(itemView);
        }
    }
}
