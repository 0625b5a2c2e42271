/*
 * Handles item clicks and image loading for the rows of a divided boutique list. bindItem attaches
 * a click listener that plays a sound and refuses most actions while offline. It then branches on
 * the item's action type and runtime subclass to open a web page, a comic list, a GoToHelper
 * target or a comic detail screen, and logs an analytics event for each. loadImage picks between a
 * plain Fresco controller for GIF URLs and the app's image loader for everything else. The
 * cachePath field is shared by the image requests and the detail-screen launch.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.activitys.ComicDetailActivity;
import com.melsavio.comic.phone.activitys.ComicListActivity;
import com.melsavio.comic.phone.activitys.U17HtmlActivity;
import com.melsavio.comic.phone.dialog.NoNetworkDialog;
import com.melsavio.comic.phone.fragments.CartoonHtmlFragment;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.BoutiqueDividedItem;
import com.melsavio.loader.entitys.BoutiqueDividedItem_ad;
import com.melsavio.loader.entitys.BoutiqueDividedItem_anim;
import com.melsavio.loader.entitys.BoutiqueDividedItem_bar;
import com.melsavio.loader.entitys.BoutiqueDividedItem_cover;
import com.melsavio.loader.entitys.BoutiqueDividedItem_free;
import com.melsavio.loader.entitys.BoutiqueDividedItem_hot;
import com.melsavio.loader.entitys.BoutiqueDividedItem_normal;
import com.melsavio.loader.entitys.BoutiqueDividedItem_rank;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class NewBoutiqueRecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passed both to ImageRequest in loadImage and to ComicDetailActivity, so a subclass that
     * changes it changes both.
     */
    protected String cachePath = "/melsavio/cache/static";

    /**
     * Used for the click sound, the network check, the dialog, activity launches and most
     * analytics events.
     */
    private Context context;

    public NewBoutiqueRecyclerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * Sets a new listener on every bind, replacing the one left from the item this recycled holder
     * showed before. All decisions are made at click time from the item's action type and class.
     * fromType is only used when action type 4 opens a comic detail.
     */
    protected void bindItem(final BoutiqueDividedItem item, final int fromType) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound plays before the network check, so it is heard even when the click is
                // then refused.
                SoundPoolManager.getInstance().play(context);

                // Action type 1 is exempt from the offline check, and every other type shows the
                // dialog and returns before the switch. Type 1 has no case below, so a click on it
                // only plays the sound.
                if (!ContextUtil.isNetworkConnected(context) && item.getDividedActionType() != 1) {
                    NoNetworkDialog dialog = new NoNetworkDialog(context);
                    dialog.show();
                    return;
                }

                // Each case also checks the item's class, so an action type paired with an
                // unexpected subclass does nothing and logs nothing.
                switch (item.getDividedActionType()) {
                    case 7:
                        if (item instanceof BoutiqueDividedItem_anim) {
                            BoutiqueDividedItem_anim boutiqueDividedItem_anim = (BoutiqueDividedItem_anim) item;

                            List<U17Map> mapList = boutiqueDividedItem_anim.getMapList();

                            // An empty link list ends the case without opening a page or logging.
                            if (DataTypeUtils.isEmpty(mapList))
                                break;

                            int length = mapList.size();

                            // Every entry keyed "url" opens its page and logs its own event. Other
                            // keys are skipped.
                            for (int i = 0; i < length; i++) {
                                if ("url".equals(mapList.get(i).getKey())) {
                                    String url = mapList.get(i).getVal();
                                    url = U17NetCfg.getAppUrlUrl(context, url);
                                    // 填充标题
                                    String title = boutiqueDividedItem_anim.getTitle();
                                    // A title longer than 12 characters is cut to 12 and given
                                    // "...". A 15-character title becomes its first 12 characters
                                    // plus "...", while a 12-character title is kept whole.
                                    if (title.length() > 12) {
                                        title = title.substring(0, 12) + "...";
                                    }
                                    U17HtmlActivity.startFragmentWithTitle(context, CartoonHtmlFragment.class, url,
                                            title);

                                    HashMap<String, String> stringHashMap = new HashMap<String, String>();
                                    stringHashMap.put("cartoonId", boutiqueDividedItem_anim.getId() + "");
                                    // The item position is zero-based, and the event gets the
                                    // one-based value, so 0 is sent as "1". A negative position
                                    // leaves the key out.
                                    if (item.getPosition() >= 0) {
                                        stringHashMap.put("position", (item.getPosition() + 1) + "");
                                    }
                                    MobclickAgent.onEvent(context, "new_boutique_cartoonlistitem_click_V3", stringHashMap);
                                }
                            }
                        } else if (item instanceof BoutiqueDividedItem_ad) {
                            BoutiqueDividedItem_ad boutiqueDividedItem_ad = (BoutiqueDividedItem_ad) item;

                            List<U17Map> mapList = boutiqueDividedItem_ad.getMapList();

                            if (DataTypeUtils.isEmpty(mapList))
                                break;

                            int length = mapList.size();

                            for (int i = 0; i < length; i++) {
                                if ("url".equals(mapList.get(i).getKey())) {
                                    String url = mapList.get(i).getVal();
                                    url = U17NetCfg.getAppUrlUrl(context, url);
                                    // Ad items pass their title to the page uncut, unlike the
                                    // animation branch above.
                                    U17HtmlActivity.startFragmentWithTitle(context, CartoonHtmlFragment.class, url,
                                            boutiqueDividedItem_ad.getTitle());

                                    HashMap<String, String> stringHashMap = new HashMap<String, String>();
                                    stringHashMap.put("cartoonId", boutiqueDividedItem_ad.getId() + "");
                                    if (item.getPosition() >= 0) {
                                        stringHashMap.put("position", (item.getPosition() + 1) + "");
                                    }
                                    MobclickAgent.onEvent(context, "new_boutique_cartoonlistitem_click_V3", stringHashMap);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (item instanceof BoutiqueDividedItem_bar) {
                            BoutiqueDividedItem_bar barItem = (BoutiqueDividedItem_bar) item;
                            int type = barItem.getArgType();
                            // argType 2 opens the list through startWithoutArgType with mode 1.
                            // Any other argType is forwarded with mode 2.
                            if (type == 2) {
                                ComicListActivity.startWithoutArgType(context, 1, barItem.getArgName(), barItem.getArgValue(), barItem.getItemTitle());
                            } else {
                                // 其余类型跳转为ComicListActivity
                                String event = "";
                                // Only argTypes 7 and 8 carry an event tag into the list screen.
                                // Every other type passes an empty string.
                                if(type == 7){
                                    event = "hp_vip_more";
                                }else if(type == 8){
                                    event = "hp_ding_more";
                                }
                                ComicListActivity.startWithFrom(context, 2, type,
                                        barItem.getArgName(), barItem.getArgValue(), barItem.getItemTitle(), event);
                            }

                            HashMap<String, String> hashMap = new HashMap<>();
                            // Name and value are joined with no separator.
                            hashMap.put("NameAndValue", barItem.getArgName() + barItem.getArgValue());
                            MobclickAgent.onEvent(context, "new_boutique_comiclist_more_V3", hashMap);
                        }
                        break;
                    case 6:
                        if (item instanceof BoutiqueDividedItem_bar) {
                            //专题
                            ComicListActivity.startWithoutArgType(context, 4, null, 0, "专题");
                            MobclickAgent.onEvent(context, "new_boutique_speciallist_more_V3");
                        }
                        break;
                    case 5:
                        if (item instanceof BoutiqueDividedItem_bar) {
                            // 动漫预告
                            String url = U17NetCfg.getAppUrlUrl(context, U17NetCfg.apiBaseUrl + "anime/list.jspx?comicType=9");
                            U17HtmlActivity.startFragmentWithTitle(context, CartoonHtmlFragment.class, url,
                                    "新片预告");

                            // Logged with the application context rather than the holder's
                            // context.
                            MobclickAgent.onEvent(U17AppCfg.getAppContext(), "new_boutique_cartoonlist_more_V3");
                        }
                        break;
                    case 8:
                        if (item instanceof BoutiqueDividedItem_bar) {
                            // 品牌直通车
                            String url = U17NetCfg.getAppUrlUrl(context, U17NetCfg.apiBaseUrl + "company/list.jspx");
                            U17HtmlActivity.startFragmentWithTitle(context, CartoonHtmlFragment.class, url,
                                    "品牌直通车");

                            MobclickAgent.onEvent(U17AppCfg.getAppContext(), "new_boutique_cartoonlist_more_V3");
                        }
                        break;
                    case 3:
                        if (item instanceof BoutiqueDividedItem_cover) {
                            BoutiqueDividedItem_cover specialItem = (BoutiqueDividedItem_cover) item;

                            String cover = specialItem.getCover();

                            List<U17Map> mapList = specialItem.getMapList();

                            // Returning here ends the click the same way a break would.
                            if (DataTypeUtils.isEmpty(mapList)) return;

                            int length = mapList.size();

                            if (length > 0) {
                                HashMap<String, String> messageExt = new HashMap<String, String>();
                                // Every key and value of the link list becomes an extra for
                                // GoToHelper. A repeated key keeps its last value.
                                for (int i = 0; i < length; i++) {
                                    U17Map map = mapList.get(i);
                                    messageExt.put(map.getKey(), map.getVal());
                                }

                                // The cover is added after the list entries, so for link types 5
                                // and 2 it replaces any "cover" entry from the list.
                                if (specialItem.getLinkType() == 5 || specialItem.getLinkType() == 2) {
                                    messageExt.put("cover", cover);
                                }

                                // GoToHelper chooses the destination from the link type, with the
                                // collected extras.
                                GoToHelper.goTo(context, specialItem.getLinkType(), messageExt);

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("specialId", specialItem.getId() + "");
                                if (item.getPosition() >= 0) {
                                    hashMap.put("position", (item.getPosition() + 1) + "");
                                }

                                MobclickAgent.onEvent(context, "new_boutique_speciallistitem_click_V3", hashMap);
                            }
                        }
                        break;
                    case 4: {
                        // An item of any class not tested below keeps "" and 0 here, so the guard
                        // further down skips both navigation and logging.
                        String event = "";
                        int comicId = 0;
                        if (item instanceof BoutiqueDividedItem_normal) {
                            comicId = ((BoutiqueDividedItem_normal) item).getComicId();
                            // The event name for normal items ends with the belonging arg name and
                            // value joined together, which gives each source list its own event.
                            event = "new_boutique_comicdetail_click_V3_" + ((BoutiqueDividedItem_normal) item).getBelongArgName()
                                    + ((BoutiqueDividedItem_normal) item).getBelongArgValue();
                        } else if (item instanceof BoutiqueDividedItem_free) {
                            comicId = ((BoutiqueDividedItem_free) item).getComicId();
                            event = "new_boutique_comicdetail_click_V3_free";
                        } else if (item instanceof BoutiqueDividedItem_hot) {
                            comicId = ((BoutiqueDividedItem_hot) item).getComicId();
                            event = "new_boutique_comicdetail_click_V3_hotTop";
                        } else if (item instanceof BoutiqueDividedItem_rank) {
                            comicId = ((BoutiqueDividedItem_rank) item).getComicId();
                            event = "new_boutique_comicdetail_click_V3_rank";
                        }

                        int position = item.getPosition();

                        // A comic opens only when the event is non-empty and the id is positive.
                        // An id of 0 or less does nothing.
                        if (!TextUtils.isEmpty(event) && comicId > 0) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("comicId", comicId + "");
                            if (position >= 0) {
                                hashMap.put("position", (position + 1) + "");
                            }
                            // fromType comes from bindItem, and "homepage" names the source
                            // screen.
                            ComicDetailActivity.startWithFrom(context, comicId, cachePath, fromType, "homepage");
                            MobclickAgent.onEvent(U17AppCfg.getAppContext(), event, hashMap);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * A controller is set only when the URL is non-empty. With null or "" nothing is set, so a
     * recycled view keeps the controller it already had.
     */
    protected void loadImage(String imageUrl, U17DraweeView draweeView, int maxSize) {
        if (!TextUtils.isEmpty(imageUrl)) {
            DraweeController dc;
            int length = imageUrl.length();
            // The type is judged only by the last three characters, and the match is
            // case-sensitive. "a.gif" takes the Fresco branch, while "a.GIF" and "a.png" go to the
            // app loader.
            String suffix = imageUrl.substring(length - 3, length);
            if ("gif".equals(suffix)) {
                // GIFs bypass the app loader, so maxSize and cachePath are not applied to them,
                // and their animation starts automatically.
                dc = Fresco.newDraweeControllerBuilder()
                        .setUri(imageUrl)
                        .setAutoPlayAnimations(true)
                        .build();
            } else {
                // maxSize and cachePath go into the request for the app's image loader, with
                // tap-to-retry turned off.
                ImageRequest request = new ImageRequest(imageUrl, maxSize, cachePath);
                dc = MelsavioApp.getImageLoaderBuilder()
                        .setImageRequest(request)
                        .setTapToRetryEnabled(false)
                        .setAutoPlayAnimations(true).build();
            }

            draweeView.setController(dc);
        }
    }
}
