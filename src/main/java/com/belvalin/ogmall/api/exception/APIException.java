/*
 * Unchecked base exception; as a RuntimeException it passes through callers that declare no throws
 * clause.
 */
package com.belvalin.ogmall.api.exception;

/**
 * API异常，本包中各异常的基类
 *
 */
public class APIException extends RuntimeException {
	private static final long serialVersionUID = 4620412785960151763L;

	public APIException(String message) {
		super(message);
	}

	/**
	 * Wraps a checked cause unchanged, as CodecUtils does with hex decoding failures.
	 */
	public APIException(Throwable cause) {
		super(cause);
	}

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
}
