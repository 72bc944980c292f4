/*
 * Tests HttpRequest's GET, DELETE, POST and PUT against EchoServlet, which answers with the
 * method, the parameters sorted by name, and the body. It also checks that a 204 answer yields an
 * empty string, that a system proxy turned on after construction is used, and that a refused
 * connection throws HttpRequestException.
 */
package com.belvalin.ogmall.api.util;

import static org.junit.Assert.assertEquals;

import com.belvalin.ogmall.api.TestServers;
import com.belvalin.ogmall.api.exception.HttpRequestException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class HttpRequestTest {
	/** 回显请求方法、查询参数与请求体。 */
	static class EchoServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			StringBuilder sb = new StringBuilder(req.getMethod());
			// TreeMap sorts parameters by name so the echo is predictable; ASCII names sort before
			// Chinese ones, hence list before 名 in the GET check.
			for (Map.Entry<String, String[]> e : new TreeMap<String, String[]>(req.getParameterMap()).entrySet()) {
				sb.append(' ').append(e.getKey()).append('=').append(Arrays.asList(e.getValue()));
			}
			// Read after the parameters, so any body the container did not turn into parameters is
			// echoed last.
			sb.append(' ').append(StreamUtils.writeToString(req.getInputStream(), "UTF-8"));
			res.setCharacterEncoding("UTF-8");
			res.getWriter().write(sb.toString());
		}
	}

	@Test
	public void eachMethodSendsItsParamsAndBody() throws Exception {
		Server server = TestServers.start(new EchoServlet());
		try {
			String url = TestServers.url(server);
			HttpRequest http = new HttpRequest();
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("名", "值");
			params.put("list", Arrays.asList("x", "y"));
			// GET puts the map in the query string, a list as one key with several values.
			assertEquals("GET list=[x, y] 名=[值]", http.doGet(url, params));
			assertEquals("DELETE 名=[值]", http.doDelete(url, Collections.singletonMap("名", "值")));

			Map<String, Object> form = new LinkedHashMap<String, Object>();
			form.put("a", "1");
			form.put("arr", new String[] { "x", "y" });
			// With only a map, doPost sends it as an encoded body with array elements as repeated
			// keys, which the echo shows as body text rather than parameters.
			assertEquals("POST a=1&arr=x&arr=y", http.doPost(url, form));
			// With a body string and a map, the map travels as query parameters and the string as
			// the body; PUT below does the same.
			assertEquals("POST a=[1] 内容", http.doPost(url, "内容", Collections.singletonMap("a", "1")));
			assertEquals("PUT a=[1] 内容", http.doPut(url, "内容", Collections.singletonMap("a", "1")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void noContentAnswerIsEmptyString() throws Exception {
		Server server = TestServers.start(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse res) {
				// 204 No Content: the client must return an empty string, not fail or return null.
				res.setStatus(HttpServletResponse.SC_NO_CONTENT);
			}
		});
		try {
			String url = TestServers.url(server);
			HttpRequest http = new HttpRequest();
			assertEquals("", http.doGet(url, Collections.singletonMap("a", "1")));
			assertEquals("", http.doDelete(url, Collections.singletonMap("a", "1")));
			assertEquals("", http.doPost(url, "内容", Collections.singletonMap("a", "1")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void systemProxyTurnedOnAfterConstructionIsUsed() throws Exception {
		Server proxy = TestServers.start(new EchoServlet());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(((ServerConnector) proxy.getConnectors()[0]).getLocalPort()));
		System.setProperty("http.nonProxyHosts", "");
		try {
			// The target port is closed, so the echoed GET can only have come from the proxy,
			// which is an EchoServlet.
			HttpRequest http = new HttpRequest().setUseSystemProxy(true);
			assertEquals("GET a=[1]", http.doGet("http://127.0.0.1:" + closedPort() + "/api", Collections.singletonMap("a", "1")));
		} finally {
			// System properties are JVM-wide, so they are cleared in finally or later tests would
			// route through the stopped proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
			proxy.stop();
		}
	}

	@Test(expected = HttpRequestException.class)
	public void refusedConnectionThrows() throws Exception {
		new HttpRequest().doGet("http://127.0.0.1:" + closedPort() + "/", Collections.singletonMap("a", "1"));
	}

	/**
	 * Binds a free port and closes it at once, so nothing listens there; another process could
	 * still take it in between.
	 */
	private static int closedPort() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
