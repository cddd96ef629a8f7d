/*
 * Shows the user's orders in a pull-down list. onCreate wires the title bar, the tip button and
 * the list, and creates an empty backing list that the adapter holds by reference. It then calls
 * loadOrderData with LOAD_INIT_DATA, which posts the stored OAuth token pair on a worker thread
 * and parses the JSON array reply into string maps. The maps go to mUIHandler, which fills the
 * shared list on the main thread. The refresh and load-more callbacks only signal completion,
 * without fetching anything.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.adapter.UserOrderAdapter;
import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.widget.PullDownView;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNewOrdersActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullDownView.OnPullDownListener{

	private TextView titile_text;
	private Button tip_button;
				
	private PullDownView mPullDownView;
	private ListView mListView;
	private UserOrderAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is only changed inside mUIHandler, followed by
	 * notifyDataSetChanged, so the adapter never sees it change off the main thread.
	 */
	private List<HashMap<String,String>> mlist;
	
	/**
	 * These codes travel as Message.what from loadOrderData to mUIHandler; only LOAD_INIT_DATA
	 * does any work there.
	 */
	private final int LOAD_INIT_DATA = 1;
	private final int LOAD_FRESH_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int LOAD_NULL_DATA = 0;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_neworder);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		titile_text = (TextView) findViewById(R.id.titile_text);
		titile_text.setText("我的订购单");

		tip_button = (Button)findViewById(R.id.tip_button);
		tip_button.setOnClickListener(this);

        ((TextView)findViewById(R.id.error_text_view)).setText("您还没有订购单");

        mPullDownView = (PullDownView)findViewById(R.id.user_order_list);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		
		// The list must exist before the adapter is built, because the adapter is given this same
		// list object.
		mlist = new ArrayList<HashMap<String,String>>();
		adapter = new UserOrderAdapter(this, mlist);
		mListView.setAdapter(adapter);
				
		loadOrderData(LOAD_INIT_DATA);
	}
    
	/**
	 * The code is not used for the request itself; it only selects the handler branch that
	 * receives the result.
	 */
	private void loadOrderData(final int code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				AppData appData = (AppData)getApplicationContext();
				String realUrl = GetRealURL.getRealUrl(appData, 9);
				// The token and secret are read from the application object, so the request is
				// only authorised if a login has already stored them there.
				String params = "&oauth_token="+appData.getOauth_token()+"&oauth_token_secret="+appData.getOauth_token_secret();
				String allData = PostUtil.sendPost(realUrl, params);
				
				List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map;

				Log.i("peng.xiong", "realUrl is "+realUrl);
				
				// A blank reply skips parsing and sends an empty list, which leaves the error
				// layout visible.
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONArray jsonArray = new JSONArray(allData);
						for (int i = 0; i < jsonArray.length(); i++) {
							map = new HashMap<String, String>();
							JSONObject item = jsonArray.getJSONObject(i);
							
							// Only keys present in the item are copied, so a map may lack any of
							// these seven fields; getString also turns numeric values into
							// strings.
							if (item.has("rec_id")) {
								map.put("rec_id",item.getString("rec_id"));
							}
							if (item.has("uid")) {
								map.put("uid",item.getString("uid"));
							}
							if (item.has("shop_id")) {
								map.put("shop_id",item.getString("shop_id"));
							}
							if (item.has("shop_name")) {
								map.put("shop_name",item.getString("shop_name"));
							}
							if (item.has("goods_id")) {
								map.put("goods_id",item.getString("goods_id"));
							}
							if (item.has("goods_name")) {
								map.put("goods_name",item.getString("goods_name"));
							}
							if (item.has("ctime")) {
								map.put("ctime",item.getString("ctime"));
							}
							
							lists.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// mUIHandler is created at field initialisation on the main thread, so its
				// handleMessage runs there and may touch views.
				Message msg = mUIHandler.obtainMessage(code);
				msg.obj = lists;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	private Handler mUIHandler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INIT_DATA:
				if (null != msg.obj) {
					ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) msg.obj;
					// Merging only into an empty list keeps a repeated initial load from
					// duplicating rows; an empty reply changes nothing.
					if (mlist.isEmpty() && !lists.isEmpty()) {
						mlist.addAll(lists);
						adapter.notifyDataSetChanged();
						findViewById(R.id.error_layout).setVisibility(View.GONE);
					}
				}
				// Called on every initial load, including empty or failed ones, so the pull-down
				// view always leaves its loading state.
				mPullDownView.notifyDidLoad();
				break;
				
			case LOAD_FRESH_DATA:
				break;
				
			case LOAD_MORE_DATA:
				break;
				
			case LOAD_NULL_DATA:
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
	public void onRefresh() {
		// Ends the refresh indicator at once; no data is reloaded.
		mPullDownView.notifyDidRefresh();
	}

	@Override
	public void onMore() {
		mPullDownView.notifyDidMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		
		// Hides the error layout and returns result code 7, with the launching intent, to the
		// caller before closing.
		case R.id.tip_button: 
			findViewById(R.id.error_layout).setVisibility(View.GONE);
			setResult(7,getIntent());
		    finish();
		    
		    break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	
}
