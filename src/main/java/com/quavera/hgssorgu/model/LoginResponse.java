/*
 * Plain fields for a login reply: a success code, a message and a result holding a user id.
 */
package com.quavera.hgssorgu.model;

public class LoginResponse {

	public int success;

	public String message;

	public Result result;

	public class Result {
		public String user_numid;
	}
}
