/*
 * Holds the server URL, user and password, and derives from them a readable connection label and
 * an HTTP Basic Authorization value, the Base64 of user:password in UTF-8.
 */
package com.ixravan.okmsynchronize.model;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Who connects to which IxraVan server, as the settings say.
 */
public class Credentials {
	private final String serverUrl;
	private final String user;
	private final String password;

	public Credentials(String serverUrl, String user, String password) {
		this.serverUrl = serverUrl;
		this.user = user;
		this.password = password;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getInfoConnection() {
		return user + " on " + serverUrl;
	}

	public String getAuthorization() {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}
}
