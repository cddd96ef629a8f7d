/*
 * Shows a single goods item. On creation it reads the goods id from the launching intent, builds a
 * three-page image pager and fetches the item's details on a worker thread. The worker parses the
 * JSON reply into a GoodsBean and posts it to a main-thread Handler. The Handler fills the text
 * views, rating bar and pager images, and records the shop id, phone and distance that later
 * clicks use. Confirming the phone dialog starts a call and reports it to the server on another
 * worker, whose status returns through the same Handler.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class GoodsDetailActivity extends Activity implements View.OnClickListener {
	private ViewPager guidePages;
	private ArrayList<View> viewList;
	private ViewPagerAdapter adapter;
	private TextView tv_goods_title;
	private TextView flag_goodsdetail_price;
	private TextView goodsdetail_current_price;
	private TextView goodsdetail_current_price_point;
	private TextView goodsdetail_market_price;
	private TextView tv_sub_title;
	private TextView goods_attr1;
	private TextView goods_attr2;
	private TextView tv_shop_name;
	private TextView tv_into_shop;
	private RatingBar store_ratingbar;
	private TextView tv_score;
	private TextView tv_distance;
	private TextView tv_price;
	private TextView textview_good_detail_describe;
	private TextView tv_good_detail_describe;
	/**
	 * Filled from the "goods_id" intent extra in onCreate and sent as the goods_id parameter by
	 * both server requests; it is null if the extra is absent.
	 */
	private String goods_id = "";
	/**
	 * Empty until the detail reply is handled, so opening the shop before then passes an empty
	 * shop_id extra.
	 */
	private String shop_id = "";
	/**
	 * Shop phone from the detail reply; the call dialog is offered only when this is not blank, so
	 * the contact buttons do nothing until data has arrived.
	 */
	private String shop_contacts = "";
	private RelativeLayout load_data_layout; // 加载动画布局
	/**
	 * Message codes for mUIHandler: LOAD_GOODS_INFO carries a GoodsBean or null, and
	 * LOAD_GOODS_ORDER_DATA carries the status map built by addOrderCall.
	 */
	private static final int LOAD_GOODS_INFO = 1;
	private static final int LOAD_GOODS_ORDER_DATA = 4;
	private ImageView view_img1;
	private TextView store_contacts;
	private ImageView view_img2;
	private ImageView view_img3;
	/**
	 * Raw distance string from the reply, passed unformatted to StoreDetailActivity.
	 */
	private String distance = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);

		// 初始化控件
		// 从intent获取商品id
		goods_id = this.getIntent().getStringExtra("goods_id");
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
		// The pager pages must exist before loading starts, because the result handler writes the
		// thumbnails into view_img1, view_img2 and view_img3.
		initPageView();
		// 加载商品详细数据
		loadGoodsDetailData(LOAD_GOODS_INFO);
	}

	/**
	 * Inflates the same page layout three times and keeps each page's image view in a field so the
	 * thumbnail can be set once data arrives. The three pages then go to a ViewPagerAdapter.
	 */
	private void initPageView() {
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		LayoutInflater lf = LayoutInflater.from(GoodsDetailActivity.this);
		 // Inflated with a null parent; the adapter attaches each page to the pager when it is
		 // instantiated.
		 View view_1 = lf.inflate(R.layout.pagelayout1, null); 
		 view_img1 = (ImageView)view_1.findViewById(R.id.goods_detail_icon);
		 View view_2 = lf.inflate(R.layout.pagelayout1, null); 
		 view_img2 = (ImageView)view_2.findViewById(R.id.goods_detail_icon);
		 View view_3 = lf.inflate(R.layout.pagelayout1, null); 
		 view_img3 = (ImageView)view_3.findViewById(R.id.goods_detail_icon);

		// 将划分的3页添加至数组中
		viewList.add(view_1);
		viewList.add(view_2);
		viewList.add(view_3);
		// 建立适配器类
		adapter = new ViewPagerAdapter(viewList, this);
		// 将适配器与ViewPage绑定
		guidePages.setAdapter(adapter);
	}

	// 加载商品数据
	private void loadGoodsDetailData(final int what) {
		// Network work runs off the main thread. The result is posted back as message `what`,
		// carrying a GoodsBean, or null when the reply is blank or not valid JSON.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker a Looper; this runnable never calls loop(), so the thread ends
				// once the message is sent.
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				// The endpoint comes from GetRealURL with index 4; the goods id is appended as a
				// form parameter that starts with '&'.
				String urlpath = GetRealURL.getRealUrl(appData, 4);
				String param = "&goods_id=" + goods_id;
				String allData = PostUtil.sendPost(urlpath, param);
				GoodsBean good = null;
				// A blank reply leaves good null, so the handler only hides the loading overlay.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject data = new JSONObject(allData);
						good = new GoodsBean();
						// Each field is copied only when its key is present, so a missing key
						// leaves the bean's default; getString also returns numeric JSON values as
						// text.
						if (data.has("item_id")) {
							good.setItemID(data.getString("item_id"));
						}
						if (data.has("type_1")) {
							good.setType1(data.getString("type_1"));
						}
						if (data.has("type_2")) {
							good.setType2(data.getString("type_2"));
						}
						if (data.has("type_3")) {
							good.setType3(data.getString("type_3"));
						}
						if (data.has("shop_id")) {
							good.setShopID(data.getString("shop_id"));
						}
						if (data.has("title")) {
							good.setTitle(data.getString("title"));
						}

						if (data.has("thumb_pic")) {
							good.setThumbPic(data.getString("thumb_pic"));
						}
						if (data.has("visits")) {
							good.setVisits(data.getString("visits"));
						}
						if (data.has("score")) { // 5.0这样的分值
							good.setScore(data.getString("score"));
						}
						if (data.has("start_time")) {
							good.setStartTime(data.getString("start_time"));
						}
						if (data.has("end_time")) {
							good.setEndTime(data.getString("end_time"));
						}

						if (data.has("coupon_title")) {
							good.setCouponTitle(data.getString("coupon_title"));
						}
						if (data.has("coupon_value")) {
							good.setCouponValue(data.getString("coupon_value"));
						}
						if (data.has("ctime")) {
							good.setCtime(data.getString("ctime"));
						}

						if (data.has("price")) {// 价格
							good.setPrice(data.getString("price"));
						}
						if (data.has("goods_grade")) {
							good.setGoodsGrade(data.getString("goods_grade"));
						}

						if (data.has("shop_name")) {
							good.setShopName(data.getString("shop_name"));
						}
						if (data.has("shop_ship_price")) {
							good.setShopShipPrice(data.getString("shop_ship_price"));
						}
						if (data.has("shop_grade")) {
							good.setShopGrade(data.getString("shop_grade")); // 商店评分
						}

						if (data.has("distance")) {
							good.setDistance(data.getString("distance"));
						}
						if (data.has("shop_phone")) {
							good.setShopPhone(data.getString("shop_phone"));
						}

						if (data.has("detail")) {
							good.setDetail(data.getString("detail"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error discards any half-filled bean, so the handler treats it as
						// a failed load.
						good = null;
					}
				}
				// The message is sent from the worker but handled on the main thread by
				// mUIHandler.
				Message msg = mUIHandler.obtainMessage(what);
				msg.obj = good;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and may touch views.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_GOODS_INFO: {
				// The loading overlay is hidden on failure as well as success; with a null bean
				// the other views keep their layout text.
				load_data_layout.setVisibility(View.GONE);
				if (msg.obj != null) { // 解析数据
					GoodsBean bean = (GoodsBean) msg.obj;
					shop_id = bean.getShopID();

					tv_goods_title.setText(bean.getTitle());
					// The current price and the struck-through market price both show the same
					// price field. For example, price "88" shows 88 and a crossed-out ¥88.
					goodsdetail_current_price.setText(bean.getPrice());
					SpannableString spayStr = new SpannableString("¥"+bean.getPrice());
					// The strikethrough span covers the whole string, including the ¥ sign.
					spayStr.setSpan(new StrikethroughSpan(),0,spayStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					goodsdetail_market_price.setText(spayStr);
					tv_shop_name.setText(bean.getShopName());
					tv_score.setText(bean.getGoodsGrade());
					// Distance is shown only when present; formatDistance turns a metre value into
					// metres or kilometres.
					if (StringUtils.isNotBlank(bean.getDistance())) {
						tv_distance.setText("距离：" + formatDistance(bean.getDistance()));
					}
					tv_price.setText("起送：" + bean.getShopShipPrice() + "元");

					// These two attribute labels are fixed text with no value from the reply.
					goods_attr1.setText("品牌：");
					goods_attr2.setText("香型：");
					// The detail field holds HTML markup, rendered through Html.fromHtml.
					if (StringUtils.isNotBlank(bean.getDetail())) {
						tv_good_detail_describe.setText(Html.fromHtml(bean.getDetail()));
					}
					store_contacts.setText(bean.getShopPhone());
					shop_contacts = bean.getShopPhone();
					// The goods grade is shown both as text and as stars. For example, "4.5" gives
					// a rating of 4.5, while a non-numeric grade leaves the rating bar unchanged.
					if (StringUtils.isNotBlank(bean.getGoodsGrade())) {
						try {
							store_ratingbar.setRating(Float
									.parseFloat(bean.getGoodsGrade()));// 星级评分
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					distance = bean.getDistance() ;

					// The same thumbnail URL is loaded into all three pages, and the decoded
					// drawable is passed to each loadBitmap call along with it.
					Bitmap loading = BitmapFactory.decodeResource(
							GoodsDetailActivity.this.getResources(),
							R.drawable.umeng_xp_large_gallery_failed);
					BitmapManager bmpManager = new BitmapManager();
					bmpManager.loadBitmap(bean.getThumbPic(), view_img1, loading);
					bmpManager.loadBitmap(bean.getThumbPic(), view_img2, loading);
					bmpManager.loadBitmap(bean.getThumbPic(), view_img3, loading);
				}
				break;
			}
			// Result of addOrderCall; the map holds "status" only when the reply contained that
			// key, and each branch only writes a log line.
			case LOAD_GOODS_ORDER_DATA: {
				if (msg.obj != null) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// 查询下单消息
					if ("1".equals(map.get("status"))) {
						Log.i("app.log", "add order s");
					} else {
						Log.i("app.log", "add order s");
					}
				}

				break;
			}

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview: // 返回
			// Finishing is paired with a slide-out animation in the reverse direction of the one
			// used when opening the shop.
			GoodsDetailActivity.this.finish();
			GoodsDetailActivity.this.overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_left,
					R.anim.umeng_fb_slide_out_from_right);
			break;
		case R.id.bt_contacts:
		// Both contact buttons share the same dialog.
		case R.id.bt_phone:
			// 显示商家电话，确认后拨号
			if (StringUtils.isNotBlank(shop_contacts)) {
				// The phone is placed in an EditText inside the dialog's custom view; dialling
				// uses shop_contacts, not the EditText's contents.
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.edit_contacts_layout, null);
				EditText et_contacts = (EditText) layout
						.findViewById(R.id.searchC);
				et_contacts.setText(shop_contacts);

				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage("请在收货是与商家确认酒水真伪的鉴别方法")
						.setView(layout)
						.setPositiveButton("拨号",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										// ACTION_CALL with a tel: URI places the call directly
										// instead of opening the dialer, and it needs the
										// CALL_PHONE permission.
										intent.setAction(Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:"
												+ shop_contacts));
										startActivity(intent);
										// The call is reported to the server after the call
										// activity has been started.
										addOrderCall();// 拨打电话查询接口
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();
			}
			break;
		case R.id.tv_into_shop: // 进入商店
			Intent intentIntoShop = new Intent(GoodsDetailActivity.this,
					StoreDetailActivity.class);
			// Both extras are empty strings if this is clicked before the detail data has loaded.
			intentIntoShop.putExtra("shop_id", shop_id); // 添加商店id
			intentIntoShop.putExtra("distance", distance); // 添加距离

			GoodsDetailActivity.this.startActivity(intentIntoShop);
			GoodsDetailActivity.this.overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
		}
	}

	/**
	 * Serves a fixed list of pre-built page views. Each page's key object is the View itself,
	 * which is why isViewFromObject compares by identity.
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
		@Override
		public Object instantiateItem(View container, int position) {
			Log.i("app.log", "" + position);
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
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
	 * 格式化距离单位
	 */
	private String formatDistance(String distance) {
		double disf = Double.parseDouble(distance);
		String matdistance;
		if (disf < 1000) {
			BigDecimal b = new BigDecimal(disf);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			matdistance = Double.toString(f1) + "米";
		} else {
			disf = disf / 1000;
			BigDecimal b = new BigDecimal(disf);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			matdistance = Double.toString(f1) + "千米";
		}
		return matdistance;
	}

	/**
	 * 记录订单拨打电话
	 */
	private void addOrderCall() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData) getApplicationContext();
				String urlpath = GetRealURL.getRealUrl(appData, 10);
				String param = "&oauth_token=" + appData.getOauth_token()
						+ "&oauth_token_secret="
						+ appData.getOauth_token_secret() + "&shop_id="
						+ shop_id + "&goods_id=" + goods_id;
				String allData = PostUtil.sendPost(urlpath, param);
				Log.i("app.log", ":  " + urlpath);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject fdata = new JSONObject(allData);
						if (fdata.has("status")) {
							map.put("status", fdata.getString("status"));
						}
						Message msg = mUIHandler
								.obtainMessage(LOAD_GOODS_ORDER_DATA);
						msg.obj = map;
						msg.sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Calling quit() before loop() makes loop() return at once, so the thread ends
				// right after posting.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
