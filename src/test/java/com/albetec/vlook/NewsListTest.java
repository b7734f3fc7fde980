/*
 * Tests the news list and its read-aloud controls, the ASEAN news list, and the native news page.
 * The lists load in the background, so each test polls the adapter before it acts, and calls
 * layout() before getChildAt so that rows exist. Web detail pages are fed through loadPage, which
 * hands the page body to the app's bridge before the read button is pressed. Toast counts build up
 * across a test, so each expected count includes the toasts already shown.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.tweibo.PullToRefreshView;
import com.albetec.vlook.ui.AboutusActivity;
import com.albetec.vlook.ui.DongMengDetialWebActivity;
import com.albetec.vlook.ui.DongMentActivity;
import com.albetec.vlook.ui.NewsActivity;
import com.albetec.vlook.ui.NewsDetialWebActivity;
import com.albetec.vlook.ui.NewsOneActivity;
import com.albetec.vlook.ui.TrafficText;
import com.albetec.vlook.ui.TrafficTextReport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Map;

public class NewsListTest extends NewsScreens {

	private NewsActivity openNews() {
		return open(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
	}

	@Test
	public void newsListShowsFourItemsARowAndPagesWithPulls() throws Exception {
		NewsActivity news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.newslist);
		// Each row groups up to four items, under keys numbered 1 to 4, so the first page shows as
		// four rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("南宁新增十条夜班公交线路", first.get("title1"));
		// The fourth item of the first row has id 714.
		assertEquals("714", first.get("id4"));
		// the second row (its first item has no picture) drawn in the first row's view hides the header picture
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, reused.findViewById(R.id.news_image_title).getVisibility());

		PullToRefreshView pull = (PullToRefreshView) news.findViewById(R.id.pulltorefresh_weibolistview);
		scroll(list, 1);
		// A pull up at the bottom of the list (negative dy) loads the next page and appends one
		// more row.
		drag(pull, -300);
		waitFor(() -> list.getAdapter().getCount() == 5);
		Map<?, ?> last = (Map<?, ?>) list.getAdapter().getItem(4);
		assertEquals("700", last.get("id2"));
		// The last row holds two items: a missing item has a null id but an empty title.
		assertEquals(null, last.get("id3"));
		assertEquals("", last.get("title3"));

		scroll(list, -1);
		// A pull down at the top reloads the first page, which replaces the rows, so the count
		// drops back to four.
		drag(pull, 300);
		waitFor(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void newsItemOpensItsPageWhichIsReadAloud() throws Exception {
		NewsActivity news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.newslist);
		waitFor(() -> list.getAdapter() != null);
		layout();
		View row = list.getChildAt(0);
		row.findViewById(R.id.news_title_2).performClick();
		// The second title in row 0 opens item 716; this intent is consumed here, so the next
		// started() sees the picture's click.
		assertEquals("716", started(news, NewsDetialWebActivity.class).getStringExtra("news_id"));
		row.findViewById(R.id.news_image_title).performClick();
		NewsDetialWebActivity page = open(NewsDetialWebActivity.class, started(news, NewsDetialWebActivity.class));

		WebView web = (WebView) page.findViewById(R.id.newsdetial_webview);
		// The detail URL is the base URL plus the news id, 717 here.
		assertEquals(ConfigUtils.baseurl + "index.php?c=news&m=detail&id=717", shadowOf(web).getLastLoadedUrl());
		loadPage(web);
		page.findViewById(R.id.head_action_both_rightbutton).performClick();
		// The read button on the detail page shows the voice-loading toast.
		assertEquals("请稍等，语音加载中...", toast());

		// the notice opens the traffic text (after the notice page the base header opens)
		news.findViewById(R.id.notice).performClick();
		started(news, TrafficText.class);
		// Both screens are started, in this order, by the one click.
		started(news, AboutusActivity.class);
	}

	@Test
	public void newsAreReadAloudRowByRowWithPlayPausePreviousNextAndARowsListenButton() throws Exception {
		NewsActivity news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.newslist);
		ImageView play = (ImageView) news.findViewById(R.id.news_play);
		waitFor(() -> list.getAdapter() != null);
		layout();

		play.performClick();
		// Pressing play swaps the icon to the pause picture.
		assertEquals(R.drawable.news_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals("请稍等，语音加载中...", toast());
		// each row is read after the one before, up to the last
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(4, ShadowToast.shownToastCount());
		news.findViewById(R.id.news_next).performClick();
		// Next on the last row does not wrap around; it shows the bottom-reached toast.
		assertTrue(ShadowToast.showedToast("到达底部"));

		// A row's listen button moves the reading back to that row.
		list.getChildAt(0).findViewById(R.id.news_listen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		news.findViewById(R.id.news_previous).performClick();
		// From the first row, previous shows the top-reached toast instead of moving.
		assertTrue(ShadowToast.showedToast("到达顶部"));
		play.performClick();
		// Pressing play again shows the open picture and the loading view; a third press hides the
		// loading view.
		assertEquals(R.drawable.news_open, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, news.findViewById(R.id.loading).getVisibility());
		play.performClick();
		assertEquals(View.GONE, news.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void withNoNewsTheListStaysEmptyAndThereIsNothingToRead() throws Exception {
		// Emptying the table checks the empty case: the list loads with no rows.
		server.store.table("news").clear();
		NewsActivity news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.newslist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		news.findViewById(R.id.news_play).performClick();
		news.findViewById(R.id.news_next).performClick();
		// Play and next must do nothing on an empty list, not even show a toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aseanNewsListOpensItsPagesAndReadsFromTheRowsListenButton() throws Exception {
		DongMentActivity asean = open(DongMentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DongMentActivity.class));
		final ListView list = (ListView) asean.findViewById(R.id.newslist);
		// The ASEAN list's two rows come from the stored ASEAN items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// the full first row drawn in the view of the second (two items) shows all four lines
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.news_line4).getVisibility());
		layout();
		list.getChildAt(0).findViewById(R.id.news_title_3).performClick();
		DongMengDetialWebActivity page = open(DongMengDetialWebActivity.class,
				started(asean, DongMengDetialWebActivity.class));
		WebView web = (WebView) page.findViewById(R.id.newsdetial_webview);
		// ASEAN pages use the dm_news controller with the item id, 753 here.
		assertEquals(ConfigUtils.baseurl + "index.php?c=dm_news&m=detail&id=753", shadowOf(web).getLastLoadedUrl());
		loadPage(web);
		page.findViewById(R.id.head_action_both_rightbutton).performClick();
		assertEquals("请稍等，语音加载中...", toast());

		// the second row's listen button reads that row: previous then reaches the first
		scroll(list, 1);
		// After scrolling to the end, the last visible child is the second row.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.news_listen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The count of two includes the toast from the detail page.
		assertEquals(2, ShadowToast.shownToastCount());
		asean.findViewById(R.id.news_previous).performClick();
		// Previous from the second row reads the first, which adds one toast.
		assertEquals(3, ShadowToast.shownToastCount());
		asean.findViewById(R.id.news_previous).performClick();
		assertTrue(ShadowToast.showedToast("到达顶部"));
	}

	@Test
	public void nativeNewsPageShowsTheItemAndReadsTitleThenContent() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsOneActivity.class);
		// The item id is passed as a String extra; the title fills in once the item has loaded.
		intent.putExtra("news_id", "717");
		NewsOneActivity one = open(NewsOneActivity.class, intent);
		final TextView title = (TextView) one.findViewById(R.id.newsdetial_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("南宁新增十条夜班公交线路", title.getText().toString());
		assertEquals("南宁新增十条夜班公交线路。详情请关注微路路况播报。",
				((TextView) one.findViewById(R.id.newsdetial_content)).getText().toString().trim());

		one.findViewById(R.id.newsdetial_open).performClick();
		// The title is read at once with one toast; after a minute of looper time the content
		// follows with a second.
		assertEquals(1, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(2, ShadowToast.shownToastCount());

		one.findViewById(R.id.newsdetial_jubao).performClick();
		// The report button opens the text report screen for the item.
		started(one, TrafficTextReport.class);
	}
}
