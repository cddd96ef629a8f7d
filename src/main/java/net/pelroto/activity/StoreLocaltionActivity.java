package net.pelroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of the picker: lists the provinces, opens StoreCityActivity for the chosen one and
 * hands the picked area back to MyStoreActivity with result 8.
 */
public class StoreLocaltionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView local_list1;
	private List<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mylist = (List<HashMap<String, String>>) msg.obj;
			local_list1.setAdapter(new SimpleAdapter(StoreLocaltionActivity.this, mylist,
					R.layout.item_area_store, new String[] { "title" },
					new int[] { R.id.area_list_item }));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_location);
		local_list1 = (ListView) findViewById(R.id.local_list1);
		local_list1.setOnItemClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.area_title)).setText("选择省份");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String realURL = GetRealURL.getRealUrlByOauth((AppData) getApplicationContext(), 1);
				String allData = PostUtil.sendPost(realURL, "");
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray data = new JSONArray(allData);
						for (int i = 0; i < data.length(); i++) {
							JSONObject entry = data.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("area_id", entry.optString("area_id"));
							map.put("title", entry.optString("title"));
							list.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map = mylist.get(position);
		Intent mIntent = new Intent(this, StoreCityActivity.class);
		mIntent.putExtra("area_id", map.get("area_id"));
		mIntent.putExtra("province", map.get("area_id"));
		mIntent.putExtra("area_name", map.get("title"));
		mIntent.putExtra("location", map.get("title"));
		startActivityForResult(mIntent, 11);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && resultCode == 17) {
			setResult(8, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
