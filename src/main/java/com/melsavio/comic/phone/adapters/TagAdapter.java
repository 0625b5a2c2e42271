/*
 * Abstract BaseAdapter that shows a list of tags, one TextView per row. Subclasses supply the row
 * layout and the TextView id, and getView inflates that layout (or reuses convertView) and writes
 * each item's getTag into it. The adapter keeps its own list, refilled through setItems and its
 * aliases, and each refill notifies observers.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsavio.loader.entitys.GetTagBase;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T extends GetTagBase> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    public TagAdapter(final Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getData() {
        return getItems();
    }

    public void setItems(final List<T> items) {
        // The caller's list is copied into the owned list rather than kept, so later changes to it
        // are not seen; a null list makes addAll throw.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setData(final List<T> items) {
        setItems(items);
    }

    public void replaceItems(final List<T> pics) {
        this.items.clear();
        setItems(pics);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the position rather than the item.
        return i;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (convertView == null) {
            view = inflater.inflate(getLayoutId(), parent, false);
        } else {
            view = convertView;
        }
        TextView textTextView = (TextView) view.findViewById(getTextViewId());
        T item = items.get(position);
        textTextView.setText(item.getTag());
        return view;
    }

    public abstract int getLayoutId();

    public abstract int getTextViewId();

}
