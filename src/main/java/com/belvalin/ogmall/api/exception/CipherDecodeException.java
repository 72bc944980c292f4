/*
 * Wraps a decryption or decrypted-text decoding failure under a fixed message, keeping the cause.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 密码解码异常
 *
 */
public class CipherDecodeException extends APIException {
	private static final long serialVersionUID = -826884918339726322L;

	public CipherDecodeException(Exception cause) {
		super("Cipher decode exception.", cause);
	}
}
