/*
 * Tests error reporting on APIResponseData and the failure paths of parsing and posting. The first
 * test sets an error from an APIErrorType with placeholder arguments, checks the code and filled
 * message, then decrypts toResponseText with the shared DES key to check the JSON. The second
 * starts a servlet that writes nothing and expects APIRequestUtils.post to throw. The third feeds
 * text that is not JSON to APIRequestData.parse.
 */
package com.belvalin.ogmall.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.belvalin.ogmall.api.APIRoundTripTest.EchoReq;
import com.belvalin.ogmall.api.exception.APIErrorType;
import com.belvalin.ogmall.api.exception.APIException;
import com.belvalin.ogmall.api.util.JdkDESedeHelper;
import com.belvalin.ogmall.api.util.SecurityUtils;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

public class APIResponseDataTest {
	enum ErrorType implements APIErrorType {
		/**
		 * Two index placeholders, filled in order by the extra arguments given to setErrorType.
		 */
		NO_SHOP("E01", "店铺{0}不存在({1})");

		private String errCode;
		private String errMsg;

		ErrorType(String errCode, String errMsg) {
			this.errCode = errCode;
			this.errMsg = errMsg;
		}

		public String getErrCode() {
			return errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}
	}

	@Test
	public void errorsFillPlaceholdersAndEncryptAsJson() {
		JdkDESedeHelper coder = APIUtils.parseCoderByKeyHex(APIRoundTripTest.DES_KEY);
		APIResponseData res = new APIResponseData(coder).setErrorType(ErrorType.NO_SHOP, "S1", 2);
		assertFalse(res.isSuccess());
		assertEquals("E01", res.getErrCode());
		// Decrypting shows the JSON keys errCode, errMsg and success in that order, with {0}
		// filled by S1 and {1} by 2.
		assertEquals("{\"errCode\":\"E01\",\"errMsg\":\"店铺S1不存在(2)\",\"success\":false}",
				APIUtils.decodeByDesedeKey(coder, res.toResponseText()));

		// setErrMsg fills a template directly, without an error type; only the failure flag and
		// filled message are checked here.
		res = new APIResponseData(coder).setErrMsg("缺少{0}", "shopNo");
		assertFalse(res.isSuccess());
		assertEquals("缺少shopNo", res.getErrMsg());
	}

	@Test
	public void emptyResponseThrows() throws Exception {
		Server server = TestServers.start(new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse res) {
			}
		});
		try {
			APIRequestUtils client = new APIRequestUtils(APIUtils.parseCoderByKeyHex(APIRoundTripTest.DES_KEY),
					APIUtils.parseSignerByPriKey(SecurityUtils.getPrivateKeyHex(APIRoundTripTest.keyPair)));
			APIException e = assertThrows(APIException.class, () -> client.post(TestServers.url(server), new EchoReq("S1", "O1", "x")));
			assertEquals("Empty response.", e.getMessage());
		} finally {
			// Stopped in finally so the server is shut down even when the assertion fails.
			server.stop();
		}
	}

	@Test(expected = APIException.class)
	public void parseOfNonJsonThrows() {
		APIRequestData.parse("不是json", EchoReq.class);
	}
}
