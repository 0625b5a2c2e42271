package com.melsavio.commonui.callback;

import java.util.Objects;

/**
 * Button click of a one-button dialog, with the arguments the dialog supplies.
 */
public interface U17ClickListener {
    void onButtonClick(Objects args);
}
