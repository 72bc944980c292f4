/*
 * Contract for an error code plus message template that responses can report.
 */
package com.belvalin.ogmall.api.exception;

/**
 * API错误类型，错误信息可含{0}形式的占位符
 *
 */
public interface APIErrorType {
	String getErrCode();

	String getErrMsg();
}
