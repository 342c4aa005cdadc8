package com.pelleza.android.model;

import java.io.Serializable;

/**
 * The error object of a failed API answer.
 */
public class ErrorMsg implements Serializable {

	private static final long serialVersionUID = 6043920741181412254L;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
