/*
 * Feeds a ListView with order rows, where each order is a map of string fields. getView reads the
 * keys rec_id, ctime, shop_name and goods_name from the map at the given position. It formats the
 * creation time as a date and a clock time and wires a button that shows a short toast. getCount,
 * getItem and getView all read the list passed to the constructor, by position. getDateTime and
 * formatDistance are helpers that getView does not call.
 */
package net.pelroto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

public class UserOrderAdapter extends BaseAdapter {
	private ArrayList<String> stringarr;
	private HashMap<String, Bitmap> hashmap = new HashMap<String, Bitmap>();
	private LayoutInflater mInflater;
	private Context mContext;

	public UserOrderAdapter() {
		super();
	}

	private List<HashMap<String, String>> orderList;

	public UserOrderAdapter(Context context, List<HashMap<String, String>> mData) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is stored by reference, so the adapter reads whatever the caller later puts in
		// it.
		orderList = mData;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when offered, and its child views are looked up again on each
		// call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_item, null);
		}
		HashMap<String, String> map = orderList.get(position);
		OrderHolder shopHolder = new OrderHolder();
		shopHolder.order_id = (TextView) convertView.findViewById(R.id.order_id);
		shopHolder.tv_order_date = (TextView) convertView
				.findViewById(R.id.tv_order_date);
		shopHolder.tv_order_time = (TextView) convertView
				.findViewById(R.id.tv_order_time);
		shopHolder.count_time = (TextView) convertView
				.findViewById(R.id.count_time);
		shopHolder.but_order_ok = (Button) convertView
				.findViewById(R.id.but_order_ok);
		shopHolder.store_name = (TextView) convertView
				.findViewById(R.id.store_name);
		shopHolder.goods_name = (TextView) convertView
				.findViewById(R.id.goods_name);
		shopHolder.order_id
				.setText(map.get("rec_id"));
		// ctime is in seconds; append "000" to get milliseconds
		Date d = new Date(Long.parseLong(map.get("ctime") + "000"));
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.CHINA);
		// "HH" is the 24-hour clock, so an afternoon order shows 14:05.
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		// Neither formatter is given a time zone, so both use the device's default zone.
		String date = sf.format(d);
		String time = sf1.format(d);
		shopHolder.tv_order_date.setText(date);
		shopHolder.tv_order_time.setText(time);
		// A blank or missing name sets an empty string instead of leaving the view alone, so a
		// recycled row never shows the previous order's shop or goods name.
		if (StringUtils.isNotBlank(map.get("shop_name"))) {
			shopHolder.store_name.setText(map.get("shop_name"));

		} else {
			shopHolder.store_name.setText("");
		}
		if (StringUtils.isNotBlank(map.get("goods_name"))) {
			shopHolder.goods_name.setText(map.get("goods_name"));

		} else {
			shopHolder.goods_name.setText("");
		}
		// Each bind replaces the button's previous listener. The toast is the same for every row
		// and does not read the position or the order data.
		shopHolder.but_order_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "谢谢", Toast.LENGTH_LONG).show();
			}
		});
		
		
		return convertView;
	}

	/**
	 * Compares only the two day-of-month digits before the last space with today's. It prefixes a
	 * today, yesterday or two-days-ago marker to the time part, and otherwise returns the text
	 * from index 5 on.
	 */
	public String getDateTime(String times) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		String tim = sDateFormat.format(new Date());
		String time = times.substring(times.lastIndexOf(" ") + 1,
				times.length());
		String day = times.substring(times.lastIndexOf(" ") - 2,
				times.lastIndexOf(" "));
		String today = tim.substring(8, 10);
		if (day.equals(today)) {
			time = "今天" + time;
		} else {
			int dayNum = Integer.parseInt(day);
			int todayNum = Integer.parseInt(today);
			if (dayNum < todayNum) {
				int daysAgo = todayNum - dayNum;
				if (daysAgo == 1) {
					time = "昨天" + time;
				} else if (daysAgo == 2) {
					time = "前天" + time;
				} else {
					time = times.substring(5, times.length());
				}
			} else {
				time = times.substring(5, times.length());
			}

		}
		return time;
	}

	/**
	 * Strips commas, keeps values under 1000 in meters and divides others by 1000 for kilometers,
	 * rounding half-up to one decimal: 1234 gives "1.2千米". A number that cannot be parsed returns
	 * the empty string.
	 */
	private String formatDistance(String distance) {
		double disf;
		String matdistance = "";
		try {
			if (distance.contains(",")) {
				distance = distance.replaceAll(",", "");
			}
			disf = Double.parseDouble(distance);
			if (disf < 1000) {
				BigDecimal b = new BigDecimal(disf);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				matdistance = Double.toString(f1) + "米";
			} else {
				disf = disf / 1000;
				BigDecimal b = new BigDecimal(disf);
				double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				matdistance = Double.toString(f1) + "千米";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return matdistance;

	}

	/**
	 * Holds one row's child views for a single getView call.
	 */
	class OrderHolder {
		private TextView goods_name;
		private TextView order_id;
		private TextView tv_order_date;
		private TextView tv_order_time;
		private Button but_order_ok;
		private TextView count_time;
		private TextView store_name;

	}

}
