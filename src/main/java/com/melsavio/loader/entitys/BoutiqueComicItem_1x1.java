/*
 * Item kind that parseJson builds for comicType 2, adding a description and an author name to the
 * general fields.
 */
package com.melsavio.loader.entitys;

public class BoutiqueComicItem_1x1 extends BoutiqueComicItemGeneral {
    private String description;
    
    
    /**
      * 作者名称 author_name
	   */
    private String author_name =" ";
    /**
     * Reads author_name, which starts as a single space rather than null when the JSON omits it.
     */
    public String getAuthor() {
        return author_name;
    }

    public void setAuthor(String author) {
        this.author_name = author;
    }


  public String getDescription() {
      return description;
  }

  public void setDescription(String description) {
      this.description = description;
  }

}
