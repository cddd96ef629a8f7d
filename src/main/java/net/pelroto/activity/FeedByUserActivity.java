/*
 * Shows a grid of user entries fetched from a server, lets the user like an entry, and opens a
 * detail screen when an entry is tapped. Each network call runs on its own short-lived thread.
 * That thread posts via PostUtil, parses the JSON reply into string maps, and hands the result to
 * mUIHandler under a message code. Because the handler is created on the main thread, only it
 * touches mList, the list shared with GridAdapter. A successful like clears that list and triggers
 * a fresh load.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.view.MyGridView;
import net.evtavio.chuanggu.CKUserInfoActivity;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedByUserActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText et_phone;
	/**
	 * Written on the UI thread in onClick and read later by the submitFeedback worker thread when
	 * it builds its request parameters.
	 */
	private String mobile = "";
	private EditText et_comment;
	private String detail = "";
	private MyGridView mGridView;
	private GridAdapter mAdapter;
	/**
	 * This is the same object GridAdapter holds, so adding to it or clearing it and then calling
	 * notifyDataSetChanged redraws the grid.
	 */
	private List mList;
	/**
	 * Shown in onCreate and dismissed when message 12 arrives, whether or not the load produced
	 * any rows.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_nanshen);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		mGridView = (MyGridView) findViewById(R.id.ck_nanshen_gridview);
		// The list must exist before the adapter is built, because the adapter keeps this
		// reference rather than a copy.
		mList = new ArrayList();
		mAdapter = new GridAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		dialog.show();
		loadInitData();
	}

	/**
	 * Fetches the list from endpoint index 1 with sex=1. Each map gets only the keys present in
	 * its item, so a missing field later reads as null. For example,
	 * {"data":[{"id":"7","name":"A"}]} yields one map {id=7, name=A}. A blank reply sends an empty
	 * list. A JSON error partway through still sends the rows parsed so far.
	 */
	private void loadInitData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Without prepare, Looper.myLooper() below returns null and the quit call would
				// throw.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 1);
				String params = "&sex=1";
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("data")) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								if (item.has("id")) {
									map.put("id", item.getString("id"));
								}
								if (item.has("name")) {
									map.put("name", item.getString("name"));
								}
								if (item.has("support")) {
									map.put("support", item.getString("support"));
								}
								if (item.has("suo")) {
									map.put("suo", item.getString("suo"));
								}
								if (item.has("pic")) {
									map.put("pic", item.getString("pic"));
								}
								if (item.has("team_name")) {
									map.put("team_name",
											item.getString("team_name"));
								}
								m_list.add(map);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Code 12 routes the list to the loading branch of the handler, which runs on the
				// main thread.
				Message msg = mUIHandler.obtainMessage(12);
				msg.obj = m_list;
				msg.sendToTarget();
				// The looper is quit before Looper.loop(), so this worker thread ends after its one
				// request.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Binds each map in the shared list to one grid cell, showing its name, support count and
	 * thumbnail.
	 */
	private class GridAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		Activity context;

		public GridAdapter(Activity context, List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated and its child views cached in a ViewHolder only when no
			// recycled view is offered; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_ck_chuangke, null);
				holder = new ViewHolder();
				holder.ck_user_icon = (ImageView) convertView
						.findViewById(R.id.ck_user_icon);
				holder.ck_user_name = (TextView) convertView
						.findViewById(R.id.ck_user_name);
				holder.ck_user_zan_num = (TextView) convertView
						.findViewById(R.id.ck_user_zan_num);
				holder.ck_user_zan = (ImageView) convertView
						.findViewById(R.id.ck_user_zan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> map = list.get(position);
			holder.ck_user_name.setText(map.get("name"));
			holder.ck_user_zan_num.setText(map.get("support"));
			// The "suo" value is appended to a fixed image host; a blank value skips the image
			// load.
			String url = map.get("suo");
			if (StringUtils.isNotBlank(url)) {
				Log.d("app.debug",
						"---------------------*images.example/" + url);
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://images.example/" + url,
						holder.ck_user_icon);
			}
			// the user id is kept on the name view for onItemClick
			holder.ck_user_name.setTag(map.get("id"));
			// The listener is rebuilt on every bind so it captures this position's map, so a tap
			// likes the row currently shown, not the one the cell first displayed.
			holder.ck_user_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendZanPer(map.get("id"));

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView ck_user_icon;
			TextView ck_user_name;
			TextView ck_user_zan_num;
			ImageView ck_user_zan;
		}
	};

	// 1: feedback submitted, 12: list loaded, 15: like result
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(FeedByUserActivity.this, "提交成功！", Toast.LENGTH_LONG)
						.show();
				FeedByUserActivity.this.finish();
				break;
			case 12:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					// An empty result leaves the grid as it is, and a non-empty result is dropped
					// while rows are already present.
					if (!m_list.isEmpty() && mList.isEmpty()) {
						mList.addAll(m_list);
						mAdapter.notifyDataSetChanged();
					}
				}
				// Dismissing here covers both success and failure, so the dialog never outlives
				// the first load.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 15:
				if (msg.obj != null) {
					HashMap<String, String> map = ((HashMap<String, String>) msg.obj);
					// Only a status equal to "1" after trimming reloads, so " 1 " counts as
					// success. Any other status shows the server's message, and a missing status
					// does nothing.
					if (StringUtils.isNotBlank(map.get("status"))) {
						if (map.get("status").trim().equals("1")) {
							// Clearing before loadInitData is required, because case 12 ignores
							// new data while mList still holds rows.
							mList.clear();
							mAdapter.notifyDataSetChanged();
							loadInitData();
						} else {
							Toast.makeText(FeedByUserActivity.this,
									map.get("message"), Toast.LENGTH_LONG)
									.show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The back arrow closes the screen.
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			this.finish();
			break;
		case R.id.bt_submit:
			detail = et_comment.getText().toString();
			mobile = et_phone.getText().toString();
			if (StringUtils.isBlank(detail)) {
				Toast.makeText(this, "写点意见或建议吧", Toast.LENGTH_LONG).show();
			} else if (StringUtils.isBlank(mobile)) {
				Toast.makeText(this, "请留下您的联系电话", Toast.LENGTH_LONG).show();
			} else {
				submitFeedback();
			}
			break;
		}
	}

	/**
	 * Posts to endpoint index 11 with name=maker and the row id. A null id is concatenated as the
	 * text "null". The reply's status and message travel to the handler under code 15.
	 */
	private void sendZanPer(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Prepared only so that myLooper() is non-null for the quit below.
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 11);
				String params = "&name=maker&id=" + id;
				String allData = PostUtil.sendPost(realUrl, params);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("status")) {
							map.put("status", obj.getString("status"));
						}
						if (obj.has("message")) {
							map.put("message", obj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(15);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Sends the mobile and detail values captured in onClick to endpoint index 11. The message
	 * posted carries no payload, so case 1 runs the same for any reply.
	 */
	private void submitFeedback() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 11);
				String params = "&mobile=" + mobile + "&detail=" + detail;
				String allData = PostUtil.sendPost(realUrl, params);
				Log.i("app.debug", "realUrl " + realUrl + params);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							maps.put("status", item.getString("status"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The user id comes from the tag getView set on the name view, so it matches whichever row
		// this cell is currently showing.
		String uid = (String) view.findViewById(R.id.ck_user_name).getTag();
		// The id extra is what the detail screen receives.
		Intent mIntent = new Intent(this, CKUserInfoActivity.class);
		mIntent.putExtra("id", uid);
		startActivity(mIntent);
		// Replaces the default transition with a slide from the right.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}
}
