/*
 * Shows a grid of gifts and keeps a single selection in selectedPosition, which starts at 0 so the
 * first gift appears selected before any tap. A tap, setSelectedPosition and clearSelection each
 * change the selection, redraw rows and report the chosen gift, or null, to the listener. Each
 * cell is square, sized from the screen width so four fit in a row.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.GiftViewHolder;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.GiftItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

import java.util.List;

public class GiftSelectAdapter extends RecyclerView.Adapter<GiftViewHolder>
{
    private List<GiftItem> gifts;
    /**
     * Written into every row's count text but that view is hidden on each bind; setCount rebinds
     * all rows.
     */
    private int count;
    /**
     * -1 means nothing is selected; getSelectedGift treats any value outside the list as no
     * selection.
     */
    private int selectedPosition = 0;
    private OnItemSelectedListener selectionListener;

    private Context context;

    public GiftSelectAdapter(Context context) {
         this.context = context;
    }

    @Override
    public int getItemCount()
    {
        // A null or empty list counts as zero rows, so onBindViewHolder never reads a missing
        // list.
        return !DataTypeUtils.isEmpty(gifts) ? gifts.size() : 0;
    }

    /**
     * Every view type gets the same layout.
     */
    public GiftViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View gameView = LayoutInflater.from(context).inflate
                (R.layout.item_gift_other, parent, false);
        GiftViewHolder holder = new GiftViewHolder(gameView);
        return holder;
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener)
    {
        this.selectionListener = listener;
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, int position)
    {
        final GiftItem gift = gifts.get(position);
        // four items per row, 70dp of horizontal spacing in total
        int width = (ContextUtil.getScreenWidth(context) - ContextUtil.dpToPx(context,70.0F))/4;
        ViewGroup.LayoutParams params = holder.imageLayout.getLayoutParams();
        params.width = width;
        params.height = width;
        // The cell width also sets the requested image size, so the picture matches the square
        // cell.
        ImageRequest imageRequest = new ImageRequest(gift.getGiftImg(), width,
                "/melsavio/cache/lrucache");
        AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                .setImageRequest(imageRequest)
                .setTapToRetryEnabled(false)
                .setAutoPlayAnimations(true)
                .build();
        holder.giftImageView.setController(controller);
        holder.nameView.setText(gift.getGiftName());
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                // Reads the holder's current adapter position instead of the position it was bound
                // with, because the row may have moved since then.
                selectedPosition = holder.getAdapterPosition();
                // A full refresh is needed so the previously selected row also redraws as
                // unselected.
                notifyDataSetChanged();
                if (selectionListener != null) {
                    // Reports the gift captured when the row was bound.
                    selectionListener.onItemSelected(gift);
                }
            }
        });
        holder.countView.setVisibility(View.GONE);
        holder.countView.setText("" + count);
        holder.priceView.setText(gift.getGiftPrice() + "漫豆");
    }

    public void setGifts(List<GiftItem> gifts)
    {
        // Only stores the list; rows change on the next notify call, such as from setCount or
        // setSelectedPosition.
        this.gifts = gifts;
    }

    @Override public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public interface OnItemSelectedListener
    {
        /**
         * Gets null when clearSelection removes the selection.
         */
        void onItemSelected(@Nullable GiftItem selectedGift);
    }

    public void clearSelection()
    {
        int oldPosition = selectedPosition;
        selectedPosition = -1;
        // Only the old row is redrawn, since no row is selected afterwards.
        notifyItemChanged(oldPosition);
        if (selectionListener != null) {
            selectionListener.onItemSelected(null);
        }
    }

    public GiftItem getSelectedGift()
    {
        // Null for an empty list, for -1 or for any position past the end of the list.
        return !DataTypeUtils.isEmpty(gifts) && selectedPosition < gifts.size() && selectedPosition > -1 ?
                gifts.get(selectedPosition) : null;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
        // The listener hears nothing when the new position has no gift, though the rows are still
        // redrawn.
        if (selectionListener != null && getSelectedGift()!= null) {
            selectionListener.onItemSelected(getSelectedGift());
        }
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }
}
