package net.pelroto.util;

import android.app.Application;

/**
 * The application: holds the logged-in user and the app's shared state.
 */
public class AppData extends Application {
	public static AppData glob;
	private String uid = "";
	private String oauth_token = "";
	private String oauth_token_secret = "";
	private String userName = "";
	private boolean isLogin = false;
	private String version = "";
	// No position source is built in, so these stay empty.
	private String latitude = "";
	private String longitude = "";

	@Override
	public void onCreate() {
		super.onCreate();
		glob = this;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
