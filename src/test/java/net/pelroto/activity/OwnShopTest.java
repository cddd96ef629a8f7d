/*
 * Drives the user's own shop and its goods through every form, against the stub's shop and goods
 * tables. Robolectric does not hand a finished child's result back to its parent, so returnResult
 * does that with the original request intent. Pictures come from the Gallery provider, which
 * serves a temp copy of a drawable. Upload is recognised by the 160-pixel width of that copy.
 */
package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;
import net.pelroto.util.GetRealURL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Your own shop: open, edit and delete it; add, edit and delete its goods. */
public class OwnShopTest extends AppTest {

	/** The gallery: one picture, whose DATA column names an image file on disk. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by pickPicture before each pick; every query returns it as the single row.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sort) {
			// One DATA column, which the screens read as the image's file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as PNG.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the picture, picks the gallery's image and waits for its upload. */
	private static void pickPicture(Activity screen, int icon) throws Exception {
		File picture = File.createTempFile("picked", ".png");
		picture.deleteOnExit();
		// REPLACE_EXISTING is needed because createTempFile has already created the empty file.
		Files.copy(Paths.get("src/main/res/drawable/ck_wall.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picture.getAbsolutePath();
		// The authority must match the content uri returned as the pick result below.
		Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
		click(screen, icon);
		// The first dialog item must lead to an ACTION_PICK intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = nextStarted(screen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result is delivered by hand with the provider's uri, as if the gallery had returned
		// it.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
		waitForToast("上传成功");
	}

	/** Opens MyStoreDetailActivity's manage menu and picks an item. */
	private static void manage(MyStoreDetailActivity detail, int item) {
		// As the tests below use it, item 0 opens the edit form, 1 deletes the shop and 2 opens
		// the goods form.
		click(detail, R.id.tv_search);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Hands a child screen's result back to the screen that started it. */
	private static void returnResult(Activity parent, Intent request, Activity child) {
		waitFor(child::isFinishing);
		// The parent gets the child's own result code and data under the intent it used to start
		// the child.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static boolean showsUpload(ImageView picture) {
		// A width of 160 shows the displayed image is the picked copy rather than a placeholder.
		return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160;
	}

	private static ListView goods(Activity detail, int rows) {
		ListView list = (ListView) detail.findViewById(R.id.common_listview_modle);
		// The adapter holds one entry more than the goods: goods(detail, 1) waits for two entries,
		// and the goods row is read at index 1.
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
		return list;
	}

	/**
	 * Clicks every row whose text matches and returns the same screen, so calls can be chained.
	 */
	private static Activity pickRow(Activity screen, String title) {
		ListView list = (ListView) screen.findViewById(R.id.local_list1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(text(list.getAdapter().getView(i, null, list), R.id.area_list_item))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return screen;
	}

	@Test
	public void openAShopEndToEnd() throws Exception {
		// The seed user has no shop, so the detail screen finishes and starts the apply form.
		loginSeedUser();
		MyStoreDetailActivity none = start(MyStoreDetailActivity.class);
		waitFor(none::isFinishing);
		Intent apply = nextStarted(none);
		MyStoreActivity form = start(MyStoreActivity.class, apply);
		type(form, R.id.my_store_name, "晨跑俱乐部");
		click(form, R.id.my_store_next);
		// Without an area, the toast shows and no screen starts.
		assertEquals("请选择店铺所在地区", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(form));

		click(form, R.id.my_store_area);
		Intent toProvinces = nextStarted(form);
		// Province, city and area screens are stacked one on another.
		Activity provinces = pickRow(start(StoreLocaltionActivity.class, toProvinces), "广东");
		Intent toCities = nextStarted(provinces);
		Activity cities = pickRow(start(StoreCityActivity.class, toCities), "广州");
		Intent toAreas = nextStarted(cities);
		Activity areas = pickRow(start(StoreAreaActivity.class, toAreas), "天河区");
		// Results go back from the innermost screen outward, so each screen has its child's choice
		// before passing its own up.
		returnResult(cities, toAreas, areas);
		returnResult(provinces, toCities, cities);
		returnResult(form, toProvinces, provinces);
		assertEquals("广东 广州 天河区", text(form, R.id.my_store_area));

		type(form, R.id.my_store_latitude, "23.1");
		type(form, R.id.my_store_longitude, "113.3");
		type(form, R.id.my_store_address, "体育东路8号&9号");
		type(form, R.id.my_store_contact, "02012345678");
		type(form, R.id.my_store_shipping_price, "20");
		click(form, R.id.girl);
		click(form, R.id.my_store_next);
		Intent toNext = nextStarted(form);
		MyStoreNextActivity next = start(MyStoreNextActivity.class, toNext);
		type(next, R.id.my_store_describe, "每天早上六点集合=100%");
		click(next, R.id.my_store_submit);
		// Without a picture, the submit is refused and the shop table keeps its three seeded rows.
		assertEquals("请上传商店图片", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stub.rows("shop").size());
		pickPicture(next, R.id.my_store_icon);
		String base = GetRealURL.BASE;
		// With the server down, the sending dialog must close and the network toast show. The base
		// is then restored and the same submit succeeds.
		GetRealURL.BASE = "http://127.0.0.1:1/";
		click(next, R.id.my_store_submit);
		Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(() -> !sending.isShowing());
		assertEquals("请确认网络连接", ShadowToast.getTextOfLatestToast());
		GetRealURL.BASE = base;
		click(next, R.id.my_store_submit);
		waitForToast("申请成功");
		// The form finishes only after receiving the last step's result.
		returnResult(form, toNext, next);
		assertTrue(form.isFinishing());

		MyStoreDetailActivity mine = start(MyStoreDetailActivity.class);
		waitFor(() -> "晨跑俱乐部".equals(text(mine, R.id.tv_store_name)));
		assertEquals("体育东路8号&9号", text(mine, R.id.tv_store_address));
		waitFor(() -> showsUpload((ImageView) mine.findViewById(R.id.iv_store_img)));
		// The new shop is the fourth row; the stored person and region values are checked as the
		// stub recorded them.
		assertEquals("0", stub.rows("shop").get(3).get("person"));
		assertEquals("111", stub.rows("shop").get(3).get("region"));

		// The public shop page and the club search must also show the uploaded picture.
		Intent open = new Intent().putExtra("shop_id", stub.rows("shop").get(3).get("shop_id"));
		StoreDetailActivity page = start(StoreDetailActivity.class, open);
		waitFor(() -> showsUpload((ImageView) page.findViewById(R.id.iv_store_img)));
		SearchGoodsActivity search = start(SearchGoodsActivity.class);
		ListView clubs = ShopTest.switchToClubs(search);
		ShopTest.search(search, "晨跑");
		ShopTest.waitForRows(clubs, 1);
		ImageView row = (ImageView) clubs.getAdapter().getView(0, null, clubs).findViewById(R.id.store_Image);
		waitFor(() -> showsUpload(row));
	}

	@Test
	public void editTheShopThenDeleteIt() {
		// This seeded user already owns a shop.
		loginAs("13900139000");
		MyStoreDetailActivity detail = start(MyStoreDetailActivity.class);
		waitFor(() -> "小林私教工作室".equals(text(detail, R.id.tv_store_name)));
		manage(detail, 0);
		Intent toForm = nextStarted(detail);
		MyStoreActivity form = start(MyStoreActivity.class, toForm);
		assertEquals("编辑店铺", text(form, R.id.tv_top_title));
		type(form, R.id.my_store_name, "小林健身工作室");
		click(form, R.id.my_store_next);
		Intent toNext = nextStarted(form);
		MyStoreNextActivity next = start(MyStoreNextActivity.class, toNext);
		// When editing, submitting with no new picture still succeeds.
		click(next, R.id.my_store_submit);
		waitForToast("修改成功");
		returnResult(form, toNext, next);
		// Results return next to form, then form to detail; the detail screen must then show the
		// new name.
		returnResult(detail, toForm, form);
		waitFor(() -> "小林健身工作室".equals(text(detail, R.id.tv_store_name)));

		// Deleting finishes the detail screen; opening it again redirects to the apply form with
		// "from" set to "apply".
		manage(detail, 1);
		waitForToast("店铺删除成功");
		assertTrue(detail.isFinishing());
		MyStoreDetailActivity again = start(MyStoreDetailActivity.class);
		waitFor(again::isFinishing);
		Intent apply = nextStarted(again);
		assertEquals(MyStoreActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("apply", apply.getStringExtra("from"));
	}

	@Test
	public void addEditAndDeleteGoods() throws Exception {
		loginAs("13900139000");
		MyStoreDetailActivity detail = start(MyStoreDetailActivity.class);
		waitFor(() -> "小林私教工作室".equals(text(detail, R.id.tv_store_name)));
		manage(detail, 2);
		Intent toAdd = nextStarted(detail);
		MyGoodsActivity add = start(MyGoodsActivity.class, toAdd);
		type(add, R.id.my_goods_name, "拳击私教课");
		type(add, R.id.my_goods_price, "260");
		type(add, R.id.my_goods_describe, "十节拳击课&送手套=1");
		click(add, R.id.my_goods_add);
		// Without a picture, adding is refused with a toast.
		assertEquals("请上传酒品图片", ShadowToast.getTextOfLatestToast());
		pickPicture(add, R.id.my_goods_icon);
		click(add, R.id.my_goods_add);
		waitForToast("添加成功");
		returnResult(detail, toAdd, add);
		ListView list = goods(detail, 1);
		assertEquals("拳击私教课", text(list.getAdapter().getView(1, null, list), R.id.tv_goods_name));
		// The new goods is the fifth row; its attach id is set and its detail with & and = is
		// stored unchanged.
		assertTrue(stub.rows("goods").get(4).get("attach_id").length() > 0);
		assertEquals("十节拳击课&送手套=1", stub.rows("goods").get(4).get("detail"));

		// Row 1 is the first goods row, since index 0 holds the extra entry.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent toItem = nextStarted(detail);
		MyGoodsDetailActivity item = start(MyGoodsDetailActivity.class, toItem);
		waitFor(() -> "拳击私教课".equals(text(item, R.id.tv_goods_title)));
		click(item, R.id.tv_manager);
		// Item 0 of the goods menu opens the edit form, filled with the current price.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent toEdit = nextStarted(item);
		MyGoodsActivity edit = start(MyGoodsActivity.class, toEdit);
		assertEquals("260", text(edit, R.id.my_goods_price));
		type(edit, R.id.my_goods_price, "280");
		click(edit, R.id.my_goods_add);
		waitForToast("修改成功");
		returnResult(item, toEdit, edit);
		// After the edit result comes back, the goods screen must show the new price.
		waitFor(() -> "280".equals(text(item, R.id.goodsdetail_current_price)));

		click(item, R.id.tv_manager);
		// Item 1 of the same menu deletes the goods.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForToast("删除成功");
		// The last item is gone: the refresh comes back empty and the list empties with it.
		returnResult(detail, toItem, item);
		// Zero goods still leaves the one extra entry.
		goods(detail, 0);

		// A goods row for shop 9 with an empty attach id; its detail screen must still show the
		// title.
		stub.rows("goods").add(Map.of("item_id", "9", "shop_id", "9", "title", "无店课", "goods_grade", "好", "attach_id", ""));
		MyGoodsDetailActivity bare = start(MyGoodsDetailActivity.class, new Intent().putExtra("goods_id", "9"));
		waitFor(() -> "无店课".equals(text(bare, R.id.tv_goods_title)));
	}

	@Test
	public void anAreaListClosesItsDialogWhenTheServerIsDownOrTheScreenCloses() {
		Intent guangzhou = new Intent().putExtra("area_id", "11");
		// Inside this block the dialog is checked while it is still showing, and destroying the
		// screen must close it.
		synchronized (stub) {
			ActivityController<StoreAreaActivity> areas = Robolectric.buildActivity(StoreAreaActivity.class, guangzhou).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			areas.destroy();
			assertFalse(loading.isShowing());
		}
		// With the server down, the city and area lists must each close their loading dialog.
		GetRealURL.BASE = "http://127.0.0.1:1/";
		for (Class<? extends Activity> list : Arrays.asList(StoreCityActivity.class, StoreAreaActivity.class)) {
			start(list, guangzhou);
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> !loading.isShowing());
		}
	}
}
