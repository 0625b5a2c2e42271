/*
 * Header block of the game list. Gson decodes the banner array into GameHeaderBannerItem entries
 * and the recommands array into GameHeaderRecommandsItem entries. GameReturnData returns this
 * object as its recycler head.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @ClassName GameHeader
 * @Description 游戏头信息
 */

public class GameHeader {
    @SerializedName(value = "banner")
    private List<GameHeaderBannerItem> bannerItemList;
    @SerializedName(value = "recommands")
    private List<GameHeaderRecommandsItem> recommandsItemList;


    public List<GameHeaderBannerItem> getBannerItemList() {
        return bannerItemList;
    }

    public List<GameHeaderRecommandsItem> getRecommandsItemList() {
        return recommandsItemList;
    }

}
