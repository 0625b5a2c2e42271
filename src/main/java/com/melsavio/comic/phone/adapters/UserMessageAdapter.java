/*
 * Binds user message records into a header/footer-capable list that uses one row layout and
 * reports a single content view type. Each bind sets the unread dot, the sender name and the time,
 * and then fills or clears the description and the cover. Cover sizing depends on the message's
 * uiType, using two pixel sizes that the constructor computes once from dp values. Covers are
 * loaded by building a controller from the app-wide image loader builder and handing it to the
 * row's cover view.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.viewholders.UserMessageViewHolder;
import com.melsavio.commonui.recyclerView.HFRecyclerViewAdapter;
import com.melsavio.loader.entitys.UserMessageExtBase;
import com.melsavio.loader.entitys.UserMessageItem;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;

public class UserMessageAdapter extends HFRecyclerViewAdapter<UserMessageItem,UserMessageViewHolder> {

    /**
     * Pixel sizes are converted once from dp for the context's density. The small size is 80x101
     * dp, taller than wide, and is used for uiType 2. The large size is 165x78 dp, wider than
     * tall, and is used for uiType 3.
     */
    private int smallWidth;
    private int smallHeight;
    private int largeWidth;
    private int largeHeight;
    public UserMessageAdapter(Context activity) {
        super(activity);
        smallWidth = ContextUtil.dpToPx(activity,80);
        smallHeight = ContextUtil.dpToPx(activity,101);
        largeWidth = ContextUtil.dpToPx(activity,165);
        largeHeight = ContextUtil.dpToPx(activity,78);
    }

    @Override
    public UserMessageViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        return new UserMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_message_item, parent, false));
    }

    @Override
    public void onBindItemViewHolder(UserMessageViewHolder holder, int position) {

        // A null holder or a null item skips the whole bind, so a recycled row keeps whatever it
        // showed before.
        if (holder!=null) {
            UserMessageItem userMessageItem = getItem(position);
            if (userMessageItem!=null){
                if (userMessageItem.isHasRead()){
                   // INVISIBLE rather than GONE keeps the dot's space, so the row lays out the
                   // same whether it is read or unread.
                   holder.unreadPoint.setVisibility(View.INVISIBLE);
                }else {
                    holder.unreadPoint.setVisibility(View.VISIBLE);
                }
                holder.senderNameText.setText(userMessageItem.getSenderName());
                holder.timeText.setText(userMessageItem.getTime());
                int uiType = userMessageItem.getUiType();
                int actionType = userMessageItem.getActionType();
                UserMessageExtBase above_title = userMessageItem.getUserMessageExtBase();
                // Description and cover are set only when uiType and actionType are both positive
                // and the extension is present. Otherwise the description is cleared and the cover hidden.
                if (uiType>0&&actionType>0&&above_title!=null){
                    holder.descriptionText.setText(above_title.getDescription());
                    bindCover(holder,uiType,above_title.getCover());
                }else {
                    // Holders are recycled, so the description must be cleared here; otherwise the
                    // text from an earlier row would stay visible.
                    holder.descriptionText.setText("");
                    holder.coverImage.setVisibility(View.GONE);
                }

            }

        }
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every content row reports type 1, so any recycled content holder can be rebound to any
        // message.
        return 1;
    }

    /**
     * An empty or null cover always hides the image, and type 1 hides it too. Types 2 and 3 size
     * the view before loading. Any other type hides it.
     */
    private void bindCover(UserMessageViewHolder holder,int uiType,String cover){
        if (TextUtils.isEmpty(cover)){
            holder.coverImage.setVisibility(View.GONE);
        }else {
            switch (uiType){
                case 1:
                     holder.coverImage.setVisibility(View.GONE);
                    break;
                case 2:
                     holder.coverImage.setVisibility(View.VISIBLE);
                     // The layout params are written on every bind because the view may have been
                     // sized for the other cover type in an earlier use. The width passed to
                     // ImageRequest matches the view width.
                     holder.coverImage.getLayoutParams().width = smallWidth;
                     holder.coverImage.getLayoutParams().height = smallHeight;
                     ImageRequest imageRequest = new ImageRequest(cover, smallWidth, "/melsavio/cache/static");
                     // Tap-to-retry is off, and animated covers start playing as soon as they
                     // load.
                     AbstractDraweeController build = MelsavioApp.getImageLoaderBuilder().setImageRequest(imageRequest).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
                     holder.coverImage.setController(build);
                    break;
                case 3:
                     holder.coverImage.setVisibility(View.VISIBLE);
                     // Same steps as uiType 2 but with the large size, so a type 3 cover is drawn
                     // as a wide banner.
                     holder.coverImage.getLayoutParams().width = largeWidth;
                     holder.coverImage.getLayoutParams().height = largeHeight;
                     ImageRequest imageRequest1 = new ImageRequest(cover, largeWidth, "/melsavio/cache/static");
                     AbstractDraweeController build1 = MelsavioApp.getImageLoaderBuilder().setImageRequest(imageRequest1).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
                     holder.coverImage.setController(build1);
                    break;
                default:
                     holder.coverImage.setVisibility(View.GONE);
                    break;
            }

        }
    }

}
