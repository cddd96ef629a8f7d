/*
 * Checks the two article hubs, the article screen and comments against the stub. checkHub compares
 * each list's first title in the fixed order of LISTS. It then clicks every ad page the pager has
 * created and collects the article ids they open. Pointing the base URL at port 1 makes every
 * request fail, which tests how the screens handle a server that is down.
 */
package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;
import net.pelroto.util.GetRealURL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The two article hubs, reading an article and commenting on it. */
public class NewsTest extends AppTest {
	/**
	 * Order matters: checkHub pairs titles with these ids by index, so the news hub's five titles
	 * check only the first five lists.
	 */
	private static final int[] LISTS = { R.id.ck_toutiao_listview, R.id.ck_kuaibao_listview,
			R.id.ck_zixun_listview, R.id.ck_o2o_listview, R.id.ck_zhinan_listview, R.id.ck_news_listview };

	/** Checks each list's first title and the ads' pages; returns the article ids the ads open. */
	private static Set<String> checkHub(Activity hub, String[] firstTitles, int ads, String from) {
		for (int i = 0; i < firstTitles.length; i++) {
			ListView list = (ListView) hub.findViewById(LISTS[i]);
			// Each list is waited on separately because each loads on its own.
			waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(firstTitles[i], text(list.getAdapter().getView(0, null, list), R.id.ck_shenqi_name));
		}
		ViewPager pager = (ViewPager) hub.findViewById(R.id.advertiPages);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(ads, pager.getAdapter().getCount());
		// Letting the main looper run for a moment gives the pager time to create its page views.
		// Only pages that exist as children are clicked, so the set can hold fewer ids than there
		// are ads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent detail = nextStarted(hub);
			// Each ad's intent must name the hub in "from"; the set gathers the article ids.
			assertEquals(from, detail.getStringExtra("from"));
			opened.add(detail.getStringExtra("hotid"));
		}
		return opened;
	}

	@Test
	public void newsHubShowsItsAdsAndFiveLists() {
		CKAllNewsActivity hub = start(CKAllNewsActivity.class);
		Set<String> ads = checkHub(hub, new String[] { "生活：创客的一天", "指南：如何组队", "评测：三款开发板",
				"资讯：智能硬件趋势", "空间广告：新空间开放" }, 2, "news");
		// The news hub's two ads must open articles 1 and 2 exactly.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1", "2")), ads);
	}

	@Test
	public void settingHubShowsAtMostFiveAdsAndSixLists() {
		SettingActivity hub = start(SettingActivity.class);
		Set<String> ads = checkHub(hub, new String[] { "头条：创客大赛启动", "快报：三支团队获投资", "资讯：智能硬件趋势",
				"评测：三款开发板", "指南：如何组队", "生活：创客的一天" }, 5, "kongjian");
		// Only the presence of article 3 is checked among the setting hub's five ads.
		assertTrue(ads.contains("3"));
	}

	@Test
	public void anArticleOpensFromARowAndCountsTheRead() {
		CKAllNewsActivity hub = start(CKAllNewsActivity.class);
		ListView list = (ListView) hub.findViewById(R.id.ck_toutiao_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The first row of the first list must open article 19.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = nextStarted(hub);
		assertEquals("19", open.getStringExtra("hotid"));
		MsgNews_Detail detail = start(MsgNews_Detail.class, open);
		waitFor(() -> "生活：创客的一天".equals(text(detail, R.id.msgdeatil_title)));
		assertEquals("生活：创客的一天的正文。", text(detail, R.id.msgdeatil_content).trim());
		// The poster line must end with the read count text the server returned.
		assertTrue(text(detail, R.id.msgdeatil_poster).endsWith("阅读：58"));

		// Port 1 makes the request fail; the screen must still hide its progress bar and leave the
		// title empty.
		GetRealURL.BASE = "http://127.0.0.1:1/";
		MsgNews_Detail none = start(MsgNews_Detail.class, open);
		waitFor(() -> none.findViewById(R.id.myProgress).getVisibility() == View.GONE);
		assertEquals("", text(none, R.id.msgdeatil_title));
	}

	@Test
	public void aCommentIsStoredAndTheBoxCleared() {
		MsgNews_Detail detail = start(MsgNews_Detail.class,
				new Intent().putExtra("hotid", "9").putExtra("from", "kongjian"));
		waitFor(() -> "头条：创客大赛启动".equals(text(detail, R.id.msgdeatil_title)));
		click(detail, R.id.school_comment_bt);
		// An empty box gives a toast and stores nothing.
		assertEquals("您还没写评论呢", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.rows("comment").isEmpty());
		// The text holds &, =, % and +, and must be stored exactly as typed, with hotID 9 from the
		// intent.
		type(detail, R.id.school_comment_txt, "写得好&赞=100% +1");
		click(detail, R.id.school_comment_bt);
		waitForToast("评论成功");
		assertEquals("", text(detail, R.id.school_comment_txt));
		assertEquals("写得好&赞=100% +1", stub.rows("comment").get(0).get("content"));
		assertEquals("9", stub.rows("comment").get(0).get("hotID"));
	}

	@Test
	public void bothHubsCloseTheirLoadingDialogWhenTheServerIsDown() {
		// With the server down, each hub's loading dialog must close once its requests fail.
		GetRealURL.BASE = "http://127.0.0.1:1/";
		for (Class<? extends Activity> hub : java.util.Arrays.asList(CKAllNewsActivity.class, SettingActivity.class)) {
			start(hub);
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> !loading.isShowing());
		}
	}
}
