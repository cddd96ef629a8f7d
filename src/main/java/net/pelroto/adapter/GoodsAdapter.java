/*
 * Feeds a ListView with product rows built from a list of GoodsBean items. The two-argument
 * constructor stores the caller's list and context, and getCount, getItem and getView all read
 * that list by position, so it has to be set before the adapter is used. getView reuses or
 * inflates a row, looks up its child views, hands the thumbnail to BitmapManager with a
 * placeholder, and writes the title, shop name, prices and rating. getDateTime is a separate
 * helper that turns a timestamp string into a relative label.
 */
package net.pelroto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.pelroto.bean.GoodsBean;
import net.pelroto.util.BitmapManager;
import net.pelroto.util.StringUtils;
import net.evtavio.chuanggu.R;

public class GoodsAdapter extends BaseAdapter {
    private ArrayList<String> stringarr;
    private HashMap<String, Bitmap> hashmap = new HashMap<String, Bitmap>();
    private LayoutInflater mInflater;
    private Context mContext;

    public GoodsAdapter() {
        super();
    }

    private List<GoodsBean> goodsList;

    public GoodsAdapter(Context context, List<GoodsBean> mData) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept by reference, not copied, so later changes to that list are
        // what the adapter reads.
        goodsList = mData;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row offered by the list, and a new one is inflated only when
        // none is given. No holder is stored on the row, so every child view is looked up again on
        // each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_goods_list, null);
        }
        GoodsBean bean = goodsList.get(position);
        GoodsHolder goodsHolder = new GoodsHolder();
        goodsHolder.iv_goods_img = (ImageView) convertView
                .findViewById(R.id.iv_goods_img);
        goodsHolder.tv_goods_name = (TextView) convertView
                .findViewById(R.id.tv_goods_name);
        goodsHolder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
        goodsHolder.tv_sub_title = (TextView) convertView
                .findViewById(R.id.tv_sub_title);
        goodsHolder.flag_current_price = (TextView) convertView
                .findViewById(R.id.flag_current_price);
        goodsHolder.tv_current_price = (TextView) convertView
                .findViewById(R.id.tv_current_price);
        goodsHolder.tv_current_price_point = (TextView) convertView
                .findViewById(R.id.tv_current_price_point);
        goodsHolder.tv_market_price = (TextView) convertView
                .findViewById(R.id.tv_market_price);
        goodsHolder.good_rating = (RatingBar) convertView.findViewById(R.id.good_rating);

        Bitmap defaultbd = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_goods_list);
        BitmapManager bmpManager=new BitmapManager();

        bmpManager.loadBitmap(bean.getThumbPic(), goodsHolder.iv_goods_img, defaultbd);
        goodsHolder.tv_goods_name.setText(bean.getTitle());
        // The tag lets code that holds the name view recover the item id.
        goodsHolder.tv_goods_name.setTag(bean.getItemID());
        goodsHolder.tv_current_price.setText(bean.getPrice());
        goodsHolder.tv_sub_title.setText(bean.getShopName());
        // The same price appears again behind a ¥ sign, struck through from index 0 to the span's
        // full length, so a price of 25 shows as a struck-through "¥25".
        SpannableString span = new SpannableString("\u00A5" + bean.getPrice());
        span.setSpan(new StrikethroughSpan(), 0, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        goodsHolder.tv_market_price.setText(span);
        // The grade is parsed only when it is not blank, but a grade that is not a number still
        // makes Float.parseFloat throw NumberFormatException.
        if (StringUtils.isNotBlank(bean.getGoodsGrade())) {
            goodsHolder.good_rating.setRating(Float.parseFloat(bean.getGoodsGrade()));
        }
        return convertView;
    }

    /**
     * Expects the time after the last space and the two-digit day of month right before that
     * space; a string without a space, or with a non-digit day, throws. Only the day of month is
     * compared with today's. With day 12 and time 08:30, today 12 gives "今天08:30", today 13 gives
     * "昨天08:30" and today 14 gives "前天08:30". Any other case, including a day larger than today's,
     * returns the string from index 5 on.
     */
    public String getDateTime(String times) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd   hh:mm:ss");
        String tim = sDateFormat.format(new Date());
        String time = times.substring(times.lastIndexOf(" ") + 1,
                times.length());
        String day = times.substring(times.lastIndexOf(" ") - 2,
                times.lastIndexOf(" "));
        // Characters 8 to 10 of the formatted current time are today's two-digit day of month.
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

    class GoodsHolder {
        private ImageView iv_goods_img;
        private TextView tv_goods_name;
        private ImageView iv_flag;
        private TextView tv_sub_title;
        private TextView flag_current_price;
        private TextView tv_current_price;
        private TextView tv_current_price_point;
        private TextView tv_market_price;
        private RatingBar good_rating;
    }

}
