/*
 * Marks a failure to turn a response body into a result. Parsers wrap the underlying exception as
 * its cause, and callers can catch it as a ServiceException.
 */
package com.alteria.restapi.core;

/**
 * 解析结果异常
 */
public class ParseResultException extends ServiceException{

	private static final long serialVersionUID = -687434233700105819L;

	public ParseResultException() {
		super();
	}

	public ParseResultException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ParseResultException(String detailMessage) {
		super(detailMessage);
	}

	public ParseResultException(Throwable throwable) {
		super(throwable);

	}

}
