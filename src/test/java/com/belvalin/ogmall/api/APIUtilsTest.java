/*
 * Checks the canonical string that APIUtils signs for a parameter map, and the length and alphabet
 * of the random string generator.
 */
package com.belvalin.ogmall.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.ogmall.api.util.SecurityUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class APIUtilsTest {
	@Test
	public void signByPriKeySignsTheCanonicalString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("B", " 乙 ");
		map.put("a", "1");
		map.put("empty", " ");
		map.put("nul", null);
		map.put("List", Arrays.asList("z", "y", "", null));
		map.put("arr", new String[] { "q" });
		// The map mixes case, padding, blank, null, list and array values to exercise every rule
		// of the canonical form.
		String sign = APIUtils.signByPriKey(APIUtils.parseSignerByPriKey(SecurityUtils.getPrivateKeyHex(APIRoundTripTest.keyPair)), map);

		// The expected string shows the rules: keys lower-cased then sorted, values trimmed, blank
		// and null values dropped, list and array elements each written as key=value in sorted
		// order.
		assertTrue(APIUtils.verifySign(APIUtils.parseSignerByPubKey(SecurityUtils.getPublicKeyHex(APIRoundTripTest.keyPair)),
				"a=1&arr=q&b=乙&list=y&list=z", sign));
	}

	@Test
	public void genRandomStringTakes16CharsFromCHARS() {
		String s = APIUtils.genRandomString();
		assertEquals(16, s.length());
		for (char c : s.toCharArray()) {
			// Only membership in CHARS is checked, not how random the choice is.
			assertTrue(APIUtils.CHARS.indexOf(c) >= 0);
		}
	}
}
