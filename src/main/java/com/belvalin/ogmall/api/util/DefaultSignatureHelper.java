package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.SignatureInitialException;
import com.belvalin.ogmall.api.exception.SignatureSignException;
import com.belvalin.ogmall.api.exception.SignatureVerifyException;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 签名工具类实现。
 */
public class DefaultSignatureHelper implements IKeyGeneratableAlgorithmHelper {

	/**
	 * One Signature instance is shared; the lock keeps the init, update and sign or verify of a
	 * single call together.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/** 用于签名及签名验证的签名实例。 */
	private Signature signature;

	/** 签名私钥对象。 */
	private PrivateKey privateKey;

	/** 签名验证公钥对象。 */
	private PublicKey publicKey;

	/** 签名算法。 */
	private String signatureInfo;

	/**
	 * 根据非对称算法密钥对创建签名工具类。
	 * 
	 * @param keyPair 非对称算法密钥对。
	 * @param signatureInfo 使用的签名算法。
	 * 
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	public DefaultSignatureHelper(KeyPair keyPair, String signatureInfo) {
		// Both keys are kept, so one helper can sign and verify.
		init(keyPair.getPublic(), keyPair.getPrivate(), signatureInfo);
	}

	/**
	 * 使用非对称算法密钥创建签名工具类。
	 * 
	 * @param publicKey 验证签名使用公钥。
	 * @param privateKey 签名使用私钥。
	 * @param signatureInfo 使用的签名算法。
	 * 
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	public DefaultSignatureHelper(PublicKey publicKey, PrivateKey privateKey, String signatureInfo) {
		init(publicKey, privateKey, signatureInfo);
	}

	/**
	 * 创建签名验证使用的工具类。
	 * 
	 * @param publicKey 验证签名使用公钥。
	 * @param signatureInfo 使用的签名算法。
	 * 
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	public DefaultSignatureHelper(PublicKey publicKey, String signatureInfo) {
		// Verify-only helper; privateKey stays null and any exception from initSign is wrapped as
		// SignatureSignException.
		init(publicKey, null, signatureInfo);
	}

	/**
	 * 创建签名使用的工具类。
	 * 
	 * @param privateKey 签名使用私钥。
	 * @param signatureInfo 使用的签名算法。
	 * 
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	public DefaultSignatureHelper(PrivateKey privateKey, String signatureInfo) {
		// Sign-only helper; publicKey stays null and any exception from initVerify is wrapped as
		// SignatureVerifyException.
		init(null, privateKey, signatureInfo);
	}

	/**
	 * 使用非对称算法密钥创建签名工具类。
	 * 
	 * @param keyHex 非对称算法密钥hex编码。
	 * @param signatureInfo 使用的签名算法。
	 * @param isPubKey  是否为公钥。
	 * 
	 * @exception CipherKeyGenerateException 密钥生成时抛出。
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	public DefaultSignatureHelper(String keyHex, String signatureInfo, boolean isPubKey) {
		// Keys are restored through this.getClass(), so the runtime class, subclasses included,
		// decides the key algorithm.
		Key key =
				isPubKey ? AsymmetricKeyPairGenerator.restorePublicKey(this.getClass(), CodecUtils.hexStrToByte(keyHex))
						: AsymmetricKeyPairGenerator.restorePrivateKey(this.getClass(), CodecUtils.hexStrToByte(keyHex));
		// Exactly one of the two keys is set, chosen by isPubKey.
		init(isPubKey ? (PublicKey) key : null, isPubKey ? null : (PrivateKey) key, signatureInfo);
	}

	/**
	 * 使用非对称算法密钥创建签名工具类。
	 * 
	 * @param pubKeyHex 验证签名使用公钥hex编码。
	 * @param priKeyHex 签名使用私钥hex编码。
	 * @param signatureInfo 使用的签名算法。
	 * 
	 * @exception CipherKeyGenerateException 密钥生成时抛出。
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	public DefaultSignatureHelper(String pubKeyHex, String priKeyHex, String signatureInfo) {
		// A null hex string leaves that key null instead of failing, so one-sided helpers can be
		// built.
		PublicKey publicKey =
				pubKeyHex == null ? null : AsymmetricKeyPairGenerator.restorePublicKey(this.getClass(),
						CodecUtils.hexStrToByte(pubKeyHex));
		PrivateKey privateKey =
				priKeyHex == null ? null : AsymmetricKeyPairGenerator.restorePrivateKey(this.getClass(),
						CodecUtils.hexStrToByte(priKeyHex));
		init(publicKey, privateKey, signatureInfo);
	}

	/**
	 * 获取数据基于Base64的签名数据。
	 * 
	 * @param is 源数据流。
	 * @return 指定数据基于Base64的签名数据。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public String getBase64Sign(InputStream is) {
		return CodecUtils.byteToBase64Str(signStream(is));
	}

	/**
	 * 获取数据基于Base64的签名数据。
	 * 
	 * @param source 源数据字符串。
	 * @param charset 源数据字符串编码。
	 * @return 指定数据基于Base64的签名数据。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public String getBase64Sign(String source, String charset) {
		try {
			return getBase64Sign(source.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new SignatureSignException(e);
		}
	}

	/**
	 * 获取Base64签名数据。
	 * 
	 * @param data 数据。
	 * @return Base64签名数据。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public String getBase64Sign(byte[] data) {
		return CodecUtils.byteToBase64Str(sign(data));
	}

	/**
	 * 获取数据流hex编码签名数据。
	 * 
	 * @param is 源数据流。
	 * @return 签名数据hex编码。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public String getHexSign(InputStream is) {
		return CodecUtils.byteToHexStr(signStream(is));
	}

	/**
	 * 获取数据hex编码签名数据。
	 * 
	 * @param source 源数据字符串。
	 * @param charset 源数据字符串编码。
	 * @return 签名数据hex编码。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public String getHexSign(String source, String charset) {
		try {
			return getHexSign(source.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new SignatureSignException(e);
		}
	}

	/**
	 * 获取hex编码签名数据。
	 * 
	 * @param data 数据。
	 * @return 签名数据hex编码。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public String getHexSign(byte[] data) {
		return CodecUtils.byteToHexStr(sign(data));
	}

	/**
	 * @return 签名私钥对象。
	 */
	public PrivateKey getPrivateKey() {
		return this.privateKey;
	}

	/**
	 * Null makes Signature.getInstance use the default provider lookup; an override is called from
	 * the constructors through init.
	 */
	public String getProvider() {
		return null;
	}

	/**
	 * @return 签名验证公钥对象。
	 */
	public PublicKey getPublicKey() {
		return this.publicKey;
	}

	/**
	 * @return 签名实例。
	 */
	public Signature getSignature() {
		return this.signature;
	}

	/**
	 * @return 使用的签名算法。
	 */
	public String getSignatureInfo() {
		return this.signatureInfo;
	}

	/**
	 * 获取签名数据。
	 * 
	 * @param source 源数据。
	 * @return 指定数据的签名数据。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public byte[] sign(byte[] source) {
		try {
			lock.lock();
			// initSign on every call clears any state left by an earlier sign or verify.
			signature.initSign(this.privateKey);
			signature.update(source);
			return signature.sign();
		} catch (Exception e) {
			throw new SignatureSignException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 获取数据流的签名数据，完成后关闭数据流。
	 * 
	 * @param is 源数据流。
	 * @return 签名数据。
	 * 
	 * @exception SignatureSignException 签名时抛出。
	 */
	public byte[] signStream(InputStream is) {
		try {
			lock.lock();
			is = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
			signature.initSign(this.privateKey);

			// Reads 8192 bytes at a time so large streams need no full copy in memory; only
			// bytesRead bytes of each read are fed in.
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				signature.update(buffer, 0, bytesRead);
			}
			return signature.sign();
		} catch (Exception e) {
			throw new SignatureSignException(e);
		} finally {
			StreamUtils.close(is);// 无论成功与否都在此处关闭数据流。
			lock.unlock();
		}
	}

	/**
	 * 验证数据的签名。
	 * 
	 * @param data 数据。
	 * @param sign 签名。
	 * @return true：签名有效；false：签名无效。
	 * @exception SignatureVerifyException 验证时抛出。
	 */
	public boolean verify(byte[] data, byte[] sign) {
		try {
			lock.lock();
			signature.initVerify(this.publicKey);
			signature.update(data);
			// A mismatch returns false; only errors such as an improperly encoded signature throw.
			return signature.verify(sign);
		} catch (Exception e) {
			throw new SignatureVerifyException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 验证数据的签名。
	 * 
	 * @param data 准备签名的数据。
	 * @param charset 准备签名的数据字符编码。
	 * @param base64Sign 签名。
	 * @return true：签名有效；false：签名无效。
	 * @exception SignatureVerifyException 验证时抛出。
	 */
	public boolean verifyBase64Sign(String data, String charset, String base64Sign) {
		// Base64 decoding runs outside verify's try block, so a decoding error is not wrapped as
		// SignatureVerifyException.
		return verifySign(data, charset, CodecUtils.base64StrToByte(base64Sign));
	}

	public boolean verifyBase64Sign(InputStream is, String base64Sign) {
		return verifyStream(is, CodecUtils.base64StrToByte(base64Sign));
	}

	public boolean verifyHexSign(String data, String charset, String hexSign) {
		return verifySign(data, charset, CodecUtils.hexStrToByte(hexSign));
	}

	public boolean verifyHexSign(InputStream is, String hexSign) {
		return verifyStream(is, CodecUtils.hexStrToByte(hexSign));
	}

	/**
	 * 验证数据的签名 。
	 * 
	 * @param data 准备签名的数据。
	 * @param charset 准备签名的数据字符编码。
	 * @param sign 签名。
	 * @return true：签名有效；false：签名无效。
	 * @exception SignatureVerifyException 验证时抛出。
	 */
	public boolean verifySign(String data, String charset, byte[] sign) {
		try {
			// An unknown charset is reported as SignatureSignException here, not
			// SignatureVerifyException.
			return verify(data.getBytes(charset), sign);
		} catch (UnsupportedEncodingException e) {
			throw new SignatureSignException(e);
		}
	}

	/**
	 * 验证数据流的签名，完成后关闭数据流。
	 * 
	 * @param is 数据流。
	 * @param sign 签名。
	 * @return true：签名有效；false：签名无效。
	 * @exception SignatureVerifyException 验证时抛出。
	 */
	public boolean verifyStream(InputStream is, byte[] sign) {
		try {
			lock.lock();
			// Unlike signStream, the stream is read without an added buffer; it is still closed
			// whether or not verifying succeeds.
			signature.initVerify(this.publicKey);

			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				signature.update(buffer, 0, bytesRead);
			}
			return signature.verify(sign);
		} catch (Exception e) {
			throw new SignatureVerifyException(e);
		} finally {
			StreamUtils.close(is);
			lock.unlock();
		}
	}

	/**
	 * 初始化签名。
	 * 
	 * @param publicKey 签名验证公钥。
	 * @param privateKey 签名私钥。
	 * @param signatureInfo 使用的签名算法。
	 * 
	 * @exception SignatureInitialException 初始化时抛出。
	 */
	protected void init(PublicKey publicKey, PrivateKey privateKey, String signatureInfo) {
		try {
			// Fields are assigned before the lookup so getSignatureInfo() in initCipher sees the
			// new algorithm.
			lock.lock();

			this.publicKey = publicKey;
			this.privateKey = privateKey;
			this.signatureInfo = signatureInfo;

			// 根据签名算法初始化签名实例
			this.signature = initCipher();
		} catch (Exception ex) {
			throw new SignatureInitialException(ex);
		} finally {
			lock.unlock();
		}

	}

	/**
	 * 根据配置初始签名工具。
	 * 
	 * @exception Exception
	 */
	protected Signature initCipher() throws Exception {
		// Both getters can be overridden and run during construction, before subclass fields are
		// set.
		return getProvider() == null ? Signature.getInstance(getSignatureInfo()) : Signature.getInstance(
				getSignatureInfo(), getProvider());
	}
}
