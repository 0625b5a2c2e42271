package com.melsavio.commonui;

/**
 * View side of a presenter that can show a short message.
 */
public interface IUIToastHandler {
    void showToast(String msg);
}
