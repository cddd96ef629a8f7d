/*
 * Shows a list of items fetched from a server and opens a product detail screen for a tapped row.
 * onCreate binds GridAdapter to the shared mList and calls loadInitData. That call posts the page
 * and count fields on a worker thread, parses the "data" array into string maps, and hands them to
 * mUIHandler as message 12. The handler fills mList and dismisses the progress dialog. The tab
 * buttons only swap which one is highlighted.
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
import net.pelroto.view.MyListView;
import net.evtavio.chuanggu.CKProductInfoActivity;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CKAllShenQiActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private MyListView mGridView;
	private GridAdapter mAdapter;
	private ProgressDialog dialog;
	/**
	 * Raw list of HashMap<String,String> rows, shared with GridAdapter; it is changed only inside
	 * the handler before notifyDataSetChanged.
	 */
	private List mList;
	private EditText et_comment;
	private EditText et_phone;
	private String mobile = "";
	private String detail = "";
	/**
	 * Sent as request parameters; with these starting values loadInitData posts
	 * "&page=1&count=20".
	 */
	private int page = 1,count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_all_shen_qi);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		findViewById(R.id.ck_start_bt).setOnClickListener(this);
		findViewById(R.id.ck_new_bt).setOnClickListener(this);
		mGridView = (MyListView)findViewById(R.id.ck_nanshen_gridview);
		mList = new ArrayList();
		mAdapter = new GridAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据...");
		// Dismissed in handler case 12, which loadInitData sends on success and on failure alike.
		dialog.show();
		loadInitData();
	}

	private void loadInitData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare() lets this worker run its own loop; it is quit before
				// Looper.loop() at the end, so the thread ends after sending.
				Looper.prepare();
				ArrayList<HashMap<String,String>> m_list = new ArrayList<HashMap<String,String>>();
				// Endpoint selector 2, paired with the paging parameters built on the next line.
				String url = GetRealURL.getRealUrl((AppData)getApplicationContext(), 2);
				String params = "&page="+page+"&count="+count;
				String tmp = PostUtil.sendPost(url, params);
				// A blank reply or a JSONException leaves m_list empty, and an empty list is still
				// sent.
				if(StringUtils.isNotBlank(tmp)){
					try {
						JSONObject obj = new JSONObject(tmp);
						if (obj.has("data")) {
							JSONArray array = obj.getJSONArray("data");
							for(int i = 0;i<array.length();i++){
								HashMap<String,String> map = new HashMap<String, String>();
								JSONObject item = array.getJSONObject(i);
								// Keys are copied only when present, so an item without "name",
								// "resume" or "support" shows null text for that field.
								if(item.has("id")){
									map.put("id", item.getString("id"));
								}
								if(item.has("name")){
									map.put("name", item.getString("name"));
								}
								if(item.has("resume")){
									map.put("resume", item.getString("resume"));
								}
								if(item.has("price")){
									map.put("price", item.getString("price"));
								}
								if(item.has("support")){
									map.put("support", item.getString("support"));
								}
								if(item.has("stock")){
									map.put("stock", item.getString("stock"));
								}
								if(item.has("team")){
									map.put("team", item.getString("team"));
								}
								if(item.has("team_name")){
									map.put("team_name", item.getString("team_name"));
								}
								if(item.has("type_name")){
									map.put("type_name", item.getString("type_name"));
								}
								if(item.has("suo")){
									map.put("suo", item.getString("suo"));
								}
								if(item.has("pic")){
									map.put("pic", item.getString("pic"));
								}
								m_list.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// always notify the UI so the progress dialog is dismissed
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
	 * Only codes 12 (loaded list) and 1 (after submitFeedback) are handled; any other code falls
	 * to default and does nothing.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					// Rows are appended only when the new list is non-empty and mList is empty, so
					// a repeated load does not duplicate rows.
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
				// The toast shows and the activity closes; the message carries no reply data.
				Toast.makeText(CKAllShenQiActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Binds rows from the list it was constructed with, here the activity's mList.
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
			ViewHolder holder = null;
			// A new row is inflated and its holder stored as the tag; a recycled convertView
			// reuses that holder.
			if(convertView==null){
				convertView=context.getLayoutInflater().inflate(R.layout.item_ck_shenqi, null);
				holder=new ViewHolder();
				holder.ck_shenqi_icon = (ImageView) convertView.findViewById(R.id.ck_shenqi_icon);
				holder.ck_shenqi_name = (TextView) convertView.findViewById(R.id.ck_shenqi_name);
				holder.ck_shenqi_content = (TextView) convertView.findViewById(R.id.ck_shenqi_content);
				holder.ck_shenqi_num = (TextView) convertView.findViewById(R.id.ck_shenqi_num);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> map = list.get(position);
			// Only rows with a non-blank "suo" path start an image load; other rows are cleared of
			// the image the recycled view last showed.
			String url = map.get("suo");
			if(StringUtils.isNotBlank(url)){
				BitmapManager bm = new BitmapManager();
				bm.loadBitmap("http://app-host.example/"+url, holder.ck_shenqi_icon);
				} else {
					holder.ck_shenqi_icon.setImageDrawable(null);
				}
			holder.ck_shenqi_name.setText(map.get("name"));
			// The content line shows "resume" and the number line shows "support".
			holder.ck_shenqi_content.setText(map.get("resume"));
			holder.ck_shenqi_num.setText(map.get("support"));
			// The id is stored as the name view's tag so onItemClick can read it back from the
			// clicked row.
			holder.ck_shenqi_name.setTag(map.get("id"));
			return convertView;
		}

		class ViewHolder {
			ImageView ck_shenqi_icon;
			TextView ck_shenqi_name, ck_shenqi_content,ck_shenqi_num;
		}
	}


	/**
	 * The back image finishes the activity, and the two tab buttons swap the ck_nanshen_bg
	 * highlight. The submit path requires both detail and mobile to be non-blank before
	 * submitFeedback runs.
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
	 * Posts mobile and detail to endpoint selector 11 on a worker thread and then sends message 1;
	 * the parsed status is not forwarded.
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
		// Reads the id tagged in getView on this row's name view and passes it as the "id" extra.
		String pid = view.findViewById(R.id.ck_shenqi_name).getTag().toString();
		Intent product = new Intent(CKAllShenQiActivity.this,CKProductInfoActivity.class);
		product.putExtra("id",pid);
		startActivity(product);
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
		
	}
}
