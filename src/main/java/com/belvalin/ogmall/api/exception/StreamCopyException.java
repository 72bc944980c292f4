/*
 * Wraps any throwable raised while copying between streams, under a fixed message.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 数据流拷贝时发生异常
 *
 */
public class StreamCopyException extends APIException {
	private static final long serialVersionUID = 9098879341526529445L;

	public StreamCopyException(Throwable e) {
		super("Copy stream error.", e);
	}
}
