/*
 * Wraps an encryption or source-text encoding failure under a fixed message, keeping the cause.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 密码编码异常
 *
 */
public class CipherEncodeException extends APIException {
	private static final long serialVersionUID = -1289812520687683086L;

	public CipherEncodeException(Exception cause) {
		super("Cipher encode exception.", cause);
	}
}
