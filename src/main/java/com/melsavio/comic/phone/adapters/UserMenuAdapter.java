package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.models.UserMenuItem;
import com.melsavio.commonui.recyclerView.BaseRecyclerViewAdapter;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

/**
 * Menu grid adapter. Each enabled cell is a third of the screen wide, and cell height comes from
 * the screen width.
 */
public class UserMenuAdapter extends BaseRecyclerViewAdapter<UserMenuItem,UserMenuAdapter.UserMenuViewHolder> {
    private Context context;
    private int itemHeight;
    private int iconWidth;
    private int iconHeight;
    /**
     * Static, so it is shared by every instance. When the stored timestamp is current, the "消息"
     * red dot shows only while this is above zero.
     */
    public static int unreadMessageCount = 0;
    public UserMenuAdapter(Context context) {
        super(context);
        this.context = context;
        itemHeight = computeItemHeight();
        // The dimension is multiplied before dividing so integer truncation happens once. For
        // example, 204 px becomes 170 px here, and 48 px for the height.
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.user_menu_icon_width)*170/204;
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.user_menu_icon_height)*48/204;
    }

    /**
     * Holders are recycled, so every branch sets the red dot's visibility. With no logged-in user
     * the dot is always hidden.
     */
    private void updateSignPoint(UserMenuViewHolder viewHolder, UserMenuItem item){
        if (item.getTitle().equals("消息")&& U17UserCfg.getUser()!=null){
            // A missing stored value reads as 0, so any positive new-message timestamp shows the
            // dot until a later one is saved. Otherwise the unread count decides.
            if (U17AppCfg.newMessageTimeStamp <= SPHelper.get("sp_user_ner_message_create_time", (long)0)){
                if (UserMenuAdapter.unreadMessageCount<=0){
                    viewHolder.signRedPoint.setVisibility(View.GONE);
                }else {
                    viewHolder.signRedPoint.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.signRedPoint.setVisibility(View.VISIBLE);
            }
        }else if (item.getTitle().equals("优惠券")&& U17UserCfg.getUser()!=null){
            // Coupons use only the timestamp comparison and have no unread count.
            if (U17AppCfg.newCouponTimeStamp<= SPHelper.get("sp_user_ner_coupon_create_time", (long)0)){
                viewHolder.signRedPoint.setVisibility(View.GONE);
            }else {
                viewHolder.signRedPoint.setVisibility(View.VISIBLE);
            }
        }else {
            viewHolder.signRedPoint.setVisibility(View.GONE);
        }
    }
    private int computeItemHeight() {
        // For example, a 1080 px wide screen gives (int)(1080 / 3.336...) = 323 px.
        return (int) (ContextUtil.getScreenWidth(context) / 3.336448598130841);
    }

    public UserMenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        return new UserMenuViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_user_menu_list_item, parent, false));
    }
    public void bindItem(final UserMenuViewHolder userMenuViewHolder, final int position){

        final UserMenuItem item = getItem(position);
        if (item!=null){
          userMenuViewHolder.itemView.getLayoutParams().height = itemHeight;
          // Only the item titled "任务" shows the sign point. Titles are compared literally.
          if(item.getTitle().equals("任务")){
              userMenuViewHolder.signPoint.setVisibility(View.VISIBLE);
          }else {
              userMenuViewHolder.signPoint.setVisibility(View.GONE);
          }
          userMenuViewHolder.icon.setImageResource(item.getIconId());
          userMenuViewHolder.titleText.setText(item.getTitle());
          updateSignPoint(userMenuViewHolder,item);
          //这是最后一个
          if (position==getItemCount()-1&& !U17AppCfg.getInstance().isLastMenuItemVisible()){
              userMenuViewHolder.itemLayout.setEnabled(false);
              userMenuViewHolder.titleText.setVisibility(View.GONE);
              userMenuViewHolder.icon.setVisibility(View.GONE);
          }else {
              userMenuViewHolder.itemLayout.setEnabled(true);
              // Three cells per row. For example, 1080 / 3 = 360 px.
              userMenuViewHolder.itemView.getLayoutParams().width = ContextUtil.getScreenWidth(context) / 3;
          }

          userMenuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // The click sound plays even when no item listener is set. The position passed
                  // on is the one captured at bind time.
                  SoundPoolManager.getInstance().play(context);
                  if (UserMenuAdapter.this.onItemClickListener!=null){
                      UserMenuAdapter.this.onItemClickListener.onItemClick(view,position);
                  }
              }
          });
        }
    }

    public int getItemHeight() {
        return itemHeight;
    }

    class UserMenuViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout itemLayout;
        private ImageView icon;
        private TextView titleText;
        private ImageView signPoint;
        private View signRedPoint;
        public UserMenuViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.id_user_menu_item);
            icon = (ImageView) itemView.findViewById(R.id.id_user_menu_icon);
            titleText = (TextView) itemView.findViewById(R.id.id_user_menu_title);
            signPoint = (ImageView) itemView.findViewById(R.id.id_user_menu_sign_point);
            signRedPoint = itemView.findViewById(R.id.id_user_menu_sign_red_point);
        }
    }

    @Override
    public void onBindItemViewHolder(UserMenuViewHolder userMenuViewHolder, int position) {
        bindItem(userMenuViewHolder,position);
    }

    @Override
    public UserMenuViewHolder onCreateItemViewHolder(ViewGroup parent, int position) {
        return createMenuViewHolder(parent,position);
    }


}
