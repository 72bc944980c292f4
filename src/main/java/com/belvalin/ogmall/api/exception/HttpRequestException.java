/*
 * Unchecked APIException for failed HTTP calls; a refused connection raises it in HttpRequestTest.
 */
package com.belvalin.ogmall.api.exception;

/**
 * HTTP请求异常
 *
 */
public class HttpRequestException extends APIException {
	private static final long serialVersionUID = -2203386791187095634L;

	public HttpRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
