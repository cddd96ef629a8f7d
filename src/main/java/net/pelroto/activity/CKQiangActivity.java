/*
 * Shows a wall picture decoded once from a drawable resource and frees its pixels when the
 * activity is destroyed. It also carries a grid adapter fed through mUIHandler: loadInitData
 * builds nine identical local rows on a worker thread and posts them as what=12, which fills mList
 * only when it is empty. A feedback path reads the phone and comment fields, sends them with
 * selector 11 and closes the screen after the what=1 message, whatever the server answered.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.pelroto.view.MyGridView;
import net.evtavio.chuanggu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CKQiangActivity extends Activity implements View.OnClickListener {

	private MyGridView mGridView;
	private GridAdapter mAdapter;
	private List mList;

	private ImageView ck_wall_image;
	private EditText et_phone;
	private EditText et_comment;
	private String mobile = "";
	private String detail = "";
	/**
	 * Kept so onDestroy can recycle the decoded wall image.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ck_qiang);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		ck_wall_image = (ImageView) findViewById(R.id.ck_wall_image);
		// Decoded here with the options in readBitmap rather than set as a resource, so the
		// activity holds the bitmap and frees it itself.
		bitmap = readBitmap(CKQiangActivity.this, R.drawable.ck_wall);
		ck_wall_image.setImageBitmap(bitmap);
	}

	private void loadInitData() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
				// Nine fixed rows built in memory with no request, yet the result still goes
				// through the handler so mList changes only on the main thread.
				for (int i = 0; i < 9; i++) {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("name", "张三");
					mHashMap.put("dig_num", "12");
					m_list.add(mHashMap);
				}
				Message msg = mUIHandler.obtainMessage(12);
				msg.obj = m_list;
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				if (msg.obj != null) {
					ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
					// Only fills an empty list, so a second post of the nine rows does not double
					// them.
					if (m_list != null && !m_list.isEmpty() && mList.isEmpty()) {
						mList.addAll(m_list);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				Toast.makeText(CKQiangActivity.this, "提交成功！",
						Toast.LENGTH_LONG).show();
				finish();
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
		// The comment is validated before the phone; submitFeedback starts only when both are
		// non-blank.
		switch (v.getId()) {
		case R.id.titile_back_imageview:
			finish();
			break;
		case R.id.bt_submit:
			detail = et_comment.getText().toString();
			mobile = et_phone.getText().toString();
			if (StringUtils.isBlank(detail)) {
				Toast.makeText(this, "写点意见或建议吧", Toast.LENGTH_LONG).show();
				break;
			}
			if (StringUtils.isBlank(mobile)) {
				Toast.makeText(this, "请留下您的联系电话", Toast.LENGTH_LONG).show();
				break;
			}
			submitFeedback();
			break;
		}
	}

	private void submitFeedback() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String realUrl = GetRealURL.getRealUrl(
						(AppData) getApplicationContext(), 11);
				String params = "&mobile=" + mobile + "&detail=" + detail;
				String allData = PostUtil.sendPost(realUrl, params);
				Log.i("dev.user", "realUrl " + realUrl + params);

				HashMap<String, String> maps = new HashMap<String, String>();
				if (StringUtils.isNotBlank(allData)) {
					try {
						JSONObject item = new JSONObject(allData);
						if (item.has("status")) {
							maps.put("status", item.getString("status"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent with no payload, so the handler's case 1 runs for any reply, including a
				// blank one.
				Message msg = mUIHandler.obtainMessage(1);
				msg.sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	private class GridAdapter extends BaseAdapter {

		Activity context;
		private List<HashMap<String, String>> list;

		public GridAdapter(Activity context,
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
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_ck_chuangke, null);
				holder = new ViewHolder();
				holder.ck_user_icon = (ImageView) convertView
						.findViewById(R.id.ck_user_icon);
				holder.ck_user_name = (TextView) convertView
						.findViewById(R.id.ck_user_name);
				holder.ck_user_zan_num = (TextView) convertView
						.findViewById(R.id.ck_user_zan_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			holder.ck_user_name.setText(map.get("name"));
			// Rows use dig_num for the count, and only text is bound; the icon keeps whatever the
			// inflated or recycled cell already shows.
			holder.ck_user_zan_num.setText(map.get("dig_num"));
			return convertView;
		}

		class ViewHolder {
			public ImageView ck_user_icon;
			public TextView ck_user_name;
			public TextView ck_user_zan_num;
		}
	}

	/**
	 * Decodes a raw resource stream as ARGB_8888, four bytes per pixel, so a 480x800 image takes
	 * 480*800*4 = 1,536,000 bytes.
	 */
	private Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Purgeable with shareable input lets the system drop the pixel data under memory pressure
		// and decode again from the kept input.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// The stream is closed after decoding; a failure to close is only logged and the bitmap is
		// still returned, which is null if the resource could not be decoded.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Recycles only a bitmap that exists and is not yet recycled, before super.onDestroy, and
		// nulls the field so the guard skips it on any later pass.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
			bitmap = null;
			System.gc(); // 提醒系统及时回收
		}
		super.onDestroy();
	}
}
