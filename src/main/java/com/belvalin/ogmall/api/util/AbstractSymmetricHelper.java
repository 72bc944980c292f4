/*
 * Encrypts and decrypts byte arrays, streams and text with one symmetric key and one shared
 * Cipher, whose transformation comes from getAlgorithm and whose provider and key algorithm come
 * from the subclass. A constructor sets the key and algorithm, then init obtains the Cipher; every
 * later operation re-initialises that Cipher in encrypt or decrypt mode under a single lock, so
 * calls on one instance run one at a time. Text helpers convert strings with a charset, run encode
 * or decode, and turn results to or from Base64 or hex. Underlying failures are rethrown wrapped
 * in the Cipher exception types.
 */
package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.CipherDecodeException;
import com.belvalin.ogmall.api.exception.CipherEncodeException;
import com.belvalin.ogmall.api.exception.CipherInitialException;
import com.belvalin.ogmall.api.exception.CipherKeyGenerateException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称密码算法对数据进行加解密工具类。
 */
public abstract class AbstractSymmetricHelper implements IKeyGeneratableAlgorithmHelper {

	/**
	 * Guards the shared cipher, since each call re-inits it and the mode set by init must hold
	 * until doFinal or the stream copy finishes.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/** 用于加解密字符串数据的加密算法。 */
	private Cipher cipher;
	/** 当前加解密使用的密钥。 */
	private SecretKey key;
	/** 加密算法 */
	private String algorithm;

	/**
	 * Leaves key, algorithm and cipher null, so a subclass using it has to supply the key (setKey)
	 * and algorithm (overriding getAlgorithm) and call init before any encode or decode.
	 */
	protected AbstractSymmetricHelper() {
	}

	/**
	 * 创建一个对称密码算法加解密工具类实现。
	 */
	public AbstractSymmetricHelper(SecretKey key, String algorithm) {
		this.key = key;
		this.algorithm = algorithm;
		// init must follow the algorithm assignment because initCipher reads getAlgorithm.
		init();
	}

	/**
	 * 恢复密钥创建一个对称密码算法加解密工具类实现。
	 * 
	 * @param keyHex 恢复密钥时原始密钥的hex编码。
	 * 
	 * @exception CipherKeyGenerateException 密钥生成时抛出。
	 * @exception CipherInitialException 加密类初始化时抛出。
	 */
	public AbstractSymmetricHelper(String keyHex, String algorithm) {
		// restoreKey runs inside the superclass constructor, so the subclass's getKeyAlgorithm
		// (and later getProvider in init) is called before subclass fields are initialised and
		// must not rely on them.
		this.key = restoreKey(keyHex);
		this.algorithm = algorithm;
		init();
	}

	public byte[] decode(byte[] dest) {
		try {
			lock.lock();
			// Re-initialising on every call resets the cipher to decrypt mode with the current
			// key, whatever mode a previous call left.
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(dest);
		} catch (Exception e) {
			throw new CipherDecodeException(e);
		} finally {
			lock.unlock();
		}
	}

	public void decodeStream(InputStream is, OutputStream os) {
		try {
			lock.lock();
			is = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
			os = os instanceof BufferedOutputStream ? os : new BufferedOutputStream(os);
			
			cipher.init(Cipher.DECRYPT_MODE, key);
			CipherInputStream cis = new CipherInputStream(is, cipher);
			
			// The lock is held for the whole copy, so a long stream blocks every other operation
			// on this helper.
			StreamUtils.copy(cis, os, true, true);
		} catch (Exception e) {
			throw new CipherDecodeException(e);
		} finally {
			lock.unlock();
		}
	}

	public byte[] encode(byte[] source) {
		try {
			lock.lock();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(source);
		} catch (Exception e) {
			throw new CipherEncodeException(e);
		} finally {
			lock.unlock();
		}
	}

	public void encodeStream(InputStream is, OutputStream os) {
		try {
			lock.lock();
			is = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
			os = os instanceof BufferedOutputStream ? os : new BufferedOutputStream(os);
			
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// CipherOutputStream writes the final block only on close, so the output is complete
			// only once cos is closed.
			CipherOutputStream cos = new CipherOutputStream(os, cipher);
			
			StreamUtils.copy(is, cos, true, true);
		} catch (Exception e) {
			throw new CipherEncodeException(e);
		} finally {
			lock.unlock();
		}
	}

	public Cipher getCipher() {
		return cipher;
	}

	/**
	 * @return 加密算法。
	 */
	public String getAlgorithm() {
		return this.algorithm;
	}

	public String getBase64DecodedText(String destBase64, String charset) {
		return getDecodedText(CodecUtils.base64StrToByte(destBase64), charset);
	}

	public String getHexDecodedText(String destHex, String charset) {
		return getDecodedText(CodecUtils.hexStrToByte(destHex), charset);
	}

	public String getDecodedText(byte[] data, String charset) {
		try {
			// An unknown charset name surfaces as CipherDecodeException rather than
			// UnsupportEncodingException.
			return new String(decode(data), charset);
		} catch (UnsupportedEncodingException e) {
			throw new CipherDecodeException(e);
		}
	}

	public String getEncodedBase64(String source, String charset) {
		try {
			// An unknown charset name surfaces as CipherEncodeException before any encryption is
			// attempted.
			return getEncodedBase64(source.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new CipherEncodeException(e);
		}
	}

	public String getEncodedBase64(byte[] data) {
		return CodecUtils.byteToBase64Str(encode(data));
	}

	public String getEncodedHex(byte[] data) {
		return CodecUtils.byteToHexStr(encode(data));
	}

	public String getEncodedHex(String source, String charset) {
		try {
			return getEncodedHex(source.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new CipherEncodeException(e);
		}
	}

	/**
	 * @return 当前加解密使用的密钥。
	 */
	public SecretKey getKey() {
		return key;
	}

	public String getKeyBase64() {
		return CodecUtils.byteToBase64Str(key.getEncoded());
	}

	public String getKeyHex() {
		return CodecUtils.byteToHexStr(key.getEncoded());
	}

	/**
	 * 初始化加密算法类实例。
	 * 
	 * @exception CipherInitialException 初始化时抛出。
	 */
	protected void init() {
		try {
			lock.lock();
			// Only the implementation is chosen here; key and mode are bound on each encode or
			// decode call.
			this.cipher = initCipher();
		} catch (Exception ex) {
			throw new CipherInitialException(ex);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 根据配置初始化加解密算法类。
	 * 
	 * @exception Exception
	 */
	protected Cipher initCipher() throws Exception {
		// A null provider uses the default provider lookup; a named provider that is not installed
		// fails here and reaches callers as CipherInitialException.
		return getProvider() == null ? Cipher.getInstance(getAlgorithm()) : Cipher.getInstance(getAlgorithm(),
				getProvider());
	}

	/**
	 * 根据密钥的hex编码恢复密钥。
	 */
	protected SecretKey restoreKey(String keyHex) {
		try {
			// The hex text becomes raw key bytes tagged with getKeyAlgorithm, which can differ
			// from the transformation returned by getAlgorithm; any failure becomes
			// CipherKeyGenerateException.
			return new SecretKeySpec(CodecUtils.hexStrToByte(keyHex), getKeyAlgorithm());
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}

	/**
	 * @param key 设置加解密密钥。
	 */
	protected void setKey(SecretKey key) {
		// Takes effect on the next encode or decode, since each call re-inits the cipher with the
		// current key.
		this.key = key;
	}

	/**
	 * @return 安全实现类提供者名称。
	 */
	public abstract String getProvider();

	/**
	 * @return 密钥算法匹配的算法名称。
	 */
	public abstract String getKeyAlgorithm();

}
