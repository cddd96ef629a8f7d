/*
 * Runs a splash screen or a first-run guide, then opens the main screen and logs in automatically
 * if credentials are saved. The "welcome" flag in the "jiulogin" preferences decides which: "0"
 * (the default) shows swipeable guide pages with dot indicators, and anything else shows a splash
 * that fades in and calls getMainActivity after two seconds. getMainActivity starts MainActivity;
 * with saved credentials, autoStart logs in on a worker thread and stores the tokens in
 * AppData.glob and LoginActivity. It then sends message 2 to mUiHandler, which broadcasts and
 * finishes this screen. On the guide, a fast leftward fling on the third page saves the flag and
 * goes to the main screen.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.util.MyScrollLayout;
import net.pelroto.util.OnViewChangeListener;
import net.pelroto.util.PostUtil;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements OnViewChangeListener, View.OnTouchListener {

	private ImageView[] imgs;	 
	private Handler mHandler;
	private int currentItem;
	private ImageView splash_loading_item;
	/**
	 * Fades from 20% to full opacity; it is started only on the splash path, with a one second
	 * duration.
	 */
	AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
	private final String FILENAME = "jiulogin";	
    /**
     * Holds the welcome flag and the saved credentials; "0" is the default returned for any
     * missing key.
     */
    private SharedPreferences share = null;  
    private String welcome;
    private int[] images = {R.drawable.a000001,R.drawable.a000002,R.drawable.a000003};
    /**
     * Number of guide pages, which is also the number of dot indicators; setCurrentPoint uses it
     * as the upper bound.
     */
    private int count=0;
    private VelocityTracker mVelocityTracker = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		share = getSharedPreferences(FILENAME, MODE_PRIVATE);   
		welcome = share.getString("welcome", "0");
		
		if (welcome.equals("0")) {
			View view = View.inflate(this, R.layout.activity_welcome, null);
			setContentView(view);
			MyScrollLayout mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
			LinearLayout pointLLayout = (LinearLayout) findViewById(R.id.llayout);
			
			// Dot i in the indicator layout is paired with page i, so the layout needs at least as
			// many children as there are pages.
			count = mScrollLayout.getChildCount();
			imgs = new ImageView[count];
			for (int i = 0; i < count; i++) {
				imgs[i] = (ImageView) pointLLayout.getChildAt(i);
				imgs[i].setEnabled(true);
				imgs[i].setTag(i);
			}
			currentItem = 0;
			// A disabled dot marks the current page; all the others stay enabled.
			imgs[currentItem].setEnabled(false);
			mScrollLayout.SetOnViewChangeListener(this);
			mScrollLayout.setOnTouchListener(this);
			Log.i("peng.xiong", "****** entered to welcom");
		} else {
			View view = View.inflate(this, R.layout.welcome, null);
			setContentView(view);
			
			getMain();

			// 渐变展示启动屏 
			aa.setDuration(1000);
			view.startAnimation(aa);

		}
		
	}

	private void getMain() {
		mHandler = new Handler();
		// The two second delay lets the splash show before the main screen opens.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMainActivity();
				Log.i("peng.xiong", "****** entered to postDelayed");
			}
		}, 2000);

	}
	/**
	 * Created on the main thread, so worker threads use it to run getMainActivity (what 1), or to
	 * broadcast and close after auto-login (what 2).
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				getMainActivity();
				break;
			
			 case 2:
				 sendMessageLogin();
				 Log.i("peng.xiong", "**************sendMessageLogin in");
				 finish();
				 break;
			default:
				break;
			}
		}
	};
	/**
	 * Routes getMainActivity through mUiHandler from a worker thread by sending message 1.
	 */
	private void getLocalPoint() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mUiHandler.obtainMessage(1).sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	protected void getMainActivity() {
		String uName = share.getString("username", "0");
		String uPwd = share.getString("password", "0");
		String username = share.getString("uname","0");
		// When both values are "0", nothing was saved: the main screen opens and this screen
		// finishes at once. Otherwise finishing waits for message 2 from autoStart.
		if ("0".equals(uName) && "0".equals(uPwd)) {
			initMainActivity();
			finish();
		} else {
			autoStart(uName, uPwd,username);
			initMainActivity();
		}
		// A failure to read the version name is only printed and leaves the navigation unchanged.
		try {
			AppData.glob.setVersion(getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	private void playAnimation(View view) {
		// Loads the splash animation resource, stretches it to two seconds and attaches it without
		// starting it explicitly.
		Animation splash = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
		splash.setDuration(2000);
		view.setAnimation(splash);
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}
	public void autoStart(final String uName, final String uPwd,final String username) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					String realUrl = GetRealURL.getRealUrl(AppData.glob, 0);
					// Both credentials are URL-encoded before being joined into the form body.
					String params = "uid=" + PostUtil.encode(uName) + "&passwd=" + PostUtil.encode(uPwd);
					String allData = PostUtil.sendPost(realUrl, params);

					Log.i("peng.xiong", "allData received");
					// The reply must be non-blank and longer than 20 characters; a reply with a
					// "message" key counts as a failed login, and no tokens are stored.
					if (StringUtils.isNotBlank(allData) && allData.length() > 20) {

						JSONObject jsonObject = new JSONObject(allData);
						if (!jsonObject.has("message")) {
							String oauth_token_secret = jsonObject
									.getString("oauth_token_secret");
							String oauth_token = jsonObject
									.getString("oauth_token");
							LoginActivity.OAUTH_token = oauth_token;
							LoginActivity.OAUTH_token_secret = oauth_token_secret;
							String uid = jsonObject.getString("uid");
							AppData.glob.setUid(uid);
							AppData.glob.setOauth_token(oauth_token);
							AppData.glob
									.setOauth_token_secret(oauth_token_secret);
							AppData.glob.setUserName(username);
    					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(NullPointerException er){
					er.printStackTrace();
				}
				Log.i("peng.xiong", "entered to sent auto");
				// Sent whether or not the login succeeded, so the welcome screen always closes.
				mUiHandler.obtainMessage(2).sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	private void sendMessageLogin(){
		// Broadcasts this action string with an empty bundle through the application object.
		Intent intent = new Intent("net.pelroto.fragment.LeftFragment");
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		AppData.glob.sendBroadcast(intent);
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
	public void OnViewChange(int view) {
		setCurrentPoint(view);
	}

	private void setCurrentPoint(int position) {
		// Out-of-range or unchanged positions are ignored. For example, moving from page 0 to page
		// 1 enables dot 0, disables dot 1 and sets currentItem to 1.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();

	    final float x = event.getX();
		switch (action) {
        case MotionEvent.ACTION_DOWN:
        	Log.i("peng.xiong","onTouchEvent  ACTION_DOWN"+x);

             // A new tracker is created only when none exists, and it records the down event.
             if (mVelocityTracker == null) {
                 mVelocityTracker = VelocityTracker.obtain();
                 mVelocityTracker.addMovement(event);
                }
             break;
        case MotionEvent.ACTION_MOVE:
             if (mVelocityTracker != null)
             {
                     mVelocityTracker.addMovement(event);
             }        
             break;
        case MotionEvent.ACTION_UP:
        	 int velocityX = 0;
             if (mVelocityTracker != null)
             {
                     mVelocityTracker.addMovement(event);
                     // A unit of 1000 gives the velocity in pixels per second.
                     mVelocityTracker.computeCurrentVelocity(1000);
                     velocityX = (int)mVelocityTracker.getXVelocity();
             }
             // The threshold is 600 px/s; a positive value means the finger moved right. For
             // example, -800 on page index 2 saves welcome as "1", so later launches show the
             // splash instead.
             if (velocityX > 600)
             {
               // Fling enough to move left
               Log.d("peng.xiong", "snap left");
              }
             else if (velocityX < -600)
             {
              // Fling enough to move right
              Log.d("peng.xiong", "snap right ====");
              // a fling past the last guide page opens the main screen
              if(currentItem==2){
            	  share.edit().putString("welcome", "1").commit();
            	  getMainActivity();
              }
             }
    
             // The tracker is released so that the next ACTION_DOWN obtains a fresh one.
             if (mVelocityTracker != null)
             {
                     mVelocityTracker.recycle();
                     mVelocityTracker = null;
             }
             break;
        }
        // Returning false leaves the event unconsumed, so MyScrollLayout still performs its own
        // scrolling.
        return false;
	}    
	    
	    
}
