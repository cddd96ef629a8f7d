package net.pelroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;


/**
 * 快捷登录：手机号与短信验证码
 */
public class QuickLoginActivity extends Activity implements View.OnClickListener {
	private final int LOAD_CODE_DATA = 1;
	private final int LOAD_LOGIN_DATA = 2;

	private EditText tel_editText;
	private EditText authCode_editText;
	private Button acthCode_button;
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_login);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.quick_login).setOnClickListener(this);
		tel_editText = (EditText) findViewById(R.id.tel_editText);
		authCode_editText = (EditText) findViewById(R.id.authCode_editText);
		acthCode_button = (Button) findViewById(R.id.acthCode_button);
		acthCode_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.acthCode_button:
			mobile = tel_editText.getText().toString().trim();
			if (StringUtils.isBlank(mobile)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
			} else {
				send(7, "&mobile=" + mobile, LOAD_CODE_DATA);
			}
			break;
		case R.id.quick_login:
			mobile = tel_editText.getText().toString().trim();
			String code = authCode_editText.getText().toString().trim();
			if (StringUtils.isBlank(mobile)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
			} else if (StringUtils.isBlank(code)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			} else {
				send(0, "&mobile=" + mobile + "&yzm=" + code, LOAD_LOGIN_DATA);
			}
			break;
		default:
			break;
		}
	}

	/** Posts to api {@code code} and hands the reply's fields to the handler as {@code what}. */
	private void send(int code, String params, int what) {
		PostUtil.sendPostForFields(GetRealURL.getRealUrl((AppData) getApplicationContext(), code), params, mUIHandler, what);
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			switch (msg.what) {
			case LOAD_CODE_DATA:
				Toast.makeText(QuickLoginActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
				if ("1".equals(map.get("status"))) {
					countDown.start();
				}
				break;
			case LOAD_LOGIN_DATA:
				if (map.containsKey("oauth_token") && !map.containsKey("message")) {
					AppData.glob.setUid(map.get("uid"));
					AppData.glob.setOauth_token(map.get("oauth_token"));
					AppData.glob.setOauth_token_secret(map.get("oauth_token_secret"));
					LoginActivity.OAUTH_token = map.get("oauth_token");
					LoginActivity.OAUTH_token_secret = map.get("oauth_token_secret");
					AppData.glob.setUserName(mobile);
					AppData.glob.setIsLogin(true);
					AppData.glob.sendBroadcast(new Intent("net.pelroto.fragment.LeftFragment"));
					Toast.makeText(QuickLoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(QuickLoginActivity.this,
							StringUtils.isNotBlank(map.get("message")) ? map.get("message") : "请确认网络连接",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/** 60秒倒计时，结束前不能再次获取验证码 */
	private final CountDownTimer countDown = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			acthCode_button.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			acthCode_button.setEnabled(false);
			acthCode_button.setBackgroundResource(R.drawable.image_get_code_gray);
		}

		@Override
		public void onFinish() {
			acthCode_button.setText("重新获取");
			acthCode_button.setEnabled(true);
			acthCode_button.setBackgroundResource(R.drawable.image_get_code);
		}
	};
}
