/*
 * Tests StringFormatUtils' replacement by search list, by index placeholders, by map keys and by
 * bean properties, and the exception that names a missing property.
 */
package com.belvalin.ogmall.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belvalin.ogmall.api.exception.StringFormatBeanPropertyException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringFormatUtilsTest {
	public static class Bean {
		public String getName() {
			return "张三";
		}
	}

	@Test
	public void formatsBySearchListIndexAndKey() {
		// The comma list a,b gives the search strings; each is replaced by the argument at the
		// same position, a by 1 and b by 二.
		assertEquals("1-二", StringFormatUtils.format("a-b", "a,b", "1", "二"));
		assertEquals("甲和乙", StringFormatUtils.formatIndex("{0}和{1}", "甲", "乙"));
		// A null argument is written as the text null.
		assertEquals("1+null", StringFormatUtils.formatIndex("{0}+{1}", 1, null));
		// A List argument is spread across the index placeholders.
		assertEquals("x/3", StringFormatUtils.formatIndex("{0}/{1}", Arrays.asList("x", 3)));
		assertEquals("值 k", StringFormatUtils.formatKeyValue("{k} k", Collections.singletonMap("k", "值")));
		// With false the bare key k is replaced as well, so {k} keeps its braces and becomes {值},
		// while the default replaces only {k}.
		assertEquals("{值} 值", StringFormatUtils.formatKeyValue("{k} k", Collections.singletonMap("k", "值"), false));
	}

	@Test
	public void formatBeanPropsReadsPropertiesAndNamesAMissingOne() {
		assertEquals("名字:张三", StringFormatUtils.formatBeanProps("名字:{name}", new Bean()));
		try {
			// Bean has no age property, so the exception reports {age} as its string and the
			// bean's class name.
			StringFormatUtils.formatBeanProps("{age}", new Bean());
			fail();
		} catch (StringFormatBeanPropertyException e) {
			assertEquals("{age}", e.getString());
			assertEquals(Bean.class.getName(), e.getKlass());
		}
	}
}
