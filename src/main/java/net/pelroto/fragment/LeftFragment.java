/*
 * Drives a side navigation menu. The layout is inflated once and cached, and each menu row gets
 * this fragment as its click listener. A click highlights the row, then opens a screen or asks
 * MainActivity to showLeft. Login state lives in AppData.glob: it is read when the view is built,
 * updated when LoginActivity returns request code 6 or a broadcast with the action string arrives,
 * and cleared by the quit row, which also overwrites saved values in the jiulogin preferences.
 * onResume removes every row highlight, and the receiver registered in onActivityCreated is
 * unregistered in onDestroyView.
 */
package net.pelroto.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.pelroto.activity.ApplyUsActivity;
import net.pelroto.activity.CKAllNewsActivity;
import net.pelroto.activity.CKGrilGodActivity;
import net.pelroto.activity.CKQiangActivity;
import net.pelroto.activity.CKShehuiActivity;
import net.pelroto.activity.CKStudentActivity;
import net.pelroto.activity.FeedByUserActivity;
import net.pelroto.activity.LoginActivity;
import net.pelroto.activity.MainActivity;
import net.pelroto.activity.SettingActivity;
import net.pelroto.util.AppData;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

public class LeftFragment extends Fragment implements View.OnClickListener {
	private TextView left_store_text, left_order_text, left_feedback_text,
			left_service_text, left_setting_text, left_about_text,
			left_jiangtai_text, left_apply_text, left_qiang_text;
	private RelativeLayout rl_quit;

	private View view = null;
	/**
	 * Name of the private preferences file whose username, password and uname keys the quit row
	 * overwrites.
	 */
	private final String FILENAME = "jiulogin";
	private SharedPreferences share = null;

	private TextView nameTextView;
	/**
	 * The broadcast action this fragment listens for. A sender must use exactly this
	 * string for the name refresh to happen.
	 */
	private String action = "net.pelroto.fragment.LeftFragment";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call; later calls reuse it but still re-attach
		// listeners and re-read the views below.
		if (view == null) {
			view = inflater.inflate(R.layout.left_fragment, null);
		}
		view.findViewById(R.id.head_image_layout).setOnClickListener(this);
		view.findViewById(R.id.left_order_layout).setOnClickListener(this);
		view.findViewById(R.id.left_feedback_layout).setOnClickListener(this);
		view.findViewById(R.id.left_service_layout).setOnClickListener(this);
		view.findViewById(R.id.left_setting_layout).setOnClickListener(this);
		view.findViewById(R.id.left_about_layout).setOnClickListener(this);
		view.findViewById(R.id.left_store_layout).setOnClickListener(this);
		view.findViewById(R.id.left_qiang_layout).setOnClickListener(this);
		view.findViewById(R.id.left_jiangtai_layout).setOnClickListener(this);
		view.findViewById(R.id.left_apply_layout).setOnClickListener(this);

		left_store_text = (TextView) view.findViewById(R.id.left_store_text);
		left_order_text = (TextView) view.findViewById(R.id.left_order_text);
		left_feedback_text = (TextView) view.findViewById(R.id.left_feedback_text);
		
		left_service_text = (TextView) view.findViewById(R.id.left_service_text);
		left_setting_text = (TextView) view.findViewById(R.id.left_setting_text);
		left_about_text = (TextView) view.findViewById(R.id.left_about_text);
		left_jiangtai_text = (TextView) view.findViewById(R.id.left_jiangtai_text);
		left_apply_text = (TextView) view.findViewById(R.id.left_apply_text);
		
		nameTextView = (TextView) view.findViewById(R.id.NameTextView);
		left_qiang_text = (TextView) view.findViewById(R.id.left_qiang_text);
		rl_quit = (RelativeLayout) view.findViewById(R.id.rl_quit);
		rl_quit.setOnClickListener(this);
		
		
		String uname = AppData.glob.getUserName();
		Log.d("alex.lin","get uname "+uname);

		// A non-blank stored user name alone is enough to mark the session as logged in, even if
		// nothing else set the flag.
		if (StringUtils.isNotBlank(uname)) {
			nameTextView.setText(uname);
			AppData.glob.setIsLogin(true);
		}

		// The quit row is shown only while logged in, so after quitting or with no stored name it
		// stays hidden.
		if (AppData.glob.getIsLogin()) {
			rl_quit.setVisibility(View.VISIBLE);
		} else {
			rl_quit.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// share is first assigned here, after the view exists, so the quit branch of onClick
		// depends on this having run.
		share = getActivity().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		registerBroadcast();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_image_layout:
			// When already logged in, tapping the header only shows a toast; otherwise
			// LoginActivity opens with request code 6, which onActivityResult matches.
			if (AppData.glob.getIsLogin()) {
				// 已经登录
				Toast.makeText(getActivity(), "您已经登录，无需再次登录",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login, 6);
				getActivity().overridePendingTransition(
						R.anim.umeng_fb_slide_in_from_right,
						R.anim.umeng_fb_slide_out_from_left);
			}
			break;
		case R.id.left_order_layout:
			// The highlight colour and drawable set here stay until the next onResume. For this
			// row no activity is started, so the highlight remains until this fragment resumes
			// again.
			left_order_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_order_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			((MainActivity) getActivity()).showLeft();
			break;
			
		case R.id.left_feedback_layout:
			left_feedback_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_feedback_layout)
					.setBackgroundResource(R.drawable.ck_left_checked_bg);
			Intent feed = new Intent(getActivity(), FeedByUserActivity.class);
			startActivity(feed);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_service_layout:
			left_service_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_service_layout)
					.setBackgroundResource(R.drawable.ck_left_checked_bg);
			Intent gril = new Intent(getActivity(), CKGrilGodActivity.class);
			startActivity(gril);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_store_layout:
			left_store_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_store_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			Intent student = new Intent(getActivity(), CKStudentActivity.class);
			// Request code 8 has no branch in onActivityResult, so results from the screens
			// started with it only reach the superclass.
			startActivityForResult(student, 8);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_about_layout:
			left_about_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_about_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			Intent shehui = new Intent(getActivity(), CKShehuiActivity.class);
			startActivity(shehui);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_setting_layout:
			left_setting_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_setting_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			Intent setting = new Intent(getActivity(), SettingActivity.class);
			startActivity(setting);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_qiang_layout:
			left_qiang_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_qiang_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			Intent qiang = new Intent(getActivity(), CKQiangActivity.class);
			startActivityForResult(qiang, 8);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_jiangtai_layout:
			left_jiangtai_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_jiangtai_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			Intent news = new Intent(getActivity(), CKAllNewsActivity.class);
			startActivityForResult(news, 8);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.left_apply_layout:
			left_apply_text.setTextColor(Color.parseColor("#f7f7f7"));
			view.findViewById(R.id.left_apply_layout).setBackgroundResource(
					R.drawable.ck_left_checked_bg);
			Intent apply = new Intent(getActivity(), ApplyUsActivity.class);
			startActivityForResult(apply, 8);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
			
		case R.id.rl_quit:
			/** 点击退出，改变登陆状态并隐藏退出按钮 **/
			nameTextView.setText(getResources().getString(
					R.string.main_left_top_user));
			// Clears every login field in AppData.glob to empty, so the next onCreateView sees a
			// blank name and leaves the session logged out.
			AppData.glob.setIsLogin(false);
			AppData.glob.setUserName("");
			AppData.glob.setUid("");
			AppData.glob.setOauth_token("");
			AppData.glob.setOauth_token_secret("");
			SharedPreferences.Editor edit = share.edit();
			// The saved entries are overwritten with "0" rather than removed, and commit writes
			// them synchronously before the quit row is hidden.
			edit.putString("username", "0");
			edit.putString("password", "0");
			edit.putString("uname", "0");
			edit.commit();
			rl_quit.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from any launched screen resumes this fragment, which sets all nine row labels
		// back to the normal colour and undoes the colour set in onClick.
		left_order_text.setTextColor(Color.parseColor("#3297d6"));
		left_feedback_text.setTextColor(Color.parseColor("#3297d6"));
		left_service_text.setTextColor(Color.parseColor("#3297d6"));
		left_about_text.setTextColor(Color.parseColor("#3297d6"));
		left_setting_text.setTextColor(Color.parseColor("#3297d6"));
		left_store_text.setTextColor(Color.parseColor("#3297d6"));
		left_qiang_text.setTextColor(Color.parseColor("#3297d6"));
		left_jiangtai_text.setTextColor(Color.parseColor("#3297d6"));
		left_apply_text.setTextColor(Color.parseColor("#3297d6"));
		
		// setBackgroundColor replaces the checked drawable from onClick. A new menu row must be
		// added to layout_id and to the colour resets above, or its highlight never clears.
		for (int i = 0; i < layout_id.length; i++) {
			view.findViewById(layout_id[i]).setBackgroundColor(
					Color.parseColor("#283138"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 7 && resultCode == 7) {
			((MainActivity) getActivity()).showLeft();
		}

		// Only the name label and quit row change here; AppData.glob is not updated in this
		// branch.
		if (requestCode == 6 && resultCode == 6) {
			String username = data.getStringExtra("username");
			nameTextView.setText(username);
			rl_quit.setVisibility(View.VISIBLE);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Initialised when the fragment is constructed, so it is filled before onResume reads it even
	 * though it is declared below the methods. It lists the nine menu rows, not the header or the
	 * quit row.
	 */
	private int[] layout_id = { R.id.left_about_layout, R.id.left_feedback_layout,
			R.id.left_service_layout, R.id.left_store_layout,
			R.id.left_setting_layout, R.id.left_order_layout,R.id.left_qiang_layout
			,R.id.left_jiangtai_layout,R.id.left_apply_layout};
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(action)) {
				// A broadcast with a blank stored name changes nothing, so it cannot log the user
				// out; only the quit row does that.
				if(StringUtils.isNotBlank(AppData.glob.getUserName()))
				{
					nameTextView.setText(AppData.glob.getUserName());
					AppData.glob.setIsLogin(true);
					rl_quit.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private void registerBroadcast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(action);
		// Registered through AppData.glob rather than the activity; each call must be matched by
		// the unregister in onDestroyView.
		AppData.glob.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unregisterBroadcast() {
		AppData.glob.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroyView() {
		// Unregistering before the superclass call keeps the receiver from updating nameTextView
		// and rl_quit after the view is destroyed.
		unregisterBroadcast();
		super.onDestroyView();
	}
}
