/*
 * Shows one maker's profile: personal details, a team introduction, a grid of fellow makers and a
 * list of products, switched by four tabs. onCreate reads the "id" extra, wires the views and
 * adapters, and calls loadUserInfo. That method posts on a worker thread, parses the JSON reply
 * into maps and sends them as message 1 to mUIHandler, which fills the views on the main thread.
 * Tapping a like icon in either adapter runs sendZanPer or sendZanProduct, whose replies come back
 * as messages 15 and 16; a status of "1" clears the matching list and reloads the whole profile.
 * mList and mList2 are shared by reference with their adapters, so the handler edits them in place
 * and then notifies.
 */
package net.evtavio.chuanggu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import net.pelroto.view.MyListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the back button and the four tabs, and as item-click listener for the
 * member grid.
 */
public class CKUserInfoActivity extends Activity implements OnClickListener, OnItemClickListener {
	
	
	private ImageView ck_user_icon;
	private TextView ck_user_name, ck_user_guoji, ck_user_minzu, ck_user_birthday, ck_user_job, ck_intro_txt, ck_group_txt;
	
	private ImageButton titile_back_imageview;
	/**
	 * The order here is the tab index used by changeTabBk: 0 intro, 1 team, 2 members, 3 products;
	 * onClick passes the matching index.
	 */
	private int[] tab_txt = { R.id.ck_intro_tab, R.id.ck_group_tab, R.id.ck_member_tab, R.id.ck_product_tab };
	private MyGridView mGridView;
	private GridAdapter mAdapter;
	/**
	 * Backing list for mAdapter, one map per maker; the same object is handed to GridAdapter, so
	 * it must be changed in place and never reassigned.
	 */
	private List mList;

	
	private MyListView ck_shenqi_listview;
	private ChuangKeAdapter cKeAdapter;
	/**
	 * Backing list for cKeAdapter, one map per product, shared with its adapter in the same way as
	 * mList.
	 */
	private List mList2;
	/**
	 * Profile id from the launching intent's "id" extra; loadUserInfo sends it on every load and
	 * reload.
	 */
	private String id;
	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage runs there, which lets worker threads pass back results that touch views.
	 * Message codes are 1 from loadUserInfo, 15 from sendZanPer and 16 from sendZanProduct.
	 */
	private Handler mUIHandler = new Handler() {


		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Each shown sender sets msg.obj before sending, so the null checks below only guard
			// against other senders.
			switch (msg.what) {

			// Result of loadUserInfo. The map may be empty when the request returned nothing or
			// parsing failed at once; then no view changes. A section missing from the map leaves
			// that part of the screen as it was.
			case 1:
				if (msg.obj != null) {
					// These casts match what loadUserInfo puts into the map: detail and team are
					// string maps, maker and product are lists of string maps.
					HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
					
					if(maps.containsKey("detail")){
						HashMap<String, String> detail = (HashMap<String, String>) maps.get("detail");
						
						if(detail.containsKey("name")){
							ck_user_name.setText(detail.get("name"));
						}
						
						if(detail.containsKey("nationality")){
							ck_user_guoji.setText(detail.get("nationality"));
						}
						
						if(detail.containsKey("nation")){
							ck_user_minzu.setText(detail.get("nation"));
						}
						
						if(detail.containsKey("birthdate")){
							ck_user_birthday.setText(detail.get("birthdate"));
						}
						
						if(detail.containsKey("introduce")){
							ck_intro_txt.setText(detail.get("introduce"));
						}
						
						// The icon is fetched only when the "suo" path is non-blank; the path is
						// appended to a fixed host prefix.
						if(detail.containsKey("suo")){
							String url = detail.get("suo");
							if(StringUtils.isNotBlank(url)){
								BitmapManager bm = new BitmapManager();
								bm.loadBitmap("http://api.example/" + url, ck_user_icon);
							}
						}
					}
					
					if(maps.containsKey("team")){
						HashMap<String, String> team = (HashMap<String, String>) maps.get("team");
						
						if(team.containsKey("introduce")){
							// Team text goes through Html.fromHtml so any markup in it is
							// rendered, unlike the personal introduce text above, which is set as
							// plain text.
							ck_group_txt.setText(Html.fromHtml(team.get("introduce")));
						}
					}
					
					if (maps.containsKey("maker")) {
						ArrayList<HashMap<String, String>> maker = (ArrayList<HashMap<String, String>>) maps.get("maker");
						// Adding only into an empty list keeps a repeated load from doubling the
						// rows; an empty maker array leaves the grid untouched.
						if (mList.isEmpty() && !maker.isEmpty()) {
							mList.addAll(maker);
							mAdapter.notifyDataSetChanged();
						}
					}

					if (maps.containsKey("product")) {
						ArrayList<HashMap<String, String>> product = (ArrayList<HashMap<String, String>>) maps.get("product");
						// Same rule as the maker list: a product list that already holds rows is
						// left as it is, so a reload refreshes it only after mList2 has been
						// cleared, as case 16 does.
						if (mList2.isEmpty() && !product.isEmpty()) {
							mList2.addAll(product);
							cKeAdapter.notifyDataSetChanged();
						}
					}
					
				}
				break;
				
			case 15: // 创客点赞
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// Worked cases: a status of " 1 " trims to "1" and triggers the reload; "0"
					// shows the server's message as a long toast; a missing or blank status, as
					// after a failed request, does nothing.
					if (StringUtils.isNotBlank(map.get("status"))) {
						if (map.get("status").trim().equals("1")) {
							// Clearing before loadUserInfo is required. Case 1 skips a non-empty
							// list, so without this the grid would keep the old counts. The
							// product list stays filled and is therefore not refreshed by this
							// reload.
							mList.clear();
							mAdapter.notifyDataSetChanged();
							loadUserInfo();
						}else{
							Toast.makeText(CKUserInfoActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
						}
				 }
				}
				break;
				
			case 16: //创客产品点赞 
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if (StringUtils.isNotBlank(map.get("status"))) {
						if (map.get("status").trim().equals("1")) {
							// Clearing lets case 1 refill the product list from the reload; the
							// member list is not cleared here, so the grid keeps its current rows.
							mList2.clear();
							loadUserInfo();
						}else{
							Toast.makeText(CKUserInfoActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
						}
				}
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ckuser_info);
		
		// Read once here; the first load and every reload after a like send this value. With no
		// "id" extra it stays null, and the request body becomes "&id=null".
		id = getIntent().getStringExtra("id");
		
		ck_user_icon = (ImageView) findViewById(R.id.ck_user_icon);
		ck_user_name = (TextView) findViewById(R.id.ck_user_name);
		ck_user_guoji = (TextView) findViewById(R.id.ck_user_guoji);
		ck_user_minzu = (TextView) findViewById(R.id.ck_user_minzu);
		ck_user_birthday = (TextView) findViewById(R.id.ck_user_birthday);
		ck_user_job = (TextView) findViewById(R.id.ck_user_job);
		ck_intro_txt = (TextView) findViewById(R.id.ck_intro_txt);
		ck_group_txt = (TextView) findViewById(R.id.ck_group_txt);
		
		titile_back_imageview = (ImageButton) findViewById(R.id.titile_back_imageview);
		titile_back_imageview.setOnClickListener(this);

		// Every tab view gets this activity as listener; onClick tells them apart by view id.
		for (int i = 0; i < tab_txt.length; i++) {
			findViewById(tab_txt[i]).setOnClickListener(this);
		}

		mGridView = (MyGridView) findViewById(R.id.ck_user_gridview);
		// The list object is created before the adapter and passed into it; the handler later
		// fills this same list.
		mList = new ArrayList();
		mAdapter = new GridAdapter(CKUserInfoActivity.this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(CKUserInfoActivity.this);

		ck_shenqi_listview = (MyListView)findViewById(R.id.ck_shenqi_listview);
		mList2 = new ArrayList();
		cKeAdapter = new ChuangKeAdapter(CKUserInfoActivity.this, mList2);
		ck_shenqi_listview.setAdapter(cKeAdapter);
		
		// The screen starts with empty lists and the layout's default texts, and they change only
		// when message 1 arrives.
		loadUserInfo();
	}
	
	/**
	 * Fetches the whole profile in one request on a new thread and hands the parsed result to
	 * mUIHandler as message 1. Each call starts its own thread.
	 */
	private void loadUserInfo(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A looper is prepared on this worker thread before the call. It is quit before
				// Looper.loop() at the end, so loop() returns and the thread ends.
				Looper.prepare();
				// Requires the application object to be an AppData; otherwise this cast throws on
				// the worker thread.
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData,
						6);
				String datas = "&id=" + id;
				// The body is a query-style string with a leading &. A blank reply skips parsing,
				// and an empty map is still sent.
				String allData = PostUtil.sendPost(url, datas);

				// Filled section by section. A section absent from the reply is also absent from
				// this map, and that is how case 1 knows to leave that part of the screen alone.
				HashMap<String, Object> maps = new HashMap<String, Object>();
				if (StringUtils.isNotBlank(allData)) {
					// One try covers all four sections. A JSONException stops parsing where it
					// happens: sections already put stay in maps, the failing one is dropped
					// because its map is put only at its end, and later ones are never read. For
					// example, a malformed maker array leaves detail and team but no maker or
					// product.
					try {
						JSONObject alldataJson = new JSONObject(allData);
						if(alldataJson.has("detail")){ //个人信息
							// Only keys present in the JSON are copied. getString turns numeric
							// values into their string form, so every value stored here is a
							// String.
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject detail = alldataJson.getJSONObject("detail");
							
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
						
						
						if(alldataJson.has("team")){ //团队
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject team = alldataJson.getJSONObject("team");
							
							if (team.has("id")) {
								map.put("id", team.getString("id"));
							}
							
							if (team.has("name")) {
								map.put("name", team.getString("name"));
							}
							
							if (team.has("resume")) {
								map.put("resume", team.getString("resume"));
							}
							
							if (team.has("location")) {
								map.put("location", team.getString("location"));
							}
							
							if (team.has("province")) {
								map.put("province", team.getString("province"));
							}
							
							if (team.has("member")) {
								map.put("member", team.getString("member"));
							}
							
							if (team.has("type")) {
								map.put("type", team.getString("type"));
							}
							
							if (team.has("type_name")) {
								map.put("type_name", team.getString("type_name"));
							}
							
							if (team.has("introduce")) {
								map.put("introduce", team.getString("introduce"));
							}
							
							if (team.has("support")) {
								map.put("support", team.getString("support"));
							}
							
							maps.put("team", map);
						}
						
						
						if(alldataJson.has("maker")){ //创客列表
							ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
							JSONArray maker = alldataJson.getJSONArray("maker");
							// Array order is kept, so grid position i shows maker i of the reply.
							for(int i = 0 ;i < maker.length() ;i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = maker.getJSONObject(i);
								if (item.has("id")) {
									map.put("id", item.getString("id"));
								}
								if (item.has("name")) {
									map.put("name", item.getString("name"));
								}
								if (item.has("sex")) {
									map.put("sex", item.getString("sex"));
								}
								if (item.has("resume")) {
									map.put("resume", item.getString("resume"));
								}
								
								if (item.has("nationality")) {
									map.put("nationality", item.getString("nationality"));
								}
								if (item.has("nation")) {
									map.put("nation", item.getString("nation"));
								}
								
								if (item.has("birthdate")) {
									map.put("birthdate", item.getString("birthdate"));
								}
								if (item.has("state")) {
									map.put("state", item.getString("state"));
								}
								
								if (item.has("job")) {
									map.put("job", item.getString("job"));
								}
								
								if (item.has("job_name")) {
									map.put("job_name", item.getString("job_name"));
								}
								
								if (item.has("position")) {
									map.put("position", item.getString("position"));
								}
								
								if (item.has("introduce")) {
									map.put("introduce", item.getString("introduce"));
								}
								
								if (item.has("support")) {
									map.put("support", item.getString("support"));
								}
								
								
								if (item.has("pic")) {
									map.put("pic", item.getString("pic"));
								}
								
								if (item.has("suo")) {
									map.put("suo", item.getString("suo"));
								}
								
								if (item.has("team")) {
									map.put("team", item.getString("team"));
								}
								
								if (item.has("team_name")) {
									map.put("team_name", item.getString("team_name"));
								}
								
								if (item.has("ctime")) {
									map.put("ctime", item.getString("ctime"));
								}
								// An item with none of the listed keys still adds an empty map,
								// which shows as a cell with empty texts.
								array.add(map);
							}
							maps.put("maker", array);
						}
						
						
						if(alldataJson.has("product")){ //创客产品
							ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
							JSONArray product = alldataJson.getJSONArray("product");
							// Same pattern as the maker array; position i in the product list
							// matches item i of the reply.
							for(int i = 0 ;i < product.length() ;i++){
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = product.getJSONObject(i);
								
								if (item.has("id")) {
									map.put("id", item.getString("id"));
								}
								
								if (item.has("name")) {
									map.put("name", item.getString("name"));
								}
								
								if (item.has("resume")) {
									map.put("resume", item.getString("resume"));
								}
								
								if (item.has("price")) {
									map.put("price", item.getString("price"));
								}
								
								if (item.has("support")) {
									map.put("support", item.getString("support"));
								}
								
								if (item.has("stock")) {
									map.put("stock", item.getString("stock"));
								}
								
								if (item.has("team")) {
									map.put("team", item.getString("team"));
								}
								
								if (item.has("team_name")) {
									map.put("team_name", item.getString("team_name"));
								}
								
								if (item.has("introduce")) {
									map.put("introduce", item.getString("introduce"));
								}
								
								
								if (item.has("pic")) {
									map.put("pic", item.getString("pic"));
								}
								
								if (item.has("suo")) {
									map.put("suo", item.getString("suo"));
								}
								
								if (item.has("ctime")) {
									map.put("ctime", item.getString("ctime"));
								}
								
								if (item.has("type")) {
									map.put("type", item.getString("type"));
								}
								
								if (item.has("type_name")) {
									map.put("type_name", item.getString("type_name"));
								}
								
								array.add(map);
							}
							maps.put("product", array);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Sent even when the request or parsing failed, with whatever maps holds, so the
				// handler gets one message for each call.
				Message msg = mUIHandler.obtainMessage(1);
				msg.obj = maps;
				msg.sendToTarget();

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Each tab shows exactly one of the four content views and hides the other three, then
		// highlights its own tab through changeTabBk with its index in tab_txt.
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			// Each grid tap starts a new profile screen, so the back button unwinds such a stack
			// one screen at a time.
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
	 * Gives the drawable background to the tab at index tab and clears the others; for tab 2 the
	 * member tab is highlighted and tabs 0, 1 and 3 get no background. An index outside 0 to 3
	 * clears all four. The lint suppression covers setBackground, which needs API level 16.
	 */
	@SuppressLint("NewApi")
	private void changeTabBk(int tab) {
		for (int i = 0; i < tab_txt.length; i++) {
			if (i == tab) {
				findViewById(tab_txt[i]).setBackground(
						getResources().getDrawable(R.drawable.ck_nanshen_bg));
			} else {
				findViewById(tab_txt[i]).setBackground(null);
			}
		}
	}
	
	/**
	 * Posts a like for one maker on a new thread and reports status and message to mUIHandler as
	 * message 15. The parameter id shadows the field, so the request names the tapped member, not
	 * the profile being shown.
	 */
	private void sendZanPer(final String id){
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData,
						11);
				
				// The two like requests share one URL and differ only in the name value: maker
				// here, product in sendZanProduct.
				String datas = "&name=maker&id=" + id;
				String allData = PostUtil.sendPost(url, datas);

				// Stays empty if the reply is blank or not JSON; case 15 then does nothing,
				// because status is blank.
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject alldataJson = new JSONObject(allData);
						if (alldataJson.has("status")) {
							map.put("status", alldataJson.getString("status"));
						}
						
						if (alldataJson.has("message")) {
							map.put("message", alldataJson.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = mUIHandler
						.obtainMessage(15);
				msg.obj = map;
				msg.sendToTarget();

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Same flow as sendZanPer for a product id, reporting as message 16; it also logs the raw
	 * reply under the dev.user tag.
	 */
	private void sendZanProduct(final String id){
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData,
						11);
				
				String datas = "&name=product&id=" + id;
				String allData = PostUtil.sendPost(url, datas);
				
				Log.d("dev.user", "=======all data " + allData);

				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject alldataJson = new JSONObject(allData);
						if (alldataJson.has("status")) {
							map.put("status", alldataJson.getString("status"));
						}
						
						if (alldataJson.has("message")) {
							map.put("message", alldataJson.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = mUIHandler
						.obtainMessage(16);
				msg.obj = map;
				msg.sendToTarget();

				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	

	/**
	 * Renders mList as member cells. It reads the list given at construction, which is the
	 * activity's mList, so count and rows follow that list after each notifyDataSetChanged.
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
			// Ids are positions, so they do not stay tied to a member across a reload that
			// reorders members.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views carry their ViewHolder as tag, so findViewById runs only when a cell
			// is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_ck_chuangke, null);
				holder = new ViewHolder();
				holder.ck_user_icon = (ImageView) convertView.findViewById(R.id.ck_user_icon);
				holder.ck_user_name = (TextView) convertView
						.findViewById(R.id.ck_user_name);
				holder.ck_user_zan_num = (TextView)convertView
						.findViewById(R.id.ck_user_zan_num);
				holder.ck_user_zan = (ImageView) convertView.findViewById(R.id.ck_user_zan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Final so the click listeners below capture this row's map. They are set anew on
			// every bind, which keeps a recycled view from acting on the row it showed before.
			final HashMap<String, String> map = list.get(position);

			holder.ck_user_name.setText(map.get("name"));
			holder.ck_user_name.setTag(map.get("id"));
			
			
			// The support value is shown as the like count, as the string the server sent.
			holder.ck_user_zan_num.setText(map.get("support"));
			
			String url = map.get("suo");
			if(StringUtils.isNotBlank(url)){
				Log.d("dev.user", "---------------------*api.example/" + url);
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://api.example/" + url, holder.ck_user_icon);
			}
			
			
			// Tapping a member opens another CKUserInfoActivity for that member's id, stacked on
			// top of this one.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String uid = map.get("id");
					Intent mIntent = new Intent(CKUserInfoActivity.this, CKUserInfoActivity.class);
					mIntent.putExtra("id", uid);
					startActivity(mIntent);
					overridePendingTransition(
							R.anim.umeng_fb_slide_in_from_right,
							R.anim.umeng_fb_slide_out_from_left);
					
				}
			});
			
			
			// The like icon sends a like for this row's member; a successful reply reloads this
			// profile through message 15.
			holder.ck_user_zan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendZanPer(map.get("id"));
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView ck_user_icon,ck_user_zan;
			TextView ck_user_name, ck_user_zan_num;
		}

	}
	
	
	/**
	 * Renders mList2 as product rows with name, resume, like count and thumbnail, using the same
	 * recycling pattern as GridAdapter.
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
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_ck_shenqi, null);
				holder = new ViewHolder();
				holder.ck_shenqi_icon = (ImageView) convertView.findViewById(R.id.ck_shenqi_icon);
				holder.ck_shenqi_name = (TextView) convertView.findViewById(R.id.ck_shenqi_name);
				holder.ck_shenqi_content = (TextView) convertView.findViewById(R.id.ck_shenqi_content);
				holder.ck_shenqi_num = (TextView) convertView.findViewById(R.id.ck_shenqi_num);
				holder.ck_user_zan = (ImageView)convertView.findViewById(R.id.ck_user_zan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final HashMap<String, String> map = list.get(position);
			
			String url = map.get("suo");
			if(StringUtils.isNotBlank(url)){
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://api.example/" + url, holder.ck_shenqi_icon);
			}
			
			holder.ck_shenqi_name.setText(map.get("name"));
			holder.ck_shenqi_content.setText(map.get("resume"));
			holder.ck_shenqi_num.setText(map.get("support"));


			// Tapping a row opens CKProductInfoActivity with the product id as its "id" extra.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String pid = map.get("id");
					Intent product = new Intent(CKUserInfoActivity.this, CKProductInfoActivity.class);
					product.putExtra("id", pid);
					startActivity(product);
					overridePendingTransition(
							R.anim.umeng_fb_slide_in_from_right,
							R.anim.umeng_fb_slide_out_from_left);
				}
			});
			
			// Likes this row's product; a successful reply reloads the profile through message 16.
			holder.ck_user_zan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendZanProduct(map.get("id"));
					
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView ck_shenqi_icon,ck_user_zan;
			TextView ck_shenqi_name, ck_shenqi_content, ck_shenqi_num;
		}

	}


	/**
	 * Grid cells set their own click listener in GridAdapter.getView, and member taps are handled
	 * there.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
