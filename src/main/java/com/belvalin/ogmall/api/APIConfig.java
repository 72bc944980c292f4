/*
 * Holds the shared charset used for DESede coding, signing and responses.
 */
package com.belvalin.ogmall.api;

public class APIConfig {
	public static String charset = "UTF-8";
}
