/*
 * Fetches a list of entries from the server with state=1, shows them in a grid, lets the user vote
 * for an entry, and opens an entry's details on tap. Each network call runs on its own short-lived
 * thread and hands its parsed result to mUIHandler as a message, so mList and the adapter are only
 * changed on the main thread. The handler fills the grid from message 12. On a successful vote
 * (message 15, status 1) it clears the grid and reloads it, so the counts come back from the
 * server. Message 1 shows a success toast and closes the screen.
 */
package net.pelroto.activity;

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

public class CKShehuiActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Raw list shared by reference with GridAdapter. Each element is a HashMap whose keys id,
     * name, support, suo, pic and team_name are each present only if the server sent them.
     */
    private List mList;
    private MyGridView mGridView;
    private GridAdapter mAdapter;
    private ProgressDialog dialog;
    private EditText et_comment;
    private EditText et_phone;

    /**
     * Set on the main thread in onClick before submitFeedback starts, then read by its worker
     * thread to build the request.
     */
    private String mobile = "";
    private String detail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ck_shehui);
        findViewById(R.id.titile_back_imageview).setOnClickListener(this);
        mGridView = (MyGridView) findViewById(R.id.ck_nanshen_gridview);
        mList = new ArrayList();
        // The adapter keeps this same list instance, so addAll or clear on mList followed by
        // notifyDataSetChanged is what redraws the grid.
        mAdapter = new GridAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // The dialog is shown before the load starts and is dismissed only by message 12, which
        // loadInitData always posts, even on network or JSON failure.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载数据...");
        dialog.show();
        loadInitData();

    }

    /**
     * Built with no looper argument while the activity is constructed, so it runs on the main
     * thread. msg.what picks the case: 1 after feedback, 12 with the list from loadInitData, 15
     * with the vote result from sendZanPer. Other codes are ignored.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(CKShehuiActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case 12:
                    //加载初始化数据
                    if (msg.obj != null) {
                        ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
                        if (!m_list.isEmpty()) {
                            // The list is filled only when it is empty. An empty reply leaves
                            // existing items on screen. A vote clears mList first, so its reload
                            // passes this check. A load that lands while items are shown is
                            // dropped instead of duplicating them.
                            if (mList.isEmpty()) {
                                mList.addAll(m_list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Runs whether or not items arrived. The isShowing check matters on reloads
                    // after a vote, when the dialog was already dismissed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 15:
                    if (msg.obj != null) {
                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                        // A missing or blank status, as after an empty or unparseable reply, gives
                        // no feedback. Trimming lets " 1" count as success, and any other value
                        // shows the server's message text.
                        if (StringUtils.isNotBlank(map.get("status"))) {
                            if (map.get("status").trim().equals("1")) {
                                // Clearing first is required: case 12 ignores a list that arrives
                                // while mList still has items, so the fresh counts would never
                                // appear.
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                loadInitData();
                            } else {
                                Toast.makeText(CKShehuiActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
            }
        }
    };


    // 加载初始数据
    private void loadInitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The looper is quit before Looper.loop at the end, so loop returns and this worker
                // thread ends after it posts its message.
                Looper.prepare();

                // getApplicationContext must return an AppData, otherwise the cast throws on this
                // worker thread.
                String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 1);

                // This is the only request difference from CKStudentActivity, which posts state=0
                // to the same URL.
                String data = "&state=1";
                String allData = PostUtil.sendPost(url, data);
                ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
                if (StringUtils.isNotBlank(allData)) {
                    try {

                        // A JSONException part way through keeps the items already added. For
                        // example, if element 3 of 5 is not an object, items 0 to 2 are posted and
                        // shown.
                        JSONObject obj = new JSONObject(allData);
                        if (obj.has("data")) {
                            JSONArray array = obj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Keys are copied only when present. getString turns a numeric
                                // value such as 12 into "12" for the count text.
                                if (item.has("id")) {
                                    map.put("id", item.getString("id"));
                                }
                                if (item.has("name")) {
                                    map.put("name", item.getString("name"));
                                }
                                if (item.has("support")) {
                                    map.put("support", item.getString("support"));
                                }
                                if (item.has("suo")) {
                                    map.put("suo", item.getString("suo"));
                                }
                                if (item.has("pic")) {
                                    map.put("pic", item.getString("pic"));
                                }
                                if (item.has("team_name")) {
                                    map.put("team_name", item.getString("team_name"));
                                }
                                m_list.add(map);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = mUIHandler.obtainMessage(12);
                msg.obj = m_list;
                msg.sendToTarget();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 赞，顶
     */
    private void sendZanPer(final String id) {
        // Sends a vote for one entry id and posts code 15 with whatever status and message the
        // reply held. The map is empty when the reply is blank or not JSON.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
                // A null id, from an entry without one, is concatenated as the text null.
                String data = "&name=maker&id="+id;
                String allData = PostUtil.sendPost(url, data);
                HashMap<String, String> map = new HashMap<String, String>();
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        JSONObject obj = new JSONObject(allData);
                        if (obj.has("status")) {
                            map.put("status", obj.getString("status"));
                        }
                        if (obj.has("message")) {
                            map.put("message", obj.getString("message"));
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back closes the screen. Submit copies both fields, requires each to be non-blank, and only
     * then starts submitFeedback.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_back_imageview:
                finish();
                break;
            case R.id.bt_submit:
                detail = et_comment.getText().toString();
                mobile = et_phone.getText().toString();
                // Detail is checked first, so with both fields blank only the detail prompt
                // appears.
                if (StringUtils.isBlank(detail)) {
                    Toast.makeText(CKShehuiActivity.this, "写点意见或建议吧", Toast.LENGTH_LONG).show();
                    return;
                }
                if (StringUtils.isBlank(mobile)) {
                    Toast.makeText(CKShehuiActivity.this, "请留下您的联系电话", Toast.LENGTH_LONG).show();
                    return;
                }
                submitFeedback();//提交反馈
                break;
        }
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // Posts mobile and detail on a worker thread, then sends code 1 with no object. The
        // handler answers code 1 with a success toast and finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
                String data = "&mobile=" + mobile + "&detail=" + detail;
                String allData = PostUtil.sendPost(url, data);
                Log.i("app.debug", "realUrl " + url + data);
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

                Message msg = mUIHandler.obtainMessage(1);
                msg.sendToTarget();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry id comes from the tag getView set on the name view, not from mList by
        // position. It is passed as extra id and is null if the entry had no id.
        String uid = (String) view.findViewById(R.id.ck_user_name).getTag();
        Intent mIntent = new Intent(this, CKUserInfoActivity.class);
        mIntent.putExtra("id", uid);
        startActivity(mIntent);
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }


    /**
     * Wraps the caller's list without copying, and item ids are simply positions.
     */
    private class GridAdapter extends BaseAdapter {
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
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered. The ViewHolder stored as
            // the row's tag saves repeating findViewById on reuse.
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.item_ck_chuangke, null);
                holder = new ViewHolder();
                holder.ck_user_icon = (ImageView) convertView.findViewById(R.id.ck_user_icon);
                holder.ck_user_name = (TextView) convertView.findViewById(R.id.ck_user_name);
                holder.ck_user_zan_num = (TextView) convertView.findViewById(R.id.ck_user_zan_num);
                holder.ck_user_zan = (ImageView) convertView.findViewById(R.id.ck_user_zan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name, count, id tag and vote listener are set on every call, so a recycled row shows
            // this position's entry.
            final HashMap<String, String> map = list.get(position);
            holder.ck_user_name.setText(map.get("name"));
            holder.ck_user_zan_num.setText(map.get("support"));
            String url = map.get("suo");
            // suo is treated as a path appended to a fixed server address, and a new BitmapManager
            // loads it into the icon each time the row is bound.
            if (StringUtils.isNotBlank(url)) {
                Log.d("app.debug", "---------------------*portal.example/" + url);
                BitmapManager bm = new BitmapManager();
                bm.loadBitmap("http://portal.example/" + url, holder.ck_user_icon);
            }
            holder.ck_user_name.setTag(map.get("id"));
            // The listener captures this row's map, and rebinding the view replaces it, so a tap
            // votes for the entry currently shown.
            holder.ck_user_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendZanPer(map.get("id"));
                }
            });


            return convertView;
        }

        /**
         * 存放控件
         */

        class ViewHolder {
            ImageView ck_user_icon;
            TextView ck_user_name;
            TextView ck_user_zan_num;
            ImageView ck_user_zan;
        }

    }
}
