/*
 * A text field that consumes the Back and Search keys before the input method sees them, clearing
 * its focus instead. Returning true means these keys go no further; every other key gets the
 * default pre-IME handling.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ImeEditView extends EditText {

    private Context context;

    public ImeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImeEditView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            clearFocus();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
