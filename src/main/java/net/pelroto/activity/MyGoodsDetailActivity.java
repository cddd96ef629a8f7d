/*
 * Shows one goods item, fetched from the server by the goods_id passed in the intent, and lets the
 * user call the shop, open the shop page, edit the item or send the status=2 request. Each network
 * call runs on its own worker thread and posts a Message to mUIHandler, which updates the views on
 * the main thread according to msg.what. The LOAD_GOODS_INFO reply also stores shop, title, price,
 * detail, picture, distance and phone values in fields, and the click handlers later read those
 * fields. An edit launched with request code 9 that returns result 9 reloads the item. finish()
 * always sets result 9 before closing.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.bean.GoodsBean;
import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsDetailActivity extends Activity implements
		View.OnClickListener {
	private ViewPager guidePages;
	private ViewPagerAdapter adapter;
	private TextView tv_good_detail_describe;
	private TextView tv_goods_title;// 标题
	private TextView textview_good_detail_describe;
	private TextView tv_sub_title, tv_manager;// 副标题
	private TextView goods_attr1;// 商品属性
	private TextView goods_attr2;// 商品属性
	private TextView tv_shop_name, tv_into_shop;// 商铺名称
	private TextView tv_score;
	private TextView tv_distance;
	private TextView tv_price;
	private TextView goodsdetail_market_price;// 市场价
	private TextView goodsdetail_current_price_point;
	private TextView goodsdetail_current_price;
	private TextView store_contacts;
	private TextView flag_goodsdetail_price;
	private RatingBar store_ratingbar;
	private RelativeLayout load_data_layout;
	private ArrayList<View> viewList;
	/**
	 * Message codes for mUIHandler. The reply to loadModifyGoodsInfo uses the literal 3 instead of
	 * a named constant.
	 */
	private static final int LOAD_GOODS_INFO = 1;
	private static final int LOAD_GOODS_ORDER_DATA = 4;
	private ProgressDialog dialog;
	private ImageView view_img1, view_img2, view_img3;
	/**
	 * Every request sends this value. onCreate overwrites it from the intent extra, so it is null
	 * when the extra is absent.
	 */
	private String goods_id = "";
	/**
	 * These start empty and are filled only when a LOAD_GOODS_INFO reply carries a bean. A click
	 * before then sends or checks the empty values.
	 */
	private String shop_id = "", shop_contacts = "", distance = "";
	private String title = "", price = "", detail = "", thumb_pic = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_my_goods_detail);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		goods_id = getIntent().getStringExtra("goods_id");

		guidePages = (ViewPager) findViewById(R.id.guidePages);
		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		flag_goodsdetail_price = (TextView) findViewById(R.id.flag_goodsdetail_price);
		goodsdetail_current_price = (TextView) findViewById(R.id.goodsdetail_current_price);
		goodsdetail_current_price_point = (TextView) findViewById(R.id.goodsdetail_current_price_point);
		goodsdetail_market_price = (TextView) findViewById(R.id.goodsdetail_market_price);

		tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
		goods_attr1 = (TextView) findViewById(R.id.goods_attr1);
		goods_attr2 = (TextView) findViewById(R.id.goods_attr2);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_into_shop = (TextView) findViewById(R.id.tv_into_shop);
		tv_into_shop.setOnClickListener(this);

		store_ratingbar = (RatingBar) findViewById(R.id.store_ratingbar);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_price = (TextView) findViewById(R.id.tv_price);
		textview_good_detail_describe = (TextView) findViewById(R.id.textview_good_detail_describe);
		tv_good_detail_describe = (TextView) findViewById(R.id.tv_good_detail_describe);
		load_data_layout = (RelativeLayout) findViewById(R.id.load_data_layout);
		store_contacts = (TextView) findViewById(R.id.store_contacts);
		findViewById(R.id.bt_contacts).setOnClickListener(this);
		findViewById(R.id.bt_phone).setOnClickListener(this);

		tv_manager = (TextView) findViewById(R.id.tv_manager);
		tv_manager.setOnClickListener(this);
		// The dialog is created before loadGoodsDetailData runs, because that method calls
		// dialog.show() at once.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据");
		initPageView();
		loadGoodsDetailData(LOAD_GOODS_INFO);
	}

	/**
	 * Inflates the same page layout three times and keeps each page's ImageView. The handler later
	 * loads the same thumbnail into all three, so the pager swipes between three copies of one
	 * picture.
	 */
	private void initPageView() {
		viewList = new ArrayList<View>();
		LayoutInflater lf = LayoutInflater.from(this);
		View view1 = lf.inflate(R.layout.pagelayout1, null);
		view_img1 = (ImageView) view1.findViewById(R.id.goods_detail_icon);

		View view2 = lf.inflate(R.layout.pagelayout1, null);
		view_img2 = (ImageView) view2.findViewById(R.id.goods_detail_icon);
		View view3 = lf.inflate(R.layout.pagelayout1, null);
		view_img3 = (ImageView) view3.findViewById(R.id.goods_detail_icon);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		adapter = new ViewPagerAdapter(viewList, this);
		guidePages.setAdapter(adapter);
	}

	/**
	 * This Handler has no Looper argument, so it binds to the thread that creates the activity,
	 * which is the main thread. Worker threads can therefore post results here and the views are
	 * touched only on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs for the first load and for the reload after a successful edit, since both call
			// loadGoodsDetailData with this code.
			case LOAD_GOODS_INFO:
				load_data_layout.setVisibility(View.GONE);
				if (msg.obj != null) {
					GoodsBean bean = (GoodsBean) msg.obj;
					shop_id = bean.getShopID();
					tv_goods_title.setText(bean.getTitle());
					goodsdetail_current_price.setText(bean.getPrice());
					// The strikethrough "market" price is built from the same price as the current
					// price, prefixed with ¥. The span covers the whole string, from 0 to its
					// length.
					SpannableString span = new SpannableString("¥" + bean.getPrice());
					span.setSpan(new StrikethroughSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					goodsdetail_market_price.setText(span);
					tv_shop_name.setText(bean.getShopName());
					tv_score.setText(bean.getGoodsGrade());
					if (StringUtils.isNotBlank(bean.getDistance())) {
						tv_distance.setText("距离：" + formatDistance(bean.getDistance()));
					}
					tv_price.setText("起送：" + bean.getShopShipPrice() + "元");
					goods_attr1.setText("品牌：");
					goods_attr2.setText("香型：");
					if (StringUtils.isNotBlank(bean.getDetail())) {
						tv_good_detail_describe.setText(Html.fromHtml(bean
								.getDetail()));
					}
					store_contacts.setText(bean.getShopPhone());
					shop_contacts = bean.getShopPhone();
					// A goods_grade that is missing or not numeric leaves the stars as they are.
					if (StringUtils.isNotBlank(bean.getGoodsGrade())) {
						try {
							store_ratingbar.setRating(Float.parseFloat(bean
									.getGoodsGrade()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					distance = bean.getDistance();
					title = bean.getTitle();
					price = bean.getPrice();
					detail = bean.getDetail();
					thumb_pic = bean.getThumbPic();
					// One default bitmap is decoded here and passed to all three loadBitmap calls.
					Bitmap defBitmap = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.umeng_xp_large_gallery_failed);
					BitmapManager bt = new BitmapManager();
					bt.loadBitmap(bean.getThumbPic(), view_img1, defBitmap);
					bt.loadBitmap(bean.getThumbPic(), view_img2, defBitmap);
					bt.loadBitmap(bean.getThumbPic(), view_img3, defBitmap);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Handles the reply from loadModifyGoodsInfo. The server's message is shown as a toast
			// in every case, and only a "1" result closes the screen with result 9.
			case 3:
				if (msg.obj != null) {
					HashMap<String, String> maps = (HashMap<String, String>) msg.obj;
					Toast.makeText(MyGoodsDetailActivity.this,
							maps.get("message"), Toast.LENGTH_LONG).show();
					// A reply without "result" leaves this screen open.
					if (String.valueOf(maps.get("result")).trim().equals("1")) {
						setResult(9);
						finish();
					}
				}
				
				break;
			// Handles the reply from addOrderCall. Both branches only write to the log, so the UI
			// does not change.
			case LOAD_GOODS_ORDER_DATA:
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					if ("1".equals(map.get("status"))) {
						Log.i("goods.detail", "add order s");
					} else {
						Log.i("goods.detail", "add order s");
					}
				}
				break;
			}
		}
	};

	/**
	 * Must be called on the UI thread, because it shows the progress dialog before starting the
	 * worker. The worker posts goods_id to the URL built from code 4 and sends the parsed bean
	 * back under the given what code.
	 */
	private void loadGoodsDetailData(final int what) {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrl(
								((AppData) getApplicationContext()),
								4);
				String param = "&goods_id=" + goods_id;
				String allData = PostUtil.sendPost(realUrl, param);
				GoodsBean bean = null;
				// A blank response skips parsing and leaves no bean. Each field is set only
				// when its key exists, so missing keys keep the bean's default values.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						bean = new GoodsBean();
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
						if (item.has("shop_id")) {
							bean.setShopID(item.getString("shop_id"));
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
						if (item.has("ctime")) {
							bean.setCtime(item.getString("ctime"));
						}
						if (item.has("price")) {
							bean.setPrice(item.getString("price"));
						}
						if (item.has("goods_grade")) {
							bean.setGoodsGrade(item.getString("goods_grade"));
						}
						if (item.has("shop_name")) {
							bean.setShopName(item.getString("shop_name"));
						}
						if (item.has("shop_ship_price")) {
							bean.setShopShipPrice(item.getString("shop_ship_price"));
						}

						if (item.has("shop_grade")) {
							bean.setShopGrade(item.getString("shop_grade"));
						}
						if (item.has("distance")) {
							bean.setDistance(item.getString("distance"));
						}
						if (item.has("shop_phone")) {
							bean.setShopPhone(item.getString("shop_phone"));
						}
						if (item.has("detail")) {
							bean.setDetail(item.getString("detail"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bean = null;
					}
				}
				// The message is always posted, with no bean when the response is blank or fails
				// to parse; the handler then still hides the loading layout and dismisses the
				// progress dialog.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = bean;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * A reload happens only when both the request code and the result code are 9. That pair is
	 * what the edit menu item uses to launch MyGoodsActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 9 && requestCode == 9) {
			loadGoodsDetailData(LOAD_GOODS_INFO);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// overridePendingTransition is called right after finish(), so it sets the slide animation
		// used to leave this screen.
		case R.id.titile_back_imageview:
			finish();
			overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_left,
					R.anim.umeng_fb_slide_out_from_right);
			break;
		// Both buttons open the same call dialog. Nothing happens until a load has filled
		// shop_contacts with a non-blank phone number.
		case R.id.bt_phone:
		case R.id.bt_contacts:
			if (StringUtils.isNotBlank(shop_contacts)) {
				LinearLayout layout = (LinearLayout) ((LayoutInflater) 
						getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.edit_contacts_layout, null);
				// The phone number is shown in an editable field, but the dial action uses the
				// shop_contacts field, so any text typed into the field is not dialled.
				View et_contacts = (EditText) layout.findViewById(R.id.searchC);
				((EditText) et_contacts).setText(shop_contacts);
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage("请在收货是与商家确认酒水真伪的鉴别方法")
						.setView(layout)
						.setPositiveButton("拨号",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										// ACTION_CALL starts the call directly instead of opening
										// the dialer, and Android requires the CALL_PHONE
										// permission for it. After starting the call, addOrderCall
										// sends shop_id and goods_id to the server.
										intent.setAction(Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:"
												+ shop_contacts));
										startActivity(intent);
										addOrderCall();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();

			}
			break;
		case R.id.tv_into_shop:
			// Passes the shop_id and raw distance string from the last load. Before the first load
			// finishes, both are empty strings.
			Intent store = new Intent(this, StoreDetailActivity.class);
			store.putExtra("shop_id", shop_id);
			store.putExtra("distance", distance);
			startActivity(store);
			overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
		case R.id.tv_manager:

			// The index of each label is the which value below: 0 opens the editor and 1 calls
			// loadModifyGoodsInfo.
			final String[] menuItems = { "编辑商品", "删除商品" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						Intent mygoods = new Intent(MyGoodsDetailActivity.this, MyGoodsActivity.class);
						mygoods.putExtra("shop_id",shop_id);
						mygoods.putExtra("title",title);
						mygoods.putExtra("price",price);
						mygoods.putExtra("detail",detail);
						mygoods.putExtra("thumb_pic",thumb_pic);
						mygoods.putExtra("from","edit");
						mygoods.putExtra("goods_id",goods_id);
						// Request code 9 is the value onActivityResult checks before reloading the
						// item.
						startActivityForResult(mygoods, 9);
						overridePendingTransition(
								R.anim.umeng_fb_slide_in_from_right,
								R.anim.umeng_fb_slide_out_from_left);
					} else if (which == 1) {
						loadModifyGoodsInfo();
					}
				}
			});
			AlertDialog adialog = builder.create();
			adialog.show();
			// The window attributes are changed after show(), setting a fixed width of 300 pixels
			// with height wrapped to content, centered.
			LayoutParams layoutParams = adialog.getWindow().getAttributes();
			layoutParams.width = 300;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER;
			adialog.getWindow().setAttributes(layoutParams);
			break;
		}
	}

	/**
	 * Posts shop_id, goods_id and status=2 to the URL built by getRealUrlByOauth with code 11,
	 * then copies "result" and "message" into a map for case 3. A message is posted only when the
	 * reply is non-blank and parses as JSON, so otherwise no toast appears and the screen stays
	 * open.
	 */
	private void loadModifyGoodsInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL
						.getRealUrlByOauth(
								((AppData) getApplicationContext()),
								11);
				String params = "&shop_id=" + shop_id + "&goods_id="
						+ goods_id + "&status=2";
				String allData = PostUtil.sendPost(realUrl,
						params);
				Log.i("goods.detail", "allData is " + allData);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("result")) {
							maps.put("result", item.getString("result"));
						}
						if (item.has("message")) {
							maps.put("message", item.getString("message"));
						}
						Message msg = mUIHandler.obtainMessage(3);
						msg.obj = maps;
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
	 * Values under 1000 are shown with the 米 suffix, and larger ones are divided by 1000 and shown
	 * with the 千米 suffix, both rounded half-up to one decimal. For example, "856.34" gives 856.3米
	 * and "1250" gives 1.25, then 1.3千米. A distance that is not a number makes parseDouble throw
	 * NumberFormatException, which this method does not catch.
	 */
	private String formatDistance(String distance) {
		double disf = Double.parseDouble(distance);
		String matdistance = "";
		if (disf < 1000) {
			// new BigDecimal(double) keeps the exact binary value of the double, so the half-up
			// rounding works on that value rather than on the decimal text.
			BigDecimal b = new BigDecimal(disf);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			matdistance = Double.toString(f1) + "米";
		} else {
			disf = disf / 1000;
			BigDecimal b = new BigDecimal(disf);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			matdistance = Double.toString(f1) +"千米";
		}

		return matdistance;
	}


	/**
	 * Every way of closing sets result 9, including the back arrow and the case-3 path, which has
	 * already set 9 itself. The caller therefore always sees 9 from this screen.
	 */
	@Override
	public void finish() {
		setResult(9);
		super.finish();
	}

	/**
	 * Serves the fixed list of pre-inflated pages. Each page's View is also the key object, so
	 * isViewFromObject matches pages by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> views;
		private Activity activity;
		private static final String SHAREDPREFERENCES_NAME = "first_pref";

		public ViewPagerAdapter(List<View> views, Activity activity) {
			this.views = views;
			this.activity = activity;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages instead of throwing.
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.i("goods.detail", "" + position);
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Posts the oauth token and secret from AppData together with shop_id and goods_id to the URL
	 * built from code 10. It sends only the reply's "status" to the handler, under
	 * LOAD_GOODS_ORDER_DATA. A blank or unparseable reply posts no message.
	 */
	private void addOrderCall() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData,
						10);
				String params = "&oauth_token=" + appData.getOauth_token()
						+ "&oauth_token_secret="
						+ appData.getOauth_token_secret() + "&shop_id="
						+ shop_id + "&goods_id=" + goods_id;
				String allData = PostUtil.sendPost(realUrl, params);

				Log.i("goods.detail", ":  " + realUrl);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("status")){
							map.put("status", item.getString("status"));
						}
						Message msg = mUIHandler
								.obtainMessage(LOAD_GOODS_ORDER_DATA);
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
}
