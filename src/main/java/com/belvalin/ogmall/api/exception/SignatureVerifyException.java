/*
 * Wraps errors raised while verifying a signature; an invalid signature itself yields false
 * instead.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 签名校验异常
 *
 */
public class SignatureVerifyException extends APIException {
	private static final long serialVersionUID = -5087656837089099215L;

	public SignatureVerifyException(Exception cause) {
		super("Signature verify exception.", cause);
	}

}
