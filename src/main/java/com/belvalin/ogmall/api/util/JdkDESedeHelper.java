/*
 * Sets up the shared symmetric helper for Triple DES. The one-argument constructors use
 * DESede/ECB/PKCS5Padding, while the two-argument ones take the cipher string from the caller. The
 * key comes either as hex or as a SecretKey and is passed to AbstractSymmetricHelper.
 */
package com.belvalin.ogmall.api.util;

import javax.crypto.SecretKey;

/**
 * JDK的DES3加解密实现。<br>
 * 本算法为JDK自身实现，通过{@link #JdkDESedeHelper(String, String)}构造方法的{@code cipherInitInfo}指定算法。
 * 
 */
public class JdkDESedeHelper extends AbstractSymmetricHelper
{
	public static final String KEY_ALGORITHM = "DESede";
	/**
	 * 密钥大小，112或168，默认为168。
	 */
	public static final int KEY_SIZE = KeySize.KS_168.size;

	private static final String ALGORITHM = KEY_ALGORITHM + "/ECB/PKCS5Padding";

	public enum KeySize
	{
		/** 112 */
		KS_112(112),
		/** 168 */
		KS_168(168);

		public int size;

		KeySize(int size)
		{
			this.size = size;
		}
	}

	/**
	 * @param keyHex
	 *            the hex string key
	 * @param cipherInitInfo
	 *            the cipher init info. E.g "DESede/ECB/PKCS5Padding".
	 */
	public JdkDESedeHelper(String keyHex, String cipherInitInfo)
	{
		super(keyHex, cipherInitInfo);
	}

	public JdkDESedeHelper(SecretKey key, String cipherInitInfo)
	{
		super(key, cipherInitInfo);
	}

	public JdkDESedeHelper(String keyHex)
	{
		// Uses the fixed ECB/PKCS5Padding transformation.
		super(keyHex, ALGORITHM);
	}

	public JdkDESedeHelper(SecretKey key)
	{
		super(key, ALGORITHM);
	}

	@Override
	public String getKeyAlgorithm()
	{
		return KEY_ALGORITHM;
	}

	@Override
	public String getProvider()
	{
		// Returns null, so no provider is named.
		return null;
	}
}
