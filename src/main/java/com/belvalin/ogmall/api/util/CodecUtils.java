/*
 * Static wrappers over Apache Commons Codec that convert between byte arrays and Base64 or hex
 * text, turning the one checked decoding failure into an unchecked APIException.
 */
package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.APIException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Base64与hex编解码工具类。
 *
 */
public class CodecUtils
{
	public static byte[] base64StrToByte(String base64)
	{
		return Base64.decodeBase64(base64);
	}

	public static String byteToBase64Str(byte[] data)
	{
		return Base64.encodeBase64String(data);
	}

	public static byte[] hexStrToByte(String hex)
	{
		try
		{
			// Hex.decodeHex throws a checked DecoderException on an odd length or a non-hex
			// character; it is rethrown as APIException so callers need no try block.
			return Hex.decodeHex(hex);
		}
		catch (DecoderException e)
		{
			throw new APIException(e);
		}
	}

	public static String byteToHexStr(byte[] data)
	{
		// Produces lower-case hex, two characters per byte.
		return Hex.encodeHexString(data);
	}
}
