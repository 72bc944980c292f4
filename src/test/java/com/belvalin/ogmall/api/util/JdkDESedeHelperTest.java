/*
 * Checks that JdkDESedeHelper, built from a hex key, returns that key unchanged and round-trips
 * text through its Base64, hex and stream forms, and that a different key fails with
 * CipherDecodeException.
 */
package com.belvalin.ogmall.api.util;

import static org.junit.Assert.assertEquals;

import com.belvalin.ogmall.api.exception.CipherDecodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class JdkDESedeHelperTest {
	static final String KEY = "0123456789abcdeffedcba98765432100123456789abcdef";
	static final String TEXT = "三重DES text";

	@Test
	public void roundTripsThroughBase64HexAndStreams() throws Exception {
		JdkDESedeHelper coder = new JdkDESedeHelper(KEY);
		// The key is given in lower case, so equality also shows getKeyHex returns lower case.
		assertEquals(KEY, coder.getKeyHex());
		assertEquals(TEXT, coder.getBase64DecodedText(coder.getEncodedBase64(TEXT, "UTF-8"), "UTF-8"));
		assertEquals(TEXT, coder.getHexDecodedText(coder.getEncodedHex(TEXT, "UTF-8"), "UTF-8"));

		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		// The stream methods write to the given output; the decoded bytes are compared as UTF-8
		// text.
		coder.encodeStream(new ByteArrayInputStream(TEXT.getBytes("UTF-8")), encoded);
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		coder.decodeStream(new ByteArrayInputStream(encoded.toByteArray()), decoded);
		assertEquals(TEXT, decoded.toString("UTF-8"));
	}

	@Test(expected = CipherDecodeException.class)
	public void anotherKeyCannotDecode() {
		String base64 = new JdkDESedeHelper(KEY).getEncodedBase64(TEXT, "UTF-8");
		// Another 24-byte key cannot decode text encrypted under the first one.
		new JdkDESedeHelper("fedcba98765432100123456789abcdeffedcba9876543210").getBase64DecodedText(base64, "UTF-8");
	}
}
