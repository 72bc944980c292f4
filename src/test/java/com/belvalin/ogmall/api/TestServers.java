/*
 * Shared by the HTTP tests: start maps the given servlet to every path and starts the server, url
 * reads the port that was bound and points at /api. Callers stop the server themselves.
 */
package com.belvalin.ogmall.api;

import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 测试用的内嵌Jetty，监听127.0.0.1的空闲端口。
 */
public class TestServers {
	public static Server start(HttpServlet servlet) throws Exception {
		// Port 0 makes the system pick a free port, so runs don't clash; the real port is only
		// known after start.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(servlet), "/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static String url(Server server) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
	}
}
