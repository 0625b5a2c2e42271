/*
 * A separate holder type that adds no fields or behaviour and passes its constructor arguments
 * straight to the parent.
 */
package com.melsavio.comic.phone.viewholders;

import android.content.Context;
import android.view.View;

public class NewBoutiqueDividedHolder_Decoration extends NewBoutiqueRecyclerViewHolder {
    public NewBoutiqueDividedHolder_Decoration(View itemView, Context context) {
        super(itemView, context);
    }
}
