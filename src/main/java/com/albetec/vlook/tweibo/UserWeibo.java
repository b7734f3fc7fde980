/*
 * Loads the Tencent Weibo timeline of one account on a background thread and shows it in a list.
 * getTimeline asks StatusesAPI for the timeline and turns each JSON post into a map of display
 * strings. onPostExecute makes that list both posts and the adapter's data, so the position a
 * click handler gets is an index into the same list. onCreate skips loading when there is no
 * network, and any failure while fetching or parsing ends in a toast.
 */
package com.albetec.vlook.tweibo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.BaseActivity;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.weibo.api.StatusesAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tencent Weibo timeline of the account in the "FMID" extra; a post opens DetialUserweiboinfo.
 */
@SuppressLint("SimpleDateFormat")
public class UserWeibo extends BaseActivity {
	private ListView listView;
	private View progressBar;
	/**
	 * Kept the same as the adapter's list, so a row position is also an index here.
	 */
	private List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_userweibo);
		initView();
		listView = (ListView) findViewById(R.id.myweibo_listView1);
		progressBar = findViewById(R.id.myweibo_progressBar1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemid) {
				Intent intent = new Intent(UserWeibo.this, DetialUserweiboinfo.class);
				// The post's id from the row's map is passed to the detail screen.
				intent.putExtra("weiboID", posts.get(position).get("id"));
				startActivity(intent);
			}
		});
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			getTimeline(getIntent().getStringExtra("FMID"));
		}
	}

	private void getTimeline(final String name) {
		// The progress bar is shown before the task starts and hidden in onPostExecute, whatever
		// the result.
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				try {
					String json = new StatusesAPI("2.a").user_timeline(
							new TokenStore().getoauth(UserWeibo.this), "json", "0", "0", "20",
							"0", name, "", "0", "0");
					JSONArray info = new JSONObject(json).getJSONObject("data")
							.getJSONArray("info");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < info.length(); i++) {
						JSONObject post = info.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", post.getString("id"));
						map.put("nick", post.getString("nick"));
						// Html.fromHtml turns the post's markup and entities into plain text for
						// the row.
						map.put("origtext", Html.fromHtml(post.getString("origtext")).toString());
						map.put("from", "来自：" + post.getString("from"));
						// timestamp is in seconds
						map.put("time", dateFormat.format(new Date(post.getLong("timestamp") * 1000)));
						JSONArray image = post.optJSONArray("image");
						// Only the first image is used, with "/120" added to its URL. A post
						// without images gets "", which setViewImage uses to hide the view.
						map.put("image", image != null && image.length() > 0 ? image.getString(0)
								+ "/120" : "");
						list.add(map);
					}
					return list;
				} catch (Exception e) {
					// An error answer has no "data" object.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				progressBar.setVisibility(View.GONE);
				// null means doInBackground failed somewhere, and the list is left as it was.
				if (result == null) {
					toast("数据加载不成功，请重新加载！");
					return;
				}
				posts = result;
				listView.setAdapter(new SimpleAdapter(UserWeibo.this, posts,
						R.layout.weibo_userweibo_listview, new String[] { "nick", "origtext",
								"from", "time", "image" }, new int[] { R.id.myweibo_title,
								R.id.myweibo_content, R.id.myweibo_souce, R.id.myweibo_creattime,
								R.id.myweibo_content_image }) {
					@Override
					public void setViewImage(ImageView v, String value) {
						// SimpleAdapter passes the "image" string here. Visibility is set again
						// for each row, so a recycled row that had an image is hidden when the new
						// post has none.
						v.setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);
						ImageLoader.getInstance().displayImage(value, v,
								ImageLoaderHelper.getDisplayImageOptions());
					}
				});
			}
		}.execute();
	}
}
