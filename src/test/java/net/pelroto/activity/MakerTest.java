/*
 * Checks the maker screens against the stub's seeded makers, products and teams. The helpers read
 * each row through the adapter and click items through the list, then return the intent the screen
 * started. Like counts are checked again through newly built row views, because the views taken
 * earlier keep their old text. The like-then-reload test holds the stub's lock to catch the moment
 * the grid is empty.
 */
package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evtavio.chuanggu.CKProductInfoActivity;
import net.evtavio.chuanggu.CKTeamInfoActivity;
import net.evtavio.chuanggu.CKUserInfoActivity;
import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;

import org.junit.Test;

/** The maker lists, likes, a maker's profile, products, teams and the wall. */
public class MakerTest extends AppTest {

	/** Waits until the list or grid holds {@code count} rows, then returns each row's view. */
	private static List<View> rows(Activity screen, int listId, int count) {
		// Waits for the exact count, not merely a non-empty adapter, so a stale or partial load
		// fails here.
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() == count);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a separate view for each row, independent
			// of the grid's on-screen children.
			out.add(list.getAdapter().getView(i, null, (android.view.ViewGroup) list));
		}
		return out;
	}

	private static Intent open(Activity screen, int listId, View row, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// The item id passed is the position itself; the started intent, or null if none, is read
		// straight after.
		list.performItemClick(row, position, position);
		return nextStarted(screen);
	}

	@Test
	public void eachGridShowsTheMakersItsFilterSelects() {
		// Screens, names and likes are parallel by index: screen s must list names[s] in that
		// order with likes[s]. For example, the last screen lists all four makers and each other
		// screen lists two.
		Class<?>[] screens = { CKGrilGodActivity.class, FeedByUserActivity.class, CKShehuiActivity.class,
				CKStudentActivity.class, CKAllOfPerActivity.class };
		String[][] names = { { "林晓", "陈静" }, { "王磊", "赵强" }, { "陈静", "赵强" }, { "林晓", "王磊" },
				{ "林晓", "王磊", "陈静", "赵强" } };
		String[][] likes = { { "3", "4" }, { "7", "2" }, { "4", "2" }, { "3", "7" }, { "3", "7", "4", "2" } };
		for (int s = 0; s < screens.length; s++) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) screens[s]);
			List<View> cells = rows(screen, R.id.ck_nanshen_gridview, names[s].length);
			for (int i = 0; i < cells.size(); i++) {
				assertEquals(names[s][i], text(cells.get(i), R.id.ck_user_name));
				assertEquals(likes[s][i], text(cells.get(i), R.id.ck_user_zan_num));
			}
			// Clicking the first cell of every screen must start the profile screen.
			Intent profile = open(screen, R.id.ck_nanshen_gridview, cells.get(0), 0);
			assertEquals(CKUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		}
	}

	@Test
	public void aLikeRaisesTheCountShown() {
		CKGrilGodActivity screen = start(CKGrilGodActivity.class);
		// The second cell on this screen shows 4 likes (see likes[0][1] above), so one like must
		// show 5.
		View cell = rows(screen, R.id.ck_nanshen_gridview, 2).get(1);
		cell.findViewById(R.id.ck_user_zan).performClick();
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.ck_nanshen_gridview);
		// A new view is built on each check because the cell taken before the click keeps its old
		// count.
		waitFor(() -> grid.getAdapter().getCount() == 2
				&& "5".equals(text(grid.getAdapter().getView(1, null, grid), R.id.ck_user_zan_num)));
	}

	/** While the reload after a like is held up, each grid has been told that its rows are gone. */
	@Test
	public void aLikeEmptiesTheGridUntilItsReloadComes() throws Exception {
		Class<?>[] screens = { CKAllOfPerActivity.class, CKStudentActivity.class, FeedByUserActivity.class };
		// Row counts parallel to the screens above; the first screen shows all four makers.
		int[] counts = { 4, 2, 2 };
		for (int s = 0; s < screens.length; s++) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) screens[s]);
			View cell = rows(screen, R.id.ck_nanshen_gridview, counts[s]).get(0);
			// Finds the stub's row for the maker named in the cell so its support value can be
			// watched.
			Map<String, String> maker = stub.rows("maker").stream()
					.filter(m -> m.get("name").equals(text(cell, R.id.ck_user_name))).findFirst().get();
			String likes = maker.get("support");
			cell.findViewById(R.id.ck_user_zan).performClick();
			// Polls for at most 200 × 50 ms, about ten seconds, until the stub's value changes,
			// which shows the like request has reached the server.
			for (int i = 0; i < 200 && likes.equals(maker.get("support")); i++) {
				Thread.sleep(50);
			}
			AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.ck_nanshen_gridview);
			// Inside this block the reload is held up, so the adapter must report zero rows. The
			// grid's own count must agree, showing that the grid was told about the change.
			synchronized (stub) {
				waitFor(() -> grid.getAdapter().getCount() == 0);
				assertEquals(0, grid.getCount());
			}
			// Once the lock is released, the reload must fill the grid again.
			waitFor(() -> grid.getAdapter().getCount() > 0);
		}
	}

	@Test
	public void aMakerWithoutAnIdStillOpensAProfile() {
		// A maker row with no id key, added last, so each screen now shows three cells with this
		// one at index 2.
		stub.rows("maker").add(Map.of("name", "无名", "sex", "1", "state", "0", "team", "1", "support", "0"));
		for (Class<?> type : new Class<?>[] { FeedByUserActivity.class, CKStudentActivity.class }) {
			@SuppressWarnings("unchecked")
			Activity screen = start((Class<Activity>) type);
			View cell = rows(screen, R.id.ck_nanshen_gridview, 3).get(2);
			assertEquals("无名", text(cell, R.id.ck_user_name));
			Intent profile = open(screen, R.id.ck_nanshen_gridview, cell, 2);
			assertEquals(CKUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		}
	}

	@Test
	public void theProfileShowsDetailsTeamMembersAndProducts() {
		// Profile for maker id 3; the texts checked here come from the stub's seed data.
		CKUserInfoActivity profile = start(CKUserInfoActivity.class, new Intent().putExtra("id", "3"));
		waitFor(() -> "陈静".equals(text(profile, R.id.ck_user_name)));
		assertEquals("回族", text(profile, R.id.ck_user_minzu));
		assertEquals("开源机器人的软件负责人。", text(profile, R.id.ck_intro_txt));
		assertEquals("星火团队做开源机器人。", text(profile, R.id.ck_group_txt));
		// The member tab must show the member grid and hide the intro text.
		click(profile, R.id.ck_member_tab);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ck_user_gridview).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.ck_intro_txt).getVisibility());
		List<View> members = rows(profile, R.id.ck_user_gridview, 2);
		assertEquals("赵强", text(members.get(1), R.id.ck_user_name));
		members.get(1).findViewById(R.id.ck_user_zan).performClick();
		// The rows are rebuilt inside the wait, so the count is read from a fresh view after the
		// like.
		waitFor(() -> "3".equals(text(rows(profile, R.id.ck_user_gridview, 2).get(1), R.id.ck_user_zan_num)));
		// The click goes to the row view itself, and must start a profile for the second member's
		// id, 4.
		members.get(1).performClick();
		assertEquals("4", nextStarted(profile).getStringExtra("id"));
		click(profile, R.id.ck_product_tab);
		// The product tab shows one product; a like must bring its count to 10, and clicking it
		// opens that product's page with id 2.
		List<View> products = rows(profile, R.id.ck_shenqi_listview, 1);
		assertEquals("桌面机械臂", text(products.get(0), R.id.ck_shenqi_name));
		products.get(0).findViewById(R.id.ck_user_zan).performClick();
		waitFor(() -> "10".equals(text(rows(profile, R.id.ck_shenqi_listview, 1).get(0), R.id.ck_shenqi_num)));
		products.get(0).performClick();
		Intent product = nextStarted(profile);
		assertEquals(CKProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("id"));
	}

	@Test
	public void productListToProductPageToItsTeam() {
		CKAllShenQiActivity list = start(CKAllShenQiActivity.class);
		List<View> products = rows(list, R.id.ck_nanshen_gridview, 3);
		assertEquals("智能台灯", text(products.get(0), R.id.ck_shenqi_name));
		Intent open = open(list, R.id.ck_nanshen_gridview, products.get(0), 0);
		// The intent from the list is passed in unchanged, so the product page receives the extras
		// the list put on it.
		CKProductInfoActivity product = start(CKProductInfoActivity.class, open);
		waitFor(() -> "智能台灯".equals(text(product, R.id.ck_user_name)));
		assertEquals("199", text(product, R.id.ck_product_price));
		assertEquals("20", text(product, R.id.ck_store_num));
		assertEquals("云端工作室", text(product, R.id.ck_team_name));
		click(product, R.id.ck_user_zan);
		// A like on the product page must show 7; tapping the team name then opens the team
		// screen.
		waitFor(() -> "7".equals(text(product, R.id.ck_zan_num)));
		click(product, R.id.ck_team_name);
		CKTeamInfoActivity team = start(CKTeamInfoActivity.class, nextStarted(product));
		waitFor(() -> "云端工作室".equals(text(team, R.id.ck_user_name)));
		assertEquals("做智能硬件的学生团队", text(team, R.id.ck_product_resume));
		assertEquals("云端工作室专注校园智能硬件。", text(team, R.id.ck_intro_txt));
	}

	@Test
	public void theWallShowsItsPicture() {
		CKQiangActivity wall = start(CKQiangActivity.class);
		ImageView image = (ImageView) wall.findViewById(R.id.ck_wall_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// Width 160 is the same width OwnShopTest's showsUpload uses to recognise its uploaded
		// picture.
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}
