/*
 * Logs a user in. The login button trims the entered name and password, checks their lengths and
 * connectivity, encodes both with base64 and posts them on a worker thread. A reply without a
 * "message" key counts as success: the uid and OAuth token pair go into static fields and
 * AppData.glob, and the credentials are saved to preferences. A message to the main-thread Handler
 * then returns result code 6 with the name and finishes. The other links open registration or
 * quick login.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.NetConnected;
import net.pelroto.util.PostUtil;
import net.pelroto.util.base64;
import net.evtavio.chuanggu.R;

import org.json.JSONObject;

/**
 * 用户登陆
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Private preferences file that holds the saved login after a successful sign-in.
	 */
	private final String FILENAME = "jiulogin";
	private SharedPreferences share = null;
	/**
	 * Written on success so other classes can read the token pair without an instance of this
	 * activity.
	 */
	public static String OAUTH_token_secret = "";
	public static String OAUTH_token = "";
	private EditText user_name_editText; // 用户名
	private EditText password_editText; // 密码
	/**
	 * The trimmed plain name, read by the handler to return it to the caller.
	 */
	private String username = "";// 编码前用户名
	private String userpwd = "";
	private ProgressDialog dialogs; // 提示框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = this.getSharedPreferences(FILENAME, Activity.MODE_PRIVATE);

		setContentView(R.layout.activity_user_login);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.register_text).setOnClickListener(this);
		findViewById(R.id.quick_login_text).setOnClickListener(this);
		findViewById(R.id.loginOn_Button).setOnClickListener(this);
		user_name_editText = (EditText) findViewById(R.id.user_name_editText);
		password_editText = (EditText) findViewById(R.id.password_editText);
		// The dialog cannot be cancelled, so it stays up until success or a failure path on the
		// worker dismisses it.
		dialogs = new ProgressDialog(LoginActivity.this);
		dialogs.setMessage("正在很拼命的登录..");
		dialogs.setIndeterminate(true);
		dialogs.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			LoginActivity.this.finish();
			break;
		case R.id.loginOn_Button:
			saveUnamePwd();
			break;
		case R.id.register_text:
			Intent intents = new Intent(LoginActivity.this,
					RegisterActivity.class);
			LoginActivity.this.startActivity(intents);
			LoginActivity.this.overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
		case R.id.quick_login_text:
			Intent intentsQ = new Intent(LoginActivity.this,
					QuickLoginActivity.class);
			LoginActivity.this.startActivity(intentsQ);
			LoginActivity.this.overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;

		}
	}

	/**
	 * 校验输入长度，编码后提交登录
	 */
	private void saveUnamePwd() {
		username = user_name_editText.getText().toString().trim();
		userpwd = password_editText.getText().toString().trim();

		// After trimming, only names of 7 or more characters and passwords of 6 or more are
		// accepted. For example, "abcdef" is rejected as a name.
		if (username.length() > 6 && userpwd.length() > 5) {
			String unames = new String(base64.encode(username.getBytes()));
			String upwd = new String(base64.encode(userpwd.getBytes()));
			// Connectivity is checked before any worker thread is started.
			if (!NetConnected.HttpTest(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络连接有误。请检查网络",
						Toast.LENGTH_LONG).show();
			} else {
				// Passes the encoded pair plus the plain name; the plain name is later saved as
				// "uname".
				login(unames, upwd, username);
			}
		} else {
			Toast.makeText(this, "密码或账号长度不正确",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 登录操作
	 */
	public void login(final String username, final String userpwd,
			final String uname) {
		dialogs.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A Looper is needed before this worker creates a Toast or a Handler.
				Looper.prepare();
				if (username != null && userpwd != null) {
					try {
						String urlpath = GetRealURL.getRealUrl(AppData.glob, 0);
						// The encoded values also go through PostUtil.encode before they are
						// joined into the form body.
						String param = "uid=" + PostUtil.encode(username) + "&passwd="
								+ PostUtil.encode(userpwd);
						String allData = PostUtil.sendPost(urlpath, param);

						if (allData == null || allData.length() <= 0) {
							LoginActivity.this.dialogs.dismiss();
							Toast.makeText(LoginActivity.this, "请确认网络连接",
									Toast.LENGTH_LONG).show();
						}

						JSONObject data;
						try {
							data = new JSONObject(allData);
							// A "message" key means the login failed. Otherwise uid,
							// oauth_token_secret and oauth_token are required, and a missing one
							// throws JSONException, which the catch below handles by dismissing
							// the dialog.
							if (!data.has("message")) {
								LoginActivity.this.dialogs.dismiss();
								String uid = data.getString("uid");
								String oauth_token_secret = data
										.getString("oauth_token_secret");
								String oauth_token = data
										.getString("oauth_token");
								OAUTH_token_secret = oauth_token_secret;
								OAUTH_token = oauth_token;
								AppData.glob.setUid(uid);
								AppData.glob.setOauth_token(oauth_token);
								AppData.glob
										.setOauth_token_secret(oauth_token_secret);
								// SharedPreferences 登录成功，，保存存储用户名和密码
								SharedPreferences.Editor edit = share.edit();
								edit.putString("username", username);
								edit.putString("password", userpwd);
								edit.putString("uname", uname);
								edit.commit();
								AppData.glob.setIsLogin(true);// 已登录
								// Success goes through mUIHandler so that setting the result and
								// finishing happen on the main thread.
								Message msg = mUIHandler
										.obtainMessage(LOGIN_SUCCESS);
								msg.obj = "登录成功";
								msg.sendToTarget();
							} else {
								LoginActivity.this.dialogs.dismiss();
								Toast.makeText(LoginActivity.this,
										"用户名称或者密码错误，请重新输入！",
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							LoginActivity.this.dialogs.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoginActivity.this.dialogs.dismiss();
					}
				}
				// The toasts above are shown through this thread's looper, so it is quit once a
				// long toast has had its time, and the thread then ends.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				}, 5000);
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private static final int LOGIN_SUCCESS = 1;
	/**
	 * Bound to the main looper because it is created as a field on the main thread.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS: {
				if (msg.obj != null) {
					// The launching intent is reused as the result data; its "username" extra is
					// the plain trimmed name, not the encoded one.
					Intent intent = LoginActivity.this.getIntent(); // 得到原有的Intent
					intent.putExtra("username", username); // 把数据添加到intent
					LoginActivity.this.setResult(6, intent); // 6是结果码，在
																// onActivityResult
																// 中的resultCode得到
					Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG)
							.show();

					LoginActivity.this.finish();
				}
			}
				break;
			}
		}
	};

}
