package com.melsavio.utils.event;

/**
 * Posted when the user data shown should be reloaded.
 */
public class RefreshUserData {
}
