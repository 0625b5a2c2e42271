/*
 * Wraps a single GameDetail in a field named app, which is also the JSON key Gson uses for it.
 */
package com.melsavio.loader.entitys;

/**
 * @ClassName GameDetailItem
 */

public class GameDetailItem {

    private GameDetail app;

    public GameDetail getApp() {
        return app;
    }

    public void setApp(GameDetail app) {
        this.app = app;
    }
}
