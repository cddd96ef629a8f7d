/*
 * Shows one team's detail screen, fetched over the network by the team id passed in the launching
 * intent. onCreate wires the back button and four tab views to onClick, attaches a grid adapter
 * and a list adapter, then starts loadTeamInfo. loadTeamInfo posts the id on a worker thread and
 * copies fields of the response's "team" object into a map. It hands that map to mUIHandler, which
 * fills the name, introduction, picture and resume views on the main thread. The tabs choose which
 * of four content views is visible, and changeTabBk moves the highlight background.
 */
package net.evtavio.chuanggu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.view.MyGridView;
import net.pelroto.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CKTeamInfoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView ck_user_icon;
	private TextView ck_user_name;
	private TextView ck_product_resume;
	private ImageButton titile_back_imageview;
	/**
	 * Order matters: index i here is the index onClick passes to changeTabBk, so intro is 0, group
	 * 1, member 2 and product 3.
	 */
	private int[] tab_txt = { R.id.ck_intro_tab, R.id.ck_group_tab, R.id.ck_member_tab, R.id.ck_product_tab };
	private MyGridView mGridView;
	private GridAdapter mAdapter;
	private List mList;
	private List mList2;
	private String id;
	private TextView ck_intro_txt, ck_group_txt;
	private MyListView ck_shenqi_listview;
	private ChuangKeAdapter cKeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ckteam_info);
		// With no "id" extra this is null, and the request parameter later becomes "&id=null"
		// through string concatenation.
		id = getIntent().getStringExtra("id");
		ck_user_icon = (ImageView) findViewById(R.id.ck_user_icon);
		ck_user_name = (TextView) findViewById(R.id.ck_user_name);
		ck_product_resume = (TextView) findViewById(R.id.ck_product_resume);
		ck_intro_txt = (TextView) findViewById(R.id.ck_intro_txt);
		ck_group_txt = (TextView) findViewById(R.id.ck_group_txt);

		titile_back_imageview = (ImageButton) findViewById(R.id.titile_back_imageview);
		titile_back_imageview.setOnClickListener(this);

		// Every tab id goes to onClick, which tells the tabs apart by view id.
		for (int i = 0; i < tab_txt.length; i++) {
			findViewById(tab_txt[i]).setOnClickListener(this);
		}

		mGridView = (MyGridView) findViewById(R.id.ck_user_gridview);
		mList = new ArrayList();
		// The adapter keeps this same list object rather than a copy, so its rows come from mList,
		// and changes to mList need notifyDataSetChanged before the grid redraws.
		mAdapter = new GridAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		ck_shenqi_listview = (MyListView) findViewById(R.id.ck_shenqi_listview);
		mList2 = new ArrayList();
		cKeAdapter = new ChuangKeAdapter(this, mList2);
		ck_shenqi_listview.setAdapter(cKeAdapter);

		// Called last so every view field is assigned before the worker thread can post a result
		// that touches them.
		loadTeamInfo();
	}

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 is the message code posted by loadTeamInfo; other codes are ignored.
			case 1:
				// loadTeamInfo always sends a map, but it has no "detail" entry when the response
				// was blank, failed to parse or had no "team" object; the screen then stays
				// unchanged.
				if (msg.obj != null) {
					// Unchecked casts; they hold because loadTeamInfo puts a HashMap<String,
					// String> under "detail".
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					if (maps.containsKey("detail")) {
						HashMap<String, String> detail = (HashMap<String, String>) maps.get("detail");
						if (detail.containsKey("name")) {
							ck_user_name.setText(detail.get("name"));
						}
						if (detail.containsKey("introduce")) {
							// The introduction is HTML, so tags are rendered as styling rather
							// than shown as text.
							ck_intro_txt.setText(Html.fromHtml(detail.get("introduce")));
						}
						if (detail.containsKey("pic")) {
							String url = detail.get("pic");
							// A blank path skips loading, and the icon keeps whatever the layout
							// gave it.
							if (StringUtils.isNotBlank(url)) {
								BitmapManager bm = new BitmapManager();
								bm.loadBitmap("http://content-host.example/" + url, ck_user_icon);
							}
						}
						if (detail.containsKey("resume")) {
							ck_product_resume.setText(detail.get("resume"));
						}
					}
				}

				break;

			default:
				break;
			}
		}
	};

	private void loadTeamInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// prepare must run before Looper.myLooper() below, which otherwise returns null on
				// this worker thread.
				Looper.prepare();
				// The cast requires the application object to be an AppData; any other type throws
				// ClassCastException here.
				String realUrl = GetRealURL.getRealUrl((AppData) getApplicationContext(), 8);
				// Parameters begin with "&"; an id of "15" gives "&id=15".
				String params = "&id=" + id;
				// Runs on this worker thread, so waiting for the reply does not block the UI.
				String allData = PostUtil.sendPost(realUrl, params);
				Log.d("app.debug", "------- realUrl is " + realUrl + params);
				// Created outside the parse so the handler always receives a map, empty if nothing
				// could be read.
				HashMap<String, Object> maps = new HashMap<String, Object>();
				// A null or blank response skips parsing and leaves maps empty.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("team")) {
							// Each field is copied only when present, so absent keys are simply
							// missing from the map and the handler's containsKey checks skip them.
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject detail = obj.getJSONObject("team");
							if (detail.has("id")) {
								map.put("id", detail.getString("id"));
							}
							if (detail.has("name")) {
								map.put("name", detail.getString("name"));
							}
							if (detail.has("sex")) {
								map.put("sex", detail.getString("sex"));
							}
							if (detail.has("resume")) {
								map.put("resume", detail.getString("resume"));
							}
							if (detail.has("nationality")) {
								map.put("nationality", detail.getString("nationality"));
							}
							if (detail.has("nation")) {
								map.put("nation", detail.getString("nation"));
							}
							if (detail.has("birthdate")) {
								map.put("birthdate", detail.getString("birthdate"));
							}
							if (detail.has("state")) {
								map.put("state", detail.getString("state"));
							}
							if (detail.has("job")) {
								map.put("job", detail.getString("job"));
							}
							if (detail.has("job_name")) {
								map.put("job_name", detail.getString("job_name"));
							}
							if (detail.has("support")) {
								map.put("support", detail.getString("support"));
							}
							if (detail.has("suo")) {
								map.put("suo", detail.getString("suo"));
							}
							if (detail.has("pic")) {
								map.put("pic", detail.getString("pic"));
							}

							if (detail.has("team_name")) {
								map.put("team_name", detail.getString("team_name"));
							}
							if (detail.has("ctime")) {
								map.put("ctime", detail.getString("ctime"));
							}
							if (detail.has("introduce")) {
								map.put("introduce", detail.getString("introduce"));
							}
							maps.put("detail", map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// what is set to 1, the case handleMessage acts on, and the message targets
				// mUIHandler, so sendToTarget delivers it on the main thread.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();
				// The Looper is quit first, so loop() returns at once and this thread ends after
				// the request finishes.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Each tab shows exactly one of the four content views, hides the other three, then
		// highlights the tab with the matching index.
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;

		case R.id.ck_intro_tab:
			ck_intro_txt.setVisibility(View.VISIBLE);
			ck_group_txt.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
			ck_shenqi_listview.setVisibility(View.GONE);
			changeTabBk(0);
			break;
		case R.id.ck_group_tab:
			ck_intro_txt.setVisibility(View.GONE);
			ck_group_txt.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			ck_shenqi_listview.setVisibility(View.GONE);
			changeTabBk(1);
			break;
		case R.id.ck_member_tab:
			ck_intro_txt.setVisibility(View.GONE);
			ck_group_txt.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			ck_shenqi_listview.setVisibility(View.GONE);
			changeTabBk(2);
			break;
		case R.id.ck_product_tab:
			ck_intro_txt.setVisibility(View.GONE);
			ck_group_txt.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
			ck_shenqi_listview.setVisibility(View.VISIBLE);
			changeTabBk(3);
			break;

		default:
			break;
		}
	}

	/**
	 * setBackground needs API level 16; the annotation only silences lint and does not guard older
	 * devices.
	 */
	@SuppressLint("NewApi")
	private void changeTabBk(int tab) {
		// Every tab is visited so the previously highlighted one is cleared; changeTabBk(2) gives
		// the member tab ck_nanshen_bg and nulls the other three, and a value outside 0 to 3
		// clears all four.
		for (int i = 0; i < tab_txt.length; i++) {
			if (i == tab) {
				findViewById(tab_txt[i]).setBackground(getResources().getDrawable(R.drawable.ck_nanshen_bg));
			} else {
				findViewById(tab_txt[i]).setBackground(null);
			}
		}
	}

	/**
	 * Builds member grid cells from item_ck_chuangke, each showing a name, the "support" count and
	 * the "suo" image; the row position doubles as its id.
	 */
	private class GridAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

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
			// Inflates only when there is no recycled view; the holder is stored as the view's tag
			// so recycled cells skip the findViewById lookups.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_ck_chuangke, null);
				holder = new ViewHolder();
				holder.ck_user_icon = (ImageView) convertView.findViewById(R.id.ck_user_icon);
				holder.ck_user_name = (TextView) convertView.findViewById(R.id.ck_user_name);
				holder.ck_user_zan_num = (TextView) convertView.findViewById(R.id.ck_user_zan_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.ck_user_name.setText(map.get("name"));
			// The member id rides on the name view's tag, so code holding a cell's views can read
			// which member it shows.
			holder.ck_user_name.setTag(map.get("id"));
			holder.ck_user_zan_num.setText(map.get("support"));
			String url = map.get("suo");
			// A blank "suo" path skips the image request for this cell.
			if (StringUtils.isNotBlank(url)) {
				Log.d("app.debug", "---------------------*content-host.example/" + url);
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://content-host.example/" + url, holder.ck_user_icon);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView ck_user_icon;
			TextView ck_user_name;
			TextView ck_user_zan_num;
		}
	}

	/**
	 * Builds product rows from item_ck_shenqi, each showing the "suo" image, name, "resume" text
	 * and "support" count; it uses the same holder recycling as GridAdapter.
	 */
	public class ChuangKeAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		public ChuangKeAdapter(Activity context, List<HashMap<String, String>> list) {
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
			// Inflates only when nothing is recycled; otherwise the tagged holder is reused.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_ck_shenqi, null);
				holder = new ViewHolder();
				holder.ck_shenqi_icon = (ImageView) convertView.findViewById(R.id.ck_shenqi_icon);
				holder.ck_shenqi_name = (TextView) convertView.findViewById(R.id.ck_shenqi_name);
				holder.ck_shenqi_content = (TextView) convertView.findViewById(R.id.ck_shenqi_content);
				holder.ck_shenqi_num = (TextView) convertView.findViewById(R.id.ck_shenqi_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			String url = map.get("suo");
			if (StringUtils.isNotBlank(url)) {
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://content-host.example/" + url, holder.ck_shenqi_icon);
			}
			holder.ck_shenqi_name.setText(map.get("name"));
			holder.ck_shenqi_content.setText(map.get("resume"));
			holder.ck_shenqi_num.setText(map.get("support"));
			return convertView;
		}

		class ViewHolder {
			ImageView ck_shenqi_icon;
			TextView ck_shenqi_name;
			TextView ck_shenqi_content;
			TextView ck_shenqi_num;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

	}
}
