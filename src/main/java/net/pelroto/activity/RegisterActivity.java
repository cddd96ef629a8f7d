/*
 * Runs a phone-number registration screen that checks input on the main thread and does network
 * work on short-lived background threads. Tapping the code button checks the number and posts it
 * to one server address, and a reply with status "1" starts a 60-second countdown that keeps the
 * button disabled. Tapping register copies the three fields into shared members, checks them and
 * posts them to a second address. Each worker parses the JSON reply into a map and hands it to
 * mUIHandler, which shows the message and acts on the status, so all view changes happen on the
 * main thread.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes for mUIHandler: LOAD_INIT_DATA carries the verification-code reply,
     * SET_SMS_TIME_INFO a countdown tick, and LOAD_SENT_REG_DATA the registration reply.
     */
    private final int LOAD_INIT_DATA = 1;

    private final int SET_SMS_TIME_INFO = 2;
    private final int LOAD_SENT_REG_DATA = 3;

    private EditText tel_editText;
    private EditText pwd_editText;
    private EditText authCode_editText;
    private Button acthCode_button;

    /**
     * These are written by sendRegisterInfo on the main thread and read by the worker in
     * sendRegisterData, so they must be filled before that thread starts; they keep the last
     * submitted values.
     */
    private String mobile = "";
    private String pwd = "";
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.titile_back_imageview).setOnClickListener(this);
        initView();
    }

    private void initView() {
        this.tel_editText = (EditText) findViewById(R.id.tel_editText);
        this.pwd_editText = (EditText) findViewById(R.id.pwd_editText);
        this.authCode_editText = (EditText) findViewById(R.id.authCode_editText);
        this.acthCode_button = (Button) findViewById(R.id.acthCode_button);
        this.acthCode_button.setOnClickListener(this);
        findViewById(R.id.register_Button).setOnClickListener(this);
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
    public void onClick(View view) {
        // The back image closes the screen and the code button is checked here, while the register
        // button's checks live in sendRegisterInfo.
        switch (view.getId()) {
            case R.id.titile_back_imageview:
                this.finish();
                break;
            case R.id.acthCode_button:
                String tel_text = tel_editText.getText().toString();
                // The blank check runs before the format check, so only one toast appears, naming
                // the first problem, and no request is sent in either case.
                if (StringUtils.isNotBlank(tel_text)) {
                    if (checkMobileNum(tel_text)) {
                        sendRequestCode(tel_text);
                    } else {
                        Toast.makeText(this, "您输入的手机号码不正确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.register_Button:
                sendRegisterInfo();
                break;

            default:
                break;
        }
    }

    /**
     * 发送获取验证码请求
     */
    private void sendRequestCode(final String text) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare() gives this worker thread its own message queue. It is quit
                // before Looper.loop() at the end, so the thread finishes after the request.
                Looper.prepare();
                // GetRealURL resolves the endpoint from the application object, which must be an
                // AppData instance or the cast throws.
                String url = GetRealURL.getRealUrl((AppData)getApplicationContext(),7);
                String outputStr = "&mobile=" + text;
                String allData = PostUtil.sendPost3(url, outputStr);
                HashMap<String, String> map = new HashMap<String, String>();
                // An empty reply or a JSONException sends nothing to the handler, so the screen
                // gives no feedback and the button stays usable.
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(allData);
                        if (jsonObject.has("status")) {
                            map.put("status", jsonObject.getString("status"));
                        }
                        if (jsonObject.has("message")) {
                            map.put("message", jsonObject.getString("message"));
                        }
                        // obtainMessage ties the message to mUIHandler, so sendToTarget delivers
                        // the map to handleMessage on the main thread.
                        Message message = mUIHandler.obtainMessage(LOAD_INIT_DATA);
                        message.obj = map;
                        message.sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 发送注册数据
     */
    private void sendRegisterData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // As in sendRequestCode, the looper prepared here is quit before loop is called,
                // so the thread ends once the reply has been handed over.
                Looper.prepare();
                String url = GetRealURL.getRealUrl((AppData)getApplicationContext(),8);
                // Values are URL-encoded, so an '&' or '=' in the password arrives as typed. The
                // code field is sent as "yzm".
                String param = "&mobile=" + PostUtil.encode(mobile) + "&password=" + PostUtil.encode(pwd) + "&yzm=" + PostUtil.encode(code);
                String allData = PostUtil.sendPost3(url, param);
                HashMap<String, String> map = new HashMap<String, String>();
                if (StringUtils.isNotBlank(allData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(allData);
                        if (jsonObject.has("status")) {
                            map.put("status", jsonObject.getString("status"));
                        }
                        if (jsonObject.has("message")) {
                            map.put("message", jsonObject.getString("message"));
                        }
                        // The reply is delivered as LOAD_SENT_REG_DATA; if the reply is blank or
                        // not JSON, nothing is delivered and the screen stays open.
                        Message message = mUIHandler.obtainMessage(LOAD_SENT_REG_DATA);
                        message.obj = map;
                        message.sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 60秒倒计时，每秒通知界面更新获取验证码按钮
     */
    private void setTimeForSent() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Sends 60 ticks, "59" down to "0", one second apart, so the "0" tick that
                // re-enables the button arrives about 59 seconds after the first. An interrupted
                // sleep only shortens that pause, and the loop goes on.
                for (int i = 59; i >= 0; i--) {
                    Message message = mUIHandler.obtainMessage(SET_SMS_TIME_INFO);
                    message.obj = String.valueOf(i);
                    message.sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * 验证手机号码的有效性
     */
    private boolean checkMobileNum(String mobile) {
        // 判断手机号码是否是11位
        if (mobile.trim().length() == 11 && mobile.trim().substring(0, 3).matches("\\d{3}")) {
            // Needs exactly 11 characters after trim, and the first three must be digits making
            // an integer from 130 to 190. For example "13812345678" gives 138 and passes; a
            // non-digit among the first three, such as "+8613800000", fails.
            int num_head = Integer.parseInt(mobile.trim().substring(0, 3));
            return num_head >= 130 && num_head <= 190;
        }
        return false;
    }

    /**
     * 发送注册信息
     */
    private void sendRegisterInfo() {
        // The fields are read untrimmed into the shared members before any check, so the members
        // hold the latest input even when a check fails.
        mobile = tel_editText.getText().toString();
        pwd = pwd_editText.getText().toString();
        code = authCode_editText.getText().toString();
        // Only the first failing check shows a toast. The request starts only when mobile,
        // password and code are all non-blank and the password is 6 to 15 characters long.
        if (StringUtils.isBlank(mobile)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isBlank(pwd)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
        } else if (!(pwd.length()>=6 && pwd.length()<=15)) {
            Toast.makeText(this, "密码6~15位数字或字母组成", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isBlank(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
        } else {
            sendRegisterData();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper and every handleMessage call runs where views may be touched.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_INIT_DATA:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                        // The server's message text is shown whatever the status, so failure
                        // replies reach the user too.
                        Toast.makeText(RegisterActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
                        // Only status "1" starts the countdown; a reply with no "status" key
                        // does not.
                        if (String.valueOf(map.get("status")).trim().equals("1")) {
                            setTimeForSent();
                        }
                    }
                    break;

                case LOAD_SENT_REG_DATA:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                        Toast.makeText(RegisterActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
                        // Only status "1" closes the screen; as with the code request, a reply
                        // with no "status" key does not.
                        if (String.valueOf(map.get("status")).trim().equals("1")) {
                            finish();
                        }
                    }

                    break;
                case SET_SMS_TIME_INFO:
                    if (msg.obj != null) {
                        // Any tick other than "0" shows the remaining seconds and greys out the
                        // button; for example, "8" gives 重新获取(8). "0" restores the plain label,
                        // the enabled state and the normal background.
                        String timer = (String) msg.obj;
                        if (!timer.equals("0")) {
                            acthCode_button.setText("重新获取("+timer+")");
                            acthCode_button.setEnabled(false);
                            acthCode_button.setBackgroundResource(R.drawable.image_get_code_gray);
                        } else {
                            acthCode_button.setText("重新获取");
                            acthCode_button.setEnabled(true);
                            acthCode_button.setBackgroundResource(R.drawable.image_get_code);
                        }
                    }
                    break;
            }
        }
    };

}
