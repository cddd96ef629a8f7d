/*
 * Shows a news screen with an auto-scrolling banner of up to five ad pages above five news section
 * lists, all filled from one server endpoint. onCreate builds the adapters and banner pages, shows
 * a progress dialog and starts six background threads: one for the banner and one per section.
 * Each thread posts its parsed list of string maps to mUIHandler, whose message code says which
 * list or the banner it fills. The handler counts arrivals in loads and closes the dialog at six.
 * Taps on a banner page or a list row open MsgNews_Detail with that item's id.
 */
package net.pelroto.activity;

import android.annotation.SuppressLint;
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

/**
 * Serves as the click listener for the back button and the shared item listener for all five
 * section lists.
 */
public class CKAllNewsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private AutoScrollViewPager advertiPages;
	private ViewPagerAdapter pageadapter;
	private View view1, view2, view3, view4, view5;
	private MyListView ck_toutiao_listview, ck_kuaibao_listview,
			ck_zixun_listview, ck_o2o_listview, ck_zhinan_listview;
	private ChuangKeAdapter cKeAdapter, cKeAdapter1, cKeAdapter2, cKeAdapter3,
			cKeAdapter4, cKeAdapter5;
	/**
	 * Each list is owned by one ChuangKeAdapter and is only filled on the UI thread inside
	 * mUIHandler, never by the loader threads directly.
	 */
	private List mList2, mList3, mList4, mList5, mList6, mList7;
	private ArrayList<View> viewList;
	private ImageView view_img1, view_img2, view_img3, view_img4, view_img5;
	private TextView view_txt1, view_txt2, view_txt3, view_txt4, view_txt5;
	/**
	 * Has the same value as the handler case that reports cache cleaning.
	 */
	private final int CLEAN_CACHE_CHECK = 1;
	/**
	 * Holds banner item ids in the same order as viewList, so page position n maps to
	 * ad_ids.get(n) when a page is tapped.
	 */
	private ArrayList<String> ad_ids = new ArrayList<String>();
	/**
	 * Sent with every request, so each section asks for its first page of up to count (20) items.
	 */
	private int page = 1;
	private int count = 20;
	/**
	 * Counts handler messages that finished loading; one banner message plus five section messages
	 * make six, which closes the progress dialog.
	 */
	private int loads = 0;
	private TextView app_version;
	private ProgressDialog dialog;
	private NotifyDialog cleanDialog;
	private TextView cache_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_of_news);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		advertiPages = (AutoScrollViewPager) findViewById(R.id.advertiPages);
		ck_toutiao_listview = (MyListView) findViewById(R.id.ck_toutiao_listview);
		mList2 = new ArrayList();
		cKeAdapter = new ChuangKeAdapter(this, mList2);
		ck_toutiao_listview.setAdapter(cKeAdapter);
		ck_toutiao_listview.setOnItemClickListener(this);
		ck_kuaibao_listview = (MyListView) findViewById(R.id.ck_kuaibao_listview);
		ck_zixun_listview = (MyListView) findViewById(R.id.ck_zixun_listview);
		ck_o2o_listview = (MyListView) findViewById(R.id.ck_o2o_listview);
		ck_zhinan_listview = (MyListView) findViewById(R.id.ck_zhinan_listview);
		mList3 = new ArrayList();
		cKeAdapter1 = new ChuangKeAdapter(this, mList3);
		mList4 = new ArrayList();
		cKeAdapter2 = new ChuangKeAdapter(this, mList4);
		mList5 = new ArrayList();
		cKeAdapter3 = new ChuangKeAdapter(this, mList5);
		mList6 = new ArrayList();
		cKeAdapter4 = new ChuangKeAdapter(this, mList6);
		ck_kuaibao_listview.setAdapter(cKeAdapter1);
		ck_kuaibao_listview.setOnItemClickListener(this);
		ck_zixun_listview.setAdapter(cKeAdapter2);
		ck_zixun_listview.setOnItemClickListener(this);
		ck_o2o_listview.setAdapter(cKeAdapter3);
		ck_o2o_listview.setOnItemClickListener(this);
		ck_zhinan_listview.setAdapter(cKeAdapter4);
		ck_zhinan_listview.setOnItemClickListener(this);
		// The dialog is shown before any loader thread starts, and mUIHandler dismisses it once
		// loads reaches six.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载信息...");
		// Must run before loadAdvertData, because the banner case in mUIHandler reads
		// view1..view5, their image and text views, and viewList.
		initPageView();
		dialog.show();
		// 加载广告数据
		loadAdvertData();
		// 加载头条初始化数据
		loadTouTiaoInitData(7, 3);
		// The first argument is the section id sent to the server and the second is the handler
		// case that fills a list, for example (6, 4) fills mList3 through cKeAdapter1.
		loadTouTiaoInitData(6, 4);
		loadTouTiaoInitData(5, 5);
		loadTouTiaoInitData(4, 6);
		loadTouTiaoInitData(1, 7);
	}

	/**
	 * Inflates five identical banner pages and keeps their image and title views, but adds none of
	 * them to viewList; the banner handler case adds only as many as there are ads.
	 */
	private void initPageView() {
		viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.pagelayout1, null);
		view_img1 = (ImageView) view1.findViewById(R.id.goods_detail_icon);
		view_txt1 = (TextView) view1.findViewById(R.id.new_top_img_text);
		view2 = inflater.inflate(R.layout.pagelayout1, null);
		view_img2 = (ImageView) view2.findViewById(R.id.goods_detail_icon);
		view_txt2 = (TextView) view2.findViewById(R.id.new_top_img_text);
		view3 = inflater.inflate(R.layout.pagelayout1, null);
		view_img3 = (ImageView) view3.findViewById(R.id.goods_detail_icon);
		view_txt3 = (TextView) view3.findViewById(R.id.new_top_img_text);
		view4 = inflater.inflate(R.layout.pagelayout1, null);
		view_img4 = (ImageView) view4.findViewById(R.id.goods_detail_icon);
		view_txt4 = (TextView) view4.findViewById(R.id.new_top_img_text);
		view5 = inflater.inflate(R.layout.pagelayout1, null);
		view_img5 = (ImageView) view5.findViewById(R.id.goods_detail_icon);
		view_txt5 = (TextView) view5.findViewById(R.id.new_top_img_text);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Only the back arrow is handled; it closes the activity.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		}
	}

	/**
	 * Created at field initialisation on the main thread, so it runs on the main looper and the
	 * loader threads reach the UI only through the messages they post here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 清理缓存
				// Acts only when obj is the string "clean": it closes cleanDialog and shows a
				// confirmation whose button is handled by DialogClick.
				if (msg.obj != null && ((String) msg.obj).equals("clean")) {
					cleanDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CKAllNewsActivity.this);
					builder.setTitle("缓存清理").setMessage("缓存清理完毕.")
							.setNegativeButton("确定", new DialogClick());
					builder.create().show();
				}
				break;
			case 2:// 广告
				// In this branch the counter only advances when a list arrives. The ad thread
				// posts one, empty when the response is blank.
				if (null != msg.obj) {
					// The arrays below line up by index, so ad i uses page i, image i and title i.
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) msg.obj;
					ImageView[] img = { view_img1, view_img2, view_img3,
							view_img4, view_img5 };
					View[] views = { view1, view2, view3, view4, view5 };
					TextView[] txts = { view_txt1, view_txt2, view_txt3,
							view_txt4, view_txt5 };
					// Caps the banner at five pages: with 3 ads pages 1 to 3 are added, with 8 ads
					// only pages 1 to 5 are added and the last three ads are ignored.
					if (list.size() <= views.length) {
						for (int i = 0; i < list.size(); i++) {
							viewList.add(views[i]);
						}
					} else {
						for (int i = 0; i < views.length; i++) {
							viewList.add(views[i]);
						}
					}
					// Iterates over viewList rather than the ad list so the index never passes the
					// five page slots; an ad with a blank "suo" keeps its page but gets no image
					// or title.
					for (int i = 0; i < viewList.size(); i++) {
						if (StringUtils.isNotBlank(list.get(i).get("suo"))) {
							String url = list.get(i).get("suo");
							BitmapManager bt = new BitmapManager();
							bt.loadBitmap("http://thinktank.example/" + url, img[i]);
							String txt = list.get(i).get("title");
							txts[i].setText(txt);
						}
						// The id is recorded even when the image is skipped, so ad_ids stays
						// aligned with viewList positions.
						ad_ids.add(list.get(i).get("id"));
					}
					// An empty ad list gives an adapter with no pages, and auto-scroll still
					// starts.
					pageadapter = new ViewPagerAdapter(viewList,
							CKAllNewsActivity.this);
					advertiPages.setAdapter(pageadapter);
					advertiPages.startAutoScroll();
					loads++;
				}
				break;
			case 3:// 头条
				if (null != msg.obj) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					// A list is only filled while it is still empty, so a second result for the
					// same section is dropped and the first one stays.
					if (!m_list.isEmpty() && mList2.isEmpty()) {
						mList2.addAll(m_list);
						cKeAdapter.notifyDataSetChanged();
					}
				}
				loads++;
				break;
			case 4:// 快报
				if (null != msg.obj) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty() && mList3.isEmpty()) {
						mList3.addAll(m_list);
						cKeAdapter1.notifyDataSetChanged();
					}
				}
				loads++;
				break;
			case 5:// 资讯
				if (null != msg.obj) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty() && mList4.isEmpty()) {
						mList4.addAll(m_list);
						cKeAdapter2.notifyDataSetChanged();
					}
				}
				loads++;
				break;
			case 6:// O2O
				if (null != msg.obj) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty() && mList5.isEmpty()) {
						mList5.addAll(m_list);
						cKeAdapter3.notifyDataSetChanged();
					}
				}
				loads++;
				break;
			case 7:// 指南
				if (null != msg.obj) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					if (!m_list.isEmpty() && mList6.isEmpty()) {
						mList6.addAll(m_list);
						cKeAdapter4.notifyDataSetChanged();
					}
				}
				loads++;
				break;
			}
			// Checked after every message, so the dialog closes on the message that brings the
			// count to six, whichever section arrives last.
			if (loads >= 6) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * 加载滚动广播数据
	 */
	private void loadAdvertData() {
		// Runs the network request off the main thread; the result is handed back only through
		// mUIHandler message code 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// Uses endpoint 5 from GetRealURL, the same endpoint the section loaders call, and
				// tells banner data apart by pid=0.
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 5);
				// Requests the banner with pid 0 and the same page and count as the section lists.
				String params = "&pid=0&page=" + page + "&count=" + count;
				String allData = PostUtil.sendPost(realUrl, params);
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				// A blank response still sends an empty list, so the loading count reaches six.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("data")) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> maps = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);
								if (item.has("id")) {
									maps.put("id", item.getString("id"));
								}
								if (item.has("title")) {
									maps.put("title", item.getString("title"));
								}
								if (item.has("resume")) {
									maps.put("resume",
											item.getString("resume"));
								}
								if (item.has("content")) {
									maps.put("content",
											item.getString("content"));
								}
								if (item.has("pic")) {
									maps.put("pic", item.getString("pic"));
								}
								if (item.has("suo")) {
									maps.put("suo", item.getString("suo"));
								}
								if (item.has("reader")) {
									maps.put("reader",
											item.getString("reader"));
								}
								if (item.has("ctime")) {
									maps.put("ctime", item.getString("ctime"));
								}
								list.add(maps);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The map keys set above, such as "suo", "title" and "id", are the ones the banner
				// handler case reads back.
				Message msg = mUIHandler.obtainMessage(2);
				msg.obj = list;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 加载头条初始化数据
	 */
	private void loadTouTiaoInitData(final int pid, final int what) {
		// Each call starts its own thread, so the five section requests run in parallel and can
		// finish in any order.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
				// Unlike the banner, the section request puts pid last, after page and count.
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 5);
				// The pid parameter chooses the section. The what parameter chooses which
				// handler case receives the result.
				String params = "&page=" + page + "&count=" + count + "&pid="
						+ pid;
				String allData = PostUtil.sendPost(realUrl, params);
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("data")) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								// Keys missing from an item are left out of the map, so readers
								// such as the list adapter get null for them.
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);
								if (item.has("id")) {
									map.put("id", item.getString("id"));
								}
								if (item.has("title")) {
									map.put("title", item.getString("title"));
								}
								if (item.has("resume")) {
									map.put("resume", item.getString("resume"));
								}
								if (item.has("price")) {
									map.put("price", item.getString("price"));
								}
								if (item.has("support")) {
									map.put("support",
											item.getString("support"));
								}
								if (item.has("stock")) {
									map.put("stock", item.getString("stock"));
								}
								if (item.has("team")) {
									map.put("team", item.getString("team"));
								}
								if (item.has("team_name")) {
									map.put("team_name",
											item.getString("team_name"));
								}
								if (item.has("type_name")) {
									map.put("type_name",
											item.getString("type_name"));
								}
								if (item.has("suo")) {
									map.put("suo", item.getString("suo"));
								}
								if (item.has("pic")) {
									map.put("pic", item.getString("pic"));
								}
								m_list.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Parsed entries are sent even after a JSONException, so a section may show a
				// partial list; a blank response sends an empty one, so the dialog count is full.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = m_list;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 创客广告适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private static final String SHAREDPREFERENCES_NAME = "first_pref";
		private Activity activity;
		private List<View> views;

		/**
		 * Keeps the activity's viewList itself, so the page count is whatever that list holds when
		 * the pager asks.
		 */
		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		// 获得当前界面数
		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		// 初始化position位置的界面
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// Reads the id for this page from ad_ids, which the banner handler filled in the same
			// order as viewList.
			final String uid = ad_ids.get(position);
			// The click listener is set again each time a page is created, so it always carries
			// the id for that page position.
			views.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(CKAllNewsActivity.this,
							MsgNews_Detail.class);
					mIntent.putExtra("from", "news");
					mIntent.putExtra("hotid", uid);
					startActivity(mIntent);
					overridePendingTransition(
							R.anim.umeng_fb_slide_in_from_right,
							R.anim.umeng_fb_slide_out_from_left);
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own key objects because instantiateItem returns the page view
			// itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, and restoreState ignores what it gets.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public float getPageWidth(int position) {
			// Keeps the default page width, so each banner page fills the pager.
			return super.getPageWidth(position);
		}

	}

	/**
	 * Closes the cache-clean confirmation dialog when its button is pressed.
	 */
	private class DialogClick implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int i) {
			dialog.dismiss();
		}
	}

	/**
	 * 新闻列表适配器
	 */
	public class ChuangKeAdapter extends BaseAdapter {
		/**
		 * The activity supplies the layout inflater used in getView.
		 */
		Activity context;
		private List<HashMap<String, String>> list;

		/**
		 * Keeps the list passed in, so items the handler adds to it appear once
		 * notifyDataSetChanged is called.
		 */
		public ChuangKeAdapter(Activity context,
				List<HashMap<String, String>> list) {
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
			// The row position is used as the id; the news id travels in a view tag instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// ViewHolder avoids repeated findViewById lookups.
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
			// The thumbnail is loaded only when "suo" is non-blank, from the same host used for
			// banner images.
			if (StringUtils.isNotBlank(url)) {
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://thinktank.example/" + url, holder.ck_shenqi_icon);
			}
			holder.ck_shenqi_name.setText(map.get("title"));
			holder.ck_shenqi_content.setText(map.get("resume"));
			// Shows the "support" field; rows from the banner parser would have none, since that
			// parser does not read the key.
			holder.ck_shenqi_num.setText(map.get("support"));
			// Stores the news id on the title view so onItemClick can read it back from the tapped
			// row.
			holder.ck_shenqi_name.setTag(map.get("id"));
			return convertView;
		}

		/**
		 * Caches the four row views of one inflated item_ck_shenqi layout and is attached to the
		 * row as its tag.
		 */
		class ViewHolder {
			ImageView ck_shenqi_icon;
			TextView ck_shenqi_name;
			TextView ck_shenqi_content;
			TextView ck_shenqi_num;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the id from the row's title tag, so one listener serves all five lists without
		// knowing which list was tapped.
		String uid = view.findViewById(R.id.ck_shenqi_name).getTag()
				.toString();
		// Opens the same detail screen, with the same extras and slide animation, as a banner tap.
		Intent mIntent = new Intent(this, MsgNews_Detail.class);
		mIntent.putExtra("from", "news");
		mIntent.putExtra("hotid", uid);
		startActivity(mIntent);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}
}
