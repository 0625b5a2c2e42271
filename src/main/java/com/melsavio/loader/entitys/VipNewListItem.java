/*
 * Turns one JSON group into a flat list of rows: a header bar, up to maxSize comic rows, then a
 * decoration footer. parseJsonIntoDividedList reads the header fields, chooses the bar's style and
 * click action from canMore, and deserializes each comic through the supplied Gson context. It
 * then hands each comic to handCustomUiType, which records the comic's index, the group's arg name
 * and value, and its left or right decoration. The list is built only when maxSize is present and
 * non-negative and the comics array is non-empty.
 */
package com.melsavio.loader.entitys;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class VipNewListItem {
    /**
     * A parse that finds no comics leaves this untouched, so it stays null on a fresh object.
     */
    private List<VipDividedItem> subVipDividedItemList;

    /*
    parser Json
     */
    public void parseJsonIntoDividedList(JsonElement jsonElement, JsonDeserializationContext context) {
        // A JSON null or non-object element makes getAsJsonObject throw rather than return null.
        if (jsonElement != null) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null) {
                int num;
                // -1 marks an absent key, so without maxSize the whole group is skipped. maxSize 0
                // passes the check and yields only a header and a footer.
                int maxSize = -1;
                String dividedArgName = "";
                int dividedArgValue = 0;
                //maxSize
                JsonElement maxSizeJsonElement = jsonObject.get("maxSize");
                if (maxSizeJsonElement != null) {
                    maxSize = maxSizeJsonElement.getAsInt();
                }
                if (maxSize >= 0) {
                    //comicList elements
                    JsonElement comicListJsonElement = jsonObject.get("comics");
                    if (comicListJsonElement != null) {
                        JsonArray comicListJsonArray = comicListJsonElement.getAsJsonArray();
                        if (comicListJsonArray != null) {
                            num = comicListJsonArray.size();
                            if (num > 0) {
                                // Caps the comic rows at maxSize: with 7 comics and maxSize 6, num
                                // becomes 6 and the seventh is dropped.
                                num = num > maxSize ? maxSize : num;
                                subVipDividedItemList = new ArrayList<>();
                                //头部title控制器,默认有更多跳转
                                VipDividedItem_bar dividedItemBar = new VipDividedItem_bar();
                                //解析标题+url
                                JsonElement titleIconJsonElement = jsonObject.get("titleIconUrl");
                                if (titleIconJsonElement != null) {
                                    dividedItemBar.setTitleIconUrl(titleIconJsonElement.getAsString());
                                }
                                JsonElement itemTitleJsonElement = jsonObject.get("itemTitle");
                                if (itemTitleJsonElement != null) {
                                    dividedItemBar.setItemTitle(itemTitleJsonElement.getAsString());
                                }
                                //解析message
                                JsonElement descriptionJsonElement = jsonObject.get("description");
                                if (descriptionJsonElement != null) {
                                    dividedItemBar.setDescription(descriptionJsonElement.getAsString());
                                }
                                //解析跳转
                                JsonElement canMoreJsonElement = jsonObject.get("canMore");
                                if (canMoreJsonElement != null) {
                                    dividedItemBar.setCanMore(canMoreJsonElement.getAsBoolean());
                                }
                                //跳转标赛-type Name
                                JsonElement argNameJsonElement = jsonObject.get("argName");
                                if (argNameJsonElement != null) {
                                    dividedItemBar.setArgName(argNameJsonElement.getAsString());
                                    // Kept in locals too, so that each comic row below inherits
                                    // the group's jump target.
                                    dividedArgName = argNameJsonElement.getAsString();
                                }
                                JsonElement argValueJsonElement = jsonObject.get("argValue");
                                if (argValueJsonElement != null) {
                                    dividedItemBar.setArgValue(argValueJsonElement.getAsInt());
                                    dividedArgValue = argValueJsonElement.getAsInt();
                                }
                                //relate
                                if (dividedItemBar.isCanMore()) {
                                    // canMore defaults to true, so a missing key gives the "more"
                                    // style with a comic-list jump.
                                    dividedItemBar.setBarUiType(VipDividedItem_bar.VIPBARUITYPE_MORE);
                                    dividedItemBar.setDividedActionType(VipDividedItem.DIVIDEDACTIONTYPE_COMICLIST);
                                } else {
                                    // Without "more", the bar ignores clicks.
                                    dividedItemBar.setBarUiType(VipDividedItem_bar.VIPBARUITYPE_NONE);
                                    dividedItemBar.setDividedActionType(VipDividedItem.DIVIDEDACTIONTYPE_EMPTY);
                                }
                                // The bar goes first, the comic rows follow in array order, and
                                // the footer is added last.
                                subVipDividedItemList.add(dividedItemBar);
                                //单个漫画描述信息
                                for (int i = 0; i < num; i++) {
                                    // Gson builds the row through the no-arg constructor of
                                    // VipDividedItem_normal, so its UI type and detail action are
                                    // set before handCustomUiType runs.
                                    VipDividedItem dividedItemN3 = context.deserialize((comicListJsonArray.get(i)), VipDividedItem_normal.class);
                                    handCustomUiType(dividedItemN3, i, dividedArgName, dividedArgValue);//handle diff UI
                                    subVipDividedItemList.add(dividedItemN3);
                                }
                                //底部装饰控制器:scissors(剪刀可爱萌萌哒)
                                VipDividedItem_decoration dividedItemDecoration = new VipDividedItem_decoration();
                                subVipDividedItemList.add(dividedItemDecoration);
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * Stamps a deserialized comic with its index in the group and with the group's arg name and
     * value, then marks its column decoration.
     */
    private void handCustomUiType(VipDividedItem dividedItem, int position, String tagName, int tagValue) {
        if (dividedItem instanceof VipDividedItem_normal) {
            ((VipDividedItem_normal) dividedItem).setPosition(position);
            // The name and value are copied together: an empty name with value 5 still copies the
            // empty name, while an empty name with value 0 leaves whatever the row already holds.
            if ((!TextUtils.isEmpty(tagName)) || tagValue > 0) {
                ((VipDividedItem_normal) dividedItem).setBelongArgName(tagName);
                ((VipDividedItem_normal) dividedItem).setBelongArgValue(tagValue);
            }
        }
        // Only comic rows get a decoration; the bar and decoration cases do nothing, and any other
        // UI type matches no case.
        switch (dividedItem.getDividedUIType()) {
            case VipDividedItem.DIVIDEDUITYPE_DECORATION:
                break;
            case VipDividedItem.DIVIDEDUITYPE_BAR:
                break;
            case VipDividedItem.DIVIDEDUITYPE_NORMAL_3:
                // Index modulo 3 picks the column: 0, 3 and 6 are left, 2, 5 and 8 are right, and
                // 1, 4 and 7 keep decorationType 0. The index starts at 0 in each group.
                if (position % 3 == 0) {//左边分隔线剪刀
                    dividedItem.setDecorationType(VipDividedItem.DIVIDEDDECORATIONLEFT);
                } else if (position % 3 == 2) {//右边分隔线剪刀
                    dividedItem.setDecorationType(VipDividedItem.DIVIDEDDECORATIONRIGHT);
                }
                break;
        }
    }

    public List<VipDividedItem> getSubVipDividedItemList() {
        return subVipDividedItemList;
    }

    public void setSubVipDividedItemList(List<VipDividedItem> subVipDividedItemList) {
        this.subVipDividedItemList = subVipDividedItemList;
    }
}
