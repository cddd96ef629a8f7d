/*
 * Shows an auto-scrolling banner and six item lists. Each of seven background threads posts a form
 * request and parses the JSON "data" array into string maps. Each thread sends its rows to
 * mUIHandler under a what code: 2 for the banner, 3 to 8 for the lists. The handler fills the
 * matching banner pages or list, and counts arrivals in loads so the progress dialog closes once
 * all seven have answered. Tapping a list row or a banner page opens MsgNews_Detail with the
 * item's id, read from a view tag or from ad_ids.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import net.pelroto.view.MyListView;
import net.pelroto.widget.AutoScrollViewPager;
import net.pelroto.widget.NotifyDialog;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView app_version;
	private TextView cache_number;
	private NotifyDialog cleanDialog;
	/**
	 * Handler what code for the cache-clean result; that case expects msg.obj to be the string
	 * "clean" before it dismisses cleanDialog and shows a confirmation dialog.
	 */
	private final int CLEAN_CACHE_CHECK = 1;
	private ProgressDialog dialog;// 显示正在加载信息进度条
	private MyListView ck_toutiao_listview;// 头条listview
	private MyListView ck_kuaibao_listview;// 快报listview
	private MyListView ck_zixun_listview;// 深度咨询listview
	private MyListView ck_o2o_listview;// o2o评测listview
	private MyListView ck_zhinan_listview;// 创客指南
	private MyListView ck_news_listview;// 创客生活
	/**
	 * mList2 to mList7 each back one adapter by reference, so rows the handler adds to them show
	 * up after notifyDataSetChanged.
	 */
	private List mList2;
	private List mList3;
	private List mList4;
	private List mList5;
	private List mList6;
	private List mList7;
	private ChuangKeAdapter cKeAdapter;
	private ChuangKeAdapter cKeAdapter1;
	private ChuangKeAdapter cKeAdapter2;
	private ChuangKeAdapter cKeAdapter3;
	private ChuangKeAdapter cKeAdapter4;
	private ChuangKeAdapter cKeAdapter5;
	/**
	 * page and count go into every request as they stand, so each request asks for page 1 with 20
	 * rows.
	 */
	private int page = 1;
	private int count = 20;
	private AutoScrollViewPager advertiPages;// 首页顶部广告
	private ViewPagerAdapter pageadapter;
	/**
	 * Banner pages actually handed to the pager; the handler adds at most five, one per returned
	 * row.
	 */
	private ArrayList<View> viewList;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	private ImageView view_img1;
	private ImageView view_img2;
	private ImageView view_img3;
	private ImageView view_img4;
	private ImageView view_img5;
	private TextView view_txt1;
	private TextView view_txt2;
	private TextView view_txt3;
	private TextView view_txt4;
	private TextView view_txt5;
	/**
	 * Counts handled result messages; there are seven requests (one banner, six lists), so the
	 * dialog is dismissed when this reaches 7.
	 */
	private int loads = 0;
	/**
	 * Banner item ids, one per page in viewList order; instantiateItem reads the id at the page's
	 * position.
	 */
	private ArrayList<String> ad_ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		advertiPages = (AutoScrollViewPager) findViewById(R.id.advertiPages);
		/**
		 *头条 
		 */
		ck_toutiao_listview = (MyListView) findViewById(R.id.ck_toutiao_listview);
		// The same list object is handed to the adapter, so the handler's addAll on mList2 changes
		// what cKeAdapter shows.
		mList2 = new ArrayList<HashMap<String, String>>();
		cKeAdapter = new ChuangKeAdapter(this, mList2);
		ck_toutiao_listview.setAdapter(cKeAdapter);
		ck_toutiao_listview.setOnItemClickListener(this);
		/**
		 * 快报
		 */
		ck_kuaibao_listview = (MyListView) findViewById(R.id.ck_kuaibao_listview);
		/**
		 * 深度咨询
		 */
		ck_zixun_listview = (MyListView) findViewById(R.id.ck_zixun_listview);
		/**
		 * o2o评测
		 */
		ck_o2o_listview = (MyListView) findViewById(R.id.ck_o2o_listview);
		/**
		 * 创客指南
		 */
		ck_zhinan_listview = (MyListView) findViewById(R.id.ck_zhinan_listview);
		/**
		 * 创客生活
		 */
		ck_news_listview = (MyListView) findViewById(R.id.ck_news_listview);
		
		mList3 = new ArrayList<HashMap<String, String>>();
		cKeAdapter1 = new ChuangKeAdapter(this, mList3);
		mList4 = new ArrayList<HashMap<String, String>>();
		cKeAdapter2 = new ChuangKeAdapter(this, mList4);
		mList5 = new ArrayList<HashMap<String, String>>();
		cKeAdapter3 = new ChuangKeAdapter(this, mList5);
		mList6 = new ArrayList<HashMap<String, String>>();
		cKeAdapter4 = new ChuangKeAdapter(this, mList6);
		mList7 = new ArrayList<HashMap<String, String>>();
		cKeAdapter5 = new ChuangKeAdapter(this, mList7);
		
		ck_kuaibao_listview.setAdapter(cKeAdapter1);
		ck_kuaibao_listview.setOnItemClickListener(this);
		ck_zixun_listview.setAdapter(cKeAdapter2);
		ck_zixun_listview.setOnItemClickListener(this);
		ck_o2o_listview.setAdapter(cKeAdapter3);
		ck_o2o_listview.setOnItemClickListener(this);
		ck_zhinan_listview.setAdapter(cKeAdapter4);
		ck_zhinan_listview.setOnItemClickListener(this);
		ck_news_listview.setAdapter(cKeAdapter5);
		ck_news_listview.setOnItemClickListener(this);
		// The dialog is shown before any request starts and is dismissed only by the handler once
		// loads reaches 7.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载信息...");
		// Must run before loadAdvertData, because the banner case of the handler reads the view
		// and image fields this inflates.
		initPageView();
		dialog.show();
		loadAdvertData();// 加载置顶信息数据

		// Each what code is pid + 1, and the handler maps it to one list: pid 2 gives what 3 and
		// fills mList2, and pid 7 gives what 8 and fills mList7.
		loadTouTiaoInitData(2, 3); 
		loadTouTiaoInitData(3, 4);
		loadTouTiaoInitData(4, 5);
		loadTouTiaoInitData(5, 6);
		loadTouTiaoInitData(6, 7);
		loadTouTiaoInitData(7, 8);
		
	}

	/**
	 * Inflates five pages from the same layout and keeps each page's image and caption views; they
	 * are not added to viewList here, since the handler adds only as many as there are banner
	 * rows.
	 */
	private void initPageView() {
		viewList = new ArrayList<View>();
		LayoutInflater lf = getLayoutInflater();
		view1 = lf.inflate(R.layout.pagelayout1, null);
		view_img1 = (ImageView) view1.findViewById(R.id.goods_detail_icon);
		view_txt1 = (TextView) view1.findViewById(R.id.new_top_img_text);

		view2 = lf.inflate(R.layout.pagelayout1, null);
		view_img2 = (ImageView) view2.findViewById(R.id.goods_detail_icon);
		view_txt2 = (TextView) view2.findViewById(R.id.new_top_img_text);

		view3 = lf.inflate(R.layout.pagelayout1, null);
		view_img3 = (ImageView) view3.findViewById(R.id.goods_detail_icon);
		view_txt3 = (TextView) view3.findViewById(R.id.new_top_img_text);

		view4 = lf.inflate(R.layout.pagelayout1, null);
		view_img4 = (ImageView) view4.findViewById(R.id.goods_detail_icon);
		view_txt4 = (TextView) view4.findViewById(R.id.new_top_img_text);

		view5 = lf.inflate(R.layout.pagelayout1, null);
		view_img5 = (ImageView) view5.findViewById(R.id.goods_detail_icon);
		view_txt5 = (TextView) view5.findViewById(R.id.new_top_img_text);
	}

	public void onPause() {
		super.onPause();

	}

	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		// Only the title bar's back image is handled; it closes this screen.
		switch (view.getId()) {
		/** 标题栏的返回按钮的设置 */
		case R.id.titile_back_imageview: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Requests the banner rows (pid 1) on a worker thread and copies id, title, resume, content,
	 * pic, suo, reader and ctime into one map per row. It posts the result to mUIHandler as what
	 * 2, and the list is empty when the body is blank.
	 */
	private void loadAdvertData() {// 从网络加载置顶广告数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread prepares its own Looper and quits it before Looper.loop() at the
				// end, so this thread ends after the request finishes.
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData, 4);
				// With page 1 and count 20 this body is "&pid=1&page=1&count=20".
				String pdata = "&pid=1" + "&page=" + page + "&count=" + count;
				String allData = PostUtil.sendPost(url, pdata);
				ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				// When the body is blank, parsing is skipped and an empty list is still posted, so
				// loads still advances.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject object = new JSONObject(allData);
						if (object.has("data")) {
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								// Keys are copied only when present, so a missing field comes back
								// as null from map.get in the handler and the adapter.
								if (json.has("id")) {
									map.put("id", json.getString("id"));
								}
								if (json.has("title")) {
									map.put("title", json.getString("title"));
								}
								if (json.has("resume")) {
									map.put("resume", json.getString("resume"));
								}
								if (json.has("content")) {
									map.put("content",
											json.getString("content"));
								}
								if (json.has("pic")) {
									map.put("pic", json.getString("pic"));
								}
								if (json.has("suo")) {
									map.put("suo", json.getString("suo"));
								}
								if (json.has("reader")) {
									map.put("reader", json.getString("reader"));
								}
								if (json.has("ctime")) {
									map.put("ctime", json.getString("ctime"));
								}
								lists.add(map);
							}
						}
					} catch (JSONException e) {
						// If parsing fails partway through, the rows parsed before the error stay
						// in lists and are still posted.
						e.printStackTrace();
					}
				}
				// mUIHandler was created on the main thread when the activity was constructed, so
				// this message is handled there and may touch views.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}

		}).start();
	}

	/**
	 * Fetches one category by pid on a background thread. It posts the parsed rows to mUIHandler
	 * under the given what code, and posts an empty list if the response body is blank.
	 */
	private void loadTouTiaoInitData(final int pid, final int what) { // 向网络发送请求获取头条数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData, 4);
				// For pid 3 this body is "&page=1&count=20&pid=3".
				String pdata = "&page=" + page + "&count=" + count + "&pid="
						+ pid;
				String allData = PostUtil.sendPost(url, pdata);
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject object = new JSONObject(allData);
						if (object.has("data")) {
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								if (json.has("id")) {
									map.put("id", json.getString("id"));
								}
								if (json.has("title")) {
									map.put("title", json.getString("title"));
								}
								if (json.has("resume")) {
									map.put("resume", json.getString("resume"));
								}
								if (json.has("price")) {
									map.put("price", json.getString("price"));
								}
								if (json.has("support")) {
									map.put("support", json.getString("support"));
								}
								if (json.has("stock")) {
									map.put("stock", json.getString("stock"));
								}
								if (json.has("team")) {
									map.put("team", json.getString("team"));
								}
								if (json.has("team_name")) {
									map.put("team_name", json.getString("team_name"));
								}
								if (json.has("type_name")) {
									map.put("type_name", json.getString("type_name"));
								}
								if (json.has("suo")) {
									map.put("suo", json.getString("suo"));
								}
								if (json.has("pic")) {
									map.put("pic", json.getString("pic"));
								}
								m_list.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The caller's what code picks which list the handler fills.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = m_list;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every category list shares this listener; the item id comes from the tag that getView
		// put on the row's name view, not from position or id.
		String uid = view.findViewById(R.id.ck_shenqi_name)
				.getTag().toString();
		Intent mIntent = new Intent(this, MsgNews_Detail.class);
		mIntent.putExtra("from", "kongjian");
		mIntent.putExtra("hotid", uid);
		startActivity(mIntent);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	/**
	 * Runs on the main thread. It routes each worker's list by what code, then checks whether all
	 * seven results are in.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CLEAN_CACHE_CHECK:// 缓存清理完成后调用

				if (msg.obj != null) {
					String result = (String) msg.obj;
					// Only the exact string "clean" triggers the dismissal and the confirmation
					// dialog; any other value is ignored.
					if (result.equals("clean")) {
						// 关闭正在清除缓存信息
						cleanDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SettingActivity.this);
						builder.setTitle("缓存清理")
								.setMessage("缓存清理完毕.")
								.setNegativeButton("确定", new DialogClick());
						builder.create().show();
					}
				}
				break;
			case 2:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					// These three arrays line up with the five inflated pages, so index i picks
					// one page's root, image and caption.
					ImageView[] img = { view_img1, view_img2, view_img3,
							view_img4, view_img5 };
					View[] views = { view1, view2, view3, view4, view5 };
					TextView[] txts = { view_txt1, view_txt2, view_txt3,
							view_txt4, view_txt5 };
					// Adds min(rows, 5) pages; for example, 3 banner rows give 3 pages and 8 rows
					// give 5.
					for (int l = 0; l < list.size() && l < views.length; l++) {
						viewList.add(views[l]);
					}
					// The image and caption are set only when a row has a non-blank suo, so a row
					// without a thumbnail keeps an empty page. Its id is still added, which keeps
					// ad_ids aligned with the page positions.
					for (int i = 0; i < viewList.size(); i++) {		
						if (StringUtils.isNotBlank(list.get(i).get("suo"))) {
							String url = list.get(i).get("suo");
							BitmapManager bt = new BitmapManager();
							// suo is a path appended to a fixed host to form the image URL.
							bt.loadBitmap("http://media-server.example/" + url, img[i]);
							String txt = list.get(i).get("title");
							txts[i].setText(txt);
						}	
						ad_ids.add(list.get(i).get("id"));
					}
					// The adapter is built only after the pages and ad_ids are complete, because
					// instantiateItem reads ad_ids at each position.
					pageadapter = new ViewPagerAdapter(viewList,
							SettingActivity.this);
					advertiPages.setAdapter(pageadapter);
					advertiPages.startAutoScroll();
					loads++;
				}
				break;
			case 3:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty()) {
						// Rows are added only while the list is empty, so the first non-empty
						// result for a category is kept and a repeat would not duplicate rows.
						if (mList2.isEmpty()) {
							mList2.addAll(m_list);
							cKeAdapter.notifyDataSetChanged();
						}
					}
				}
				// Incremented even for a null or empty result, so a failed category still counts
				// toward closing the dialog.
				loads++;
				break;
			case 4:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty()) {
						if (mList3.isEmpty()) {
							mList3.addAll(m_list);
							cKeAdapter1.notifyDataSetChanged();
						}
					}
				}
				loads++;
				break;
			case 5:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty()) {
						if (mList4.isEmpty()) {
							mList4.addAll(m_list);
							cKeAdapter2.notifyDataSetChanged();
						}
					}
				}
				loads++;
				break;
			case 6:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty()) {
						if (mList5.isEmpty()) {
							mList5.addAll(m_list);
							cKeAdapter3.notifyDataSetChanged();
						}
					}
				}
				loads++;
				break;
			case 7:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty()) {
						if (mList6.isEmpty()) {
							mList6.addAll(m_list);
							cKeAdapter4.notifyDataSetChanged();
						}
					}
				}
				loads++;
				break;
			case 8:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty()) {
						if (mList7.isEmpty()) {
							mList7.addAll(m_list);
							cKeAdapter5.notifyDataSetChanged();
						}
					}
				}
				loads++;
				break;
			}
			// A request with a blank body still sends an empty list, so loads reaches 7 and the
			// dialog closes.
			if (loads >= 7) {
				dialog.dismiss();
			}
		}

	};

	/**
	 * Shows a list of row maps it holds by reference, so changes made by the owner become visible
	 * after notifyDataSetChanged.
	 */
	public class ChuangKeAdapter extends BaseAdapter {
		Activity context;
		private List<HashMap<String, String>> list;

		public ChuangKeAdapter(Activity context,
				List<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The item id is just the position; callers read the real item id from the name view's
			// tag instead.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates and caches the row's child views in a ViewHolder only for a new row; a
			// recycled convertView reuses its holder.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_ck_shenqi, null);
				holder = new ViewHolder();
				holder.ck_shenqi_icon = (ImageView) convertView
						.findViewById(R.id.ck_shenqi_icon);
				holder.ck_shenqi_name = (TextView) convertView
						.findViewById(R.id.ck_shenqi_name);
				holder.ck_shenqi_content = (TextView) convertView
						.findViewById(R.id.ck_shenqi_content);
				holder.ck_shenqi_num = (TextView) convertView
						.findViewById(R.id.ck_shenqi_num);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> map = list.get(position);

			String url = map.get("suo");
			// The icon is loaded only when suo is non-blank; otherwise the image view is left as
			// it is.
			if (StringUtils.isNotBlank(url)) {
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://media-server.example/"+url, holder.ck_shenqi_icon);
			}
			holder.ck_shenqi_name.setText(map.get("title"));
			holder.ck_shenqi_content.setText(map.get("resume"));
			// Shows the row's support value; when the key is missing, setText receives null.
			holder.ck_shenqi_num.setText(map.get("support"));

			// This tag is what onItemClick reads to get the item id for the detail screen.
			holder.ck_shenqi_name.setTag(map.get("id"));
			return convertView;
		}

		class ViewHolder {
			ImageView ck_shenqi_icon;
			TextView ck_shenqi_name;
			TextView ck_shenqi_content;
			TextView ck_shenqi_num;
		}
	}

	/**
	 * Pages the fixed list of banner views; each page's key object is the view itself.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;
		private Activity activity;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";

		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		/**
		 * Removes the same view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Looked up when the page is created and captured by the click listener, so every tap
			// on this page opens the same id.
			final String uid = ad_ids.get(position);
			views.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(SettingActivity.this, MsgNews_Detail.class);
					mIntent.putExtra("from", "kongjian");
					mIntent.putExtra("hotid", uid);
					startActivity(mIntent);
					overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                        R.anim.umeng_fb_slide_out_from_left);
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the page view, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public float getPageWidth(int position) {
			return super.getPageWidth(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * Closes the cache-clean confirmation when its button is pressed.
	 */
	private class DialogClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
