package net.pelroto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.evtavio.chuanggu.R;

/**
 * Where the shop is: its name, address and coordinates. The map area (bmapView) is a plain
 * placeholder view: the map SDK's renderer is not part of this build.
 */
public class BaiduMapActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap);
		findViewById(R.id.titile_back_imageview).setOnClickListener(this);
		Bundle bd = getIntent().getExtras();
		ArrayList<String> lat = bd.getStringArrayList("lat");
		ArrayList<String> lon = bd.getStringArrayList("lon");
		ArrayList<String> name = bd.getStringArrayList("name");
		((TextView) findViewById(R.id.titile_text)).setText(name.get(0));
		((TextView) findViewById(R.id.tv_store_address)).setText(bd.getString("title"));
		((TextView) findViewById(R.id.overlay_info)).setText(lat.get(0) + ", " + lon.get(0));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
