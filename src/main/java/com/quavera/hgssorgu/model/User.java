/*
 * Holds the user and pass pair that PttFetcher reads from Hawk under Constants.USERS.
 */
package com.quavera.hgssorgu.model;

public class User {

	public String user;

	public String pass;

	public User(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}
}
