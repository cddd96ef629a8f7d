/*
 * Shows one news or message item and lets the user post a comment on it. The launching intent
 * supplies the item id ("hotid") and a source kind ("from"). onCreate binds the views and then
 * starts GetDetailTask, which posts the id to an endpoint chosen by the source kind, parses the
 * JSON reply into a map on a background thread, and fills the title, HTML body, date/reader line
 * and picture on the UI thread. A comment is sent on a plain worker thread, and its reply comes
 * back to the UI through mUIHandler as message 1.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.pelroto.util.AppData;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgNews_Detail extends Activity implements View.OnClickListener {
    private TextView titleTextView, posterTextView, contentTextView;
    private ImageView imageView;
    private String hotid, from;
    private ProgressBar bar_loading;
    private EditText school_comment_txt;
    private ImageButton news_detialed_back;

    /**
     * Built with no Looper argument, this handler binds to the thread that creates the activity,
     * the main thread, so handleMessage may touch views posted to from the comment thread.
     */
    private Handler mUIHandler = new Handler() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                        if (map.containsKey("message")) {
                            Toast.makeText(MsgNews_Detail.this, map.get("message"), Toast.LENGTH_LONG).show();
                        }
                        // The input box is cleared only when status is exactly the string "1"; any
                        // other status, or none, keeps the typed text so it can be resent.
                        if (map.containsKey("status") && map.get("status").equals("1")) {
                            school_comment_txt.setText("");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_news__detail);
        // The intent must carry extras: hotid is sent as the item id, and from picks the detail
        // endpoint.
        Bundle bundle = getIntent().getExtras();
        hotid = bundle.getString("hotid");
        from = bundle.getString("from");
        initView();
        findViewById(R.id.school_comment_bt).setOnClickListener(this);
        // initView has to run before this, because onPreExecute shows bar_loading and
        // onPostExecute writes into the bound views.
        new GetDetailTask().execute();
    }

    /**
     * 页面控件初始化
     */
    void initView() {
        titleTextView = (TextView) findViewById(R.id.msgdeatil_title);
        posterTextView = (TextView) findViewById(R.id.msgdeatil_poster);
        contentTextView = (TextView) findViewById(R.id.msgdeatil_content);
        imageView = (ImageView) findViewById(R.id.msgdetail_pic);
        bar_loading = (ProgressBar) findViewById(R.id.myProgress);

        school_comment_txt = (EditText) findViewById(R.id.school_comment_txt);
        news_detialed_back = (ImageButton) findViewById(R.id.news_detialed_back);

        news_detialed_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class GetDetailTask extends AsyncTask<String, Void, HashMap<String, Object>> {
        @Override
        protected void onPreExecute() {
            bar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            int code;
            AppData appState = (AppData) getApplicationContext();
            // "news" selects endpoint code 10; every other value falls back to 9.
            if (from.equals("news")) {
                code = 10;
            } else {
                code = 9;
            }
            String url_path = GetRealURL.getRealUrl(appState, code);
            String parm = "&id=" + hotid;
            String result = PostUtil.sendPost(url_path, parm);
            Log.d("news.detail", "-------" + url_path + parm);
            // A failed request (a null reply) or a reply that lacks a field leaves the map empty.
            try {
                JSONObject data = new JSONObject(result);
                // title goes through get().toString(), so a non-string JSON value still becomes
                // text; the other fields use getString. resume, pid and pid_name are never
                // displayed, yet a missing one still sends the parse into the catch.
                map.put("title", data.get("title").toString());
                map.put("resume", data.getString("resume"));
                map.put("reader", data.getString("reader"));
                map.put("ctime", data.getString("ctime"));
                map.put("pic", data.getString("pic"));
                map.put("content", data.getString("content"));
                map.put("pid", data.getString("pid"));
                map.put("pid_name", data.getString("pid_name"));
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing drops any fields put before the failing one, so onPostExecute never
                // sees a half-filled map.
                map.clear();
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> map) {
            // This reads title, content, ctime and pic from the map, which holds all of them or,
            // after a failure, none.
            if (!map.isEmpty()) {
                titleTextView.setText(map.get("title").toString());
                titleTextView.setTextSize(18.0f);
                contentTextView.setText(Html.fromHtml(map.get("content").toString()));
                // The poster line joins the relative time from getDateTime and the reader count,
                // separated by two tabs.
                posterTextView.setText("发布于：" + getDateTime(map.get("ctime").toString()) + "\t\t阅读：" + map.get("reader"));
                // The relative picture path from the reply is appended to a fixed media host and
                // handed to BitmapManager with the target view.
                setAsyncIcon("http://media-host.example/" + map.get("pic"), imageView);
            }
            // The spinner is hidden whether or not the detail loaded.
            bar_loading.setVisibility(View.GONE);
        }

        private void setAsyncIcon(String icon, ImageView ms_Icon) {
            BitmapManager bm = new BitmapManager();
            bm.loadBitmap(icon, ms_Icon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.school_comment_bt:
                String comment_text = school_comment_txt.getText().toString();
                // Blank or whitespace-only text is never sent; the user gets a reminder toast
                // instead.
                if (StringUtils.isNotBlank(comment_text)) {
                    loadPushComment(comment_text);
                } else {
                    Toast.makeText(this, "您还没写评论呢", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void loadPushComment(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This worker thread gets its own Looper, quit before Looper.loop() below, so the
                // thread ends after the result is posted.
                Looper.prepare();
                String url_path = GetRealURL.getRealUrl((AppData) getApplicationContext(), 215);
                // The comment text is URL-encoded into the parameter string.
                String parm = "&hotID=" + hotid + "&content=" + PostUtil.encode(content);
                String result = PostUtil.sendPost(url_path, parm);
                HashMap<String, String> map = new HashMap<String, String>();
                // When the reply is blank the map stays empty, and the handler then shows no toast
                // and keeps the text.
                if (StringUtils.isNotBlank(result)) {
                    try {
                        JSONObject item = new JSONObject(result);
                        if (item.has("status")) {
                            map.put("status", item.getString("status"));
                        }
                        if (item.has("message")) {
                            map.put("message", item.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // What code 1 matches the handler's only handled case. The map may be empty, which
                // the handler treats as no feedback.
                Message msg = mUIHandler.obtainMessage(1);
                msg.obj = map;
                msg.sendToTarget();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    public String getDateTime(String times)// times 为秒级时间戳
    {
        // Appending "000" turns the seconds string into milliseconds, e.g. "1500" becomes 1500000.
        // Non-numeric input throws NumberFormatException.
        Date fdate = new Date(Long.parseLong(times + "000"));
        // hh is a 12-hour clock with no AM/PM marker, so the time part never exceeds 12.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String s = mDateFormat.format(fdate);
        // Only characters 8 to 10 of the current time, the day of month, are read below, and the
        // extra spaces come after them, so they do not shift that slice.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
        String tim = sDateFormat.format(new Date());
        // time is the part after the last space, hh:mm:ss; day is the two characters just before
        // that space, the dd of the item date.
        String time = s.substring(s.lastIndexOf(' ') + 1, s.length());
        String day = s.substring(s.lastIndexOf(' ') - 2, s.lastIndexOf(' '));
        String today = tim.substring(8, 10);
        // Only the day-of-month numbers are compared; month and year are not consulted.
        if (day.equals(today)) {
            time = "今天" + time;
        } else {
            int dayNum = Integer.parseInt(day);
            int todayNum = Integer.parseInt(today);
            // Example: item day 12 and today 14 give daysAgo 2, so the result is "前天" plus the
            // time; day 13 gives "昨天".
            if (dayNum < todayNum) {
                int daysAgo = todayNum - dayNum;
                if (daysAgo == 1) {
                    time = "昨天" + time;
                } else if (daysAgo == 2) {
                    time = "前天" + time;
                } else {
                    // substring(5) drops the "yyyy-" prefix, leaving "MM-dd hh:mm:ss" for items
                    // three or more days back.
                    time = s.substring(5, s.length());
                }
            } else
                time = s.substring(5, s.length());
        }
        return time;
    }
}
