/*
 * Shows the signed-in user's own shop and its goods. On creation a worker thread asks the server
 * for the user's shop id, and the reply starts a second worker that loads the shop's goods and
 * details. Each worker hands its result to mUIHandler as a Message whose what code picks the
 * branch, and the branch fills the views and the shared fields (shop_id, shop_map, name_shop, the
 * coordinates) that the click handlers read later. A user without a shop is sent to
 * MyStoreActivity in apply mode and this screen closes. The menu opens edit, delete or add-goods;
 * a child activity that returns result 9 triggers a reload that replaces the goods list.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
 * The activity is its own click and item-click listener, so one onClick switch serves the back,
 * menu and address views, and onItemClick serves the goods rows.
 */
public class MyStoreDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Empty until the LOAD_GET_SHOP_ID reply sets it; it is sent in the goods request and passed
	 * to MyGoodsActivity, so it goes out as an empty string if read before that reply.
	 */
	private String shop_id = "";
	/**
	 * What codes the workers put on their messages; handleMessage switches on them, so each must
	 * stay distinct from every other code, LOAD_GET_ALL included.
	 */
	private final int LOAD_INIT_GOODS_DATA = 1;
	private final int LOAD_INIT_SHOP_DATA = 2;
	private final int LOAD_REFRESH_DATA = 3;
	private final int LOAD_MORE_DATA = 4;
	private final int LOAD_STORE_ORDER_DATA = 5;
	private final int LOAD_GET_SHOP_ID = 6;

	private TextView tv_search, tv_store_name, tv_commnet, tv_distance, tv_price, tv_store_address, store_contacts;
	private PullDownView mPullDownView;
	private ListView goodsListView;
	private View headView;

	private ImageView iv_store_img;

	private RatingBar store_ratingbar;

	private List<GoodsBean> mlist;
	private GoodsAdapter adapter;
	/**
	 * Sent as the page and count of every goods request; nothing shown changes them, so each load
	 * asks for page 1 with up to 20 goods.
	 */
	private int page = 1;
	private int count = 20;
	/**
	 * Starts empty, and the shop branch writes it to tv_distance only when it is not blank.
	 */
	private String distance = "";
	/**
	 * Filled from the shop reply as map.get(key) + "", so a missing key becomes the text "null";
	 * both stay null until that reply arrives.
	 */
	private String lat_position, lon_position;
	private ProgressDialog dialog;
	/**
	 * Reset to mlist.size() after each initial or refreshed load.
	 */
	private int goodsNum = 0;// 餐品数量
	/**
	 * Serves as the request code for every child activity and as the what code of the delete
	 * reply; onActivityResult reloads only for request 9 with result 9.
	 */
	private final int LOAD_GET_ALL = 9;
	private String name_shop;// 店铺名称
	private String shop_contacts = "";
	/**
	 * Filled with putAll from each shop reply, so keys from an older reply stay when a newer reply
	 * lacks them; the edit menu copies every entry into the intent.
	 */
	private HashMap<String, String> shop_map = new HashMap<String, String>();// 获取店铺的信息，用于跳转到编辑界面中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_store_detail);

		goodsListView = (ListView) this.findViewById(R.id.common_listview_modle);
		goodsListView.setSelector(R.color.white);
		goodsListView.setDivider(getResources().getDrawable(R.color.white));
		goodsListView.setDividerHeight(15);
		goodsListView.setOnItemClickListener(this);
		tv_search = (TextView) this.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);

		// The header is added before setAdapter, which older ListView versions require; it
		// occupies position 0, which is why onItemClick skips position 0.
		headView = LayoutInflater.from(MyStoreDetailActivity.this).inflate(R.layout.head_store_listview, null);
		goodsListView.addHeaderView(headView);

		mlist = new ArrayList<GoodsBean>();
		adapter = new GoodsAdapter(MyStoreDetailActivity.this, mlist);
		goodsListView.setAdapter(adapter);

		// Only the idle state is handled, so onMore fires once when a scroll stops, not on every
		// scroll frame.
		goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount() includes the header, e.g. header plus 20 goods gives 21 rows, so
					// the last visible position must be 20.
					if (goodsListView.getLastVisiblePosition() == (goodsListView.getCount() - 1)) {
						onMore();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.ll_address).setOnClickListener(this);
		this.findViewById(R.id.ll_phone).setOnClickListener(this);

		// Shown by loadStoreDetailData and dismissed by the LOAD_INIT_SHOP_DATA branch.
		dialog = new ProgressDialog(MyStoreDetailActivity.this);
		dialog.setMessage("正在加载店铺数据");

		// The view fields must be set before any shop message reaches the handler, because that
		// branch writes to them without null checks.
		initStoreInfo();

		// Starts the load chain: shop id first, then goods and shop details from the handler.
		loadGetStoreID(LOAD_GET_SHOP_ID);
	}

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
	 * Posts an empty body to the address getRealUrlByOauth builds, then sends a map holding
	 * whichever of status and shop_id the reply has, using the caller's code. A blank or non-JSON
	 * reply sends no message, so the goods load never starts.
	 */
	private void loadGetStoreID(final int code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare and the matching Looper.loop at the end: the looper is quit first,
				// so loop() returns and this worker thread ends after the request finishes.
				Looper.prepare();

				// The application context is cast to AppData, so the app's Application class must
				// be AppData.
				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlByOauth(appData, 7);
				String allData = PostUtil.sendPost(realUrl, "");

				HashMap<String, String> map = new HashMap<String, String>();

				if (StringUtils.isNotBlank(allData)) {
					try {
						// 处理数据
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							map.put("status", item.getString("status"));
						}
						if (item.has("shop_id")) {
							map.put("shop_id", item.getString("shop_id"));
						}
						Message msg = mUIHandler.obtainMessage(code);
						msg.obj = map;
						msg.sendToTarget();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Shows the progress dialog on the calling thread, so callers must be on the main thread; the
	 * handler and onActivityResult both are. The worker then always sends two messages, the goods
	 * list under what and the shop map under LOAD_INIT_SHOP_DATA, even when the reply is blank, in
	 * which case both are empty.
	 */
	private void loadStoreDetailData(final int what) {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData, 3);
				// With shop_id "12" this gives "&shop_id=12&page=1&count=20".
				String param = "&shop_id=" + shop_id + "&page=" + page + "&count=" + count;
				String allData = PostUtil.sendPost(realUrl, param);

				ArrayList<GoodsBean> lists = new ArrayList<GoodsBean>();
				HashMap<String, String> shopmap = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject json = new JSONObject(allData);
						// A goods field missing from the reply is left unset on its bean instead
						// of failing the whole item.
						if (json.has("goods_list")) {
							JSONArray array = json.getJSONArray("goods_list");
							for (int i = 0; i < array.length(); i++) {
								GoodsBean bean = new GoodsBean();
								JSONObject item = array.getJSONObject(i);
								if (item.has("item_id")) {
									bean.setItemID(item.getString("item_id"));
								}
								if (item.has("type_1")) {
									bean.setType1(item.getString("type_1"));
								}
								if (item.has("type_2")) {
									bean.setType2(item.getString("type_2"));
								}
								if (item.has("type_3")) {
									bean.setType3(item.getString("type_3"));
								}
								if (item.has("title")) {
									bean.setTitle(item.getString("title"));
								}
								if (item.has("thumb_pic")) {
									bean.setThumbPic(item.getString("thumb_pic"));
								}
								if (item.has("visits")) {
									bean.setVisits(item.getString("visits"));
								}
								if (item.has("score")) {
									bean.setScore(item.getString("score"));
								}
								if (item.has("start_time")) {
									bean.setStartTime(item.getString("start_time"));
								}
								if (item.has("end_time")) {
									bean.setEndTime(item.getString("end_time"));
								}
								if (item.has("coupon_title")) {
									bean.setCouponTitle(item.getString("coupon_title"));
								}
								if (item.has("coupon_value")) {
									bean.setCouponValue(item.getString("coupon_value"));
								}
								if (item.has("price")) {
									bean.setPrice(item.getString("price"));
								}
								if (item.has("ctime")) {
									bean.setCtime(item.getString("ctime"));
								}
								if (item.has("goods_grade")) {
									bean.setGoodsGrade(item.getString("goods_grade"));
								}
								// Each bean is added as soon as it is built, so a JSONException on
								// a later item keeps the goods parsed before it.
								lists.add(bean);
							}
						}

						// 店铺信息
						if (json.has("shop")) {
							// The shop object's fields are copied as strings under their own JSON
							// keys; the handler, the map view and the edit intent read this map by
							// those same keys.
							JSONObject shop = json.getJSONObject("shop");
							if (shop.has("shop_id")) {
								shopmap.put("shop_id", shop.getString("shop_id"));
							}
							if (shop.has("type_1")) {
								shopmap.put("type_1", shop.getString("type_1"));
							}
							if (shop.has("type_2")) {
								shopmap.put("type_2", shop.getString("type_2"));
							}
							if (shop.has("type_3")) {
								shopmap.put("type_3", shop.getString("type_3"));
							}
							if (shop.has("title")) {
								shopmap.put("title", shop.getString("title"));
							}
							if (shop.has("thumb_pic")) {
								shopmap.put("thumb_pic", shop.getString("thumb_pic"));
							}
							if (shop.has("detail")) {
								shopmap.put("detail", shop.getString("detail"));
							}
							if (shop.has("contact")) {
								shopmap.put("contact", shop.getString("contact"));
							}
							if (shop.has("phone")) {
								shopmap.put("phone", shop.getString("phone"));
							}
							if (shop.has("hours")) {
								shopmap.put("hours", shop.getString("hours"));
							}
							if (shop.has("address")) {
								shopmap.put("address", shop.getString("address"));
							}

							if (shop.has("visits")) {
								shopmap.put("visits", shop.getString("visits"));
							}

							if (shop.has("status")) {
								shopmap.put("status", shop.getString("status"));
							}

							if (shop.has("sort")) {
								shopmap.put("sort", shop.getString("sort"));
							}

							if (shop.has("latitude")) {
								shopmap.put("latitude", shop.getString("latitude"));
							}

							if (shop.has("longitude")) {
								shopmap.put("longitude", shop.getString("longitude"));
							}

							if (shop.has("province")) {
								shopmap.put("province", shop.getString("province"));
							}

							if (shop.has("city")) {
								shopmap.put("city", shop.getString("city"));
							}

							if (shop.has("region")) {
								shopmap.put("region", shop.getString("region"));
							}

							if (shop.has("grade")) {
								shopmap.put("grade", shop.getString("grade"));
							}

							if (shop.has("ship_price")) {
								shopmap.put("ship_price", shop.getString("ship_price"));
							}

							if (shop.has("area")) {
								shopmap.put("area", shop.getString("area"));
							}

							if (shop.has("person")) {
								shopmap.put("person", shop.getString("person"));
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The goods message is queued before the shop message on the same handler, so the
				// dialog is dismissed only after the list has been updated.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = lists;
				msg.sendToTarget();

				Message msg1 = mUIHandler.obtainMessage(LOAD_INIT_SHOP_DATA);
				msg1.obj = shopmap;
				msg1.sendToTarget();
			}
		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and every branch runs on the UI thread, where views may be touched.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_INIT_GOODS_DATA:
				Log.i("store.detail", "handle received !");
				if (msg.obj != null) {
					ArrayList<GoodsBean> array = (ArrayList<GoodsBean>) msg.obj;
					// The initial goods are added only into an empty list; an empty reply, or a
					// list that already holds goods, shows the no-goods toast instead.
					if (!array.isEmpty() && mlist.isEmpty()) {
						mlist.addAll(array);
						adapter.notifyDataSetChanged();
						goodsNum = mlist.size();
					} else {
						Toast.makeText(MyStoreDetailActivity.this, "还没有添加任何酒品", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case LOAD_INIT_SHOP_DATA:// 更新商店信息
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					shop_map.putAll(map);
					// Concatenating with "" turns a missing title into the text "null" instead of
					// passing null to setText.
					tv_store_name.setText(map.get("title") + "");
					name_shop = map.get("title") + "";
					tv_commnet.setText(" " + map.get("grade"));

					if (StringUtils.isNotBlank(distance)) {
						tv_distance.setText(distance);
					}

					// ship_price is shown with a fixed suffix, so a missing price reads "null"
					// plus that suffix.
					tv_price.setText(map.get("ship_price") + "元起送");

					tv_store_address.setText(map.get("address") + "");
					store_contacts.setText(map.get("phone") + "");
					shop_contacts = map.get("phone") + "";
					lat_position = map.get("latitude") + "";
					lon_position = map.get("longitude") + "";

					// BitmapManager gets the thumbnail address together with the bundled img_store
					// bitmap and the target view.
					Bitmap defBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_store);
					BitmapManager bt = new BitmapManager();
					bt.loadBitmap(map.get("thumb_pic"), iv_store_img, defBitmap);

					// A grade such as "4.5" sets the bar to 4.5; a blank or missing grade leaves
					// the bar unchanged.
					if (StringUtils.isNotBlank(map.get("grade"))) {
						store_ratingbar.setRating(Float.parseFloat(map.get("grade")));
					}
				}

				// Dismissed here rather than in the goods branch because the shop message is
				// always the second of the pair.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case LOAD_REFRESH_DATA:
				if (msg.obj != null) {
					ArrayList<GoodsBean> array = (ArrayList<GoodsBean>) msg.obj;
					// The old rows are cleared first, so an empty refresh empties the list too.
					mlist.clear();
					mlist.addAll(array);
					adapter.notifyDataSetChanged();
					goodsNum = mlist.size();
					if (array.isEmpty()) {// 没有获取到任何酒品
						Toast.makeText(MyStoreDetailActivity.this, "还没有添加任何酒品", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case LOAD_STORE_ORDER_DATA:// 订单接口的回调
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if ("1".equals(map.get("status"))) {// 请求成功
					}
				}
				break;
			case LOAD_MORE_DATA:
				break;
			case LOAD_GET_SHOP_ID:// 获取用户可以有商铺的id，用于显示这个商店的数据
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// A reply without a "status" key counts as no shop.
					if ("1".equals(map.get("status"))) {// 获取成功,进行网络请求，进行店铺信息的获取
						// shop_id is null when the reply had status "1" but no shop_id; the blank
						// check then stops the goods load.
						shop_id = map.get("shop_id");
						Log.i("store.detail", "shop id is " + shop_id);
						if (StringUtils.isNotBlank(shop_id)) {// 当shopid 不为空时进行网络 请求
							loadStoreDetailData(LOAD_INIT_GOODS_DATA);
						}
					} else {
						// The user has no shop: the apply form opens and this activity finishes at
						// once.
						Intent mystore = new Intent(MyStoreDetailActivity.this, MyStoreActivity.class);
						mystore.putExtra("from", "apply");
						startActivityForResult(mystore, LOAD_GET_ALL);
						MyStoreDetailActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
						finish();
					}
				}
				break;

			case LOAD_GET_ALL:// 删除店铺的结果
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// The null check comes first because a reply without "status" leaves no entry
					// in the map.
					if (map.get("status") != null && map.get("status").equals("1")) {// 删除成功
						Toast.makeText(MyStoreDetailActivity.this, "店铺删除成功", Toast.LENGTH_LONG).show();
						// Result code 9 is the same code this class's own onActivityResult treats
						// as a change.
						setResult(9);
						finish();
					} else {// 删除失败
						Toast.makeText(MyStoreDetailActivity.this, "店铺删除失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}

	};

	public void onRefresh() {
	}

	public void onMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, which has no goods behind it.
		if (position != 0) {
			// The goods id is read from the tag on the row's name view, not from mlist, so
			// whatever the adapter tags there is what gets passed.
			String goods_id = (String) view.findViewById(R.id.tv_goods_name).getTag();
			Intent mIntent = new Intent(MyStoreDetailActivity.this, MyGoodsDetailActivity.class);
			mIntent.putExtra("goods_id", goods_id);
			startActivityForResult(mIntent, LOAD_GET_ALL);
			MyStoreDetailActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			MyStoreDetailActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
			break;
		case R.id.tv_search:
			// The array index is the which value checked below, so reordering the items means
			// reordering those branches.
			final String[] menuItems = new String[] { "编辑店铺", "删除店铺", "上传酒品" };
			AlertDialog.Builder builder = new AlertDialog.Builder(MyStoreDetailActivity.this);
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {// 编辑店铺
						Intent mystore = new Intent(MyStoreDetailActivity.this, MyStoreActivity.class);
						Bundle bd = new Bundle();
						bd.putString("from", "edit");
						// Every shop field is copied into the bundle under its own key next to
						// from=edit, so MyStoreActivity receives the fields exactly as the last
						// shop reply gave them.
						Set<String> keyset = shop_map.keySet();
						for (Iterator<String> keys = keyset.iterator(); keys.hasNext();) {
							String key = keys.next();
							bd.putString(key, shop_map.get(key));
						}
						mystore.putExtras(bd);
						startActivityForResult(mystore, LOAD_GET_ALL);
						MyStoreDetailActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
					} else if (which == 1) {// 删除店铺
						loadDeleteShop();
					} else if (which == 2) {// 上传酒品
						Intent mygoods = new Intent(MyStoreDetailActivity.this, MyGoodsActivity.class);
						mygoods.putExtra("shop_id", shop_id);
						mygoods.putExtra("from", "add");
						startActivityForResult(mygoods, LOAD_GET_ALL);
						MyStoreDetailActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
					}
				}
			});
			AlertDialog adialog = builder.create();
			adialog.show();
			// 以下代码作用是控制AlertDialog的宽度
			WindowManager.LayoutParams layoutParams = adialog.getWindow().getAttributes();
			// The width is set after show() because the window's layout is applied when the dialog
			// is shown; LayoutParams widths are in pixels, so 300 is not scaled to screen density.
			layoutParams.width = 300;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER;
			adialog.getWindow().setAttributes(layoutParams);
			break;
		case R.id.ll_address:
			// The map screen receives the shown address as its title and one-element lat, lon and
			// name lists built from the fields the shop branch stored.
			Intent mIntent = new Intent(MyStoreDetailActivity.this, BaiduMapActivity.class);
			mIntent.putExtra("title", tv_store_address.getText().toString());
			ArrayList<String> lat_array = new ArrayList<String>();
			ArrayList<String> lon_array = new ArrayList<String>();
			ArrayList<String> uname_array = new ArrayList<String>();
			lat_array.add(lat_position);
			lon_array.add(lon_position);
			uname_array.add(name_shop);
			Bundle bd = new Bundle();
			bd.putStringArrayList("lat", lat_array);
			bd.putStringArrayList("lon", lon_array);
			bd.putStringArrayList("name", uname_array);
			mIntent.putExtras(bd);
			startActivity(mIntent);
			MyStoreDetailActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
			break;
		}
	}

	/**
	 * 删除店铺
	 */
	private void loadDeleteShop() {
		// Posts an empty body to the address getRealUrlByOauth builds and sends the reply's status
		// as a LOAD_GET_ALL message; a blank or non-JSON reply sends nothing, so no toast appears.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrlByOauth(appData, 10);
				String allData = PostUtil.sendPost(realUrl, "");

				HashMap<String, String> map = new HashMap<String, String>();

				if (StringUtils.isNotBlank(allData)) {
					try {
						// 处理数据
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							map.put("status", item.getString("status"));
						}

						Message msg = mUIHandler.obtainMessage(LOAD_GET_ALL);
						msg.obj = map;
						msg.sendToTarget();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// 提交订单
	private void addOrderCall() {
		// Unlike the other requests, the oauth token, its secret and shop_id go in the POST body,
		// and the status comes back as LOAD_STORE_ORDER_DATA.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData, 10);
				String params = "&oauth_token=" + appData.getOauth_token() + "&oauth_token_secret=" + appData.getOauth_token_secret() + "&shop_id=" + shop_id;
				String allData = PostUtil.sendPost(realUrl, params);

				HashMap<String, String> map = new HashMap<String, String>();

				if (StringUtils.isNotBlank(allData)) {
					try {
						// 处理数据
						JSONObject item = new JSONObject(allData);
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
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads with LOAD_REFRESH_DATA rather than the initial code, because the initial branch
		// keeps the existing rows while a refresh clears and replaces them.
		if (requestCode == LOAD_GET_ALL && resultCode == 9) {
			loadStoreDetailData(LOAD_REFRESH_DATA);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
