/*
 * Stand-in for the scraping engine's ProxyServer class, which is not part of this project: one
 * server of the engine's proxy pool.
 */
package com.garvotra.util;

public class ProxyServer {
	private String host;
	private int port;

	public ProxyServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
