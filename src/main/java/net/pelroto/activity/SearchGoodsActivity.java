/*
 * Lets the user search either coaches or clubs by keyword and open the detail screen of a tapped
 * result. A popup menu picks the search kind. Its choice comes back as a broadcast whose receiver
 * sets searchType, the field hint and which of the two list views is visible. Tapping the confirm
 * view stores the keyword and starts a worker thread. That thread posts the keyword, parses the
 * JSON array reply into beans and passes the list to mUIHandler, which refills the list behind the
 * matching adapter on the main thread. searchType starts at 0, so the coach search runs until the
 * popup switches it, and the receiver registered in onCreate is removed again in onDestroy.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.pelroto.adapter.GoodsAdapter;
import net.pelroto.adapter.ShopAdapter;
import net.pelroto.bean.GoodsBean;
import net.pelroto.bean.ShopBean;
import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.view.MenuPopup;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the switch, clear and confirm views, and as the item listener
 * for both result lists. It tells rows apart by searchType, not by which list reported the tap.
 */
public class SearchGoodsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView text_switch;
	private ImageButton search_clear_button;
	private EditText et_search;
	private ListView common_listview_modle, common_listview_shop;
	private GoodsAdapter goodsAdapter;
	private List<GoodsBean> goodslist;
	private List<ShopBean> shopsList;
	private LinearLayout error_layout;

	private ShopAdapter shopAdapter;
	private MenuPopup popup;
	AlphaAnimation aa = new AlphaAnimation(.2f, 1.0f);
	private ProgressDialog dialog;
	/**
	 * Labels passed to the popup; the receiver below treats choice 1 as coaches and choice 2 as
	 * clubs.
	 */
	private String[] mcontent = { "教  练", "会  所" };
	private final String TAG = "com.jiu.SearchGoodsActivity";
	/**
	 * 0 means the coach search through loadSearchGoods and 1 the club search through
	 * loadSearchShops; only the broadcast receiver changes it.
	 */
	private int searchType = 0;
	/**
	 * Set from the field text only when a search is accepted, just before the worker thread
	 * starts; that thread reads it when building its request parameters.
	 */
	private String keyword = "";
	/**
	 * what codes for mUIHandler; the two load codes carry an ArrayList in obj, while NOTHING_FOUND
	 * (0) carries a label string.
	 */
	private final int LOAD_SEARCH_GOODS_DATA = 1;
	private final int LOAD_SEARCH_SHOPS_DATA = 2;
	private final int NOTHING_FOUND = 0;
	/**
	 * Created while the activity is built on the main thread, so it runs there and every view and
	 * list change below happens on that thread, even though worker threads send the messages. Each
	 * case first closes the progress dialog that the load method opened.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted only when the server reply is blank; msg.obj names which search found
			// nothing, and its rows are emptied; any other value just closes the dialog without a
			// toast.
			case NOTHING_FOUND:
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					String message = (String) msg.obj;
					if (message.equals("shop")) {
						shopsList.clear();
						shopAdapter.notifyDataSetChanged();
						Toast.makeText(SearchGoodsActivity.this, "没有符合条件的会所",
								Toast.LENGTH_LONG).show();
					} else if (message.equals("good")) {
						goodslist.clear();
						goodsAdapter.notifyDataSetChanged();
						Toast.makeText(SearchGoodsActivity.this, "没有符合条件的教练",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case LOAD_SEARCH_GOODS_DATA:
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					ArrayList<GoodsBean> goodslist_tmp = (ArrayList<GoodsBean>) msg.obj;
					// The adapter was built around this same list object, so it is cleared and
					// refilled in place rather than replaced; an empty result empties it too.
					goodslist.clear();
					if (!goodslist_tmp.isEmpty()) {
						goodslist.addAll(goodslist_tmp);
						// The adapter is attached only when results exist; an empty result just
						// clears the shared list before the notify call.
						common_listview_modle.setAdapter(goodsAdapter);
					}
					goodsAdapter.notifyDataSetChanged();
					if (error_layout.getVisibility() == View.VISIBLE) {
						error_layout.setVisibility(View.GONE);
					}
				}
				break;
			case LOAD_SEARCH_SHOPS_DATA:
				if (dialog.isShowing())
					dialog.dismiss();
				if (msg.obj != null) {
					ArrayList<ShopBean> list_shops = (ArrayList<ShopBean>) msg.obj;
					// Same rule as the goods case: cleared in place because shopAdapter holds a
					// reference to this list, and an empty shop result empties it too.
					shopsList.clear();
					if (!list_shops.isEmpty()) {
						shopsList.addAll(list_shops);
						common_listview_shop.setAdapter(shopAdapter);
					}
					shopAdapter.notifyDataSetChanged();
					if (error_layout.getVisibility() == View.VISIBLE) {
						error_layout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wires views and listeners and builds both adapters over the two lists the handler later
	 * refills. It registers the popup receiver last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		text_switch = (TextView) findViewById(R.id.text_switch);
		text_switch.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.imageView10).setOnClickListener(this);
		// TAG doubles as the broadcast action the popup's choice is delivered on; it must match
		// the action registered in registerBroadcast.
		popup = new MenuPopup(getLayoutInflater(), mcontent, TAG);
		search_clear_button = (ImageButton) findViewById(R.id.search_clear_button);
		search_clear_button.setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		common_listview_modle = (ListView) findViewById(R.id.common_listview_modle);
		common_listview_modle.setOnItemClickListener(this);
		common_listview_shop = (ListView) findViewById(R.id.common_listview_shop);
		common_listview_shop.setOnItemClickListener(this);
		// These list objects go to the adapters just below and are never reassigned, which is what
		// lets the handler clear and refill them in place.
		goodslist = new ArrayList<GoodsBean>();
		shopsList = new ArrayList<ShopBean>();
		goodsAdapter = new GoodsAdapter(this, goodslist);
		shopAdapter = new ShopAdapter(this, shopsList);
		error_layout = (LinearLayout) findViewById(R.id.error_layout);
		dialog = new ProgressDialog(SearchGoodsActivity.this);
		dialog.setMessage("正在加载数据...");

		// Only toggles the clear button: shown while the field holds text, hidden when it is
		// emptied, including by the clear button itself.
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || s.length() == 0) {
					search_clear_button.setVisibility(View.GONE);
				} else {
					search_clear_button.setVisibility(View.VISIBLE);
				}
			}
		});

		registerBroadcast();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Both the switch label and imageView10 open the same popup, anchored at the label's position
	 * on screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView10:
		case R.id.text_switch:
			// getLocationOnScreen fills the x coordinate at index 0 and y at index 1.
			int[] location = new int[2];
			text_switch.getLocationOnScreen(location);
			popup.show(text_switch, location);
			break;
		case R.id.search_clear_button:
			et_search.setText("");
			break;
		case R.id.tv_sure:
			// Input judged blank shows a prompt instead of searching; an accepted keyword is
			// stored exactly as typed.
			if (StringUtils.isNotBlank(et_search.getText().toString())) {
				keyword = et_search.getText().toString();
				// 0 runs the coach search and any other value the club search.
				if (searchType == 0) {
					loadSearchGoods();
				} else {
					loadSearchShops();
				}
			} else {
				Toast.makeText(SearchGoodsActivity.this, "请输入关键字搜索",
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Fetches clubs matching keyword on a worker thread and posts LOAD_SEARCH_SHOPS_DATA with the
	 * parsed list, or NOTHING_FOUND with "shop" when the reply is blank.
	 */
	private void loadSearchShops() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a looper for this worker thread; it is quit at the end, so loop() returns.
				Looper.prepare();

				String mUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 5);
				// The keyword is URL-encoded.
				String params = "&keyword=" + PostUtil.encode(keyword);
				String allData = PostUtil.sendPost(mUrl, params);
				// Created before parsing, so a reply that fails partway still posts the beans
				// parsed up to that point.
				ArrayList<ShopBean> lists = new ArrayList<ShopBean>();
				// A blank reply posts NOTHING_FOUND. Any non-blank reply, even one that is not a
				// JSON array, posts LOAD_SEARCH_SHOPS_DATA, possibly with an empty list.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray jsonarray = new JSONArray(allData);

						for (int i = 0; i < jsonarray.length(); i++) {
							ShopBean bean = new ShopBean();
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							// Every key is optional: a missing one leaves that bean property unset
							// instead of failing, and each present value is read with getString,
							// so numbers arrive as their string form.
							if (jsonobject.has("shop_id")) {
								bean.setShopID(jsonobject.getString("shop_id"));
							}
							if (jsonobject.has("title")) {
								bean.setTitle(jsonobject.getString("title"));
							}
							if (jsonobject.has("thumb_pic")) {
								bean.setThumbPic(jsonobject
										.getString("thumb_pic"));
							}
							if (jsonobject.has("detail")) {
								bean.setDetail(jsonobject.getString("detail"));
							}
							if (jsonobject.has("contact")) {
								bean.setContact(jsonobject.getString("contact"));
							}
							if (jsonobject.has("phone")) {
								bean.setPhone(jsonobject.getString("phone"));
							}
							if (jsonobject.has("address")) {
								bean.setAddress(jsonobject.getString("address"));
							}
							if (jsonobject.has("latitude")) {
								bean.setLatitude(jsonobject
										.getString("latitude"));
							}
							if (jsonobject.has("longitude")) {
								bean.setLongitude(jsonobject
										.getString("longitude"));
							}
							if (jsonobject.has("grade")) {
								bean.setGrade(jsonobject.getString("grade"));
							}
							if (jsonobject.has("ship_price")) {
								bean.setShipPrice(jsonobject
										.getString("ship_price"));
							}
							if (jsonobject.has("distance")) {
								bean.setDistance(jsonobject
										.getString("distance"));
							}
							if (jsonobject.has("area")) {
								bean.setArea(jsonobject.getString("area"));
							}

							lists.add(bean);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The message was obtained from mUIHandler, so sendToTarget queues it on that
					// handler's main-thread looper.
					Message msg = mUIHandler
							.obtainMessage(LOAD_SEARCH_SHOPS_DATA);
					msg.obj = lists;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(NOTHING_FOUND);
					msg.obj = "shop";
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * Fetches coaches matching keyword on a worker thread and posts LOAD_SEARCH_GOODS_DATA with
	 * the parsed list, or NOTHING_FOUND with "good" when the reply is blank.
	 */
	private void loadSearchGoods() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				String mUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 6);
				String params = "&keyword=" + PostUtil.encode(keyword);
				String allData = PostUtil.sendPost(mUrl, params);
				// Mirrors loadSearchShops: a blank reply posts NOTHING_FOUND with "good", and
				// anything else posts the coach beans parsed before any JSON error.
				ArrayList<GoodsBean> lists = new ArrayList<GoodsBean>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray jsonarray = new JSONArray(allData);
						for (int i = 0; i < jsonarray.length(); i++) {
							GoodsBean goodbean = new GoodsBean();
							JSONObject jsonobject = jsonarray.getJSONObject(i);

							if (jsonobject.has("item_id")) {
								goodbean.setItemID(jsonobject
										.getString("item_id"));
							}
							if (jsonobject.has("title")) {
								goodbean.setTitle(jsonobject.getString("title"));
							}
							if (jsonobject.has("thumb_pic")) {
								goodbean.setThumbPic(jsonobject
										.getString("thumb_pic"));
							}
							if (jsonobject.has("price")) {
								goodbean.setPrice(jsonobject.getString("price"));
							}
							if (jsonobject.has("goods_grade")) {
								goodbean.setGoodsGrade(jsonobject
										.getString("goods_grade"));
							}
							if (jsonobject.has("detail")) {
								goodbean.setDetail(jsonobject
										.getString("detail"));
							}
							if (jsonobject.has("shop_id")) {
								goodbean.setShopID(jsonobject
										.getString("shop_id"));
							}

							// Club details arrive nested under shop_info and are copied flat onto
							// the coach bean; the nested contact value is stored as the shop
							// phone. A shop_info value that is not an object throws and ends the
							// loop like any other parse error.
							if (jsonobject.has("shop_info")) {
								JSONObject jsonObjShop = jsonobject
										.getJSONObject("shop_info");
								if (jsonObjShop.has("title")) {
									goodbean.setShopName(jsonObjShop
											.getString("title"));
								}
								if (jsonObjShop.has("grade")) {
									goodbean.setShopGrade(jsonObjShop
											.getString("grade"));
								}
								if (jsonObjShop.has("ship_price")) {
									goodbean.setShopShipPrice(jsonObjShop
											.getString("ship_price"));
								}
								if (jsonObjShop.has("contact")) {
									goodbean.setShopPhone(jsonObjShop
											.getString("contact"));
								}
								if (jsonObjShop.has("detail")) {
									goodbean.setShopDetail(jsonObjShop
											.getString("detail"));
								}
								if (jsonObjShop.has("address")) {
									goodbean.setShopAddress(jsonObjShop
											.getString("address"));
								}
								if (jsonObjShop.has("area")) {
									goodbean.setShopArea(jsonObjShop
											.getString("area"));
								}
								if (jsonObjShop.has("latitude")) {
									goodbean.setShopLatitude(jsonObjShop
											.getString("latitude"));
								}
								if (jsonObjShop.has("longitude")) {
									goodbean.setShopLongitude(jsonObjShop
											.getString("longitude"));
								}

							}
							lists.add(goodbean);

						}

					} catch (JSONException e) {
						// As in the club search, a parse error keeps the coaches already added to
						// lists.
						e.printStackTrace();
					}

					// Example: three coaches parsed and a fourth malformed entry still posts a
					// list of three.
					Message msg = mUIHandler
							.obtainMessage(LOAD_SEARCH_GOODS_DATA);
					msg.obj = lists;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(NOTHING_FOUND);
					msg.obj = "good";
					msg.sendToTarget();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Handles the popup's choice, delivered with TAG as the action and the picked entry as the
		// int extra "message". For example, choosing the second menu entry arrives as 2 and
		// switches to the club search; values other than 1 or 2 change nothing.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(TAG)) {
				// getExtras() is read without a null check, so the popup's intent is expected to
				// carry the extra.
				int m = intent.getExtras().getInt("message");
				switch (m) {
				case 1:// 教练
					text_switch.setText("教练");
					et_search.setHint("请输入教练的姓名");
					// Only the list for the chosen kind stays visible, which keeps onItemClick's
					// searchType test matched to the row layout actually tapped.
					common_listview_modle.setVisibility(View.VISIBLE);
					common_listview_shop.setVisibility(View.GONE);
					// The new type applies from the next confirm tap. Results already shown in
					// either list are not reloaded and stay in the now hidden list.
					searchType = 0;
					break;

				case 2:// 会所
					text_switch.setText("会所");
					et_search.setHint("请输入会所名称");
					common_listview_modle.setVisibility(View.GONE);
					common_listview_shop.setVisibility(View.VISIBLE);
					searchType = 1;
					break;
				default:
					break;
				}

			}
		}

	};

	/**
	 * Registered on the application-wide AppData.glob context with TAG as its only action;
	 * unregisterBroadcast removes it from that same context.
	 */
	private void registerBroadcast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(TAG);
		AppData.glob.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unregisterBroadcast() {
		AppData.glob.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the key to the default handling, which
		// returns its result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException. That
		// single case, recognised by its message text, is ignored, and any other such exception is
		// rethrown before super.onDestroy.
		try {
			unregisterBroadcast();
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {

			} else {
				throw e;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Coach rows carry the goods id as the tag of their name view. Club rows carry the shop id
		// on the store name view and also pass the distance text shown in the row.
		if (searchType == 0) {
			String goods_id = (String) view.findViewById(R.id.tv_goods_name)
					.getTag();
			Intent mIntent = new Intent(SearchGoodsActivity.this,
					GoodsDetailActivity.class);
			mIntent.putExtra("goods_id", goods_id);
			startActivity(mIntent);
			// Both branches open the detail screen with the same slide-in-from-right,
			// slide-out-to-left transition.
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
		} else {
			// toString() accepts any tag type here, while the coach branch casts its tag to
			// String.
			String shop_id = view.findViewById(R.id.store_name).getTag()
					.toString();
			String distance = ((TextView) view.findViewById(R.id.distance_text))
					.getText().toString();
			Intent mIntent = new Intent(SearchGoodsActivity.this,
					StoreDetailActivity.class);
			mIntent.putExtra("shop_id", shop_id);
			mIntent.putExtra("distance", distance);
			startActivity(mIntent);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
		}
	}
}
