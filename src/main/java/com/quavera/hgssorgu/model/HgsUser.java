/*
 * Holds the email and password that MainActivity passes to HgsFetcher.login.
 */
package com.quavera.hgssorgu.model;

public class HgsUser {

    public String email;

    public String password;

    public HgsUser(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
