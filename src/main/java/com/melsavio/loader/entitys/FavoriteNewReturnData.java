/*
 * Decodes one boolean under the key bFavoriteNew. Gson leaves it false when the key is absent.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName FavoriteNewReturnData
 * @Description 检查是否有盛文未更新
 */

public class FavoriteNewReturnData {

    @SerializedName(value = "bFavoriteNew")
    public boolean bFavoriteNew;
}
