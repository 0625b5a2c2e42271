package com.melsavio.loader.entitys.comic;

/**
 * Answer of subscribe/setAuthor: whether the author is now subscribed.
 */
public class ComicStaticAuthorSubscribe {

    private boolean subscribe;

    public boolean getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
