package net.pelroto.util;

/**
 * Standard Base64 without line breaks, as the login protocol sends names and passwords.
 */
public class base64 {
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
