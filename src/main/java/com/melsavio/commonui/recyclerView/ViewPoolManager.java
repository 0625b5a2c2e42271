/*
 * Process-wide registry of RecyclerView pools: one lazily created instance holds a string-keyed
 * map. Lists that store and fetch under the same key recycle item views through one pool.
 */
package com.melsavio.commonui.recyclerView;

import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps RecycledViewPools under a key so several RecyclerViews can share one.
 */
public class ViewPoolManager {
    public static final String BOUTIQUE_POOL_KEY = "boutique_pool";

    private static ViewPoolManager instance;

    private final Map<String, RecyclerView.RecycledViewPool> pools = new HashMap<String, RecyclerView.RecycledViewPool>();

    private ViewPoolManager() {
    }

    public static synchronized ViewPoolManager getInstance() {
        if (instance == null) {
            instance = new ViewPoolManager();
        }
        return instance;
    }

    /**
     * Null until putPool has stored a pool under that key; a later putPool with the same key
     * replaces it.
     */
    public RecyclerView.RecycledViewPool getPool(String key) {
        return pools.get(key);
    }

    public void putPool(String key, RecyclerView.RecycledViewPool pool) {
        pools.put(key, pool);
    }
}
