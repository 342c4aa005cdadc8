/*
 * Holds the login answer: Jackson fills authToken from the JSON key access_token, and getAuthToken
 * returns it as read.
 */
package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = -1969617012345043170L;

	@JsonProperty("access_token")
	private String authToken;

	public String getAuthToken() {
		return authToken;
	}
}
