package com.melsavio.comic.phone.models;

/**
 * Posted when the delete cell of the emoticon grid is tapped.
 */
public class EmotionDeleteEvent {
}
