package net.pelroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

/**
 * 申请加入：意见或申请与联系电话
 */
public class ApplyUsActivity extends Activity implements View.OnClickListener {
	private EditText et_comment;
	private EditText et_phone;
	private String mobile = "";
	private String detail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyus);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_comment);
		et_phone = (EditText) findViewById(R.id.et_phone);
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				if ("1".equals(map.get("status"))) {
					Toast.makeText(ApplyUsActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(ApplyUsActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.bt_submit:
			detail = et_comment.getText().toString();
			mobile = et_phone.getText().toString();
			if (StringUtils.isBlank(detail)) {
				Toast.makeText(this, "写点意见或建议吧", Toast.LENGTH_LONG).show();
				return;
			}
			if (StringUtils.isBlank(mobile)) {
				Toast.makeText(this, "请留下您的联系电话", Toast.LENGTH_LONG).show();
				return;
			}
			submitFeedback();
			break;
		default:
			break;
		}
	}

	private void submitFeedback() {
		String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
		PostUtil.sendPostForFields(url, "&mobile=" + PostUtil.encode(mobile) + "&detail=" + PostUtil.encode(detail), mUIHandler, 1);
	}
}
