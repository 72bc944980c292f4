/*
 * Marks request fields to copy into the sent parameter map; it is kept at runtime so reflection
 * can read it.
 */
package com.belvalin.ogmall.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface APIParam {
	Class<? extends IAPIParamSerializer> serializeClass() default NONE.class;
	
	/**
	 * Default serializer: the value's text, while null stays null.
	 */
	public class NONE implements IAPIParamSerializer<Object> {
		@Override
		public String serialize(Object value) {
			return value == null ? null : String.valueOf(value);
		}
	}
}
