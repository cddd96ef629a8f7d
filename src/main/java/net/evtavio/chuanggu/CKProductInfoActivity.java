package net.evtavio.chuanggu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;


/**
 * One product: picture, name, resume, price, support and stock, its introduction and its team;
 * the thumb likes it.
 */
public class CKProductInfoActivity extends Activity implements View.OnClickListener {
	private String id;
	private String team = "";
	private ImageView ck_user_icon;
	private TextView ck_user_name, ck_product_resume, ck_product_price, ck_zan_num,
			ck_store_num, ck_intro_txt, ck_team_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ckproduct_info);
		id = getIntent().getStringExtra("id");
		ck_user_icon = (ImageView) findViewById(R.id.ck_user_icon);
		ck_user_name = (TextView) findViewById(R.id.ck_user_name);
		ck_product_resume = (TextView) findViewById(R.id.ck_product_resume);
		ck_product_price = (TextView) findViewById(R.id.ck_product_price);
		ck_zan_num = (TextView) findViewById(R.id.ck_zan_num);
		ck_store_num = (TextView) findViewById(R.id.ck_store_num);
		ck_intro_txt = (TextView) findViewById(R.id.ck_intro_txt);
		ck_team_name = (TextView) findViewById(R.id.ck_team_name);
		ck_team_name.setOnClickListener(this);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.ck_user_zan).setOnClickListener(this);
		loadProductInfo();
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			switch (msg.what) {
			case 1:
				ck_user_name.setText(map.get("name"));
				ck_product_resume.setText(map.get("resume"));
				ck_product_price.setText(map.get("price"));
				ck_zan_num.setText(map.get("support"));
				ck_store_num.setText(map.get("stock"));
				ck_intro_txt.setText(map.get("introduce"));
				ck_team_name.setText(map.get("team_name"));
				if (map.containsKey("team")) {
					team = map.get("team");
				}
				if (StringUtils.isNotBlank(map.get("suo"))) {
					new BitmapManager().loadBitmap(GetRealURL.BASE + map.get("suo"), ck_user_icon);
				}
				break;
			case 16:
				if (StringUtils.isNotBlank(map.get("status"))) {
					if (map.get("status").trim().equals("1")) {
						loadProductInfo();
					} else {
						Toast.makeText(CKProductInfoActivity.this, map.get("message"),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	private void loadProductInfo() {
		post(12, "&id=" + id, 1);
	}

	/** Posts to api {@code code} and hands every field of the reply to the handler as {@code what}. */
	private void post(int code, String params, int what) {
		PostUtil.sendPostForFields(GetRealURL.getRealUrl((AppData) getApplicationContext(), code), params, mUIHandler, what);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.ck_user_zan:
			post(11, "&name=product&id=" + id, 16);
			break;
		case R.id.ck_team_name:
			Intent intent = new Intent(this, CKTeamInfoActivity.class);
			intent.putExtra("id", team);
			startActivity(intent);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
		}
	}
}
