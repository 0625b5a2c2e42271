package com.melsavio.configs;

/**
 * Posted when the signed-in user changes (login, logout or a new user object).
 */
public class UserChangeEvent {
}
