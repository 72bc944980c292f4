/*
 * Tests JdkRSASignatureHelper built from hex keys: the two-argument constructor takes a private
 * key to sign when its flag is false or a public key to verify when true, and the three-argument
 * one takes both with a chosen digest algorithm. Strings, byte arrays and streams are signed and
 * verified as Base64 and hex, changed data must fail, the default key size must be 2048 bits, and
 * signing with a verify-only helper or building from hex that is no key must throw.
 */
package com.belvalin.ogmall.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvalin.ogmall.api.exception.CipherKeyGenerateException;
import com.belvalin.ogmall.api.exception.SignatureSignException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class SignatureTest {
	static final String DATA = "签名数据 sign";
	static final byte[] BYTES = DATA.getBytes(StandardCharsets.UTF_8);
	static final KeyPair keyPair = AsymmetricKeyPairGenerator.getKeyGenerator(JdkRSASignatureHelper.class).generateKeyPair();

	@Test
	public void restoredHelpersSignAndVerifyStringsBytesAndStreams() {
		JdkRSASignatureHelper signer = new JdkRSASignatureHelper(SecurityUtils.getPrivateKeyHex(keyPair), false);
		JdkRSASignatureHelper verifier = new JdkRSASignatureHelper(SecurityUtils.getPublicKeyHex(keyPair), true);

		String base64 = signer.getBase64Sign(DATA, "UTF-8");
		assertTrue(verifier.verifyBase64Sign(DATA, "UTF-8", base64));
		assertFalse(verifier.verifyBase64Sign(DATA + "!", "UTF-8", base64));
		String hex = signer.getHexSign(DATA, "UTF-8");
		assertTrue(verifier.verifyHexSign(DATA, "UTF-8", hex));
		// A prefix of DATA fails too, so the whole input is covered by the sign.
		assertFalse(verifier.verifyHexSign("签名数据", "UTF-8", hex));

		assertTrue(verifier.verify(BYTES, signer.sign(BYTES)));
		// Each call gets its own stream because reading consumes it.
		assertTrue(verifier.verifyBase64Sign(new ByteArrayInputStream(BYTES), signer.getBase64Sign(new ByteArrayInputStream(BYTES))));
		assertTrue(verifier.verifyHexSign(new ByteArrayInputStream(BYTES), signer.getHexSign(new ByteArrayInputStream(BYTES))));
		// A byte-array sign can be checked against stream data; only the data differs, so it
		// fails.
		assertFalse(verifier.verifyHexSign(new ByteArrayInputStream(new byte[] { 1 }), signer.getHexSign(BYTES)));
	}

	@Test
	public void defaultKeyPairIs2048Bits() {
		assertEquals(2048, ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength());
	}

	@Test
	public void seededKeyPairSignsWithBothKeysInOneHelper() {
		// A 1024-bit pair from a seed string in UTF-8; only that the pair works is checked, not
		// that the seed reproduces it.
		KeyPair keyPair = AsymmetricKeyPairGenerator.getKeyGenerator(JdkRSASignatureHelper.class, 1024, "种子", "UTF-8").generateKeyPair();
		JdkRSASignatureHelper helper = new JdkRSASignatureHelper(SecurityUtils.getPublicKeyHex(keyPair), SecurityUtils.getPrivateKeyHex(keyPair),
				JdkRSASignatureHelper.DigestAlgorithm.MD5withRSA);

		// Signing BYTES and verifying DATA with UTF-8 agree because BYTES is DATA's UTF-8
		// encoding.
		assertTrue(helper.verifyBase64Sign(DATA, "UTF-8", helper.getBase64Sign(BYTES)));
		assertFalse(helper.verify(new byte[] { 1 }, helper.sign(BYTES)));
	}

	@Test(expected = SignatureSignException.class)
	public void verifyOnlyHelperCannotSign() {
		// Built with true, so it holds only the public key and sign throws.
		new JdkRSASignatureHelper(SecurityUtils.getPublicKeyHex(keyPair), true).sign(BYTES);
	}

	@Test(expected = CipherKeyGenerateException.class)
	public void hexThatIsNoKeyIsRefused() {
		// Four hex characters give two bytes, too few to parse as a key.
		new JdkRSASignatureHelper("abcd", true);
	}
}
