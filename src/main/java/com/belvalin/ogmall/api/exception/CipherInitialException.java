/*
 * Wraps a failure to obtain a cipher instance, keeping the underlying cause attached.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 密码初始化异常
 *
 */
public class CipherInitialException extends APIException {
	private static final long serialVersionUID = 5795211207245772874L;

	public CipherInitialException(Exception cause) {
		super("Cipher initial exception.", cause);
	}

	
}
