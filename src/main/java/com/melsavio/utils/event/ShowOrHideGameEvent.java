package com.melsavio.utils.event;

/**
 * Posted when the game-centre entry should be shown or hidden again.
 */
public class ShowOrHideGameEvent {
}
