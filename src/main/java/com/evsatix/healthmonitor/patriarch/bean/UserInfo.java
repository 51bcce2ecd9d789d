/*
 * Holds the login result fields as strings behind getters.
 */
package com.evsatix.healthmonitor.patriarch.bean;

/**
 * Login reply: a customer id, b nickname, l student count, jwt and its lifetime in seconds.
 */
public class UserInfo {
    private String a;
    private String b;
    private String l;
    private String jwt;
    private String expires;

    public String getCustomerId() {
        return this.a;
    }

    public String getNickname() {
        return this.b;
    }

    /**
     * The count is a string, so parse it before counting.
     */
    public String getStudentCount() {
        return this.l;
    }

    public String getJwt() {
        return this.jwt;
    }

    /**
     * The lifetime is seconds as text, so parse it before adding it to a clock time.
     */
    public String getExpires() {
        return this.expires;
    }
}
