/*
 * Click callbacks for the boutique section: one for a single comic with extra values, one for a
 * comic list.
 */
package com.melsavio.comic.phone.adapters;

import com.melsavio.loader.entitys.BoutiqueComicItem;
import com.melsavio.loader.entitys.BoutiqueComicListItem;

/**
 * 精品专区item的点击事件
 */
public interface BoutiqueItemClickListener {
    void onComicClicked(BoutiqueComicItem boutiqueComicItem, String param, int cloumnItemId);
    void onComicListClicked(BoutiqueComicListItem boutiqueComicListItem);
}
