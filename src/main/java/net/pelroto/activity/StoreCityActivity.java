/*
 * Lists the cities of one province and, after a city and then an area are picked, passes the
 * combined choice back to its caller. onCreate reads the province id, title and location text, and
 * initView sets up the list before getCerArea fetches the cities on a worker thread. The worker
 * posts the rows to mUIHandler as message 1 for the main thread to show. Tapping a city opens
 * StoreAreaActivity with request code 11. When that screen answers with 17, onActivityResult
 * forwards its intent unchanged and closes this screen too.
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

public class StoreCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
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
    private String location = "";
    /**
     * Bound to the main thread because it is built with the activity; message 1 dismisses the
     * dialog if it is still up and swaps in the new rows.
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
                        // The contents are swapped in place because the adapter keeps a reference
                        // to mylist itself.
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
        // Shares its layout with StoreAreaActivity, so both screens find the same list, back
        // button and title ids.
        setContentView(R.layout.activity_store_location);
        Intent mIntent = this.getIntent();
        area_id = mIntent.getStringExtra("area_id");
        area_name = mIntent.getStringExtra("area_name");
        // An absent extra makes province or location null despite the "" defaults.
        province = mIntent.getStringExtra("province");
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
        dialog.setMessage("正在获取城地区表，请稍候");
        findViewById(R.id.iv_back).setOnClickListener(this);
        area_title = (TextView) findViewById(R.id.area_title);
        area_title.setText(area_name);
        getCerArea();
    }

    private void getCerArea() {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String realURL = GetRealURL.getRealUrlByOauth(
                        (AppData)StoreCityActivity.this.getApplicationContext(),
                        2   // 获取所有城市极点
                );
                // The province id goes both on the URL and into the post body, for example
                // "&province=7".
                String getParams = "&province=" + area_id;
                realURL += getParams;
                String allData = PostUtil.sendPost(realURL,
                        getParams);
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                // A blank reply still sends the empty list, so the progress dialog is dismissed.
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        // Rows parsed before a JSONException stay in list and are still shown; an
                        // element without area_id or title yields a row missing that key.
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

            ViewHolder holder = null;
            // Views are inflated only when none is recycled, and the ViewHolder in the tag saves
            // repeated findViewById calls.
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
            // Stores the city id on the TextView so onItemClick can recover it from the tapped
            // view.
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
        // Only the area screen's success code 17 on request 11 closes this screen; pressing back
        // there leaves the city list open. The area screen's intent already holds area, location,
        // province and city, so it is passed up as it is.
        if(requestCode == 11 && resultCode == 17) {
            setResult(17, data);
            finish();
        }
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
        // The clicked city's id goes out both as area_id, which the area screen queries by, and as
        // city, which it echoes back in its result.
        Intent mIntent = new Intent(StoreCityActivity.this, StoreAreaActivity.class);
        mIntent.putExtra("area_id", area_id);
        mIntent.putExtra("area_name", area_name);
        mIntent.putExtra("province", province);
        mIntent.putExtra("city", area_id);
        // Appends the city name to the running location, so "P" becomes "P C" here and gains the
        // area name on the next screen.
        mIntent.putExtra("location", location + " " + area_name);
        // Request code 11 is the one onActivityResult checks to know the reply came from this
        // launch.
        startActivityForResult(mIntent, 11);
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
                R.anim.umeng_fb_slide_out_from_left);
    }
}
