/*
 * Wraps failures while restoring or generating keys, under a fixed message and keeping the cause.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 密码密钥生成异常
 *
 */
public class CipherKeyGenerateException extends APIException {
	private static final long serialVersionUID = -3257120925387764168L;

	public CipherKeyGenerateException(Exception cause) {
		super("Cipher key generate exception.", cause);
	}
}
