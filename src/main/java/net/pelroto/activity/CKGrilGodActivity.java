/*
 * Shows a grid of entries loaded from the server with sex=0, lets the user add support to an entry
 * by its id, and opens CKUserInfoActivity for a tapped entry. Network calls run on short-lived
 * worker threads, which parse the JSON reply into string maps and post the result to mUIHandler
 * under a message code: 12 for the list, 15 for a support reply and 1 for a feedback submit.
 * mUIHandler is created on the main thread, so mList and the adapter are only changed there. A
 * successful support reply clears the grid and runs loadInitData again.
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

public class CKGrilGodActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private MyGridView mGridView;
    private GridAdapter mAdapter;
    /**
     * Raw List holding HashMap<String, String> rows; the adapter wraps this same object, so rows
     * added or cleared here show up after notifyDataSetChanged.
     */
    private List mList;

    private EditText et_phone;
    private EditText et_comment;
    /**
     * Copied from the input fields in onClick and read by the submitFeedback thread; Thread.start
     * makes those writes visible to that thread.
     */
    private String mobile = "";
    private String detail = "";
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ck_nvshen);
        findViewById(R.id.titile_back_imageview).setOnClickListener(this);

        mGridView = (MyGridView) findViewById(R.id.ck_nanshen_gridview);
        mList = new ArrayList<HashMap<String, String>>();
        mAdapter = new GridAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // The dialog is shown before the first load and only dismissed by the what=12 message,
        // which every loadInitData run posts even when the request fails.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载数据...");
        dialog.show();
        loadInitData();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage runs where views may be touched.
     */
    private Handler mUIHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            HashMap<String, String> m_map;
            switch (msg.what) {
                // Result of loadInitData. Rows are appended only while mList is empty, so a second
                // load result arriving over existing rows is dropped rather than duplicated.
                case 12:
                    if (msg.obj != null) {
                        ArrayList<HashMap<String, String>> m_list = (ArrayList<HashMap<String, String>>) msg.obj;
                        if (m_list != null && !m_list.isEmpty()
                                && mList.isEmpty()) {
                            mList.addAll(m_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                // Reply to sendZanPer. Only a status of "1" after trimming counts as success; any
                // other non-blank status shows the server's message as a toast.
                case 15:
                    if (msg.obj != null) {
                        m_map = (HashMap<String, String>) msg.obj;
                        if (m_map != null
                                && StringUtils.isNotBlank(m_map.get("status"))) {
                            if (m_map.get("status").trim().equals("1")) {
                                // Clears in place so the adapter's reference stays valid.
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                // The reload does not show the dialog again; case 12 checks
                                // isShowing before dismissing, so a dialog that is already gone is
                                // left alone.
                                loadInitData();
                            } else {
                                Toast.makeText(CKGrilGodActivity.this, m_map.get("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Posted by submitFeedback whatever the server returned, with no payload, so it
                // always shows the toast and closes the screen.
                case 1:
                    Toast.makeText(CKGrilGodActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    private void loadInitData() {
        new Thread(new Runnable() {
            public void run() {
                // The looper is quit before Looper.loop below, so loop returns and this thread ends
                // after its message is posted.
                Looper.prepare();
                String realUrl = GetRealURL.getRealUrl(
                        (AppData) getApplicationContext(), 1);
                String params = "&sex=0";
                String allData = PostUtil.sendPost(realUrl, params);
                HashMap<String, String> m_map;
                ArrayList<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
                // A blank reply skips parsing, so an empty list is posted and the handler only
                // dismisses the dialog.
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        JSONObject obj = new JSONObject(allData);
                        if (obj.has("data")) {
                            JSONArray array = obj.getJSONArray("data");
                            // Each element of data becomes one map holding only the keys it has;
                            // an element without "id" gives a row whose stored id is null, both
                            // for a tap and for a support request.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                m_map = new HashMap<String, String>();
                                if (item.has("id")) {
                                    m_map.put("id", item.getString("id"));
                                }
                                if (item.has("name")) {
                                    m_map.put("name", item.getString("name"));
                                }
                                if (item.has("support")) {
                                    m_map.put("support",
                                            item.getString("support"));
                                }
                                if (item.has("suo")) {
                                    m_map.put("suo", item.getString("suo"));
                                }

                                if (item.has("pic")) {
                                    m_map.put("pic", item.getString("pic"));
                                }

                                if (item.has("team_name")) {
                                    m_map.put("team_name",
                                            item.getString("team_name"));
                                }
                                m_list.add(m_map);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Message msg = mUIHandler.obtainMessage(12);
                msg.obj = m_list;
                msg.sendToTarget();
                // Looper.prepare at the top is what makes myLooper non-null here; without it this
                // quit call would throw.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Sends a support request for one entry id on a worker thread and posts the parsed status and
     * message as what=15; a null id is concatenated as the text "null".
     */
    private void sendZanPer(final String id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                String realUrl = GetRealURL.getRealUrl(
                        (AppData) getApplicationContext(), 11);
                String params = "&name=maker&id=" + id;
                String allData = PostUtil.sendPost(realUrl, params);
                // Starts empty so a blank or unparsable reply still posts a map, only without
                // status or message.
                HashMap<String, String> m_map = new HashMap<String, String>();
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        JSONObject obj = new JSONObject(allData);
                        if (obj.has("status")) {
                            m_map.put("status", obj.getString("status"));
                        }
                        if (obj.has("message")) {
                            m_map.put("message", obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = mUIHandler.obtainMessage(15);
                msg.obj = m_map;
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

    @Override
    public void onClick(View v) {
        // The comment is checked before the phone, so with both empty only the comment prompt
        // shows; the submit starts only when neither is blank.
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

    /**
     * Posts both field values in one request and then what=1; the status parsed from the reply
     * stays inside this thread and does not change the message sent.
     */
    private void submitFeedback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                String realUrl = GetRealURL.getRealUrl((AppData) getApplicationContext(), 11);
                // Values come from the fields that onClick set just before starting this thread.
                String params = "&mobile=" + mobile + "&detail=" + detail;
                String allData = PostUtil.sendPost(realUrl, params);
                Log.i("dev.user","realUrl " + realUrl + params);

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
        // Reads the id that getView stored as the tag of the name view; a row without an id gives
        // a null tag, passed on as a null id.
        String uid = (String) view.findViewById(R.id.ck_user_name).getTag();
        Intent mIntent = new Intent(this, CKUserInfoActivity.class);
        mIntent.putExtra("id", uid);
        startActivity(mIntent);
        // Called right after startActivity so the slide animations replace the default transition
        // for this launch.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);
    }

    /**
     * Binds each row map to a grid cell; list is the activity's mList itself, not a copy, so every
     * change there needs notifyDataSetChanged.
     */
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
            // The position doubles as the id, since rows carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when there is no view to reuse, and caches its child views in a
            // ViewHolder stored as the view's tag.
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
            // Final so the click listener below captures this row's map.
            final HashMap<String, String> map = list.get(position);
            holder.ck_user_name.setText(map.get("name"));
            holder.ck_user_zan_num.setText(map.get("support"));
            // The listener is replaced on every bind, so a recycled cell's support button sends
            // the id of the row now shown, not of the row it was first built for.
            convertView.findViewById(R.id.ck_user_zan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendZanPer(map.get("id"));
                }
            });
            String url = map.get("suo");
            // A recycled row with no "suo" is cleared of the icon of whichever item last used it.
            if (StringUtils.isNotBlank(url)) {
                Log.d("dev.user",
                        "---------------------*imgserver.example/" + url);
                BitmapManager bm = new BitmapManager();
                // The "suo" value is appended to a fixed image host path and loaded into this
                // cell's icon view.
                bm.loadBitmap("http://imgserver.example/" + url,
                        holder.ck_user_icon);
            } else {
                holder.ck_user_icon.setImageDrawable(null);
            }
            // Stored for onItemClick, which reads the id back from this view rather than looking
            // it up by position.
            holder.ck_user_name.setTag(map.get("id"));

            return convertView;
        }

        /**
         * Holds the three child views of one cell so rebinding skips findViewById.
         */
        class ViewHolder {
            public ImageView ck_user_icon;
            public TextView ck_user_name;
            public TextView ck_user_zan_num;
        }
    }
}
