/*
 * Copies bytes from a stream or a file to an output stream through an 8192-byte buffer, optionally
 * closing either side. It also reads a whole stream into a String in a given charset, building on
 * copy. An IOException during copying is rethrown as StreamCopyException, while errors while
 * closing are ignored.
 */
package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.StreamCopyException;
import com.belvalin.ogmall.api.exception.UnsupportEncodingException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils
{
	/**
	 * 默认的缓冲区大小。
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * 关闭流。
	 * 
	 * @param clo
	 *            the closeable
	 */
	public static void close(Closeable clo)
	{
		try
		{
			// Null is ignored, so callers can close a stream that was never opened.
			if (clo != null)
			{
				clo.close();
			}
		}
		catch (IOException ignored)
		{
			// 关闭失败时忽略
		}
	}

	public static long copy(InputStream is, OutputStream os)
	{
		return copy(is, os, false, false);
	}

	/**
	 * 从输入流中读取到输出流中。
	 * 
	 * @param is
	 *            the input stream
	 * @param os
	 *            the output stream
	 * @param closeOutputStream
	 *            true if close the output stream
	 * @param closeInputStream
	 *            true if close the input stream
	 * @return 复制的字节数
	 */
	public static long copy(InputStream is, OutputStream os, boolean closeOutputStream, boolean closeInputStream)
	{
		try
		{
			// 数据总统计。
			long byteCount = 0;
			// 缓冲区。
			byte[] buffer = new byte[BUFFER_SIZE];
			// 读取的字节数。
			int bytesRead = -1;

			// Reads until read returns -1; each chunk is written out and added to the byte count,
			// which is returned.
			while ((bytesRead = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, bytesRead);
				byteCount += bytesRead;
			}

			// Flushing before the finally block lets buffered output reach the target before it
			// may be closed.
			os.flush();
			return byteCount;
		}
		catch (IOException e)
		{
			throw new StreamCopyException(e);
		}
		finally
		{
			// Runs on success and failure alike, so a requested close always happens.
			if (closeOutputStream)
			{
				close(os);
			}

			if (closeInputStream)
			{
				close(is);
			}
		}
	}

	/**
	 * 复制文件内容到指定输出流中。
	 */
	public static long copy(File srcFile, OutputStream os)
	{
		InputStream is = null;
		try
		{
			is = new BufferedInputStream(new FileInputStream(srcFile));

			// The inner copy closes the input; the outer finally closes it again, which has no
			// further effect.
			return copy(is, os, false, true);
		}
		catch (IOException e)
		{
			throw new StreamCopyException(e);
		}
		finally
		{
			close(is);
		}
	}

	public static String writeToString(InputStream is, String charset)
	{
		try
		{
			// Null input is rejected with a NullPointerException that is not wrapped.
			if (is == null || charset == null)
			{
				throw new NullPointerException();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Closing the buffered wrapper flushes it into baos before toByteArray. The input
			// stream is left open for the caller.
			StreamUtils.copy(is, new BufferedOutputStream(baos), true, false);
			return new String(baos.toByteArray(), charset);
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown charset name is reported with UnsupportEncodingException carrying that
			// name.
			throw new UnsupportEncodingException(charset);
		}
	}
}
