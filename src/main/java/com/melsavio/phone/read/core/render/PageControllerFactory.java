/*
 * Returns a new controller for the type: TYPE_FLIP builds a FlipHorizotalController, TYPE_LIST a
 * ListPageController, and any other value returns null.
 */
package com.melsavio.phone.read.core.render;

import android.content.Context;

public class PageControllerFactory {
    public static final int TYPE_FLIP = 0;
    public static final int TYPE_LIST = 1;

    public static PageControler createController(ListImageView view, Context context, int type) {
        PageControler controler = null;
        switch (type) {
        case TYPE_FLIP:
            controler = new FlipHorizotalController(view, context);
            break;
        case TYPE_LIST:
            controler = new ListPageController(view, context);
            break;
        }
        return controler;
    }
}
