/*
 * Shows a grid of entries fetched from a server, lets the user vote for one, and opens a detail
 * screen for a tapped entry. onCreate binds GridAdapter to the shared mList and calls
 * loadInitData. That call runs on a worker thread, parses the reply's "data" array into string
 * maps, and posts them to mUIHandler as message 12. The handler fills mList and dismisses the
 * progress dialog. A vote goes through sendZanPer and comes back as message 15; a status of "1"
 * clears mList and runs loadInitData again.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import net.evtavio.chuanggu.CKUserInfoActivity;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CKAllOfPerActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private MyGridView mGridView;
	private GridAdapter mAdapter;
	private ProgressDialog dialog;
	/**
	 * Raw list of HashMap<String,String> rows. The same instance is given to GridAdapter, so
	 * changing it and then calling notifyDataSetChanged is what updates the grid.
	 */
	private List mList;
	private EditText et_comment;
	private EditText et_phone;
	/**
	 * mobile and detail are set in onClick on the main thread before submitFeedback reads them
	 * from its worker thread.
	 */
	private String mobile = "";
	private String detail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_all_of_per);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.ck_start_bt).setOnClickListener(this);
		findViewById(R.id.ck_new_bt).setOnClickListener(this);
		mGridView = (MyGridView)findViewById(R.id.ck_nanshen_gridview);
		mList = new ArrayList();
		mAdapter = new GridAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		// Shown before the load starts and dismissed in handler case 12, which runs whatever the
		// load returned.
		dialog.show();
		loadInitData();
	}

	private void loadInitData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper; it is quit before Looper.loop(),
				// so this thread ends once the message is sent.
				Looper.prepare();
				// GetRealURL picks the endpoint from selector 1; the post carries an empty
				// parameter string.
				String url = GetRealURL.getRealUrl((AppData)getApplicationContext(), 1);
				String allData = PostUtil.sendPost(url, "");
				ArrayList<HashMap<String,String>> m_list = new ArrayList<HashMap<String,String>>();
				// A blank reply or a JSONException leaves m_list empty. It is still sent, so the
				// dialog closes.
				if(StringUtils.isNotBlank(allData)){
					try {
						JSONObject obj = new JSONObject(allData);
						if (obj.has("data")) {
							JSONArray array = obj.getJSONArray("data");
							for(int i = 0;i<array.length();i++){
								JSONObject item = array.getJSONObject(i);
								HashMap<String,String> map = new HashMap<String, String>();
								// Each key is copied only if the item has it. A missing key is
								// absent from the map, so the adapter gets null for it.
								if(item.has("id")){
									map.put("id", item.getString("id"));
								}
								if(item.has("name")){
									map.put("name", item.getString("name"));
								}
								if(item.has("support")){
									map.put("support", item.getString("support"));
								}
								if(item.has("suo")){
									map.put("suo", item.getString("suo"));
								}
								if(item.has("pic")){
									map.put("pic", item.getString("pic"));
								}
								if(item.has("team_name")){
									map.put("team_name", item.getString("team_name"));
								}
								m_list.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is obtained from mUIHandler, so sendToTarget delivers it to that
				// handler's thread rather than this worker.
				Message msg = mUIHandler.obtainMessage(12);
				msg.obj = m_list;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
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
	 * Message codes: 12 carries the loaded list, 1 follows submitFeedback, and 15 carries the vote
	 * reply map. Any other code is ignored.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					// Rows are added only when the result is non-empty and mList is still empty,
					// so a second load cannot append duplicates. An empty result leaves the grid
					// as it was.
					if(!m_list.isEmpty()&&mList.isEmpty()){
						mList.addAll(m_list);
						mAdapter.notifyDataSetChanged();
					}
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 1:
				// submitFeedback sends this message without an obj; the toast is shown and the
				// activity closes.
				Toast.makeText(CKAllOfPerActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 15:
				if(msg.obj != null){
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// A missing or blank status, such as the empty map sent after a failed
					// request, does nothing. "1" triggers a reload, and any other value shows the
					// server's "message" text.
					if(StringUtils.isNotBlank(map.get("status"))){
						if(map.get("status").trim().equals("1")){
							// mList is cleared first so the isEmpty guard in case 12 accepts the
							// reloaded rows.
							mList.clear();
							mAdapter.notifyDataSetChanged();
							loadInitData();
						}else{
							Toast.makeText(CKAllOfPerActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Reads rows from the list it was constructed with, here the activity's mList, so it sees
	 * every change made to that list.
	 */
	private class GridAdapter extends BaseAdapter {
		/**
		 * 资源列表
		 * */
		private List<HashMap<String, String>> list;
		Activity context;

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a freshly inflated row stores its holder as the view tag, and a
			// recycled convertView returns it, which skips the findViewById calls.
			ViewHolder holder = null;
			if(convertView==null){
				convertView=context.getLayoutInflater().inflate(R.layout.item_ck_chuangke, null);
				holder=new ViewHolder();
				holder.ck_user_icon = (ImageView) convertView.findViewById(R.id.ck_user_icon);
				holder.ck_user_name = (TextView) convertView.findViewById(R.id.ck_user_name);
				holder.ck_user_zan_num = (TextView) convertView.findViewById(R.id.ck_user_zan_num);
				holder.ck_user_zan = (ImageView) convertView.findViewById(R.id.ck_user_zan);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> map = list.get(position);
			String url = map.get("suo");
			// An icon load starts only when "suo" is non-blank; the value is appended to a fixed
			// host prefix.
			if(StringUtils.isNotBlank(url)){
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://app-host.example/"+url, holder.ck_user_icon);
				}
			holder.ck_user_name.setText(map.get("name"));
			holder.ck_user_zan_num.setText(map.get("support"));
			// The id is kept as the name view's tag so onItemClick can read it back from the
			// clicked row.
			holder.ck_user_name.setTag(map.get("id"));
			// A new listener is attached on every bind and captures this position's map, so a
			// recycled row votes for the entry it currently shows.
			holder.ck_user_zan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendZanPer(map.get("id"));
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			TextView ck_user_name,ck_user_zan_num;
			ImageView ck_user_icon,ck_user_zan;
		}
	}
	
	/**
	 * Posts the entry id together with name=maker to endpoint selector 11. The reply's status and
	 * message are passed to the handler as message 15, or an empty map if the reply is blank or
	 * not JSON.
	 */
	private void sendZanPer(final String id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
				String params = "&name=maker&id="+id;
				String feedStr = PostUtil.sendPost(url, params);
				HashMap<String, String> map = new HashMap<String, String>();
				if (StringUtils.isNotBlank(feedStr)) {
					try {
						JSONObject feedObj = new JSONObject(feedStr);
						if (feedObj.has("status")) {
							map.put("status", feedObj.getString("status"));
						}
						if (feedObj.has("message")) {
							map.put("message", feedObj.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(15);
				msg.obj = map;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	/**
	 * The back image finishes the activity. The two tab buttons each take the ck_nanshen_bg
	 * background and clear the other's, so at most one appears highlighted.
	 */
	@SuppressLint("NewApi")
	@Override
//	设置监听
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.bt_submit:
			detail = et_comment.getText().toString();
			mobile = et_phone.getText().toString();
			// detail is checked before mobile, so a tap shows at most one toast and returns before
			// anything is sent.
			if(StringUtils.isBlank(detail)){
				Toast.makeText(this, "写点意见或建议吧",
						Toast.LENGTH_LONG).show();
				return;
			}
			if(StringUtils.isBlank(mobile)){
				Toast.makeText(this, "请留下您的联系电话",
						Toast.LENGTH_LONG).show();
				return;
			}
			submitFeedback();
			break;
		case R.id.ck_start_bt:
			findViewById(R.id.ck_start_bt).setBackground(getResources().getDrawable(R.drawable.ck_nanshen_bg));
			findViewById(R.id.ck_new_bt).setBackground(null);	
			break;
		case R.id.ck_new_bt:
			findViewById(R.id.ck_new_bt).setBackground(getResources().getDrawable(R.drawable.ck_nanshen_bg));
			findViewById(R.id.ck_start_bt).setBackground(null);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts mobile and detail to endpoint selector 11. The parsed status stays in the local map,
	 * and message 1 is sent whatever the reply was.
	 */
	private void submitFeedback() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
				String params = "&mobile=" + mobile + "&detail=" + detail;
				String feedStr = PostUtil.sendPost(url, params);
				Log.i("dev.tag", "realUrl " + url + params);
				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(feedStr)) {
					try {
						JSONObject feedObj = new JSONObject(feedStr);
						if (feedObj.has("status")) {
							maps.put("status", feedObj.getString("status"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = mUIHandler.obtainMessage(1);
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads back the id tagged in getView; an item without "id" gives a null tag, passed on
		// as a null id.
		String uid = (String) view.findViewById(R.id.ck_user_name).getTag();
		Intent mIntent = new Intent(CKAllOfPerActivity.this,CKUserInfoActivity.class);
		mIntent.putExtra("id",uid);
		startActivity(mIntent);
		// Plays a slide-in-from-right and slide-out-to-left transition for the detail screen.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
		
	}
}
