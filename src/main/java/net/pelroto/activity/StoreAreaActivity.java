/*
 * Lists the areas of one city, fetched from the server, and returns the chosen one to the screen
 * that opened it. onCreate reads the city id, title and location text from the starting intent,
 * and initView wires the list and adapter before calling getCerArea. getCerArea fetches a JSON
 * array on a worker thread and posts the parsed rows to mUIHandler as message 1. The handler runs
 * on the main thread and refreshes the list. A row tap returns result code 17 with the area id and
 * the extended location text.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreAreaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private int count = 30;
    private int nature = 64;
    private int type = 0;
    private String category;
    private ProgressDialog dialog;
    private LinearLayout.LayoutParams lp;

    private GridAdapter adapter;
    private ListView local_list1;
    private List<HashMap<String, String>> mylist;
    private String area_name;
    private String area_id;
    private TextView area_title;
    private String province = "";
    private String city = "";
    private String location = "";
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch the dialog and adapter; only message 1 is acted on, and each getCerArea run posts it
     * once.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(null != msg.obj) {
                        @SuppressWarnings("unchecked")
                        ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>)msg.obj;
                        // The contents are replaced rather than the field reassigned, because
                        // GridAdapter holds this same list object; a new list would leave the
                        // adapter showing the old rows.
                        mylist.clear();
                        mylist.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location);
        Intent mIntent = this.getIntent();
        area_id = mIntent.getStringExtra("area_id");
        area_name = mIntent.getStringExtra("area_name");
        // getStringExtra returns null for an absent extra, so the "" defaults on province, city
        // and location are overwritten here and can become null.
        province = mIntent.getStringExtra("province");
        city = mIntent.getStringExtra("city");
        location = mIntent.getStringExtra("location");
        initView();
    }

    void initView() {
        local_list1 = (ListView) findViewById(R.id.local_list1);
        mylist = new ArrayList<HashMap<String, String>>();
        adapter = new GridAdapter(this, mylist);
        local_list1.setAdapter(adapter);
        local_list1.setOnItemClickListener(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取城市列表，请稍候");
        findViewById(R.id.iv_back).setOnClickListener(this);
        area_title = (TextView) findViewById(R.id.area_title);
        area_title.setText(area_name);
        // Runs last, because the worker's reply uses the dialog, mylist and adapter, which must
        // already exist.
        getCerArea();
    }

    private void getCerArea() {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String realURL = GetRealURL.getRealUrlByOauth(
                        (AppData)StoreAreaActivity.this.getApplicationContext(),
                        3   // 获取区域极点
                );
                // The same "&city=<id>" string is appended to the URL and also passed as the post
                // body; for area_id "5" the URL ends in "&city=5".
                String getParams = "&city=" + area_id;
                realURL += getParams;
                String allData = PostUtil.sendPost(realURL,
                        getParams);
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                // A blank reply still sends the empty list, so the progress dialog is dismissed.
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        // Each element must be an object; area_id and title are copied only when
                        // present. If element 3 fails to parse, the exception ends the loop, but
                        // rows 0 to 2 are already in list and are still posted.
                        JSONArray data = new JSONArray(allData);
                        if(null != data) {
                            for(int i = 0; i < data.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject entry = data.getJSONObject(i);
                                if(entry.has("area_id")) {
                                    map.put("area_id", entry.getString("area_id"));
                                }
                                if(entry.has("title")) {
                                    map.put("title", entry.getString("title"));
                                }
                                list.add(map);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = mUIHandler.obtainMessage(1);
                msg.obj = list;
                msg.sendToTarget();
            }
        }).start();
    }

    private class GridAdapter extends BaseAdapter {
        class ViewHolder {
            TextView area_text;
        }

        Activity context;
        private List<HashMap<String, String>> list;

        public GridAdapter(Activity context,
                           List<HashMap<String, String>> list) {
            this.context = context;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated and its TextView cached in a ViewHolder tag only when convertView
            // is null; a reused row is rebound through its cached holder.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(
                        R.layout.item_area_store, null);
                holder = new ViewHolder();
                holder.area_text = (TextView) convertView.findViewById(R.id.area_list_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, String> map = list.get(position);
            holder.area_text.setText(map.get("title"));
            // The area id rides on the TextView's tag, so onItemClick can read it back from the
            // tapped row.
            holder.area_text.setTag(map.get("area_id"));
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog closes with the screen, so a reply that comes later finds it not showing.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String area_id = (String) view.findViewById(R.id.area_list_item)
                .getTag();
        String area_name = (String) ((TextView) view
                .findViewById(R.id.area_list_item)).getText();
        // Reuses the intent that started this screen, so the result keeps its incoming extras;
        // putExtras overwrites location, province and city and adds area. With location "P" and
        // area "A" the result location is "P A", and a null location gives "null A".
        Intent mIntent = this.getIntent();
        Bundle bd = new Bundle();
        bd.putString("area", area_id);
        bd.putString("location", location + " " + area_name);
        bd.putString("province", province);
        bd.putString("city", city);
        mIntent.putExtras(bd);
        // StoreCityActivity checks for code 17 before passing this intent on to its own caller.
        setResult(17, mIntent);
        this.finish();
    }
}
