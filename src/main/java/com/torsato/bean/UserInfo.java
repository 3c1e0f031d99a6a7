/*
 * A plain user bean: uid, username and token, each a nullable String.
 */
package com.torsato.bean;

/**
 * A user: the channel's before huLogin, TorsaTo's after it.
 */
public class UserInfo {
    private String uid;
    private String username;
    /**
     * After huLogin, the token is the value the server answered with.
     */
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
