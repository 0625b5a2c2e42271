/*
 * A rank-list holder with no views or behaviour of its own beyond the inherited base.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;

public class NewRankDividedHolder_Decoration extends NewRankRecyclerViewHolder {
    public NewRankDividedHolder_Decoration(View itemView, Context context) {
        super(itemView, context);
    }
}
