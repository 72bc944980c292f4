/*
 * Reports that a string could not be mapped onto a bean's properties, keeping the input string and
 * the bean's class name for callers to read back.
 */
package com.belvalin.ogmall.api.exception;

/**
 * 传入字符根据指定形式无法创建Bean时抛出
 *
 */
public class StringFormatBeanPropertyException extends APIException {
	private static final long serialVersionUID = 8388460828513604160L;
	
	private String klass;
	private String string;
	
	public StringFormatBeanPropertyException(String string, Class<?> klass, Throwable e) {
		super("Can't format string({string}) by bean({klass}) property.", e);
		// Only the class name is kept, and a null class fails here with NullPointerException.
		this.klass = klass.getName();
		this.string = string;
	}
	
	public String getKlass() {
		return klass;
	}

	public String getString() {
		return string;
	}

}
