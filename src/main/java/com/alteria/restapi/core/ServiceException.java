package com.alteria.restapi.core;

/**
 * A service call that could not be made or understood.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 4213617309842614532L;

	public ServiceException() {
		super();
	}

	public ServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServiceException(String detailMessage) {
		super(detailMessage);
	}

	public ServiceException(Throwable throwable) {
		super(throwable);
	}
}
