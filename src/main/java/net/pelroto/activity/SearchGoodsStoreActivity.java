/*
 * Searches one shop's goods by a typed keyword, shows the matches in a pull-down list, and opens a
 * detail screen for a tapped row. The confirm button stores the keyword and calls loadSearchGoods,
 * which shows a progress dialog and runs the POST request on a new thread. That thread parses the
 * JSON array into GoodsBean objects and posts them to mUIHandler, which runs on the main thread,
 * dismisses the dialog and copies them into the list behind the adapter. The keyword and shop_id
 * fields are written on the main thread and read by the worker. onCreate must run first, since it
 * creates the dialog, list and adapter the other methods use.
 */
package net.pelroto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import net.pelroto.bean.GoodsBean;
import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.widget.PullDownView;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click, item-click and pull-down listener in onCreate; the
 * pull-down callbacks only end the gesture and load nothing.
 */
public class SearchGoodsStoreActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
    private PullDownView mPullDownView;// 下拉控件
    private ListView listView;// listview控件
    private TextView total_textView2;
    private EditText et_search;// 搜索框
    private ImageButton search_clear_button;// 搜索框的清除按钮
    private LinearLayout error_layout;// 错误提示
    private Handler mHandler;
    private ProgressDialog dialog;
    private List<GoodsBean> goodslist;
    private GoodsAdapter goodsAdapter;
    AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
    /**
     * Each worker posts the code it was given, so the handler's branch follows the caller's
     * choice; onClick passes only LOAD_INIT_DATA, the one code that fills the list.
     */
    private final int LOAD_INIT_DATA = 1;
    private final int LOAD_FRESH_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    /**
     * Message code for an empty server response.
     */
    private final int NOTHING_FOUND = 0;
    /**
     * Set by onClick just before each search starts and read by the worker thread when it builds
     * the request.
     */
    private String keyword = "";
    /**
     * Comes from the launching intent; getStringExtra returns null when the extra is absent, and
     * string concatenation then puts the text "null" into the request.
     */
    private String shop_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods_store);
        total_textView2 = (TextView) findViewById(R.id.total_textView2);
        // Shows the goodsNum extra, or 0 when it is absent; the text is set only here, so it does
        // not follow the number of search results.
        total_textView2.setText("" + getIntent().getIntExtra("goodsNum", 0));
        shop_id = getIntent().getStringExtra("shop_id");
        mPullDownView = (PullDownView) findViewById(R.id.common_listview_modle);
        mPullDownView.setOnPullDownListener(this);

        listView = mPullDownView.getListView();
        listView.setSelector(R.color.white);
        listView.setOnItemClickListener(this);
        listView.setDivider(this.getResources().getDrawable(R.color.white));
        listView.setDividerHeight(15);
        et_search = (EditText) findViewById(R.id.et_search);
        search_clear_button = (ImageButton) findViewById(R.id.search_clear_button);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        // 初始化加载商品数据
        goodslist = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(this, goodslist);
        listView.setAdapter(goodsAdapter);
        listView.setOnItemClickListener(this);
        // 加载数据提示框
        dialog = new ProgressDialog(SearchGoodsStoreActivity.this);
        dialog.setMessage("正在加载数据...");
    }

    //根据搜索查询商品
    @SuppressWarnings("unchecked")
    private void loadSearchGoods(final int code) {
        // Shown on the calling thread before the worker starts, so it is already visible when the
        // result arrives.
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own Looper before posting; it is quit before the
                // loop started at the end, so this thread returns after the result is sent.
                Looper.prepare();
                String real_url = GetRealURL.getRealUrl((AppData) getApplicationContext(),
                        6);
                // The keyword is URL-encoded, so characters such as '&' or '=' reach the server
                // as typed.
                String where = "&keyword=" + PostUtil.encode(keyword) + "&shop_id=" + shop_id;
                // The where string is sent as the POST body to the address returned for this
                // request.
                String result = PostUtil.sendPost(real_url, where);
                Message msg;
                // The worker fills its own local list and hands it over whole in msg.obj, so the
                // field and the adapter are changed only on the main thread.
                List<GoodsBean> goodslist = new ArrayList<>();
                // A null or blank response skips parsing and is reported as NOTHING_FOUND instead.
                if (StringUtils.isNotBlank(result)) {
                    try {
                        // If parsing fails partway, the goods already added are still sent; for
                        // example, a bad third object leaves two goods in the message. A response
                        // that is not an array sends an empty list.
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GoodsBean goods = new GoodsBean();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each key is optional; a missing key leaves that bean field unset
                            // instead of throwing.
                            if (jsonObject.has("item_id")) {
                                goods.setItemID(jsonObject.getString("item_id"));
                            }
                            if (jsonObject.has("title")) {
                                goods.setTitle(jsonObject.getString("title"));
                            }
                            if (jsonObject.has("thumb_pic")) {
                                goods.setThumbPic(jsonObject.getString("thumb_pic"));
                            }
                            if (jsonObject.has("price")) {
                                goods.setPrice(jsonObject.getString("price"));
                            }
                            if (jsonObject.has("goods_grade")) {
                                goods.setGoodsGrade(jsonObject.getString("goods_grade"));
                            }
                            if (jsonObject.has("detail")) {
                                goods.setDetail(jsonObject.getString("detail"));
                            }
                            if (jsonObject.has("shop_id")) {
                                goods.setShopID(jsonObject.getString("shop_id"));
                            }
                            // Shop details are nested in a shop_info object and copied onto the
                            // same bean, so each row carries both item and shop data.
                            if (jsonObject.has("shop_info")) {
                                JSONObject shop_info = jsonObject
                                        .getJSONObject("shop_info");
                                if (shop_info.has("title")) {
                                    goods.setShopName(shop_info.getString("title"));
                                }
                                if (shop_info.has("grade")) {
                                    goods.setShopGrade(shop_info.getString("grade"));
                                }
                                if (shop_info.has("ship_price")) {
                                    goods.setShopShipPrice(shop_info.getString("ship_price"));
                                }
                                if (shop_info.has("contact")) {
                                    goods.setShopPhone(shop_info.getString("contact"));
                                }
                                if (shop_info.has("detail")) {
                                    goods.setShopDetail(shop_info.getString("detail"));
                                }
                                if (shop_info.has("address")) {
                                    goods.setShopAddress(shop_info.getString("address"));
                                }
                                if (shop_info.has("area")) {
                                    goods.setShopArea(shop_info.getString("area"));
                                }
                                if (shop_info.has("latitude")) {
                                    goods.setShopLatitude(shop_info.getString("latitude"));
                                }
                                if (shop_info.has("longitude")) {
                                    goods.setShopLongitude(shop_info.getString("longitude"));
                                }
                            }
                            goodslist.add(goods);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // obtainMessage binds the message to mUIHandler, so handleMessage runs on the
                    // main thread.
                    msg = mUIHandler.obtainMessage(code);
                    msg.obj = goodslist;
                    msg.sendToTarget();
                } else {
                    // A blank response is reported as NOTHING_FOUND; the string in obj only needs
                    // to be non-null for the "no matching items" toast to show.
                    msg = mUIHandler.obtainMessage(NOTHING_FOUND);
                    msg.obj = "good";
                    msg.sendToTarget();
                }
                // The looper is quit first, so Looper.loop() returns and each search's thread
                // ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_INIT_DATA:// 初始化加载商品数据
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // An empty result leaves the earlier rows on screen, but the error layout is
                    // still hidden.
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        ArrayList<GoodsBean> tempGoodList = (ArrayList<GoodsBean>) msg.obj;
                        // A non-empty result replaces the rows of the search before.
                        if (!tempGoodList.isEmpty()) {
                            goodslist.clear();
                            goodslist.addAll(tempGoodList);
                            goodsAdapter.notifyDataSetChanged();
                        }
                        if (error_layout.getVisibility() == View.VISIBLE) {
                            error_layout.setVisibility(View.GONE);
                        }
                    }
                    // Called for every LOAD_INIT_DATA message, whether or not a list came back, so
                    // the pull-down view leaves its loading state.
                    mPullDownView.notifyDidLoad();
                    break;
                // No work is done for these codes; nothing in onClick posts them.
                case LOAD_FRESH_DATA:// 加载刷新的数据
                    break;
                case LOAD_MORE_DATA:// 加载更多的数据
                    break;
                // The dialog is dismissed and the list keeps whatever the search before showed.
                case NOTHING_FOUND:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                {
                    if (msg.obj != null) {
                        Toast.makeText(SearchGoodsStoreActivity.this, "没有符合条件的酒品", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // A blank entry shows a prompt and starts no request; otherwise the text is stored
                // as typed, untrimmed.
                if (StringUtils.isNotBlank(et_search.getText().toString())) {
                    keyword = et_search.getText().toString();
                    loadSearchGoods(LOAD_INIT_DATA);
                } else {
                    Toast.makeText(SearchGoodsStoreActivity.this, "请输入关键字搜索", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh only tells the view the refresh is done; no data is fetched again.
        mPullDownView.notifyDidRefresh();
    }

    @Override
    public void onMore() {
        // Likewise, "more" ends at once without loading a further page.
        mPullDownView.notifyDidMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The goods id is read from the tag on the row's title view, not looked up in goodslist by
        // position.
        String goods_id = (String) view.findViewById(R.id.tv_goods_name).getTag();
        Intent mIntent = new Intent(SearchGoodsStoreActivity.this, GoodsDetailActivity.class);
        mIntent.putExtra("goods_id", goods_id);
        startActivity(mIntent);
        // Replaces the default transition so the detail screen slides in from the right.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back finishes the activity; every key then gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SearchGoodsStoreActivity.this.finish();
        }
        // Back also reaches the default handling after finish has been called.
        return super.onKeyDown(keyCode, event);
    }
}
