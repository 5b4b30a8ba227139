// Stand-in for xUtils 2's HttpException: why a request failed (an error status or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	/** The HTTP status, 0 when no reply came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
