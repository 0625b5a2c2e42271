/*
 * Serializable plain bean for one subscribed author's latest work: the author name and avatar URL,
 * the work's cover URL and name, and an update timestamp. It can be built empty and filled through
 * setters, or filled at once through the five-argument constructor.
 */
package com.melsavio.loader.entitys;

import java.io.Serializable;

public class Author_Subscribe_Entity implements Serializable {

    /**
     * 作者名称
     */
    private String authorname;

    /**
     * 作者头像
     **/
    private String headiconurl;

    /**
     * 作品封面
     */
    private String coverurl;

    /**
     * 作品名称
     */
    private String comicname;

    /**
     * 更新时间戳
     */
    private long updatestamp;

    public Author_Subscribe_Entity() {
    }

    /**
     * Arguments must come in field order: author name, head icon URL, cover URL, comic name, then
     * the timestamp. Swapping any of the four strings still compiles.
     */
    public Author_Subscribe_Entity(String authorname, String headiconurl, String coverurl, String comicname,
                                   long updatestamp) {
        this.authorname = authorname;
        this.headiconurl = headiconurl;
        this.coverurl = coverurl;
        this.comicname = comicname;
        this.updatestamp = updatestamp;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getHeadiconurl() {
        return headiconurl;
    }

    public void setHeadiconurl(String headiconurl) {
        this.headiconurl = headiconurl;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getComicname() {
        return comicname;
    }

    /**
     * The parameter is named cartoonname, but the value is stored in comicname.
     */
    public void setComicname(String cartoonname) {
        this.comicname = cartoonname;
    }

    public long getUpdatestamp() {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp) {
        this.updatestamp = updatestamp;
    }
}
