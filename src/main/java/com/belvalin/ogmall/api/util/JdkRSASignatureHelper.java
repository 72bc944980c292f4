/*
 * Fixes RSA signing on top of DefaultSignatureHelper. Each constructor forwards its keys to the
 * parent together with a signature algorithm name, which is SHA1withRSA unless a DigestAlgorithm
 * is given. Keys can come as a KeyPair, as separate public and private keys, or as hex-encoded
 * bytes, either one key with a public/private flag or a public and private pair.
 */
package com.belvalin.ogmall.api.util;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 非对称RSA签名，使用JDK自带的实现。<br>
 * 
 */
public class JdkRSASignatureHelper extends DefaultSignatureHelper
{
	/**
	 * 使用的摘要算法。
	 */
	public static enum DigestAlgorithm
	{
		/**
		 * Each constant holds the standard JCA Signature algorithm name it passes to the parent.
		 */
		MD2withRSA("MD2withRSA"),
		MD5withRSA("MD5withRSA"),
		SHA1withRSA("SHA1withRSA");
		public String algorithm;

		private DigestAlgorithm(String algorithm)
		{
			this.algorithm = algorithm;
		}
	}

	public static final String KEY_ALGORITHM = "RSA";

	/**
	 * Key length in bits; the constructors here do not use it.
	 */
	public static final int KEY_SIZE = 2048;

	public static final String SIGN_INIT_INFO = DigestAlgorithm.SHA1withRSA.algorithm;

	public JdkRSASignatureHelper(KeyPair keyPair)
	{
		super(keyPair, SIGN_INIT_INFO);
	}

	public JdkRSASignatureHelper(KeyPair keyPair, DigestAlgorithm algorithm)
	{
		super(keyPair, algorithm.algorithm);
	}

	public JdkRSASignatureHelper(PrivateKey privateKey)
	{
		super(privateKey, SIGN_INIT_INFO);
	}

	public JdkRSASignatureHelper(PublicKey publicKey)
	{
		super(publicKey, SIGN_INIT_INFO);
	}

	public JdkRSASignatureHelper(PublicKey publicKey, PrivateKey privateKey)
	{
		super(publicKey, privateKey, SIGN_INIT_INFO);
	}

	public JdkRSASignatureHelper(PublicKey publicKey, PrivateKey privateKey, DigestAlgorithm algorithm)
	{
		super(publicKey, privateKey, algorithm.algorithm);
	}

	/**
	 * @param keyHex
	 *            用于创建密钥的字节数组的16进制表示
	 * @param isPubKey
	 *            是否为公钥
	 */
	public JdkRSASignatureHelper(String keyHex, boolean isPubKey)
	{
		// The parent takes the algorithm before the flag, so this call reorders the two arguments
		// from this constructor's own order.
		super(keyHex, SIGN_INIT_INFO, isPubKey);
	}

	public JdkRSASignatureHelper(String keyHex, boolean isPubKey, DigestAlgorithm algorithm)
	{
		super(keyHex, algorithm.algorithm, isPubKey);
	}

	/**
	 * The public key's hex comes first and the private key's second, matching the parent's order.
	 */
	public JdkRSASignatureHelper(String pubKeyHex, String priKeyHex)
	{
		super(pubKeyHex, priKeyHex, SIGN_INIT_INFO);
	}

	public JdkRSASignatureHelper(String pubKeyHex, String priKeyHex, DigestAlgorithm algorithm)
	{
		super(pubKeyHex, priKeyHex, algorithm.algorithm);
	}
}
