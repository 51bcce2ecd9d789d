package com.evsatix.healthmonitor.patriarch.bean;

import java.io.Serializable;

/**
 * A parent's student. a id on the app server, b grade code, c class name, e name, f sex (1 male,
 * 2 female), g birthday yyyy-MM-dd, h photo URL, i ID number, j grade name, k school id, l class
 * id, m province student id, n school code.
 */
public class StudentInfo implements Serializable {
    private String a;
    private String b;
    private String c;
    private String e;
    private String f;
    private String g;
    private String h;
    private String i;
    private String j;
    private String k;
    private String l;
    private String m;
    private String n;

    public String getA() {
        return this.a;
    }

    public String getB() {
        return this.b;
    }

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

    public String getH() {
        return this.h;
    }

    public String getI() {
        return this.i;
    }

    public String getJ() {
        return this.j;
    }

    public String getK() {
        return this.k;
    }

    public String getL() {
        return this.l;
    }

    public String getM() {
        return this.m;
    }

    public String getN() {
        return this.n;
    }
}
