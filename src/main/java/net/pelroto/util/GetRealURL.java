package net.pelroto.util;

/**
 * Builds the addresses of the app's server.
 */
public class GetRealURL {
	/** The server's base address; points at this machine unless set otherwise. */
	public static String BASE = "http://127.0.0.1:8080/";

	public static String getRealUrl(AppData app, int code) {
		return BASE + "api?code=" + code;
	}

	public static String getRealUrlByOauth(AppData app, int code) {
		return BASE + "oauth?code=" + code + "&oauth_token=" + app.getOauth_token()
				+ "&oauth_token_secret=" + app.getOauth_token_secret();
	}
}
