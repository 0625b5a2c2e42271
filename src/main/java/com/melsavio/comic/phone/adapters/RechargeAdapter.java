/*
 * Shows recharge options as rows and tracks one selected row by position, marking it with its own
 * text colour and background. A tap plays a sound, selects that row and redraws every row so that
 * the old selection loses its highlight, then reports the row and its item to the listener.
 * setSelectedPosition changes the highlight from code without calling the listener. The adapter
 * keeps the list it was given and reads it on each bind.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.RechargeViewHolder;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.RechargeItem;
import com.melsavio.utils.SoundPoolManager;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeViewHolder> {
    /**
     * Selection value meaning no row; it equals the initial selectedPosition, so nothing is
     * highlighted at first.
     */
    public static final int NO_POSITION = -1;
    private Context context;
    private List<RechargeItem> rechargeItems;
    /**
     * Index in rechargeItems of the highlighted row, or -1.
     */
    private int selectedPosition = -1;
    private OnItemSelectListener itemSelectListener;

    public RechargeAdapter(Context context, List<RechargeItem> rechargeItems) {
        this.context = context;
        this.rechargeItems = rechargeItems;
    }

    /**
     * The selected row gets the highlight colour and every other row the plain one;
     * getBackgroundRes follows the same rule.
     */
    private int getTextColor(int position) {
        return position != selectedPosition ?
                context.getResources().getColor(R.color.text_color_555555) :
                context.getResources().getColor(R.color.border_color_ff8b5d);
    }

    private int getBackgroundRes(int position) {
        return position != selectedPosition ?
                R.drawable.shape_catlog_bg_has_read_5_radius :
                R.drawable.shape_rect_radius_5_ff8b5d;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when DataTypeUtils.isEmpty reports the list empty, so no rows are bound from
        // it.
        return !DataTypeUtils.isEmpty(rechargeItems) ? rechargeItems.size() : 0;
    }

    public RechargeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new RechargeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pay_recharge, parent, false));
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public void onBindViewHolder(final RechargeViewHolder holder, final int position) {
        final RechargeItem rechargeItem = rechargeItems.get(position);
        ImageView flagImageView = holder.firstRechargeFlag;
        // The first-recharge flag shows only for items marked as a first recharge.
        if (rechargeItem.getFirstRecharge()) {
            flagImageView.setVisibility(View.VISIBLE);
        } else {
            flagImageView.setVisibility(View.GONE);
        }

        holder.itemLayout.setBackgroundResource(getBackgroundRes(position));
        holder.titleView.setTextColor(getTextColor(position));
        holder.titleView.setText(rechargeItem.getTitle() + " 漫豆");
        holder.ticketView.setTextColor(getTextColor(position));
        // A ticket count of 0 hides the ticket line; any other count is shown after its label.
        if (rechargeItem.getReadingTicketNum() == 0) {
            holder.ticketView.setVisibility(View.GONE);
        } else {
            holder.ticketView.setVisibility(View.VISIBLE);
            holder.ticketView.setText("送阅读券X" + rechargeItem.getReadingTicketNum());
        }

        // The click handler keeps the position it was bound with; the tap's notifyDataSetChanged
        // rebinds every row, which gives each row a fresh handler.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                selectedPosition = position;
                notifyDataSetChanged();
                // The listener is optional; without one the tap only moves the highlight.
                if (itemSelectListener != null && selectedPosition != NO_POSITION) {
                    itemSelectListener.onItemSelected(position, rechargeItem);
                }
            }
        });

    }

    @Override
    public RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Redraws all rows to move the highlight, and passing NO_POSITION clears it; the item-select
     * listener is not told.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public interface OnItemSelectListener {
        void onItemSelected(int pos, RechargeItem rechargeItem);
    }
}
