package com.albetec.vlook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.view.View;

import com.albetec.vlook.tweibo.PullToRefreshView;
import com.albetec.vlook.ui.NewsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class NewsListTest extends NewsScreens {

	private NewsActivity openNews() {
		return open(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
	}

	@Test
	public void newsListShowsFourItemsARowAndPagesWithPulls() throws Exception {
		NewsActivity news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.newslist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("南宁新增十条夜班公交线路", first.get("title1"));
		assertEquals("714", first.get("id4"));

		PullToRefreshView pull = (PullToRefreshView) news.findViewById(R.id.pulltorefresh_weibolistview);
		scroll(list, 1);
		drag(pull, -300);
		waitFor(() -> list.getAdapter().getCount() == 5);
		Map<?, ?> last = (Map<?, ?>) list.getAdapter().getItem(4);
		assertEquals("700", last.get("id2"));
		assertEquals(null, last.get("id3"));
		assertEquals("", last.get("title3"));

		scroll(list, -1);
		drag(pull, 300);
		waitFor(() -> list.getAdapter().getCount() == 4);
	}
}
