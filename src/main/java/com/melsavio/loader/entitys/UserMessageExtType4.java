/*
 * Extension for action type 4 carrying a title, an H5 page URL and a share flag, each set from the
 * matching ext key when present.
 */
package com.melsavio.loader.entitys;

public class UserMessageExtType4  extends UserMessageExtBase{
	private String title; /** 标题 */
	private String url;  /** H5的url */

    /**
     * Remains false when the ext object has no canToolBarShare key.
     */
    private boolean canToolBarShare; //是否可以分享,默认不可以分享


	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public boolean isCanToolBarShare() {
        return canToolBarShare;
	}
	public void setCanToolBarShare(boolean canToolBarShare) {
        this.canToolBarShare = canToolBarShare;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
