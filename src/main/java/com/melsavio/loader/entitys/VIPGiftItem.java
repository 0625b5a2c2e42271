/*
 * Holds one VIP gift comic as three strings, its id, URL and name, with plain getters and setters;
 * the id is kept as a string, not a number.
 */
package com.melsavio.loader.entitys;

public class VIPGiftItem {
	private String comicid;
	private String comicurl;
	private String comicname;

	public String getComicid() {
		return comicid;
	}

	public void setComicid(String comicid) {
		this.comicid = comicid;
	}

	public String getComicurl() {
		return comicurl;
	}

	public void setComicurl(String comicurl) {
		this.comicurl = comicurl;
	}

	public String getComicname() {
		return comicname;
	}

	public void setComicname(String comicname) {
		this.comicname = comicname;
	}
}
