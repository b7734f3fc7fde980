/*
 * Replaces emoticon codes in text with inline images, and runs an emoticon picker that appends
 * chosen emoticons to an EditText. The static getExpressionString finds each regex match and looks
 * it up as a drawable field name by reflection. An instance needs initView before initViewPager,
 * which fills the listGrid created by initView and hooks up the pager and page dots that initView
 * found. The Set methods then show or hide the pager and the dot row.
 */
package com.albetec.vlook.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.albetec.vlook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：静态方法把文本里的表情代码换成图片；实例是一个界面的表情面板（与 AskWay 的面板相同：
 * viewpager + 三页 GridView + page_select 里的三个页点），点选的表情以图片文本追加到 EditText。
 */
public class ExpressionUtil {

	/**
	 * 把 text 中匹配 zhengze 的每一段（如 "f012"）换成 R.drawable 里同名图片的 ImageSpan；没有同名图片的代码原样保留。
	 */
	public static SpannableString getExpressionString(Context context, String text, String zhengze) {
		// Matches whose code has no drawable stay as plain text.
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(zhengze).matcher(text);
		while (matcher.find()) {
			int resId;
			try {
				// The match is used as a field name, e.g. "f012" reads R.drawable.f012; a missing
				// field throws and the loop skips to the next match.
				resId = R.drawable.class.getField(matcher.group()).getInt(null);
			} catch (Exception e) {
				continue;
			}
			// A new bitmap is decoded for each match.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			// The span covers exactly the matched code, e.g. in "路堵f012" it covers 2 to 6.
			spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private Activity activity;
	private EditText editText;
	private ViewPager viewPager;
	private LinearLayout linearLayout_exp;
	private ImageView[] pages;
	private List<GridView> listGrid;

	public ExpressionUtil(Activity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	public void initView() {
		// Looked up in the activity's current layout, so this must run after setContentView with a
		// layout that contains these ids.
		viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
		linearLayout_exp = (LinearLayout) activity.findViewById(R.id.page_select);
		pages = new ImageView[] { (ImageView) activity.findViewById(R.id.page0_select),
				(ImageView) activity.findViewById(R.id.page1_select),
				(ImageView) activity.findViewById(R.id.page2_select) };
		// Empty until initViewPager adds the three grids.
		listGrid = new ArrayList<GridView>();
	}

	public void initViewPager() {
		LayoutInflater inflater = activity.getLayoutInflater();
		listGrid.add(initGrid((GridView) inflater.inflate(R.layout.talk_grid1, null),
				Expressions.expressionImgs, Expressions.expressionImgNames));
		listGrid.add(initGrid((GridView) inflater.inflate(R.layout.talk_grid2, null),
				Expressions.expressionImgs1, Expressions.expressionImgNames1));
		listGrid.add(initGrid((GridView) inflater.inflate(R.layout.talk_grid3, null),
				Expressions.expressionImgs2, Expressions.expressionImgNames2));

		// Each page's key object is the grid itself, so isViewFromObject compares identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listGrid.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager removes a grid when it leaves the screen and re-adds the same instance
				// later.
				container.removeView(listGrid.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listGrid.get(position));
				return listGrid.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Three dots match the three grids: the selected page's dot becomes focused and
				// the others unfocused.
				for (int i = 0; i < pages.length; i++) {
					pages[i].setImageResource(i == position ? R.drawable.page_focused : R.drawable.page_unfocused);
				}
			}
		});
	}

	// 一页 24 个表情
	private GridView initGrid(GridView gridView, final int[] images, final String[] names) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Always 24 cells, so each images array needs at least 24 entries, as each Expressions
		// array has.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", images[i]);
			items.add(item);
		}
		gridView.setAdapter(new SimpleAdapter(activity, items, R.layout.talk_gridview_image,
				new String[] { "image" }, new int[] { R.id.imageView1 }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "[f012]" 去掉首尾字符后的 "f012" 以图片显示追加到输入框
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), images[position]);
				// "[f012]" becomes "f012", the same form getExpressionString's pattern finds, so
				// sent text turns back into images.
				String code = names[position].substring(1, names[position].length() - 1);
				SpannableString spannableString = new SpannableString(code);
				spannableString.setSpan(new ImageSpan(activity, bitmap), 0, code.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Appended at the end of the text, not at the cursor.
				editText.append(spannableString);
			}
		});
		return gridView;
	}

	public void SetViewPagerGone() {
		viewPager.setVisibility(View.GONE);
	}

	public void SetViewPagerVisible() {
		viewPager.setVisibility(View.VISIBLE);
	}

	public void SetLayoutExpGone() {
		linearLayout_exp.setVisibility(View.GONE);
	}

	public void SetLayoutExpVisible() {
		linearLayout_exp.setVisibility(View.VISIBLE);
	}
}
