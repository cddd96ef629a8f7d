package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.Map;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;
import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import net.pelroto.widget.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start, the side menu, logging in and out. */
public class StartTest extends AppTest {

	private static void flingLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { 300, 250, 150, 50 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
		}
	}

	private static SharedPreferences prefs() {
		return AppData.glob.getSharedPreferences("jiulogin", 0);
	}

	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsTheGuideAndItsLastFlingOpensMain() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		View pages = welcome.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.llayout);
		assertEquals(3, dots.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		flingLeft(pages);
		flingLeft(pages);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertNull(nextStarted(welcome));
		flingLeft(pages);
		assertEquals(MainActivity.class.getName(), started(welcome));
		assertEquals("1", prefs().getString("welcome", "0"));
	}

	@Test
	public void laterLaunchLogsTheStoredUserInAgainAndTheMenuShowsTheName() {
		stub.rows("user").get(0).put("password", "p&ss=wd?>");
		prefs().edit().putString("welcome", "1").putString("username", "MTM4MDAxMzgwMDA=")
				.putString("password", "cCZzcz13ZD8+").putString("uname", "13800138000").commit();
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertNull(welcome.findViewById(R.id.ScrollLayout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, next);
		waitFor(welcome::isFinishing);
		assertEquals("1", AppData.glob.getUid());
		assertFalse(AppData.glob.getOauth_token().isEmpty());
		waitFor(() -> "13800138000".equals(text(main, R.id.NameTextView)));
	}

	@Test
	public void menuRowsAndCentreButtonsOpenTheirScreens() {
		MainActivity main = start(MainActivity.class);
		int[] rows = { R.id.left_feedback_layout, R.id.left_service_layout, R.id.left_store_layout,
				R.id.left_about_layout, R.id.left_setting_layout, R.id.left_qiang_layout,
				R.id.left_jiangtai_layout, R.id.left_apply_layout, R.id.head_image_layout,
				R.id.ck_start_bt, R.id.ck_shenqi_bt1, R.id.searchC, R.id.user_order_list, R.id.ll_store };
		Class<?>[] screens = { FeedByUserActivity.class, CKGrilGodActivity.class, CKStudentActivity.class,
				CKShehuiActivity.class, SettingActivity.class, CKQiangActivity.class, CKAllNewsActivity.class,
				ApplyUsActivity.class, LoginActivity.class, CKAllOfPerActivity.class,
				CKAllShenQiActivity.class, SearchGoodsActivity.class, UserNewOrdersActivity.class,
				MyStoreDetailActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(screens[i].getName(), started(main));
		}
		View menu = main.findViewById(R.id.left_frame);
		click(main, R.id.left_order_layout);
		assertEquals(View.GONE, menu.getVisibility());
		click(main, R.id.titile_list_imageview);
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void loginGivesTokensAndTheMenuShowsTheName() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.head_image_layout);
		Intent request = nextStarted(main);
		LoginActivity login = start(LoginActivity.class, request);
		type(login, R.id.user_name_editText, "13800138000");
		type(login, R.id.password_editText, "123456");
		click(login, R.id.loginOn_Button);
		waitFor(login::isFinishing);
		assertTrue(AppData.glob.getIsLogin());
		assertFalse(AppData.glob.getOauth_token().isEmpty());
		assertEquals("MTM4MDAxMzgwMDA=", prefs().getString("username", "0"));
		assertEquals(6, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(request, 6, shadowOf(login).getResultIntent());
		assertEquals("13800138000", text(main, R.id.NameTextView));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_quit).getVisibility());
	}

	@Test
	public void wrongPasswordAndShortNameAreRefused() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_editText, "13800138000");
		type(login, R.id.password_editText, "654321");
		click(login, R.id.loginOn_Button);
		waitForToast("用户名称或者密码错误，请重新输入！");
		assertFalse(AppData.glob.getIsLogin());
		assertFalse(login.isFinishing());
		ShadowToast.reset();
		type(login, R.id.user_name_editText, "138001");
		click(login, R.id.loginOn_Button);
		assertEquals("密码或账号长度不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginReportsNoNetworkAndAServerThatIsDown() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.user_name_editText, "13800138000");
		type(login, R.id.password_editText, "123456");
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(login, R.id.loginOn_Button);
		assertEquals("网络连接有误。请检查网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		GetRealURL.BASE = "http://127.0.0.1:1/";
		click(login, R.id.loginOn_Button);
		waitForToast("请确认网络连接");
		assertFalse(AppData.glob.getIsLogin());
	}

	@Test
	public void logoutOverwritesTheStoredCredentialsAndForgetsTheUser() throws Exception {
		loginSeedUser();
		stub.rows("order").add(Map.of("rec_id", "9", "uid", "1", "shop_name", "阳光健身会所", "goods_name", "瑜伽教练课"));
		MainActivity main = start(MainActivity.class);
		View quit = main.findViewById(R.id.rl_quit);
		assertEquals(View.VISIBLE, quit.getVisibility());
		click(main, R.id.rl_quit);
		assertEquals("0", prefs().getString("username", ""));
		assertEquals("0", prefs().getString("password", ""));
		assertEquals("0", prefs().getString("uname", ""));
		assertFalse(AppData.glob.getIsLogin());
		assertEquals(View.GONE, quit.getVisibility());
		assertEquals("点击登录", text(main, R.id.NameTextView));
		AppData app = AppData.glob;
		assertEquals("", app.getUserName() + app.getUid() + app.getOauth_token() + app.getOauth_token_secret());
		UserNewOrdersActivity orders = start(UserNewOrdersActivity.class);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((PullDownView) orders.findViewById(R.id.user_order_list)).getListView().getAdapter().getCount());
	}
}
