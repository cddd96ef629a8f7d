/*
 * Shows one shop's details and its goods in a list whose header holds the shop info, using the
 * shop_id and distance passed in the launching Intent. onCreate wires views and listeners, then
 * loadStoreDetailData sends a request on a worker thread, parses the JSON reply into GoodsBean
 * items and a string map of shop fields, and hands both to mUIHandler, which fills the list and
 * header views on the main thread. Fields set there (name, phone, coordinates, goods count) are
 * later read by the click handlers to open search, the map screen or a dial dialog. Dialing also
 * reports the call to the server through addOrderCall.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.adapter.GoodsAdapter;
import net.pelroto.bean.GoodsBean;
import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.widget.PullDownView;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 商铺详情
 */
public class StoreDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private PullDownView mPullDownView;
	private ListView goodsListView;
	private View headView;// 商铺详情数据，ListView head
	private TextView tv_search;// 搜索
	/**
	 * The same list instance is given to the adapter, so appending here and calling
	 * notifyDataSetChanged is what updates the rows.
	 */
	private List<GoodsBean> mlist;// 酒类商品数据
	private GoodsAdapter adapter;// 酒类商品适配器
	/**
	 * Replaced in onCreate by the "shop_id" extra, which is null if the launching Intent lacks it.
	 */
	private String shop_id = "";
	/**
	 * What codes for mUIHandler; the worker in loadStoreDetailData posts its results under the
	 * first two, addOrderCall under the last.
	 */
	private final int LOAD_INIT_GOODS_DATA = 1;
	private final int LOAD_INIT_SHOP_DATA = 2;
	private final int LOAD_REFRESH_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int LOAD_STORE_ORDER_DATA = 4;
	/**
	 * Sent unchanged with every goods request; nothing in this class changes them, so each request
	 * asks for page 1 with 20 items.
	 */
	private int page = 1;
	private int count = 20;
	private LinearLayout error_layout;// 错误显示布局
	private ImageView iv_store_img;// 商铺图片
	private TextView tv_store_name;// 商铺名字
	private TextView tv_commnet;// 评论数据
	private TextView tv_distance;// 距离
	private RatingBar store_ratingbar;// 评分
	private TextView tv_price;// 起送价
	private TextView tv_store_address;// 商铺地址
	private TextView store_contacts;// 商铺联系方式
	/**
	 * Coordinates and name stay null until shop data arrives, and are then passed to the map
	 * screen as strings.
	 */
	private String lat_position;// 纬度
	private String lon_position;// 经度
	private String name_shop;// 商铺名称
	private String distance = "";// 商铺距离
	/**
	 * Passed to the search screen; stays 0 until the first goods reply is shown.
	 */
	private int goodsNum = 0;// 商品数量
	/**
	 * Empty until shop data arrives; the phone click shows the dial dialog only when this is
	 * non-blank.
	 */
	private String shop_contacts = "";// 店铺联系方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_detail);
		shop_id = getIntent().getStringExtra("shop_id");
		distance = getIntent().getStringExtra("distance");
		goodsListView = (ListView) this.findViewById(R.id.common_listview_modle);
		goodsListView.setSelector(R.color.white);
		goodsListView.setDivider(getResources().getDrawable(R.color.white));
		// The divider height is in pixels, so it is not scaled by screen density.
		goodsListView.setDividerHeight(15);
		goodsListView.setOnItemClickListener(this);
		tv_search = (TextView) this.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		// Inflated without a parent and added before setAdapter, the order older ListView versions
		// require for header views.
		headView = LayoutInflater.from(this).inflate(R.layout.head_store_listview, null);
		goodsListView.addHeaderView(headView);
		mlist = new ArrayList<GoodsBean>();
		adapter = new GoodsAdapter(this, mlist);
		goodsListView.setAdapter(adapter);

		error_layout = (LinearLayout) this.findViewById(R.id.error_layout);

		// 滑动到最后一项时，自动加载下面的数据
		goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is handled. With the header plus 20 goods, getCount() is 21,
				// so stopping with position 20 visible calls onMore.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断是否滚动到底部
					if (goodsListView.getLastVisiblePosition() == goodsListView.getCount() - 1) {
						onMore();
					}
					// 判断滚动到顶部
					if (goodsListView.getFirstVisiblePosition() == 0) {

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// All three views route to onClick, which switches on their ids.
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.ll_address).setOnClickListener(this);
		this.findViewById(R.id.ll_phone).setOnClickListener(this);
		// 初始化商铺信息
		initStoreInfo();
		loadStoreDetailData(LOAD_INIT_GOODS_DATA);
	}

	/**
	 * 
	 * @Description: 初始化商铺信息
	 */
	private void initStoreInfo() {
		iv_store_img = (ImageView) this.findViewById(R.id.iv_store_img);
		tv_store_name = (TextView) this.findViewById(R.id.tv_store_name);
		tv_commnet = (TextView) this.findViewById(R.id.tv_commnet);
		tv_distance = (TextView) this.findViewById(R.id.tv_distance);
		store_ratingbar = (RatingBar) this.findViewById(R.id.store_ratingbar);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		tv_store_address = (TextView) this.findViewById(R.id.tv_store_address);
		store_contacts = (TextView) this.findViewById(R.id.store_contacts);

	}

	/**
	 * 
	 * @Description: 异步请求酒类商品数据
	 */
	private void loadStoreDetailData(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// The application object is cast to AppData; it supplies the request URL and, in
				// addOrderCall, the oauth tokens.
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData, 3);
				String params = "&shop_id=" + shop_id + "&page=" + page + "&count=" + count;
				// The network call runs on this worker thread, keeping it off the main thread.
				String res = PostUtil.sendPost(url, params);
				ArrayList<GoodsBean> lists = new ArrayList<GoodsBean>();
				HashMap<String, String> shopmap = new HashMap<String, String>();
				// On a blank reply nothing is parsed, yet both messages below are still sent,
				// carrying an empty list and an empty map.
				if (StringUtils.isNotBlank(res)) {
					JSONObject item;
					try {
						item = new JSONObject(res);
						// Each field is copied only when present, so absent keys leave the bean's
						// defaults and are missing from the shop map.
						if (item.has("goods_list")) {// goods_list
							JSONArray array = item.getJSONArray("goods_list");
							for (int i = 0; i < array.length(); i++) {
								GoodsBean bean = new GoodsBean();
								JSONObject object = array.getJSONObject(i);
								if (object.has("item_id")) {// item_id
									bean.setItemID(object.getString("item_id"));
								}
								if (object.has("type_1")) {// type_1
									bean.setType1(object.getString("type_1"));
								}
								if (object.has("type_2")) {// type_2
									bean.setType2(object.getString("type_2"));
								}
								if (object.has("type_3")) {// type_3
									bean.setType3(object.getString("type_3"));
								}
								if (object.has("title")) {// title
									bean.setTitle(object.getString("title"));
								}
								if (object.has("thumb_pic")) {// thumb_pic
									bean.setThumbPic(object.getString("thumb_pic"));
								}
								if (object.has("visits")) {// visits
									bean.setVisits(object.getString("visits"));
								}
								if (object.has("score")) {// score
									bean.setScore(object.getString("score"));
								}
								if (object.has("start_time")) {// start_time
									bean.setStartTime(object.getString("start_time"));
								}
								if (object.has("end_time")) {// end_time
									bean.setEndTime(object.getString("end_time"));
								}
								if (object.has("coupon_title")) {// coupon_title
									bean.setCouponTitle(object.getString("coupon_title"));
								}
								if (object.has("coupon_value")) {// coupon_value
									bean.setCouponValue(object.getString("coupon_value"));
								}
								if (object.has("price")) {// price
									bean.setPrice(object.getString("price"));
								}
								if (object.has("ctime")) {// ctime
									bean.setCtime(object.getString("ctime"));
								}
								if (object.has("goods_grade")) {// goods_grade
									bean.setGoodsGrade(object.getString("goods_grade"));
								}
								lists.add(bean);
							}
						}
						if (item.has("shop")) {// shop
							JSONObject object = item.getJSONObject("shop");
							if (object.has("shop_id")) {// shop_id
								shopmap.put("shop_id", object.getString("shop_id"));
							}
							if (object.has("type_1")) {// type_1
								shopmap.put("type_1", object.getString("type_1"));
							}
							if (object.has("type_2")) {// type_2
								shopmap.put("type_2", object.getString("type_2"));
							}
							if (object.has("type_3")) {// type_3
								shopmap.put("type_3", object.getString("type_3"));
							}
							if (object.has("title")) {// title
								shopmap.put("title", object.getString("title"));
							}
							if (object.has("thumb_pic")) {// thumb_pic
								shopmap.put("thumb_pic", object.getString("thumb_pic"));
							}
							if (object.has("detail")) {// detail
								shopmap.put("detail", object.getString("detail"));
							}
							if (object.has("contact")) {// contact
								shopmap.put("contact", object.getString("contact"));
							}
							if (object.has("phone")) {// phone
								shopmap.put("phone", object.getString("phone"));
							}
							if (object.has("hours")) {// hours
								shopmap.put("hours", object.getString("hours"));
							}
							if (object.has("address")) {// address
								shopmap.put("address", object.getString("address"));
							}
							if (object.has("visits")) {// visits
								shopmap.put("visits", object.getString("visits"));
							}
							if (object.has("status")) {// status
								shopmap.put("status", object.getString("status"));
							}
							if (object.has("sort")) {// sort
								shopmap.put("sort", object.getString("sort"));
							}
							if (object.has("latitude")) {// latitude
								shopmap.put("latitude", object.getString("latitude"));
							}
							if (object.has("longitude")) {// longitude
								shopmap.put("longitude", object.getString("longitude"));
							}
							if (object.has("grade")) {// grade
								shopmap.put("grade", object.getString("grade"));
							}
							if (object.has("ship_price")) {// ship_price
								shopmap.put("ship_price", object.getString("ship_price"));
							}
							if (object.has("area")) {// area
								shopmap.put("area", object.getString("area"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Both messages go to the same handler and its main-thread Looper, so goods are
				// handled before the shop data.
				Message msg = mUIHandler.obtainMessage(LOAD_INIT_GOODS_DATA);
				msg.obj = lists;
				msg.sendToTarget();
				Message msg1 = mUIHandler.obtainMessage(LOAD_INIT_SHOP_DATA);
				msg1.obj = shopmap;
				msg1.sendToTarget();
			}
		}).start();
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
	}

	/**
	 * 加载
	 */
	public void onMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the shop header added in onCreate, so clicks on it open nothing.
		if (position != 0) {
			// The goods id is read from the tag on the row's name view and cast to String; it is
			// null if no tag was set.
			String goods_id = (String) view.findViewById(R.id.tv_goods_name).getTag();
			Intent mIntent = new Intent(StoreDetailActivity.this, GoodsDetailActivity.class);
			mIntent.putExtra("goods_id", goods_id);
			startActivity(mIntent);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
		}
	}

	/**
	 * 初始化界面
	 */
	private Handler mUIHandler = new Handler() {
		// The Handler was created on the main thread with the activity, so every case here may
		// touch views directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_INIT_GOODS_DATA: {// 酒类商品数据
				Log.i("peng.xiong", "handle received !");
				if (msg.obj != null) {
					ArrayList<GoodsBean> list = (ArrayList<GoodsBean>) msg.obj;
					// Goods are added only when the reply has items and the list is still empty;
					// otherwise a toast is shown and the list is left unchanged.
					if (list.isEmpty() || !mlist.isEmpty()) {
						Toast.makeText(StoreDetailActivity.this, "没有您需要的酒品", Toast.LENGTH_LONG).show();
						return;
					}
					mlist.addAll(list);
					adapter.notifyDataSetChanged();
					error_layout.setVisibility(View.GONE);
					// Recorded after the append so the search screen receives the shown count,
					// e.g. 20 for a full first page.
					goodsNum = mlist.size();
				}

			}
				break;
			case LOAD_INIT_SHOP_DATA: {// 商铺详情数据
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// Concatenating with "" turns each value into a String; a key absent from the
					// map yields the text "null".
					tv_store_name.setText(map.get("title") + "");
					name_shop = map.get("title") + "";
					tv_commnet.setText(" " + map.get("grade") + "");
					// The distance comes from the launching Intent, not the reply, and is shown
					// only when non-blank.
					if (StringUtils.isNotBlank(distance)) {
						tv_distance.setText(distance);
					}
					tv_price.setText(map.get("ship_price") + "元起送");
					tv_store_address.setText(map.get("address") + "");
					store_contacts.setText(map.get("phone") + "");
					shop_contacts = map.get("phone") + "";
					lat_position = map.get("latitude") + "";
					lon_position = map.get("longitude") + "";
					// The bundled shop image is shown until the thumbnail at thumb_pic is loaded
					// by BitmapManager.
					Bitmap defaultBmp = BitmapFactory.decodeResource(StoreDetailActivity.this.getResources(), R.drawable.img_store);
					BitmapManager bmpManager = new BitmapManager();
					bmpManager.loadBitmap(map.get("thumb_pic"), iv_store_img, defaultBmp);
					// The rating bar is set from grade only when grade is non-blank; the value is
					// parsed as a float.
					if (StringUtils.isNotBlank(map.get("grade"))) {
						store_ratingbar.setRating(Float.parseFloat(map.get("grade")));
					}
				}
			}
				break;
			case LOAD_STORE_ORDER_DATA: {// 通知服务端拨打电话
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// A missing status gives null, which the equals check treats as not "1".
					String status = map.get("status");
					if ("1".equals(status)) {// 拨打电话成功

					} else {// 拨打电话失败

					}
				}
			}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
			break;
		case R.id.tv_search:
			Intent mIntent = new Intent(StoreDetailActivity.this, SearchGoodsStoreActivity.class);
			mIntent.putExtra("shop_id", shop_id);
			// The goods count shown here travels with the shop id to the search screen.
			mIntent.putExtra("goodsNum", goodsNum);
			startActivity(mIntent);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
			break;
		case R.id.ll_address:// 查看百度地图页面
			Intent mIntent2 = new Intent(this, BaiduMapActivity.class);
			mIntent2.putExtra("title", tv_store_address.getText().toString());
			// The map screen takes parallel lists; each holds one entry, so index 0 describes this
			// shop.
			ArrayList<String> lat_array = new ArrayList<String>();
			ArrayList<String> lon_array = new ArrayList<String>();
			ArrayList<String> uname_array = new ArrayList<String>();
			ArrayList<String> uid_array = new ArrayList<String>();
			ArrayList<String> distance_array = new ArrayList<String>();
			lat_array.add(lat_position);
			lon_array.add(lon_position);
			uname_array.add(name_shop);
			uid_array.add(shop_id);
			distance_array.add(distance);
			Bundle bd = new Bundle();
			bd.putStringArrayList("lat", lat_array);
			bd.putStringArrayList("lon", lon_array);
			bd.putStringArrayList("name", uname_array);
			bd.putStringArrayList("uid", uid_array);
			bd.putStringArrayList("distance", distance_array);
			mIntent2.putExtras(bd);
			// Launched for a result with request code 9, which onActivityResult checks.
			startActivityForResult(mIntent2, 9);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
			break;
		case R.id.ll_phone:// 拨打电话
			// Before shop data arrives shop_contacts is empty, so the click does nothing.
			if (StringUtils.isNotBlank(shop_contacts)) {
				LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_contacts_layout, null);
				EditText contacts = (EditText) layout.findViewById(R.id.searchC);
				// The number is pre-filled in an editable field, but the dial button uses
				// shop_contacts, not the edited text.
				contacts.setText(shop_contacts);
				Dialog alertDialog = new AlertDialog.Builder(this).setTitle("").setMessage("请在收货是与商家确认酒水真伪的鉴别方法").setView(layout).setPositiveButton("拨号", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which needs the CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + shop_contacts));
						startActivity(intent);
						// The server is notified right after the call starts, on its own thread,
						// without waiting for the call.
						addOrderCall();
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				alertDialog.show();
			}
			break;
		}

	}

	/**
	 * 
	 * @Description: 拨打电话预定
	 */
	private void addOrderCall() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String url = GetRealURL.getRealUrl(appData, 10);
				// The request carries the user's oauth token pair from AppData along with the shop
				// id.
				String params = "&oauth_token=" + appData.getOauth_token() + "&oauth_token_secret=" + appData.getOauth_token_secret() + "&shop_id=" + shop_id;
				String res = PostUtil.sendPost(url, params);
				HashMap<String, String> map = new HashMap<String, String>();
				// A result message is posted only when the reply is non-blank and parses as JSON;
				// otherwise the handler hears nothing.
				if (StringUtils.isNotBlank(res)) {
					JSONObject item;
					try {
						item = new JSONObject(res);
						if (item.has("status")) {
							map.put("status", item.getString("status"));
						}

						Message msg = mUIHandler.obtainMessage(LOAD_STORE_ORDER_DATA);
						msg.obj = map;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The Looper is quit before loop(), so this thread ends after the request.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored. Result code 9 for request 9 from the map screen closes
		// this screen too.
		if (resultCode != RESULT_CANCELED) {
			if (resultCode == 9 && requestCode == 9) {
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
