package com.melsavio.utils.event;

/**
 * Posted to leave the edit (delete) mode of the bookshelf tabs.
 */
public class ResetShelfDeleteState {
}
