/*
 * Wraps a failure to obtain a signature instance, keeping the underlying cause attached.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 签名初始化异常
 *
 */
public class SignatureInitialException extends APIException {
	private static final long serialVersionUID = 2295568190346486459L;

	public SignatureInitialException(Exception cause) {
		super("Signature initial exception.", cause);
	}

}
