/*
 * Reads key-generation constants from helper classes by reflection, turns a KeyPair's keys into
 * hex, and hands out SecureRandom instances. Seeded instances are cached in a static map keyed by
 * the seed's Base64 form. A read-write lock with a second check under the write lock makes threads
 * that ask for the same seed get one instance.
 */
package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.CipherKeyGenerateException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Security工具类。
 * 
 */
public class SecurityUtils
{
	public static String getKeyAlgorithm(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls)
	{
		try
		{
			// FieldUtils.getField also finds inherited public fields. The class object passed to
			// get is ignored, because the field is read as static.
			Field fdAlgorithm = FieldUtils.getField(helperCls, "KEY_ALGORITHM");
			return (String) fdAlgorithm.get(helperCls);
		}
		catch (IllegalAccessException e)
		{
			throw new CipherKeyGenerateException(e);
		}
	}

	public static int getKeySize(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls)
	{
		try
		{
			Field fdKeySize = FieldUtils.getField(helperCls, "KEY_SIZE");
			// The reflected value is boxed, and the cast unboxes it to int.
			return (Integer) fdKeySize.get(helperCls);
		}
		catch (IllegalAccessException e)
		{
			throw new CipherKeyGenerateException(e);
		}
	}

	public static String getPrivateKeyHex(KeyPair keyPair)
	{
		// Hex-encodes the bytes from getEncoded, in whatever encoding the key type uses.
		return CodecUtils.byteToHexStr(keyPair.getPrivate().getEncoded());
	}

	public static String getProvider(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls)
	{
		try
		{
			Field fdProvider = FieldUtils.getField(helperCls, "PROVIDER");
			// PROVIDER may be omitted; when no such field exists, getField returns null and so
			// does this method.
			return fdProvider == null ? null : (String) fdProvider.get(helperCls);
		}
		catch (IllegalAccessException e)
		{
			throw new CipherKeyGenerateException(e);
		}
	}

	public static String getPublicKeyHex(KeyPair keyPair)
	{
		return CodecUtils.byteToHexStr(keyPair.getPublic().getEncoded());
	}

	public static SecureRandom getSecureRandom()
	{
		return new SecureRandom();
	}

	public static SecureRandom getSecureRandom(String seed, String seedCharset) throws UnsupportedEncodingException
	{
		// A null seed gives an unseeded instance. An unknown charset throws
		// UnsupportedEncodingException.
		return seed == null ? getSecureRandom() : getSecureRandom(seed.getBytes(seedCharset));
	}

	public static SecureRandom getSecureRandom(byte[] seed)
	{
		if (seed == null)
		{
			return getSecureRandom();
		}

		// Equal byte contents give the same Base64 key, so separate arrays holding the same seed
		// share one cached instance.
		String seedBase64 = CodecUtils.byteToBase64Str(seed);
		try
		{
			seedRandomLock.readLock().lock();
			SecureRandom secureRandom = seedSecureRandomMap.get(seedBase64);
			if (secureRandom != null)
			{
				// A cached instance keeps its stream going between calls, so a repeated seed does
				// not restart the sequence.
				return secureRandom;
			}
		}
		finally
		{
			seedRandomLock.readLock().unlock();
		}

		try
		{
			seedRandomLock.writeLock().lock();
			// Checked again under the write lock, because another thread may have added the entry
			// after the read lock was released.
			SecureRandom secureRandom = seedSecureRandomMap.get(seedBase64);
			if (secureRandom != null)
			{
				return secureRandom;
			}
			secureRandom = new SecureRandom(seed);
			// Entries are never removed, so each distinct seed stays cached for the life of the
			// class.
			seedSecureRandomMap.put(seedBase64, secureRandom);
			return secureRandom;
		}
		finally
		{
			seedRandomLock.writeLock().unlock();
		}

	}

	private static Map<String, SecureRandom> seedSecureRandomMap = new ConcurrentHashMap<String, SecureRandom>();

	private static ReentrantReadWriteLock seedRandomLock = new ReentrantReadWriteLock();
}
