/*
 * Turns a field value into the text put in request parameters.
 */
package com.belvalin.ogmall.api;

public interface IAPIParamSerializer<T> {
	String serialize(T value);
}
