/*
 * Author row for a ComicListItem list, exposing name, head icon URL and id read-only, while the
 * subscription status also has a setter.
 */
package com.melsavio.loader.entitys;

public class AuthorItem extends ComicListItem {

	private String authorname;
	private String headiconurl;
    private String id;
	private Integer subscribeStatus;

    public String getId() {
		return id;
	}

    public String getAuthorname() {
        return authorname;
    }

    public String getHeadiconurl() {
        return headiconurl;
    }


    /**
     * Unboxes the Integer field, so a status must have been set or parsed before this is called.
     */
    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }
}
