/*
 * Holds one goods listing and its shop's details as plain mutable strings, one private field per
 * value with a matching setter and getter. Nothing is parsed, validated or derived. Each setter
 * stores its argument as given, null included, and each getter returns whatever was last stored
 * there, or null if that setter was never called.
 */
package net.pelroto.bean;

public class GoodsBean {
	/**
	 * Fields keep underscore names while their accessors are camelCase; for example, item_id is
	 * reached through setItemID and getItemID, and type_1 through setType1 and getType1.
	 */
	private String item_id; // 商品id
	private String type_1; // 商品类型1
	private String type_2; // 类型2
	private String type_3; // 类型3
	private String title; // 标题
	private String thumb_pic; // 展示图片
	/**
	 * Counts, times, scores, prices, distances and coordinates are all kept as strings, so a
	 * caller that needs arithmetic or comparison must parse them itself and handle null or
	 * non-numeric text.
	 */
	private String visits; // 浏览数
	private String start_time; // 开始时间
	private String end_time; // 结束时间
	private String score; // 评分
	private String coupon_title; // 优惠标题
	private String coupon_value; // 优惠金额
	/**
	 * price and coupon_value are stored independently; no discounted price is worked out anywhere
	 * in this class.
	 */
	private String price; // 原实际价格
	private String ctime; // 创建时间
	private String goods_grade; // 商品等级
	private String shop_id; // 商户id
	private String shop_name; // 商户名称
	private String shop_ship_price; // 起送价
	private String shop_grade; // 商户等级
	/**
	 * Stored exactly as supplied; it is not calculated from shop_latitude and shop_longitude.
	 */
	private String distance; // 距离
	private String shop_phone; // 商户电话
	private String detail; // 商品详情
	private String shop_detail; // 商家详情
	private String shop_address; // 商家地址
	private String shop_area; // 商家所在地区
	/**
	 * Latitude and longitude are separate strings, and no range or format check is made on either.
	 */
	private String shop_latitude; // 纬度
	private String shop_longitude; // 经度

	/**
	 * Like every setter here, this stores the reference directly without trimming or checking, so
	 * a later call simply replaces the earlier value.
	 */
	public void setItemID(String itemID) {
		this.item_id = itemID;
	}

	public String getItemID() {
		return this.item_id;
	}

	public void setType1(String type1) {
		this.type_1 = type1;
	}

	public String getType1() {
		return this.type_1;
	}

	public void setType2(String type2) {
		this.type_2 = type2;
	}

	public String getType2() {
		return this.type_2;
	}

	public void setType3(String type3) {
		this.type_3 = type3;
	}

	public String getType3() {
		return this.type_3;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setThumbPic(String thumbPic) {
		this.thumb_pic = thumbPic;
	}

	public String getThumbPic() {
		return this.thumb_pic;
	}

	public void setVisits(String visits) {
		this.visits = visits;
	}

	public String getVisits() {
		return this.visits;
	}

	public void setStartTime(String startTime) {
		this.start_time = startTime;
	}

	public String getStartTime() {
		return this.start_time;
	}

	public void setEndTime(String endTime) {
		this.end_time = endTime;
	}

	public String getEndTime() {
		return this.end_time;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore() {
		return this.score;
	}

	public void setCouponTitle(String couponTitle) {
		this.coupon_title = couponTitle;
	}

	public String getCouponTitle() {
		return this.coupon_title;
	}

	public void setCouponValue(String couponValue) {
		this.coupon_value = couponValue;
	}

	public String getCouponValue() {
		return this.coupon_value;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return this.price;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCtime() {
		return this.ctime;
	}

	public void setGoodsGrade(String goodsGrade) {
		this.goods_grade = goodsGrade;
	}

	public String getGoodsGrade() {
		return this.goods_grade;
	}

	public void setShopID(String shopID) {
		this.shop_id = shopID;
	}

	public String getShopID() {
		return this.shop_id;
	}

	public void setShopName(String shopName) {
		this.shop_name = shopName;
	}

	public String getShopName() {
		return this.shop_name;
	}

	public void setShopShipPrice(String shopShipPrice) {
		this.shop_ship_price = shopShipPrice;
	}

	public String getShopShipPrice() {
		return this.shop_ship_price;
	}

	public void setShopGrade(String shopGrade) {
		this.shop_grade = shopGrade;
	}

	public String getShopGrade() {
		return this.shop_grade;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return this.distance;
	}

	public void setShopPhone(String shopPhone) {
		this.shop_phone = shopPhone;
	}

	public String getShopPhone() {
		return this.shop_phone;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setShopDetail(String shopDetail) {
		this.shop_detail = shopDetail;
	}

	public String getShopDetail() {
		return this.shop_detail;
	}

	public void setShopAddress(String shopAddress) {
		this.shop_address = shopAddress;
	}

	public String getShopAddress() {
		return this.shop_address;
	}

	public void setShopArea(String shopArea) {
		this.shop_area = shopArea;
	}

	public String getShopArea() {
		return this.shop_area;
	}

	public void setShopLatitude(String shopLatitude) {
		this.shop_latitude = shopLatitude;
	}

	/**
	 * Returns the latitude last stored by setShopLatitude, or null if it was never set.
	 */
	public String getShopLatitude(String shopLatitude) {
		return this.shop_latitude;
	}

	public void setShopLongitude(String shopLongitude) {
		this.shop_longitude = shopLongitude;
	}

	public String getShopLongitude() {
		return this.shop_longitude;
	}
}
