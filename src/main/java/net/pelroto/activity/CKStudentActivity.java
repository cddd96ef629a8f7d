/*
 * Shows a grid of entries loaded from the server with state=0, following the same flow as
 * CKShehuiActivity but with its own layout. The load, vote and feedback requests each run on a new
 * thread and return their result to mUIHandler, which alone updates mList and the adapter on the
 * main thread. A vote whose status is 1 empties the grid and triggers a fresh load, so the counts
 * shown match the server. Tapping a cell opens CKUserInfoActivity for that entry.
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

public class CKStudentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds one HashMap per entry and is the very list GridAdapter reads. Any of the six keys may
     * be absent, so lookups can return null.
     */
    private List mList;
    private MyGridView mGridView;
    private GridAdapter mAdapter;
    private ProgressDialog dialog;
    private EditText et_comment;
    private EditText et_phone;

    /**
     * Written by onClick on the main thread and read afterwards by the submitFeedback thread.
     */
    private String mobile = "";
    private String detail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ck_student);
        findViewById(R.id.titile_back_imageview).setOnClickListener(this);
        mGridView = (MyGridView) findViewById(R.id.ck_nanshen_gridview);
        mList = new ArrayList();
        // Because the adapter shares mList, changing mList and calling notifyDataSetChanged is how
        // the grid is refreshed.
        mAdapter = new GridAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // Shown before the load starts and removed in handler case 12, which loadInitData posts
        // even when the request or its parsing fails, so a failed load still clears it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载数据...");
        dialog.show();
        loadInitData();

    }

    /**
     * Handler tied to the main thread's looper. Code 1 ends the screen after feedback, 12 carries
     * the loaded list and 15 carries a vote result. Any other code does nothing.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(CKStudentActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case 12:
                    //加载初始化数据
                    if (msg.obj != null) {
                        // Unchecked cast. It holds because code 12 is only posted by loadInitData,
                        // with an ArrayList of maps.
                        ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
                        if (!m_list.isEmpty()) {
                            // Only an empty grid is filled, so a second load cannot double the
                            // entries, and an empty reply keeps whatever is shown.
                            if (mList.isEmpty()) {
                                mList.addAll(m_list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Dismissed even when no items came back. After a vote-triggered reload the
                    // dialog is already hidden, hence the isShowing check.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 15:
                    if (msg.obj != null) {
                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                        // No toast appears when status is blank or absent. Status "1" after
                        // trimming means success. Any other value, for example "0", shows the
                        // message the server sent.
                        if (StringUtils.isNotBlank(map.get("status"))) {
                            if (map.get("status").trim().equals("1")) {
                                // mList must be emptied here, or case 12 would skip the reloaded
                                // list.
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                loadInitData();
                            } else {
                                Toast.makeText(CKStudentActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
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
                // The looper is quit before the loop started at the end, so this thread ends after
                // posting.
                Looper.prepare();

                // Casts the application object to AppData. A different Application class would
                // throw here, on the worker thread.
                String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 1);

                // This is the only request difference from CKShehuiActivity, which sends state=1.
                String data = "&state=0";
                String allData = PostUtil.sendPost(url, data);
                ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
                // With a blank reply parsing is skipped, and the empty list is still posted.
                if (StringUtils.isNotBlank(allData)) {
                    try {

                        // Items parsed before a JSONException stay in m_list. A bad fourth element
                        // of six still leaves three entries to display.
                        JSONObject obj = new JSONObject(allData);
                        if (obj.has("data")) {
                            JSONArray array = obj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Each field is copied only if present. getString turns numbers
                                // into text, so support 7 becomes "7".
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
        // Votes for the given id off the main thread and reports the reply's status and message as
        // code 15. Either key is missing from the map if the reply lacked it or was unreadable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                String url = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
                // If id is null it is sent as the text null.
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
     * Back finishes the screen. Submit reads both text fields into the shared strings, stops at
     * the first blank one with a prompt, and otherwise starts submitFeedback.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_back_imageview:
                finish();
                break;
            case R.id.bt_submit:
                detail = et_comment.getText().toString();
                mobile = et_phone.getText().toString();
                if (StringUtils.isBlank(detail)) {
                    Toast.makeText(CKStudentActivity.this, "写点意见或建议吧", Toast.LENGTH_LONG).show();
                    return;
                }
                if (StringUtils.isBlank(mobile)) {
                    Toast.makeText(CKStudentActivity.this, "请留下您的联系电话", Toast.LENGTH_LONG).show();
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
        // Runs the feedback post off the main thread, then sends code 1 without an object, which
        // the handler answers with a success toast and finish.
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
        // Reads the id that getView stored as the name view's tag rather than indexing mList, and
        // passes it as extra id. It is null when the entry had none.
        String uid = (String) view.findViewById(R.id.ck_user_name).getTag();
        Intent mIntent = new Intent(this, CKUserInfoActivity.class);
        mIntent.putExtra("id", uid);
        startActivity(mIntent);
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }


    /**
     * Adapter over mList itself rather than a copy, and getItemId returns the position.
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
            // Inflates a row only if no recycled view is supplied, and keeps its four views in a
            // ViewHolder set as the row's tag.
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
            // Text, id tag and vote listener are rewritten on each bind, so reused rows show the
            // current entry.
            final HashMap<String, String> map = list.get(position);
            holder.ck_user_name.setText(map.get("name"));
            holder.ck_user_zan_num.setText(map.get("support"));
            String url = map.get("suo");
            // The icon loads only for a non-blank suo, which is appended as a path to a fixed
            // server address. A fresh BitmapManager is made per bind.
            if (StringUtils.isNotBlank(url)) {
                Log.d("app.debug", "---------------------*portal.example/" + url);
                BitmapManager bm = new BitmapManager();
                bm.loadBitmap("http://portal.example/" + url, holder.ck_user_icon);
            }
            holder.ck_user_name.setTag(map.get("id"));
            // The click closes over this row's map, so the vote goes to the entry the row displays
            // now. A rebind installs a new listener.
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
