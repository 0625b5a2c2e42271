/*
 * Receives drawing events from DrawableUtil: an event code and an optional entity.
 */
package com.melsavio.phone.read.core.danmu;

public interface ICallback {

    void onEvent(int event, Object entity);
}
