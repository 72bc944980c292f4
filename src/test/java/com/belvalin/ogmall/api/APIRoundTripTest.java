/*
 * Runs a full request round trip against an embedded Jetty servlet built only from the library's
 * server-side calls. The client posts an EchoReq through APIRequestUtils using the DES coder and
 * an RSA signer made from the private key. The servlet checks the request parameters' sign with
 * the matching public key, decrypts and parses the body, and answers with an EchoRes joining the
 * text with the shopNo and orderNo parameters. The DES key and key pair are static and reused by
 * the other API tests; the server starts once per class and stops after it.
 */
package com.belvalin.ogmall.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvalin.ogmall.api.util.AsymmetricKeyPairGenerator;
import com.belvalin.ogmall.api.util.JdkDESedeHelper;
import com.belvalin.ogmall.api.util.JdkRSASignatureHelper;
import com.belvalin.ogmall.api.util.SecurityUtils;
import com.belvalin.ogmall.api.util.StreamUtils;

import java.io.IOException;
import java.security.KeyPair;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class APIRoundTripTest {
	/**
	 * 48 hex characters make a 24-byte key, the length three-key triple DES takes.
	 */
	static final String DES_KEY = "0123456789abcdeffedcba98765432100123456789abcdef";
	/**
	 * Generated once; the servlet verifies with its public half and the client signs with its
	 * private half, so a request signed by any other pair fails verification.
	 */
	static KeyPair keyPair = AsymmetricKeyPairGenerator.getKeyGenerator(JdkRSASignatureHelper.class).generateKeyPair();
	static Server server;

	public static class EchoReq extends APIRequestData<EchoRes> {
		public EchoReq() {
		}

		public EchoReq(String shopNo, String orderNo, String text) {
			super(shopNo, EchoRes.class);
			this.orderNo = orderNo;
			this.text = text;
		}

		/**
		 * The servlet reads orderNo through getParameter and the test expects 订单-1 there, so this
		 * marked field reaches the server as a request parameter; text is taken only from the
		 * decrypted body.
		 */
		@APIParam
		public String orderNo;
		public String text;
	}

	public static class EchoRes extends APIResponseData {
		public EchoRes() {
		}

		/**
		 * Gives the response the coder it is encrypted with, as toResponseText shows in
		 * APIResponseDataTest.
		 */
		public EchoRes(JdkDESedeHelper desedeCoder) {
			super(desedeCoder);
		}

		public String echo;
	}

	/** 只用库的服务端调用：验签、解密、解析、应答。 */
	static class ApiServlet extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			JdkDESedeHelper coder = APIUtils.parseCoderByKeyHex(DES_KEY);
			EchoRes resData = new EchoRes(coder);
			// Verification runs before decryption; on failure only the error message is set and
			// echo stays null, which requestSignedWithAnotherKeyIsRefused checks.
			if (!APIUtils.verifyRequestParamsByPubKey(APIUtils.parseSignerByPubKey(SecurityUtils.getPublicKeyHex(keyPair)), req)) {
				resData.setErrMsg("Bad sign.");
			} else {
				// Reads the whole encrypted body as text in APIConfig.charset, then decrypts it
				// with the key the client used.
				String json = APIUtils.decodeByDesedeKey(coder, StreamUtils.writeToString(req.getInputStream(), APIConfig.charset));
				EchoReq reqData = APIRequestData.parse(json, EchoReq.class);
				resData.echo = reqData.text + "|" + req.getParameter(APIRequestData.PARAM_SHOP_NO) + "|" + req.getParameter("orderNo");
			}
			// Reached from both branches, so a bad sign is still answered with a response the
			// client parses.
			APIUtils.writeResponse(res, resData);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestServers.start(new ApiServlet());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Builds a fresh client whose signer comes from the given pair while the DES key stays fixed,
	 * so only the sign decides acceptance.
	 */
	private EchoRes post(KeyPair signKeys) {
		APIRequestUtils client = new APIRequestUtils(APIUtils.parseCoderByKeyHex(DES_KEY),
				APIUtils.parseSignerByPriKey(SecurityUtils.getPrivateKeyHex(signKeys)));
		return client.post(TestServers.url(server), new EchoReq("S001", "订单-1", "你好 world"));
	}

	@Test
	public void signedRequestIsAnsweredFromBodyAndParams() {
		EchoRes res = post(keyPair);
		assertTrue(res.isSuccess());
		assertEquals("你好 world|S001|订单-1", res.echo);
	}

	@Test
	public void sameRequestPostedAgainIsSignedAnew() {
		APIRequestUtils client = new APIRequestUtils(APIUtils.parseCoderByKeyHex(DES_KEY),
				APIUtils.parseSignerByPriKey(SecurityUtils.getPrivateKeyHex(keyPair)));
		EchoReq req = new EchoReq("S001", "订单-1", "again");
		// The first post's result is ignored; the same request object is posted again and must
		// still be accepted, with the server's error message shown if not.
		client.post(TestServers.url(server), req);
		EchoRes res = client.post(TestServers.url(server), req);
		assertTrue(res.getErrMsg(), res.isSuccess());
	}

	@Test
	public void requestSignedWithAnotherKeyIsRefused() {
		// A newly generated pair signs, so it does not match the public key the servlet verifies
		// with.
		EchoRes res = post(AsymmetricKeyPairGenerator.getKeyGenerator(JdkRSASignatureHelper.class).generateKeyPair());
		assertFalse(res.isSuccess());
		assertEquals("Bad sign.", res.getErrMsg());
		assertEquals(null, res.echo);
	}
}
