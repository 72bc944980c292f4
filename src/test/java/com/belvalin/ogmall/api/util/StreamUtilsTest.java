/*
 * Tests StreamUtils: copy from a file and from a stream, each returning the byte count,
 * writeToString decoding with a named charset, and UnsupportEncodingException for an unknown
 * charset name.
 */
package com.belvalin.ogmall.api.util;

import static org.junit.Assert.assertEquals;

import com.belvalin.ogmall.api.exception.UnsupportEncodingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StreamUtilsTest {
	static final String TEXT = "流数据 stream";

	@Test
	public void copiesFromFileAndStreamsReturningTheByteCount() throws Exception {
		byte[] bytes = TEXT.getBytes("UTF-8");
		File file = File.createTempFile("stream", ".txt");
		// Removed at JVM exit so repeated runs leave no temporary files behind.
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The count is in bytes: 流数据 takes nine bytes in UTF-8, a space one and stream six, so 16
		// rather than the text's 10 characters.
		assertEquals(bytes.length, StreamUtils.copy(file, os));
		assertEquals(TEXT, os.toString("UTF-8"));

		os = new ByteArrayOutputStream();
		assertEquals(bytes.length, StreamUtils.copy(new ByteArrayInputStream(bytes), os));
		assertEquals(TEXT, os.toString("UTF-8"));

		assertEquals(TEXT, StreamUtils.writeToString(new ByteArrayInputStream(bytes), "UTF-8"));
	}

	@Test(expected = UnsupportEncodingException.class)
	public void unknownCharsetThrows() {
		StreamUtils.writeToString(new ByteArrayInputStream(new byte[] { 1 }), "no-such-charset");
	}
}
