/*
 * Reports an unsupported charset name, carrying that name both in the message and through
 * getCharset.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 不支持的数据编码方式时抛出
 *
 */
public class UnsupportEncodingException extends APIException {
	private static final long serialVersionUID = -8486183333483675964L;

	private String charset;

	public UnsupportEncodingException(String charset) {
		super("Encodeing=(" + charset + ") is not supported.");
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

}
