/*
 * getView draws the closed spinner and getDropDownView draws its rows; both get their TextView
 * from obtainView and then set the text. obtainView reuses a TextView convertView, inflates
 * layoutRes when it is non-zero, and otherwise builds a 15sp single-line view.
 */
package com.melsavio.commonui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter over a list of labels. With layout 0 the selected label is white text for a
 * toolbar and the drop-down rows are dark text on white; otherwise both use the given layout,
 * whose root must be a TextView.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutRes;
    private final String[] items;

    public CustomSpinnerAdapter(Context context, int layoutRes, String[] items) {
        this.context = context;
        this.layoutRes = layoutRes;
        // A null array gives an empty adapter whose count is 0.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = obtainView(convertView, parent);
        // The style is set again on each call because the view may be a reused one.
        if (layoutRes == 0) {
            view.setTextColor(Color.WHITE);
            view.setPadding(0, 0, dp(8), 0);
        }
        view.setText(items[position]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = obtainView(convertView, parent);
        if (layoutRes == 0) {
            view.setTextColor(0xFF333333);
            view.setBackgroundColor(Color.WHITE);
            view.setPadding(dp(16), dp(12), dp(16), dp(12));
        }
        view.setText(items[position]);
        return view;
    }

    private TextView obtainView(View convertView, ViewGroup parent) {
        // Only a TextView can be reused; any other convertView is ignored and a new view is made.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        if (layoutRes != 0) {
            return (TextView) LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, 8dp is 12 + 0.5 = 12.5, which becomes 12.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
