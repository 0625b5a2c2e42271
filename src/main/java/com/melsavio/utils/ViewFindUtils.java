/*
 * Casts findViewById to the type the caller assigns it to. A wrong type throws ClassCastException
 * at the call site.
 */
package com.melsavio.utils;

import android.view.View;

public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}
