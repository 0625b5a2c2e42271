/*
 * Shows VIP subscription plans as cards that the user can select, with one highlighted card
 * tracked by selectedPosition. selectedPosition is shared by the bind code, the click handler and
 * selectPosition. Clicking an enabled card plays a sound, records the position, calls refreshData
 * and then notifies the listener. Disabled cards get a mask and grey styling, and no click
 * listener is set for them during the bind. Each card also shows a per-month price rounded to one
 * decimal, and a struck-through discount price when there is one.
 */
package com.melsavio.comic.phone.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.loader.entitys.VIPMonthItem;
import com.melsavio.utils.SoundPoolManager;

import java.math.BigDecimal;

public class VIPMonthsAdapter extends BaseRecyclerViewAdapter<VIPMonthItem,VIPMonthsAdapter.VIPMonthHolder>{
    /**
     * Index of the highlighted card, defaulting to the first card. selectPosition stores any
     * value, even one outside the list, and in that case no card is highlighted.
     */
    private int selectedPosition = 0;
    private OnItemSelectListener itemSelectListener;
    public VIPMonthsAdapter(Activity context) {
        super(context);
    }

    /**
     * The selected card gets the orange text colour; every other enabled card gets grey.
     * pickBackgroundRes applies the same rule to the card background.
     */
    private int pickTextColor(int position, int selectedPosition){
        if (position!=selectedPosition){
            return MelsavioApp.getAppContext().getResources().getColor(R.color.text_color_555555);
        }else {
            return MelsavioApp.getAppContext().getResources().getColor(R.color.border_color_ff8b5d);
        }
    }

    private int pickBackgroundRes(int position, int selectedPosition){
        if (position!=selectedPosition){
            return R.drawable.shape_rect_radius_5_e3e3e3_solid_ffffff;
        }else {
            return R.drawable.shape_rect_radius_5_ff8b5d;
        }
    }
    @Override
    public int getItemCount() {
        // The count is just the data list size, with no extra header or footer rows.
        return getDataList().size();
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Rounds half up to one decimal using BigDecimal. For example, 5.666 becomes 5.7 and 10
     * becomes 10.0. The BigDecimal starts from the exact binary value of the double.
     */
    public  double change(double cc){
        //保留后1位,四舍五入
        cc = new BigDecimal(cc).setScale(1,
                BigDecimal.ROUND_HALF_UP).doubleValue();
       return   cc;
    }
    @Override
    public void onBindItemViewHolder(VIPMonthHolder viewHolder, final int position) {
        //月数、套餐月金额、折扣金额(未打折不显示折扣金额)、是否可用、是否VIP专属
        final VIPMonthItem vipMonthItem = getItem(position);
        viewHolder.disableMask.setVisibility(vipMonthItem.is_able?View.GONE:View.VISIBLE);
        viewHolder.vipTagIcon.setVisibility(vipMonthItem.vip_tag?View.VISIBLE:View.GONE);
        viewHolder.recommendIcon.setVisibility(vipMonthItem.recommend?View.VISIBLE:View.GONE);
        // Per-month price is price divided by month, and then rounded by change. For example,
        // price 30 and month 3 give 10, which is shown as 10.0 yuan per month.
        double c = vipMonthItem.price/ vipMonthItem.month;
        viewHolder.subtitleText.setText("月费"+String.valueOf(change( c))+"元/月");
        // A discount_price of 0 means no discount, so both the label and the amount are hidden.
        // INVISIBLE keeps their space so the card layout does not shift.
        if (vipMonthItem.discount_price == 0) {
            viewHolder.text.setVisibility(View.INVISIBLE);
            viewHolder.discountText.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.discountText.setVisibility(View.VISIBLE);
            viewHolder.discountText.setText("￥"+vipMonthItem.discount_price);
        }
        // The strike-through flag is ORed into the paint's existing flags, so any other flags are
        // kept. It is applied whether or not the discount text is visible.
        viewHolder.discountText.getPaint().setFlags(viewHolder.discountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Six-month plans get two leading spaces before the month count; every other month count
        // is shown without padding.
        if (vipMonthItem.month==6){
            viewHolder.monthText.setText("  "+vipMonthItem.month+"个月");
        }else {
            viewHolder.monthText.setText(vipMonthItem.month+"个月");
        }

        viewHolder.priceText.setText("￥"+vipMonthItem.price);

        if (vipMonthItem.is_able){
            viewHolder.monthText.setTextColor(pickTextColor(position,selectedPosition));
            viewHolder.priceText.setTextColor(pickTextColor(position,selectedPosition));
            viewHolder.background.setBackgroundResource(pickBackgroundRes(position,selectedPosition));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolManager.getInstance().play(VIPMonthsAdapter.this.context);
                    // position is the final value captured at bind time. It becomes the selection,
                    // and refreshData is called before the listener fires so the cards can redraw
                    // with the new highlight.
                    selectedPosition = position;
                    refreshData();
                    if (VIPMonthsAdapter.this.itemSelectListener!=null){
                        VIPMonthsAdapter.this.itemSelectListener.onItemSelected(position,vipMonthItem);
                    }
                }
            });
        }else {
            // Disabled cards always use grey text and the plain background, even if
            // selectedPosition points at them.
            viewHolder.monthText.setTextColor(MelsavioApp.getAppContext().getResources().getColor(R.color.text_color_555555));
            viewHolder.priceText.setTextColor(MelsavioApp.getAppContext().getResources().getColor(R.color.text_color_555555));
            viewHolder.background.setBackgroundResource(R.drawable.shape_rect_radius_5_e3e3e3_solid_ffffff);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int position) {
    // Both creation methods inflate the same layout with a null root, so the row starts without
    // parent layout params.
    return new VIPMonthHolder(View.inflate(this.context,R.layout.item_pay_vip_month,null));
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    @Override
    public VIPMonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VIPMonthHolder(View.inflate(context, R.layout.item_pay_vip_month, null));
    }

    /**
     * Caches the card's child views once per holder so binds avoid repeated findViewById lookups.
     */
    public static class VIPMonthHolder extends   RecyclerView.ViewHolder{
        private TextView text;
        private TextView discountText;
        private TextView priceText;
        private TextView monthText;
        private TextView subtitleText;
        private ImageView recommendIcon;
        private ImageView vipTagIcon;
        private ImageView disableMask;
        private RelativeLayout background;
        public VIPMonthHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.id_pay_vip_text_tv);
            discountText = (TextView) itemView.findViewById(R.id.id_pay_vip_discount_tv);
            priceText = (TextView) itemView.findViewById(R.id.id_pay_vip_price_tv);
            monthText = (TextView) itemView.findViewById(R.id.id_pay_vip_month_tv);
            subtitleText = (TextView) itemView.findViewById(R.id.id_pay_vip_subtitle_tv);
            recommendIcon = (ImageView) itemView.findViewById(R.id.id_pay_vip_recommend);
            vipTagIcon = (ImageView) itemView.findViewById(R.id.id_pay_vip_vip_tag);
            disableMask = (ImageView) itemView.findViewById(R.id.id_pay_vip_disable_mask);
            background = (RelativeLayout) itemView.findViewById(R.id.id_pay_vip_bg);
        }
    }
    public interface  OnItemSelectListener{
        void onItemSelected(int position, VIPMonthItem item);
    }

    /**
     * Stores the position in every case. The listener is notified only for a valid index within a
     * non-null list, for example index 0 to 2 when the list holds three items. No redraw is
     * requested here.
     */
    public void selectPosition(int position){
        selectedPosition = position;
        if (getDataList() != null && getDataList().size() > position && position >= 0) {
            if (itemSelectListener != null)
                itemSelectListener.onItemSelected(position, getDataList().get(position));
        }
    }

    /**
     * Same as selectPosition.
     */
    public void setSelectedPosition(int position) {
        selectPosition(position);
    }
}
