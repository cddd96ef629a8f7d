package net.pelroto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.evtavio.chuanggu.R;
import net.pelroto.fragment.LeftFragment;

/**
 * The main screen: the side menu (LeftFragment) in left_frame, and in the centre the menu button
 * and the screens that nothing else opens.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private View left_frame;

	private final int[] buttons = { R.id.ck_start_bt, R.id.ck_shenqi_bt1, R.id.searchC,
			R.id.user_order_list, R.id.ll_store };
	private final Class<?>[] screens = { CKAllOfPerActivity.class, CKAllShenQiActivity.class,
			SearchGoodsActivity.class, UserNewOrdersActivity.class, MyStoreDetailActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		left_frame = findViewById(R.id.left_frame);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.left_frame, new LeftFragment()).commit();
		}
		findViewById(R.id.titile_list_imageview).setOnClickListener(this);
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/** Shows the side menu, or hides it when it is showing. */
	public void showLeft() {
		left_frame.setVisibility(left_frame.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titile_list_imageview) {
			showLeft();
			return;
		}
		for (int i = 0; i < buttons.length; i++) {
			if (v.getId() == buttons[i]) {
				startActivity(new Intent(this, screens[i]));
				overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
						R.anim.umeng_fb_slide_out_from_left);
			}
		}
	}
}
