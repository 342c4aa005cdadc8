/*
 * Checked exception that execute() throws when its connectivity check finds the device offline.
 */
package com.alteria.restapi.core;

public class ServiceConnectionException extends ServiceException {

	private static final long serialVersionUID = -687434233700105819L;

	public ServiceConnectionException(String message) {
		super(message);
	}
}
