package com.cisco.common.exception;

/**
 * Base exception of the services, carrying an error code (0 when none is given).
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * This stays 0 when a constructor without a code is used.
	 */
	private int errorCode;

	public ServiceException() {
		super();
	}

	public ServiceException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public ServiceException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ServiceException(String message) {
		super(message);
	}

	public int getErrorCode() {
		return errorCode;
	}

}
