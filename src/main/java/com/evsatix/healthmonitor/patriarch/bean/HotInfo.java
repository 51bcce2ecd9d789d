/*
 * Holds one notice as strings behind getters; there are no setters or constructors, so nothing in
 * the class fills the fields.
 */
package com.evsatix.healthmonitor.patriarch.bean;

/**
 * A school notice: c title, j date, k HTML content, e f g image URLs.
 */
public class HotInfo {
    private String c;
    private String e;
    private String f;
    private String g;
    private String j;
    private String k;

    public String getTitle() {
        return this.c;
    }

    public String getImageUrl1() {
        return this.e;
    }

    public String getImageUrl2() {
        return this.f;
    }

    public String getImageUrl3() {
        return this.g;
    }

    public String getDate() {
        return this.j;
    }

    /**
     * The content is HTML; HtmlUtil.stripHtml gives its plain text.
     */
    public String getContent() {
        return this.k;
    }
}
