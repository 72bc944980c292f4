/*
 * Wraps failures while signing data, and charset errors on text input, keeping the cause.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 签名异常
 *
 */
public class SignatureSignException extends APIException {
	private static final long serialVersionUID = -383838013098892719L;

	public SignatureSignException(Exception cause) {
		super("Signature sign exception.", cause);
	}

}
