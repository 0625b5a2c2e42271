/*
 * Subscription feed entry that adds author, icon, comic and update fields to ComicListItem, each
 * mapped by its exact field name.
 */
package com.melsavio.loader.entitys;

public class Subscribe_Item extends ComicListItem
{
    private String id;
    private String authorname;
    private String headiconurl;
    private String comicurl;
    private String comicname;
    /**
     * This is the only camelCase field here, so the JSON key must be chapterName; its getter is
     * spelled getChaptername.
     */
    private String chapterName;
    private String updatestamp;
    public String id() 
    {
        return id;
    }
    public String getAuthorname() 
    {
        return authorname;
    }
    public String getHeadiconurl()
    {
        return headiconurl;
    }
    public String getComicurl() 
    {
        return comicurl;
    }
    public String getComicname() 
    {
        return comicname;
    }
    public String getUpdatestamp() { return updatestamp; }
    public String getChaptername()
    {
        return chapterName;
    }
}
