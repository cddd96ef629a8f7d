/*
 * Collects a store's name, area, coordinates, address, phone, minimum delivery price and seller
 * type, then hands them to MyStoreNextActivity. Mode depends on the launch extras: with "from" set
 * to "edit" the form is prefilled from the extras, otherwise it starts in apply mode. Area fields
 * arrive from StoreLocaltionActivity through request code 8. checkData copies the inputs into
 * shared String fields, and onClick bundles those fields. A result code 9 from the next screen is
 * passed back up and closes this one.
 */
package net.pelroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.pelroto.util.AppData;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

public class MyStoreActivity extends Activity implements View.OnClickListener {

	private RadioGroup gendergroup;
	private EditText my_store_name, my_store_address, my_store_contact_name,
			my_store_contact, my_store_shipping_price, my_store_latitude,
			my_store_longitude;
	private TextView my_store_area, tv_top_title;
	private Button my_store_next;
	/**
	 * Form state shared by initView, the area result, the radio listener, checkData and the Next
	 * bundle. Each starts as "", so apply mode sends "" for thumb_pic and detail, which only edit
	 * extras set.
	 */
	private String province = "", city = "", region = "", title = "",
			person = "", phone = "", address = "", latitude = "",
			longitude = "", ship_price = "", thumb_pic = "", detail = "",
			from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store);
		findViewById(R.id.iv_back).setOnClickListener(this);
		my_store_area = (TextView) findViewById(R.id.my_store_area);
		my_store_area.setOnClickListener(this);
		my_store_latitude = (EditText) findViewById(R.id.my_store_latitude);
		my_store_longitude = (EditText) findViewById(R.id.my_store_longitude);
		// Prefills coordinates from AppData.glob when set; initView runs afterwards and overwrites
		// them in edit mode if the extras carry non-blank values.
		if (StringUtils.isNotBlank(AppData.glob.getLatitude())) {
			my_store_latitude.setText(AppData.glob.getLatitude());
		}
		if (StringUtils.isNotBlank(AppData.glob.getLongitude())) {
			my_store_longitude.setText(AppData.glob.getLongitude());
		}
		my_store_next = (Button) findViewById(R.id.my_store_next);
		my_store_next.setOnClickListener(this);
		my_store_name = (EditText) findViewById(R.id.my_store_name);
		my_store_address = (EditText) findViewById(R.id.my_store_address);
		my_store_contact_name = (EditText) findViewById(R.id.my_store_contact_name);
		my_store_contact = (EditText) findViewById(R.id.my_store_contact);
		my_store_shipping_price = (EditText) findViewById(R.id.my_store_shipping_price);
		gendergroup = (RadioGroup) findViewById(R.id.gendergroup);
		gendergroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Derives person from the checked button's label rather than its id: the label
					// matched below gives "0", any other label gives "1".
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String checkedString = ((RadioButton) findViewById(checkedId))
								.getText().toString();
						if (checkedString.trim().equals("个人")) {
							person = "0";
						} else {
							person = "1";
						}
					}
				});
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		// Must run after every view above is bound, because it writes into them.
		initView();
	}

	private void initView() {

		Bundle bd = getIntent().getExtras();
		// Any other launch, including one with no extras, falls through to apply mode.
		if (bd != null && bd.getString("from").equals("edit")) {
			from = "edit";
			tv_top_title.setText("编辑店铺");
			title = bd.getString("title");
			if (StringUtils.isNotBlank(title)) {
				my_store_name.setText(title);
			}
			address = bd.getString("address");
			if (StringUtils.isNotBlank(address)) {
				my_store_address.setText(address);
			}
			phone = bd.getString("phone");
			if (StringUtils.isNotBlank(phone)) {
				my_store_contact.setText(phone);
			}
			latitude = bd.getString("latitude");
			if (StringUtils.isNotBlank(latitude)) {
				my_store_latitude.setText(latitude);
			}
			longitude = bd.getString("longitude");
			if (StringUtils.isNotBlank(longitude)) {
				my_store_longitude.setText(longitude);
			}
			// Area parts are kept only as state, not shown; keeping them lets checkData pass
			// without re-picking the area.
			province = bd.getString("province");
			city = bd.getString("city");
			region = bd.getString("region");
			Log.i("store.debug", "province" + province + "city" + city
					+ "region " + region);
			String area = bd.getString("area");
			if (StringUtils.isNotBlank(area)) {
				my_store_area.setText(area);
			}
			ship_price = bd.getString("ship_price");
			if (StringUtils.isNotBlank(ship_price)) {
				my_store_shipping_price.setText(ship_price);
			}
			thumb_pic = bd.getString("thumb_pic");
			detail = bd.getString("detail");
			// Checking a button here fires the listener set in onCreate, which recomputes person
			// from that button's label.
			person = bd.getString("person");
			Log.i("store.debug", "person is " + person);
			if (StringUtils.isNotBlank(person)) {
				if (person.equals("0")) {
					((RadioButton) findViewById(R.id.girl)).setChecked(true);
				} else if (person.equals("1")) {
					((RadioButton) findViewById(R.id.boy)).setChecked(true);
				}
			}
		} else {
			from = "apply";
			tv_top_title.setText("申请店铺");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.my_store_area:
			// Request code 8 is handled in onActivityResult only when the picker also returns
			// result code 8.
			Intent area = new Intent(this, StoreLocaltionActivity.class);
			startActivityForResult(area, 8);
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
			break;
		case R.id.my_store_next:
			if (checkData()) {
				Intent nextIntent = new Intent(this, MyStoreNextActivity.class);
				Bundle bd = new Bundle();
				// Uses the same keys that initView reads in edit mode, so the next screen can
				// treat both modes alike.
				bd.putString("title", title);
				bd.putString("province", province);
				bd.putString("city", city);
				bd.putString("region", region);
				bd.putString("latitude", latitude);
				bd.putString("longitude", longitude);
				bd.putString("phone", phone);
				bd.putString("ship_price", ship_price);
				bd.putString("person", person);
				bd.putString("address", address);
				bd.putString("thumb_pic", thumb_pic);
				bd.putString("detail", detail);
				bd.putString("from", from);

				nextIntent.putExtras(bd);
				// Request code 9 pairs with the result-code-9 branch that closes this screen.
				startActivityForResult(nextIntent, 9);
				overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
						R.anim.umeng_fb_slide_out_from_left);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8
				&& resultCode == 8) {
			// The picker's "area" extra becomes region, and "location" is only the display text;
			// region empty here makes checkData reject the form.
			Bundle bd = data.getExtras();
			province = bd.getString("province");
			city = bd.getString("city");
			region = bd.getString("area");
			String area_text = bd.getString("location");
			if (StringUtils.isNotBlank(area_text)) {
				my_store_area.setText(area_text);
			}
			Log.i("store.debug", "province: " + province + " city: " + city
					+ " area: " + region);
		}
		if (requestCode == 9
				&& resultCode == 9) {
			// Passes result 9 on to this screen's caller, so a finished submission closes both
			// screens.
			setResult(9);
			finish();
		}
	}

	/**
	 * Validates in form order and stops at the first blank field, showing one message. Fields past
	 * that point keep their earlier values, but the Next bundle is only built when all checks
	 * pass.
	 */
	private boolean checkData() {
		boolean flag = false;
		title = my_store_name.getText().toString();
		if (StringUtils.isBlank(title)) {
			showMessage("请输入正确的店铺名称");
		} else if (StringUtils.isBlank(province)
				|| StringUtils.isBlank(city) || StringUtils.isBlank(region)) {
			showMessage("请选择店铺所在地区");
		} else {
			latitude = my_store_latitude.getText().toString();
			if (StringUtils.isBlank(latitude)) {
				showMessage("请输入店铺的纬度");
			} else {
				longitude = my_store_longitude.getText().toString();
				if (StringUtils.isBlank(longitude)) {
					showMessage("请输入店铺的经度");
				} else {
					address = my_store_address.getText().toString();
					if (StringUtils.isBlank(address)) {
						showMessage("请输入店铺的详细地址");
					} else {
						phone = my_store_contact.getText().toString();
						if (StringUtils.isBlank(phone)) {
							showMessage("请输入店铺的联系电话");
						} else {
							ship_price = my_store_shipping_price.getText()
									.toString();
							if (StringUtils.isBlank(ship_price)) {
								showMessage("请输入店铺的起配送价格");
							} else if (StringUtils.isBlank(person)) {
								showMessage("请选择卖家是否个人");
							} else {
								flag = true;
							}
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Uses a long toast so each validation message stays readable.
	 */
	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
