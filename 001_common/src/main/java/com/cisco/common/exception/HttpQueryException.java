/*
 * A ServiceException that also records the URL of the failed HTTP query. Only the two URL-taking
 * constructors set it, so getUrl returns null otherwise.
 */
package com.cisco.common.exception;

public class HttpQueryException extends ServiceException {

	private static final long serialVersionUID = 1L;
	private String url;

	public HttpQueryException() {
		super();
	}

	public HttpQueryException(int errorCode) {
		super(errorCode);
	}

	public HttpQueryException(int errorCode, String message) {
		super(errorCode, message);
	}

	public HttpQueryException(String message) {
		super(message);
	}
	
	public HttpQueryException(int errorCode, String message, String url) {
		super(errorCode, message);
		this.url = url;
	}
	
	public HttpQueryException(String message, String url) {
		// Supplies error code 0 when only a message and URL are given.
		this(0, message, url);
	}

	public String getUrl() {
		return url;
	}

}
