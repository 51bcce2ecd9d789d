/*
 * Carries one student as strings only, with getters naming the letter fields. Being Serializable
 * lets a whole record be put into an Intent or a Bundle.
 */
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

    public String getId() {
        return this.a;
    }

    public String getGradeCode() {
        return this.b;
    }

    public String getClassName() {
        return this.c;
    }

    public String getName() {
        return this.e;
    }

    /**
     * The sex is text, so compare it with "1" or "2" rather than with numbers.
     */
    public String getSex() {
        return this.f;
    }

    /**
     * The birthday uses the yyyy-MM-dd form, which IdCardUtil.getBirthDate reads and
     * IdCardUtil.getAge turns into an age.
     */
    public String getBirthday() {
        return this.g;
    }

    public String getPhotoUrl() {
        return this.h;
    }

    public String getIdNumber() {
        return this.i;
    }

    public String getGradeName() {
        return this.j;
    }

    public String getSchoolId() {
        return this.k;
    }

    public String getClassId() {
        return this.l;
    }

    public String getStudentId() {
        return this.m;
    }

    public String getSchoolCode() {
        return this.n;
    }
}
