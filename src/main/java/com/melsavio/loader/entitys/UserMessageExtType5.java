package com.melsavio.loader.entitys;

/**
 * Extension for action type 5 that adds a URL read from the ext key url.
 */
public class UserMessageExtType5 extends UserMessageExtBase {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
