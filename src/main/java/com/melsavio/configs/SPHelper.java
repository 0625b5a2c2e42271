/*
 * Reads and writes typed values in SharedPreferences, in either the default file or a named one.
 * The two-argument overloads forward to the three-argument ones. Lists are stored as JSON text and
 * read back element by element with Gson. Every call resolves the file through U17AppCfg's
 * application context, so U17AppCfg.init must have run first.
 */
package com.melsavio.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences access. The two-argument forms use the app's default file
 * (com.melsavio.phone.SharedPreferences), the three-argument forms the named file.
 */
public class SPHelper {
    public static final String DEFAULT_NAME = "com.melsavio.phone.SharedPreferences";

    private static SharedPreferences prefs(String name) {
        // The file is looked up on every call. Without an application context set by
        // U17AppCfg.init, this throws NullPointerException.
        return U17AppCfg.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The default's type picks the overload and so the stored type: get(key, 0) reads an int and
     * get(key, 0L) reads a long. Reading a key with a type other than the one written throws
     * ClassCastException.
     */
    public static boolean get(String key, boolean def) {
        return get(DEFAULT_NAME, key, def);
    }

    public static int get(String key, int def) {
        return get(DEFAULT_NAME, key, def);
    }

    public static long get(String key, long def) {
        return get(DEFAULT_NAME, key, def);
    }

    public static String get(String key, String def) {
        return get(DEFAULT_NAME, key, def);
    }

    public static boolean get(String name, String key, boolean def) {
        return prefs(name).getBoolean(key, def);
    }

    public static int get(String name, String key, int def) {
        return prefs(name).getInt(key, def);
    }

    public static long get(String name, String key, long def) {
        return prefs(name).getLong(key, def);
    }

    public static String get(String name, String key, String def) {
        return prefs(name).getString(key, def);
    }

    public static void put(String key, boolean value) {
        put(DEFAULT_NAME, key, value);
    }

    public static void put(String key, int value) {
        put(DEFAULT_NAME, key, value);
    }

    public static void put(String key, long value) {
        put(DEFAULT_NAME, key, value);
    }

    public static void put(String key, String value) {
        put(DEFAULT_NAME, key, value);
    }

    public static void put(String name, String key, boolean value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public static void put(String name, String key, int value) {
        prefs(name).edit().putInt(key, value).apply();
    }

    public static void put(String name, String key, long value) {
        prefs(name).edit().putLong(key, value).apply();
    }

    public static void put(String name, String key, String value) {
        prefs(name).edit().putString(key, value).apply();
    }

    /**
     * A list is stored as its JSON text under the key.
     */
    public static void putList(String key, List<?> list) {
        put(key, new Gson().toJson(list));
    }

    public static ArrayList<String> getList(String key) {
        return getList(key, String.class);
    }

    public static <T> ArrayList<T> getList(String key, Class<T> itemClass) {
        // A missing key, or JSON that is not an array, gives an empty list. Malformed text is not
        // caught, so the parser's exception reaches the caller. Each element is converted with
        // Gson to itemClass: ["a","b"] with String.class gives [a, b].
        ArrayList<T> result = new ArrayList<>();
        String json = get(key, (String) null);
        if (json == null) {
            return result;
        }
        Gson gson = new Gson();
        JsonElement element = new JsonParser().parse(json);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                result.add(gson.fromJson(item, itemClass));
            }
        }
        return result;
    }
}
