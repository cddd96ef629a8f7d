/*
 * Feeds a ListView with store rows built from a list of ShopBean items. The two-argument
 * constructor keeps the caller's list and context, and getCount, getItem and getView read that
 * list by position. getView fills each row with the store logo through BitmapManager, the name, a
 * formatted distance, the minimum order amount, the address and the rating. formatDistance turns a
 * numeric distance string into a short meter or kilometer label. getDateTime is a separate helper
 * that getView does not call.
 */
package net.pelroto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.pelroto.bean.ShopBean;
import net.pelroto.util.BitmapManager;
import net.evtavio.chuanggu.R;

public class ShopAdapter extends BaseAdapter {
    private ArrayList<String> stringarr;
    private HashMap<String, Bitmap> hashmap = new HashMap<String, Bitmap>();
    private LayoutInflater mInflater;
    private Context mContext;

    public ShopAdapter() {
        super();
    }

    private List<ShopBean> shopList;

    public ShopAdapter(Context context, List<ShopBean> mData) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is stored by reference, so the adapter reads whatever the caller later puts in
        // it.
        shopList = mData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered, and its child views are looked up again on every
        // call because no holder is kept on the row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_store_row, null);
        }
        ShopBean bean = shopList.get(position);
        ShopHolder shopHolder = new ShopHolder();
        shopHolder.store_Image = (ImageView) convertView
                .findViewById(R.id.store_Image);
        shopHolder.store_name = (TextView) convertView
                .findViewById(R.id.store_name);
        shopHolder.store_rating = (RatingBar) convertView
                .findViewById(R.id.store_rating);
        shopHolder.distance_text = (TextView) convertView
                .findViewById(R.id.distance_text);
        shopHolder.send_text = (TextView) convertView
                .findViewById(R.id.send_text);
        shopHolder.no_business_image = (ImageView) convertView
                .findViewById(R.id.no_business_image);
        shopHolder.main_goods_image = (ImageView) convertView
                .findViewById(R.id.main_goods_image);
        shopHolder.main_goods_name_text = (TextView) convertView
                .findViewById(R.id.main_goods_name_text);
        shopHolder.lv_storeitem_murky = (ImageView) convertView
                .findViewById(R.id.lv_storeitem_murky);
        // A fresh placeholder bitmap and BitmapManager are created for each row; loadBitmap gets
        // the logo address, the target view and that placeholder.
        Bitmap defaultbd = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_store_logo);
        BitmapManager bmpManager=new BitmapManager();
        bmpManager.loadBitmap(bean.getThumbPic(), shopHolder.store_Image, defaultbd);
        shopHolder.store_name.setText(bean.getTitle());
        // The shop id rides on the name view's tag, so code holding the view can read it back.
        shopHolder.store_name.setTag(bean.getShopID());
        // The raw distance string goes through formatDistance; see the worked values there.
        shopHolder.distance_text.setText(formatDistance(bean.getDistance()));
        // The ship price is followed by a fixed suffix, so a ship price of 20 becomes "20元起送".
        shopHolder.send_text.setText(bean.getShipPrice() + "元起送");
        shopHolder.main_goods_name_text.setText(bean.getAddress());
        // Unlike the grade in the product rows, this grade is parsed with no blank check, so an
        // empty or non-numeric grade makes getView throw NumberFormatException.
        shopHolder.store_rating.setRating(Float.parseFloat(bean.getGrade()));
        return convertView;
    }

    /**
     * Compares only the two day-of-month digits before the last space with today's. It prefixes a
     * today, yesterday or two-days-ago marker to the time part, and otherwise returns the text
     * from index 5.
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
     * Commas are stripped first, so "1,234" parses as 1234. Values under 1000 stay in meters;
     * others are divided by 1000, and both are rounded half-up to one decimal, so 850.26 gives
     * "850.3米" and 1234 gives "1.2千米". A NumberFormatException prints its trace and leaves the
     * empty string as the result. A null distance throws NullPointerException at contains, which
     * this catch does not handle.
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
                // Double.toString keeps the decimal point, so 850 prints as "850.0米".
                matdistance = Double.toString(f1) + "米";
            } else {
                // Exactly 1000 reaches this branch and becomes "1.0千米".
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
     * Holds one row's child views for the duration of a single getView call.
     */
    class ShopHolder {
        private ImageView store_Image;
        private TextView store_name;
        private RatingBar store_rating;
        private TextView distance_text, send_text;
        private ImageView no_business_image;
        private ImageView main_goods_image, lv_storeitem_murky;
        private TextView main_goods_name_text;

    }

}
