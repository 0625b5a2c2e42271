package com.melsavio.loader.entitys;

/**
 * Extension for action type 9 adding a state and a URL.
 */
public class UserMessageExtType9 extends UserMessageExtBase {

    /**
     * Defaults of 1 and an empty string remain whenever the ext object lacks the state or url key.
     */
    private int state = 1;
    private String url = "";

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
