/*
 * Response holding one content string, set only by deserialization.
 */
package com.melsavio.loader.entitys;

//"{"content":"哦啊到底哦哦哦哦.ddikdkdi.d"}"
public class SpecialTypeHtmlRD {
    private String content;

    public String getContent() {
        return content;
    }
}
