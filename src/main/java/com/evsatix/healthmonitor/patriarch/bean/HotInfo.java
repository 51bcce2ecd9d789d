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

    public String getC() {
        return this.c;
    }

    public String getE() {
        return this.e;
    }

    public String getF() {
        return this.f;
    }

    public String getG() {
        return this.g;
    }

    public String getJ() {
        return this.j;
    }

    public String getK() {
        return this.k;
    }
}
