/*
 * Wires the row click of a VIP list entry. Each bind installs a listener that plays the click
 * sound, then stops at a no-network dialog unless the item has the empty action. Otherwise it
 * opens a comic list for a bar item or a comic detail page for a normal item, sending an analytics
 * event for each. An item of the wrong class for its action does nothing after the sound.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;

import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.loader.entitys.VipDividedItem;
import com.melsavio.loader.entitys.VipDividedItem_bar;
import com.melsavio.loader.entitys.VipDividedItem_normal;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * VIP-list counterpart of the rank holder: same fields and image loading, with the click actions
 * (types 2 and 3) bound from VIP items.
 */
public class NewVipRecyclerViewHolder extends NewRankRecyclerViewHolder {

    public NewVipRecyclerViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * Each bind replaces the click listener, so a recycled row acts only on its latest item.
     */
    protected void bindItem(final VipDividedItem item, final int fromType) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays before the network check, so it is heard even when the dialog
                // appears instead.
                SoundPoolManager.getInstance().play(context);

                // Items with the empty action never get the dialog, even offline.
                if (!ContextUtil.isNetworkConnected(context) && item.getDividedActionType() != VipDividedItem.DIVIDEDACTIONTYPE_EMPTY) {
                    new NoNetworkDialog(context).show();
                    return;
                }

                switch (item.getDividedActionType()) {
                    case VipDividedItem.DIVIDEDACTIONTYPE_COMICLIST:
                        if (item instanceof VipDividedItem_bar) {
                            VipDividedItem_bar barItem = (VipDividedItem_bar) item;
                            ComicListActivity.startWithFromAndShowNum(context, 2, 0,
                                    barItem.getArgName(), barItem.getArgValue(), barItem.getItemTitle(), "new_vip_more", true);

                            HashMap<String, String> hashMap = new HashMap<>();
                            // The event value is name and value joined with no separator, for
                            // example "tag" and "12" give "tag12".
                            hashMap.put("NameAndValue", barItem.getArgName() + barItem.getArgValue());
                            MobclickAgent.onEvent(context, "new_vip_comiclist_more_V3", hashMap);
                        }
                        break;
                    case VipDividedItem.DIVIDEDACTIONTYPE_COMICDETAIL:
                        if (item instanceof VipDividedItem_normal) {
                            VipDividedItem_normal normalItem = (VipDividedItem_normal) item;
                            int comicId = normalItem.getComicId();
                            // Ids of 0 or below open nothing and log nothing.
                            if (comicId > 0) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("comicId", comicId + "");
                                if (normalItem.getPosition() >= 0) {
                                    // Position is sent one-based: a stored 0 is reported as "1". A
                                    // negative position leaves the key out.
                                    hashMap.put("position", (normalItem.getPosition() + 1) + "");
                                }
                                // fromType is the value given to this bind call; cachePath is
                                // inherited from the parent class.
                                ComicDetailActivity.startWithFrom(context, comicId, cachePath, fromType, "new_vip");
                                // The event name ends with the item's belong arg name and value,
                                // appended with no separator, so each group gets its own event id.
                                MobclickAgent.onEvent(U17AppCfg.getAppContext(), "new_vip_comicdetail_click_V3_"
                                        + normalItem.getBelongArgName() + normalItem.getBelongArgValue(), hashMap);
                            }
                        }
                        break;
                }
            }
        });
    }
}
