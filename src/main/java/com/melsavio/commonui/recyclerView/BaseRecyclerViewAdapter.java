package com.melsavio.commonui.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. Subclasses create and bind the item holders; a click on
 * an item view goes to the OnItemClickListener with the item position.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected Context context;
    /** The same context and list as context and dataList, under the names ClassifyGridAdapter uses. */
    protected Context baseContext;
    protected List<T> dataList = new ArrayList<T>();
    protected List<T> items = dataList;
    protected OnItemClickListener itemClickListener;
    /** The same listener, under the name UserMenuAdapter uses. */
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.mContext = context;
        this.context = context;
        this.baseContext = context;
    }

    /**
     * May be declared with the plain RecyclerView.ViewHolder type; the holder made must be a VH.
     */
    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int position);

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return (VH) onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Set before binding, so a holder that sets its own click listener keeps it.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
        onBindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns null for a position outside the list.
     */
    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    public List<T> getDataList() {
        return dataList;
    }

    public List<T> getItems() {
        return getDataList();
    }

    public List<T> getData() {
        return getDataList();
    }

    /**
     * Replaces the list (a null list empties it) and refreshes the view.
     */
    public void setData(List<T> list) {
        dataList = new ArrayList<T>();
        items = dataList;
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setDataList(List<T> list) {
        setData(list);
    }

    public void setItems(List<T> list) {
        setData(list);
    }

    public void addData(List<T> list) {
        if (list != null && !list.isEmpty()) {
            int start = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void addItem(T data) {
        dataList.add(data);
        notifyItemInserted(dataList.size() - 1);
    }

    public void removeItem(T data) {
        int index = dataList.indexOf(data);
        if (index >= 0) {
            dataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    public boolean isDataEmpty() {
        return isEmpty();
    }

    public int indexOf(T data) {
        return dataList == null ? -1 : dataList.indexOf(data);
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.onItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
