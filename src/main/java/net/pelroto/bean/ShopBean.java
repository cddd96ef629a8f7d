package net.pelroto.bean;

/** A shop, as the club search lists it. */
public class ShopBean {
	private String shop_id;
	private String title;
	private String thumb_pic;
	private String detail;
	private String contact;
	private String phone;
	private String address;
	private String latitude;
	private String longitude;
	private String grade;
	private String ship_price;
	private String distance;
	private String area;

	public String getShopID() {
		return shop_id;
	}

	public void setShopID(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbPic() {
		return thumb_pic;
	}

	public void setThumbPic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getShipPrice() {
		return ship_price;
	}

	public void setShipPrice(String ship_price) {
		this.ship_price = ship_price;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
