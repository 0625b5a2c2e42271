/*
 * Turns one ranking block from the server into a flat display list: a header bar built from the
 * block's own fields, up to maxSize ranked comics, then a closing decoration item.
 * parseJsonIntoDividedList deserializes each comic through the caller's Gson context. It then
 * passes each item to handCustomUiType, which stamps the rank, medal icon, the block's arg pair
 * and a column decoration.
 */
package com.melsavio.loader.entitys;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsavio.comic.phone.R;

import java.util.ArrayList;
import java.util.List;

public class RankNewListItem {
    private List<RankDividedItem> subRankDividedItemList;


    public List<RankDividedItem> getSubRankDividedItemList() {
        return subRankDividedItemList;
    }

    public void setSubRankDividedItemList(List<RankDividedItem> subRankDividedItemList) {
        this.subRankDividedItemList = subRankDividedItemList;
    }

    //排行榜专用的josn解析
    public void parseJsonIntoDividedList(JsonElement jsonElement, JsonDeserializationContext context){
        // Each early return leaves subRankDividedItemList as it was, which is null on a fresh
        // object; a missing maxSize counts as -1 and stops parsing here.
        if (jsonElement == null) return;
        JsonObject innerObj = jsonElement.getAsJsonObject();
        if (innerObj == null) return;
        int maxSize = -1;
        JsonElement sizeEle = innerObj.get("maxSize");
        if (sizeEle != null){
            maxSize = sizeEle.getAsInt();
        }
        if (maxSize < 0) return;
        JsonElement listEle = innerObj.get("comics");
        if (listEle == null) return;
        JsonArray jsonArray = listEle.getAsJsonArray();
        if (jsonArray == null) return;
        int json_size = jsonArray.size();
        if (json_size <= 0) return;
        // Example: 5 comics with maxSize 3 give 3 ranked items, and maxSize 0 keeps only the bar
        // and the decoration.
        if (json_size > maxSize) json_size = maxSize; //截取一定数量的数据
        subRankDividedItemList = new ArrayList<>();
        //bar
        RankDividedItem_bar rankDividedItem_bar = new RankDividedItem_bar();
        // These defaults go to every item when the block has no argName or argValue;
        // handCustomUiType ignores the pair while it stays empty and 0.
        String arg_value = "";
        int arg_value_int = 0;
        //标题
        JsonElement titleIconElement = innerObj.get("titleIconUrl");
        if (titleIconElement != null){
            rankDividedItem_bar.setTitleIconUrl(titleIconElement.getAsString());
        }
        //标题文字
        JsonElement itemTitleElement = innerObj.get("itemTitle");
        if (itemTitleElement != null){
            rankDividedItem_bar.setItemTitle(itemTitleElement.getAsString());
        }
        //描述
        JsonElement descriptionElement = innerObj.get("description");
        if (descriptionElement != null){
            rankDividedItem_bar.setDescription(descriptionElement.getAsString());
        }
        //MoreArg
        JsonElement argNameElement = innerObj.get("argName");
        if (argNameElement != null){
            arg_value = argNameElement.getAsString();
            rankDividedItem_bar.setArgName(argNameElement.getAsString());
        }
        JsonElement argValueElement = innerObj.get("argValue");
        if (argValueElement != null){
            rankDividedItem_bar.setArgValue(argValueElement.getAsInt());
            arg_value_int = argValueElement.getAsInt();
        }
        // The bar goes first, so ranked comic i sits at list index i + 1 and the decoration comes
        // last; 3 comics give a list of 5 entries.
        subRankDividedItemList.add(rankDividedItem_bar);
        for (int i = 0 ; i < json_size; i++){
            // Deserializing as RankDividedItem_normal runs its constructor, which sets UI type 3;
            // the decoration switch in handCustomUiType depends on that value.
            RankDividedItem rankDividedItem = context.deserialize(jsonArray.get(i), RankDividedItem_normal.class);
            handCustomUiType(rankDividedItem, i , arg_value , arg_value_int);
            subRankDividedItemList.add(rankDividedItem);
        }
        subRankDividedItemList.add(new RankDividedItem_decoration());
    }

    /**
     * Only RankDividedItem_normal items get rank data; position is the 0-based comic index, so 0,
     * 1 and 2 get the first, second and third icons, and later ranks keep iconResId 0.
     */
    private void handCustomUiType(RankDividedItem rankDividedItem , int position , String arg_value ,int arview_int){
        if (rankDividedItem instanceof RankDividedItem_normal){
            ((RankDividedItem_normal)rankDividedItem).setPosition(position);
            switch (position){
                case 0:
                    ((RankDividedItem_normal)rankDividedItem).setIconResId(R.mipmap.icon_rank_first);
                    break;
                case 1:
                    ((RankDividedItem_normal)rankDividedItem).setIconResId(R.mipmap.icon_rank_second);
                    break;
                case 2:
                    ((RankDividedItem_normal)rankDividedItem).setIconResId(R.mipmap.icon_rank_third);
                    break;
            }
            // The pair is copied when either half is set, so argName "" with argValue 5 still
            // copies both values.
            if (!TextUtils.isEmpty(arg_value) || arview_int > 0){
                ((RankDividedItem_normal)rankDividedItem).setBelongArgName(arg_value);
                ((RankDividedItem_normal)rankDividedItem).setBelongArgValue(arview_int);
            }
        }
        // Worked example for positions 0 to 5: 0 and 3 get decoration 1, 2 and 5 get 2, and 1 and
        // 4 are left unchanged.
        switch (rankDividedItem.getDividedUIType()){
            case 3:
                // 每行三个：左列与右列各自设置装饰类型
                if (position%3 == 0){
                    rankDividedItem.setDecorationType(1);
                }else if ( position%3 == 2){
                    rankDividedItem.setDecorationType(2);
                }
                break;
        }
    }
}
