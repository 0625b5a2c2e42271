package com.melsavio.configs;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melsavio.models.UserEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user and its login key, kept in memory and in the default preferences. The login
 * key (the "key" of the login answer) is the one value behind getLoginKey, getToken,
 * getSessionKey and getUserToken.
 */
public class U17UserCfg {
    private static final String KEY_USER = "u17_user";
    private static final String KEY_LOGIN_KEY = "u17_login_key";
    private static final String KEY_ACCOUNT = "u17_account";
    private static final String KEY_PASSWORD = "u17_password";

    private static U17UserCfg instance;
    private static UserEntity user;
    private static boolean userLoaded;
    private static String loginKey;

    private U17UserCfg() {
    }

    public static U17UserCfg getInstance() {
        if (instance == null) {
            instance = new U17UserCfg();
        }
        return instance;
    }

    public static synchronized UserEntity getUser() {
        if (!userLoaded) {
            String json = SPHelper.get(KEY_USER, "");
            user = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserEntity.class);
            userLoaded = true;
        }
        return user;
    }

    public static UserEntity getUserEntity() {
        return getUser();
    }

    public static UserEntity getCurrentUser() {
        return getUser();
    }

    /**
     * Stores the user; a different user (login or logout) posts a UserChangeEvent.
     */
    public static void setUser(UserEntity newUser) {
        UserEntity oldUser = getUser();
        saveUser(newUser);
        int oldId = oldUser == null ? 0 : oldUser.getUserId();
        int newId = newUser == null ? 0 : newUser.getUserId();
        if (oldId != newId || (oldUser == null) != (newUser == null)) {
            EventBus.getDefault().post(new UserChangeEvent());
        }
    }

    public static synchronized void saveUser(UserEntity newUser) {
        user = newUser;
        userLoaded = true;
        SPHelper.put(KEY_USER, newUser == null ? "" : new Gson().toJson(newUser));
    }

    /**
     * Stores the in-memory user again after it was changed in place.
     */
    public static void saveUser() {
        saveUser(getUser());
    }

    public static synchronized String getLoginKey() {
        if (loginKey == null) {
            loginKey = SPHelper.get(KEY_LOGIN_KEY, "");
        }
        return loginKey;
    }

    public static synchronized void saveKey(String key) {
        loginKey = key == null ? "" : key;
        SPHelper.put(KEY_LOGIN_KEY, loginKey);
    }

    public static String getToken() {
        return getLoginKey();
    }

    public static String getUserToken() {
        return getLoginKey();
    }

    public static String getSessionKey() {
        return getLoginKey();
    }

    public static void setToken(String token) {
        saveKey(token);
    }

    public static void setSessionKey(String key) {
        saveKey(key);
    }

    public static void saveSessionKey(String key) {
        saveKey(key);
    }

    /**
     * Remembered sign-in of one account type (0 = own account, 1 = partner account).
     */
    public void saveAccount(String account, int type, String password) {
        SPHelper.put(accountKey(KEY_ACCOUNT, type), account == null ? "" : account);
        SPHelper.put(accountKey(KEY_PASSWORD, type), password == null ? "" : password);
    }

    public String getAccount(int type) {
        return SPHelper.get(accountKey(KEY_ACCOUNT, type), "");
    }

    public String getPassword(int type) {
        return SPHelper.get(accountKey(KEY_PASSWORD, type), "");
    }

    // Type 0 uses the plain keys, which LoginActivity also reads.
    private static String accountKey(String base, int type) {
        return type == 0 ? base : base + "_" + type;
    }
}
