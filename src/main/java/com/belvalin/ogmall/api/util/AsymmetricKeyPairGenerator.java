package com.belvalin.ogmall.api.util;

import com.belvalin.ogmall.api.exception.CipherKeyGenerateException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 非对称算法密钥生成器。
 */
public class AsymmetricKeyPairGenerator {
	
	private KeyPairGenerator keyPairGenerator;// 用指定算法实现的密钥生成器。
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();// 用于线程同步访问密钥生成器的锁。

	/**
	 * 创建密钥生成器。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param keySize 密钥长度。
	 * @param seed 生成密钥生成器时使用的种子。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public AsymmetricKeyPairGenerator(String algorithm, String provider, int keySize, byte[] seed) {
		// Any setup failure is rethrown as CipherKeyGenerateException, so construction fails
		// instead of returning an unusable instance.
		resetKeyGenerator(algorithm, provider, keySize, seed);
	}

	/**
	 * 创建密钥生成器。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param keySize 密钥长度。
	 * @param seed 生成密钥生成器时使用的种子。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public AsymmetricKeyPairGenerator(String algorithm, int keySize, byte[] seed) {
		// A null provider selects the default lookup; the seed is handed on to
		// SecurityUtils.getSecureRandom as given.
		resetKeyGenerator(algorithm, null, keySize, seed);
	}

	/**
	 * 创建密钥生成器。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param keySize 密钥长度。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public AsymmetricKeyPairGenerator(String algorithm, int keySize) {
		resetKeyGenerator(algorithm, null, keySize, null);
	}

	/**
	 * 创建密钥生成器。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param keySize 密钥长度。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public AsymmetricKeyPairGenerator(String algorithm, String provider, int keySize) {
		resetKeyGenerator(algorithm, provider, keySize, null);
	}

	/**
	 * 创建密钥生成器。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param paramSpec 算法参数。
	 * @param seed 生成密钥生成器时使用的种子。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public AsymmetricKeyPairGenerator(String algorithm, AlgorithmParameterSpec paramSpec, byte[] seed) {
		resetKeyGenerator(algorithm, null, paramSpec, seed);
	}

	/**
	 * 创建密钥生成器。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param paramSpec 算法参数。
	 * @param seed 生成密钥生成器时使用的种子。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public AsymmetricKeyPairGenerator(String algorithm, String provider, AlgorithmParameterSpec paramSpec, byte[] seed) {
		resetKeyGenerator(algorithm, provider, paramSpec, seed);
	}

	/**
	 * 获取一个新的密钥对。
	 * 
	 * @return 加密密钥对。
	 */
	public KeyPair generateKeyPair() {
		// Each call returns a new pair from whichever generator the last reset installed.
		lock.readLock().lock();
		try {
			return keyPairGenerator.generateKeyPair();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 获取本密钥生成器实例。<br>
	 * 返回的实例过期后可能已经被其他线程更改。
	 * 
	 * @return 密钥生成器实例。
	 */
	public KeyPairGenerator getKeyPairGenerator(){
		return this.keyPairGenerator;
	}

	/**
	 * 重置密钥生成器配置。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param paramSpec 算法参数。
	 * @param seed 生成密钥生成器时使用的种子。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public void resetKeyGenerator(String algorithm, String provider, AlgorithmParameterSpec paramSpec, byte[] seed) {
		try {
			lock.writeLock().lock();

			KeyPairGenerator generator =
					provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm,
							provider);
			// How the seed is used, including a null seed, is left to
			// SecurityUtils.getSecureRandom.
			SecureRandom random = SecurityUtils.getSecureRandom(seed);
			// The parameter spec, not a key size, fixes the key parameters; a spec the algorithm
			// does not accept fails here.
			generator.initialize(paramSpec, random);
			this.keyPairGenerator = generator;
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * 重置密钥生成器配置。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param keySize 密钥长度。
	 * @param seed 生成密钥生成器时使用的种子。
	 * 
	 * @exception CipherKeyGenerateException 配置错误时抛出。
	 */
	public void resetKeyGenerator(String algorithm, String provider, int keySize, byte[] seed) {
		try {
			lock.writeLock().lock();

			KeyPairGenerator generator =
					provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm,
							provider);

			// keySize must be valid for the algorithm, otherwise initialize throws and the error
			// is wrapped.
			generator.initialize(keySize, SecurityUtils.getSecureRandom(seed));
			this.keyPairGenerator = generator;
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * 根据加密算法类创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param helperCls 加密算法类。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls) {
		// Algorithm, provider and default key size all come from the helper class through
		// SecurityUtils, and no seed is used.
		return getKeyGenerator(SecurityUtils.getKeyAlgorithm(helperCls), SecurityUtils.getProvider(helperCls), SecurityUtils.getKeySize(helperCls), null, null);
	}

	/**
	 * 根据加密算法类创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param helperCls 加密算法类。
	 * @param keySize 密钥长度。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls, int keySize) {
		return getKeyGenerator(SecurityUtils.getKeyAlgorithm(helperCls), SecurityUtils.getProvider(helperCls), keySize, null, null);
	}

	/**
	 * 根据加密算法类创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param helperCls 加密算法类。
	 * @param seed 生成密钥生成器时使用的种子。
	 * @param seedCharset 生成种子时使用的编码类型。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls, String seed,
			String seedCharset) {
		// Same as the seedless form, but the seed string is converted with seedCharset before use.
		return getKeyGenerator(SecurityUtils.getKeyAlgorithm(helperCls), SecurityUtils.getProvider(helperCls), SecurityUtils.getKeySize(helperCls), seed,
				seedCharset);
	}

	/**
	 * 根据加密算法类创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param helperCls 加密算法类。
	 * @param keySize 密钥长度。
	 * @param seed 生成密钥生成器时使用的种子。
	 * @param seedCharset 生成种子时使用的编码类型。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls, int keySize, String seed,
			String seedCharset) {
		return getKeyGenerator(SecurityUtils.getKeyAlgorithm(helperCls), SecurityUtils.getProvider(helperCls), keySize, seed, seedCharset);
	}

	/**
	 * 根据加密算法创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param keySize 密钥长度。
	 * @param seed 生成密钥生成器时使用的种子。
	 * @param seedCharset 生成种子时使用的编码类型。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(String algorithm, String provider, int keySize,
			String seed, String seedCharset) {
		try {
			// A null seed skips conversion; a non-null seed needs seedCharset to name a supported
			// charset, and a null charset throws.
			byte[] seedData = seed == null ? null : seed.getBytes(seedCharset);

			// The surrounding wrap also covers UnsupportedEncodingException from the seed
			// conversion.
			return new AsymmetricKeyPairGenerator(algorithm, provider, keySize, seedData);
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}

	/**
	 * 根据加密算法类创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param helperCls 加密算法类。
	 * @param paramSpec 算法参数。
	 * @param seed 生成密钥生成器时使用的种子。
	 * @param seedCharset 生成种子时使用的编码类型。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls, AlgorithmParameterSpec paramSpec,
			String seed, String seedCharset) {
		// Key parameters come from paramSpec here, so SecurityUtils.getKeySize is not consulted.
		return getKeyGenerator(SecurityUtils.getKeyAlgorithm(helperCls), SecurityUtils.getProvider(helperCls), paramSpec, seed, seedCharset);
	}

	/**
	 * 根据加密算法创建密钥生成器。<br>
	 * 此方法是线程安全的，可被任意线程调用。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param provider 要使用此密钥生成器实例的提供者名称。
	 * @param paramSpec 算法参数。
	 * @param seed 生成密钥生成器时使用的种子。
	 * @param seedCharset 生成种子时使用的编码类型。
	 * 
	 * @return 密钥生成器。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static AsymmetricKeyPairGenerator getKeyGenerator(String algorithm, String provider,
			AlgorithmParameterSpec paramSpec, String seed, String seedCharset) {
		try {
			byte[] seedData = seed == null ? null : seed.getBytes(seedCharset);

			return new AsymmetricKeyPairGenerator(algorithm, provider, paramSpec, seedData);
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}

	/**
	 * 根据加密算法类与密钥生成签名私钥对象。
	 * 
	 * @param helperCls 加密算法类。
	 * @param priKey 私钥编码。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static PrivateKey restorePrivateKey(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls, byte[] priKey) {
		try {
			// The helper's key algorithm, not its signature algorithm, chooses the KeyFactory.
			return AsymmetricKeyPairGenerator.restorePrivateKey(SecurityUtils.getKeyAlgorithm(helperCls), priKey);
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}

	/**
	 * 根据加密算法与密钥生成签名私钥对象。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param priKey 私钥编码。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static PrivateKey restorePrivateKey(String algorithm, byte[] priKey) {
		try {
			// priKey must be PKCS#8 encoded; the KeyFactory comes from the default lookup,
			// whatever provider the helper class names.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(priKey);
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
			return keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}

	/**
	 * 根据加密算法类与密钥生成签名验证公钥对象。
	 * 
	 * @param helperCls 加密算法类。
	 * @param pubKey 公钥编码。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static PublicKey restorePublicKey(Class<? extends IKeyGeneratableAlgorithmHelper> helperCls, byte[] pubKey) {
		try {
			return AsymmetricKeyPairGenerator.restorePublicKey(SecurityUtils.getKeyAlgorithm(helperCls), pubKey);
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}

	/**
	 * 根据加密算法与密钥生成签名验证公钥对象。
	 * 
	 * @param algorithm 要使用此密钥生成器的算法。
	 * @param pubKey 公钥编码。
	 * 
	 * @exception CipherKeyGenerateException 创建时抛出。
	 */
	public static PublicKey restorePublicKey(String algorithm, byte[] pubKey) {
		try {
			// pubKey must be X.509 encoded; like private keys, the KeyFactory comes from the
			// default lookup.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw new CipherKeyGenerateException(e);
		}
	}
	
}
