package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;
import net.pelroto.widget.PullDownView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;
import org.robolectric.shadows.ShadowToast;

/** Search coaches and clubs, shop and goods pages, calls kept as orders, the map. */
public class ShopTest extends AppTest {

	static ListView waitForRows(ListView list, int count) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static Intent openRow(android.app.Activity screen, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted(screen);
	}

	static void search(android.app.Activity screen, String keyword) {
		type(screen, R.id.et_search, keyword);
		click(screen, R.id.tv_sure);
	}

	/** Switches the search to clubs through the type popup and returns the clubs' list. */
	static ListView switchToClubs(SearchGoodsActivity search) {
		click(search, R.id.text_switch);
		PopupWindow popup = shadowOf(AppData.glob).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.popinfo);
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		waitFor(() -> "会所".equals(text(search, R.id.text_switch)));
		assertTrue(!popup.isShowing());
		return (ListView) search.findViewById(R.id.common_listview_shop);
	}

	/** Confirms the call dialog and returns the call it starts. */
	private static Intent dial(android.app.Activity screen, int button) {
		click(screen, button);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
		return nextStarted(screen);
	}

	@Test
	public void searchCoachesThenClubsAndOpenAResultOfEach() {
		SearchGoodsActivity search = start(SearchGoodsActivity.class);
		search(search, " ");
		assertEquals("请输入关键字搜索", ShadowToast.getTextOfLatestToast());
		search(search, "游泳");
		ListView coaches = waitForRows((ListView) search.findViewById(R.id.common_listview_modle), 1);
		assertEquals("游泳教练课", rowText(coaches, 0, R.id.tv_goods_name));
		assertEquals("动感运动中心", rowText(coaches, 0, R.id.tv_sub_title));
		assertEquals("3", openRow(search, coaches, 0).getStringExtra("goods_id"));
		search(search, "网球");
		waitForToast("没有符合条件的教练");
		assertEquals(0, coaches.getAdapter().getCount());
		search.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(search.isFinishing());

		ListView clubs = switchToClubs(search);
		search(search, "会所");
		waitForRows(clubs, 1);
		assertEquals("阳光健身会所", rowText(clubs, 0, R.id.store_name));
		assertEquals("30元起送", rowText(clubs, 0, R.id.send_text));
		RatingBar stars = (RatingBar) clubs.getAdapter().getView(0, null, clubs).findViewById(R.id.store_rating);
		assertEquals(4.5f, stars.getRating(), 0.01f);
		Intent shop = openRow(search, clubs, 0);
		assertEquals(StoreDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shop_id"));
		search(search, "网球");
		waitForToast("没有符合条件的会所");
	}

	@Test
	public void shopPageSearchInsideItAndItsMapAndCall() {
		loginSeedUser();
		StoreDetailActivity shop = start(StoreDetailActivity.class, new Intent().putExtra("shop_id", "2"));
		ListView goods = waitForRows((ListView) shop.findViewById(R.id.common_listview_modle), 3);
		assertEquals("动感运动中心", text(shop, R.id.tv_store_name));
		assertEquals("科技园2号", text(shop, R.id.tv_store_address));
		assertEquals("攀岩教练课", rowText(goods, 2, R.id.tv_goods_name));
		assertEquals("4", openRow(shop, goods, 2).getStringExtra("goods_id"));

		click(shop, R.id.tv_search);
		SearchGoodsStoreActivity inside = start(SearchGoodsStoreActivity.class, nextStarted(shop));
		ListView found = ((PullDownView) inside.findViewById(R.id.common_listview_modle)).getListView();
		search(inside, "游泳");
		waitFor(() -> found.getAdapter().getCount() == 1 && "游泳教练课".equals(rowText(found, 0, R.id.tv_goods_name)));
		search(inside, "攀岩");
		waitFor(() -> "攀岩教练课".equals(rowText(found, 0, R.id.tv_goods_name)));
		assertEquals(1, found.getAdapter().getCount());
		inside.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(inside.isFinishing());

		click(shop, R.id.ll_address);
		BaiduMapActivity map = start(BaiduMapActivity.class, nextStarted(shop));
		assertEquals("动感运动中心", text(map, R.id.titile_text));
		assertEquals("科技园2号", text(map, R.id.tv_store_address));
		assertEquals("22.54, 113.95", text(map, R.id.overlay_info));

		assertEquals("tel:07558880002", dial(shop, R.id.ll_phone).getDataString());
		waitFor(() -> stub.rows("order").size() == 1);
		assertEquals("2", stub.rows("order").get(0).get("shop_id"));
	}

	@Test
	public void aCallFromAGoodsPageShowsInTheOrders() {
		loginSeedUser();
		GoodsDetailActivity goods = start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", "1"));
		waitFor(() -> "力量训练教练课".equals(text(goods, R.id.tv_goods_title)));
		assertEquals("阳光健身会所", text(goods, R.id.tv_shop_name));
		assertEquals("200", text(goods, R.id.goodsdetail_current_price));
		assertEquals("02088880001", text(goods, R.id.store_contacts));
		assertEquals("android.intent.action.CALL", dial(goods, R.id.bt_phone).getAction());
		waitFor(() -> stub.rows("order").size() == 1);
		Map<String, String> order = stub.rows("order").get(0);
		assertEquals("1", order.get("goods_id"));
		order.put("ctime", String.valueOf(LocalDate.now().atTime(14, 5).atZone(ZoneId.systemDefault()).toEpochSecond()));

		UserNewOrdersActivity orders = start(UserNewOrdersActivity.class);
		ListView list = ((PullDownView) orders.findViewById(R.id.user_order_list)).getListView();
		waitForRows(list, 1);
		assertEquals("阳光健身会所", rowText(list, 0, R.id.store_name));
		assertEquals("力量训练教练课", rowText(list, 0, R.id.goods_name));
		assertEquals(order.get("rec_id"), rowText(list, 0, R.id.order_id));
		assertEquals("14:05", rowText(list, 0, R.id.tv_order_time));

		click(goods, R.id.tv_into_shop);
		assertEquals("1", nextStarted(goods).getStringExtra("shop_id"));
	}

	@Test
	public void aGoodsPageOpensWithoutDistanceGradeOrAnyReply() {
		stub.rows("goods").add(Map.of("item_id", "9", "shop_id", "9", "title", "无店课", "attach_id", ""));
		GoodsDetailActivity goods = start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", "9"));
		waitFor(() -> "无店课".equals(text(goods, R.id.tv_goods_title)));
		assertEquals(0f, ((RatingBar) goods.findViewById(R.id.store_ratingbar)).getRating(), 0f);

		GetRealURL.BASE = "http://127.0.0.1:1/";
		GoodsDetailActivity none = start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", "1"));
		waitFor(() -> none.findViewById(R.id.load_data_layout).getVisibility() == View.GONE);
		assertEquals("", text(none, R.id.tv_goods_title));
	}
}
