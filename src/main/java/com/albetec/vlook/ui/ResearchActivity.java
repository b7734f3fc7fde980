/*
 * Shows a ten-question survey as two list views, five single-choice rows and five multiple-choice
 * rows, and posts the answers to a server. Question titles, option counts and option labels live
 * in parallel arrays and lists indexed by row position, and the two adapters build every row from
 * them. Row listeners write the current answers into two shared maps, choice_radioID and
 * choice_checkbox. The submit button serialises those maps with toString and sends them as a form
 * POST on a background thread. initView must run before onCreate fills the option lists, because
 * initView is what creates them.
 */
package com.albetec.vlook.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ResearchActivity extends BaseActivity {

	/**
	 * Single-choice question titles; index i pairs with listview_radiobutton_num[i] and
	 * listradio_content.get(i).
	 */
	String[] listview_radio_title;
	/**
	 * Number of options shown per single-choice row; the adapter only handles the values 2 and 3.
	 */
	int[] listview_radiobutton_num;
	List<String[]> listradio_content;
	ListView radioListView;
	/**
	 * Chosen option label per single-choice row, keyed by 0-based row position, e.g. {0=label,
	 * 3=label} once rows 0 and 3 are answered.
	 */
	Map<Integer, String> choice_radioID;

	String[] listview_check_title;
	List<String[]> listcheck_content;
	/**
	 * Multiple-choice answers keyed as "<first title character>:A" to ":D" for ticked boxes,
	 * valued by the option label, plus "<first title character>:Advice" for the free-text field.
	 */
	Map<String, String> choice_checkbox;
	ListView checkListView;
	String checkbutton = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, whose findViewById calls look up the two list
		// views and the submit button; initView also creates the lists filled below.
		setContentView(R.layout.research);
		// 初始化布局
		this.initView();
		header_title.setText("问卷调查");

		String[] question1 = { "每天", "经常", "偶尔" };
		String[] question2 = { "知道", "不知道" };
		String[] question3 = { "每天", "经常", "偶尔" };

		String[] question4 = { "清晰", "听得清", "听不清楚" };
		String[] question5 = { "收音机或者手机收听广播", "网络收听广播" };
		// The order of these adds sets the row order and must match listview_radio_title and
		// listview_radiobutton_num.
		listradio_content.add(question1);
		listradio_content.add(question2);
		listradio_content.add(question3);
		listradio_content.add(question4);
		listradio_content.add(question5);

		listview_radioAdpter listradioadapter = new listview_radioAdpter();
		radioListView.setAdapter(listradioadapter);
		// Height is measured only after the content list is filled and the adapter set, since it
		// sums the heights of rows built by that adapter.
		setListViewHeightBasedOnChildren(radioListView);

		String[] question6 = { "新闻节目", "资讯节目", "娱乐节目", "音乐节目" };
		String[] question7 = { "节目设置", "节目针对性", "节目内容", "主持人" };
		String[] question8 = { "互动信箱", "QQ", "微博", "邮箱" };
		String[] question9 = { "节目内容", "主持风格", "背景音乐", "。。。。" };
		String[] question10 = { "政治新闻", "娱乐新闻", "流行时尚", "数码、购物" };
		// Each multiple-choice entry needs at least four labels, because the check adapter reads
		// indices 0 to 3.
		listcheck_content.add(question6);
		listcheck_content.add(question7);
		listcheck_content.add(question8);
		listcheck_content.add(question9);
		listcheck_content.add(question10);
		checkListView.setAdapter(new Listviewcheckadapter());
		setListViewHeightBasedOnChildren(checkListView);

	}

	@Override
	public void initView() {
		super.initView();

		radioListView = (ListView) findViewById(R.id.research_radiogroup_listView);
		listview_radio_title = new String[] { "一、您有收听广播的习惯吗？", "二、您知道广西人民广播电台的微博吗？",
				"三、您是否收听广西人民广播电台的节目？", "四、您收听广播效果（指声音清晰度）如何？",
				"五、您习惯用什么方式收听广播 ？" };
		// Counts match the lengths of question1 to question5 in onCreate; a 2 hides the row's
		// third radio button.
		listview_radiobutton_num = new int[] { 3, 2, 3, 3, 2 };
		listradio_content = new ArrayList<String[]>();
		choice_radioID = new HashMap<Integer, String>();

		checkListView = (ListView) findViewById(R.id.research_checkbox_listview);
		listview_check_title = new String[] { "六、您收听广播最感兴趣的内容是什么？",
				"七、您认为影响电台节目质量总体水平的重要因素是什么？", "八、您希望通过什么样的方式与我们进行沟通和交流？",
				"九、您觉得广播节目最吸引你的地方是什么？", "十、您比较感兴趣的内容是哪些？" };
		listcheck_content = new ArrayList<String[]>();
		choice_checkbox = new HashMap<String, String>();

		// Touching the multiple-choice list hides any keyboard opened by a row's text field.
		checkListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏输入法软键盘
				InputMethodManager imeManager = (InputMethodManager) ResearchActivity.this
						.getSystemService(ResearchActivity.INPUT_METHOD_SERVICE);
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user forced open
				// explicitly stays up.
				imeManager
						.hideSoftInputFromWindow(ResearchActivity.this
								.getWindow().getDecorView().getWindowToken(), 2);
				// Returning false leaves the touch unconsumed, so the list still scrolls and its
				// rows still receive the event.
				return false;
			}

		});

		// 提交
		Button submitBtn = (Button) findViewById(R.id.research_submit);
		submitBtn.setOnClickListener(new android.view.View.OnClickListener() {
			// Built once when the listener is created, from ConfigUtils.baseurl as it is at that
			// moment.
			String pathString = ConfigUtils.baseurl + "index.php?c=api&m=getPost";

			public void onClick(View v) {
				new AsyncTask<Void, Void, Void>() {
					// Set only in the background thread's catch block and read in onPostExecute on
					// the UI thread after doInBackground has returned.
					boolean failed;

					@Override
					protected Void doInBackground(Void... arg0) {
						List<NameValuePair> submitinfo = new ArrayList<NameValuePair>();
						// Both maps are sent as their toString text in two form fields; HashMap
						// gives no fixed entry order.
						submitinfo.add(new BasicNameValuePair("单选",
								choice_radioID.toString()));
						submitinfo.add(new BasicNameValuePair("多选",
								choice_checkbox.toString()));
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(pathString);
						HttpResponse httpResponse;
						try {
							// The form body is URL-encoded as UTF-8 so the non-ASCII field names
							// and answer labels survive the request.
							HttpEntity httpEntity = new UrlEncodedFormEntity(
									submitinfo, "UTF-8");
							httpPost.setEntity(httpEntity);
							httpResponse = httpClient.execute(httpPost);
							HttpEntity entity = httpResponse.getEntity();
							InputStream inputStream = entity.getContent();

							// The response body is read only for logging; the outcome shown to the
							// user does not depend on it.
							String aa = getInputStream(inputStream);

							Log.i("#####################", aa);

						} catch (Exception e) {
							e.printStackTrace();
							failed = true;
						} finally {
							// Runs after success and failure alike, releasing the connections of
							// the client created for this one submit.
							httpClient.getConnectionManager().shutdown();
						}
						submitinfo.clear();
						return null;
					}

					protected void onPostExecute(Void result) {
						// The success toast appears whenever no exception was thrown, whatever
						// HTTP status or body came back.
						if (failed) {
							Toast.makeText(ResearchActivity.this, "提交失败，请稍后重试。",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ResearchActivity.this, "提交成功！感谢您的参与。",
									Toast.LENGTH_LONG).show();
						}

						super.onPostExecute(result);
					};

				}.execute();

			}
		});

	}

	/**
	 * 将返回的内容转成String
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	private String getInputStream(InputStream inputStream) throws IOException {
		// 创建输出流对象
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// 创建字节长度为1024的数组
		byte[] date = new byte[1024];
		// Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at
		// once with the platform default charset, UTF-8 on Android; an empty body gives an empty
		// string.
		int len;
		// 循环读取流中的内容并读到输出流中
		while ((len = inputStream.read(date)) != -1) {
			outputStream.write(date, 0, len);
		}
		// 将读出来的内容进行编码
		String Jsonstring = new String(outputStream.toByteArray());
		// The caller's stream is closed here, so the caller must not read from it again.
		inputStream.close();
		outputStream.close();
		return Jsonstring;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	// 动态设置listview高度
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Gives the list view a fixed height equal to all its rows laid end to end plus dividers
		// and a margin, so every row is shown at once.
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0 ;
		
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);//返回的控件高度不为wrap_content的高度时，不是真实的值可以使用view的measure来调用高度值
			// measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports its
			// natural height rather than one bounded by the list.
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// With 5 rows of 100 px and 2 px dividers: 500 + 2 × 4 + 500 / (5 × 2) = 558 px, the last
		// term adding half the average row height.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 加上分隔线高度和额外留白
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+totalHeight/(listAdapter.getCount()*2);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 显示问卷中点击结果和输入内容
	private void showLog(String tag, String questionanswer) {

		Log.i(tag, questionanswer);

	}

	/**
	 * Records the checked option of one single-choice row; the row position is fixed when the
	 * adapter builds that row.
	 */
	private class radiogroupselectLister implements RadioGroup.OnCheckedChangeListener {
		int position;

		public radiogroupselectLister(int _position) {
			position = _position;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton tempButton = (RadioButton) group
					.findViewById(checkedId);
			// Stores the button's label rather than its id, because rows are re-inflated and
			// getView maps the label back to an id through radioIdForLabel.
			choice_radioID.put(position, tempButton.getText().toString());
		}

	}

	// 监听多选的控件
	private class checkboxChangedLister implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Option label stored as the map value; each checkbox gets its own listener instance.
		 */
		String titletextString;
		/**
		 * First character of the row's title, shared by all four boxes of a row and used as the
		 * key prefix.
		 */
		String title_num;

		public checkboxChangedLister(String _titletextString, String _titlenum) {
			titletextString = _titletextString;
			title_num = _titlenum;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Each checkbox id selects a letter suffix, so ticking the second box of a row stores
			// key "<title_num>:B"; unticking removes that key, and any other id is ignored.
			switch (buttonView.getId()) {
			case R.id.listview_checkBox1:
				if (isChecked) {

					choice_checkbox.put(title_num + ":" + "A", titletextString);
				} else {
					if (choice_checkbox.containsKey(title_num + ":" + "A")) {
						choice_checkbox.remove(title_num + ":" + "A");
					}

				}

				break;

			case R.id.listview_checkBox2:
				if (isChecked) {
					
					choice_checkbox.put(title_num + ":" + "B", titletextString);
				} else {
					if (choice_checkbox.containsKey(title_num + ":" + "B")) {
						choice_checkbox.remove(title_num + ":" + "B");
					}
				}

				break;

			case R.id.listview_checkBox3:
				if (isChecked) {
					
					choice_checkbox.put(title_num + ":" + "C", titletextString);
				} else {
					if (choice_checkbox.containsKey(title_num + ":" + "C")) {
						choice_checkbox.remove(title_num + ":" + "C");
					}
				}
				break;

			case R.id.listview_checkBox4:
				if (isChecked) {
				
					choice_checkbox.put(title_num + ":" + "D", titletextString);
				} else {
					if (choice_checkbox.containsKey(title_num + ":" + "D")) {
						choice_checkbox.remove(title_num + ":" + "D");
					}
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Keeps a row's free-text answer under "<titlenum>:Advice", overwriting it on every edit;
	 * clearing the field stores an empty string instead of removing the key.
	 */
	private class edittextchanged implements TextWatcher {
		String titlenum;

		public edittextchanged(String _titlenum) {
			titlenum = _titlenum;
		}

		@Override
		public void afterTextChanged(Editable s) {

			choice_checkbox.put(titlenum + ":Advice", s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	// 多选Adapter
	private class Listviewcheckadapter extends BaseAdapter {
		LayoutInflater layoutInflater = getLayoutInflater();

		public Listviewcheckadapter() {
		}

		@Override
		public int getCount() {
			// One row per multiple-choice question; a position indexes listview_check_title and
			// listcheck_content together.
			return listcheck_content.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		};

		@Override
		public long getItemId(int arg0) {
			return arg0;
		};

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			// Inflates a fresh row on every call and ignores contentView, so new listeners are
			// attached to every view built, including those built for height measurement.
			View view = layoutInflater.inflate(
					R.layout.research_listview_checkbox, null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.listview_checkbox_title);
			CheckBox checkBox_question1 = (CheckBox) view
					.findViewById(R.id.listview_checkBox1);
			CheckBox checkBox_question2 = (CheckBox) view
					.findViewById(R.id.listview_checkBox2);
			CheckBox checkBox_question3 = (CheckBox) view
					.findViewById(R.id.listview_checkBox3);
			CheckBox checkBox_question4 = (CheckBox) view
					.findViewById(R.id.listview_checkBox4);
			EditText more_advice = (EditText) view
					.findViewById(R.id.listview_more_answer);

			titleTextView.setText(listview_check_title[position]);

			checkBox_question1.setText(listcheck_content.get(position)[0]);
			checkBox_question2.setText(listcheck_content.get(position)[1]);
			checkBox_question3.setText(listcheck_content.get(position)[2]);
			checkBox_question4.setText(listcheck_content.get(position)[3]);

			// 对checkbox的状态进行监听
			final String title_num = listview_check_title[position].substring(
					0, 1);
			// title_num is the title's first character, so titles need distinct first characters
			// or rows would share map keys.
			checkBox_question1
					.setOnCheckedChangeListener(new checkboxChangedLister(
							listcheck_content.get(position)[0], title_num));
			checkBox_question2
					.setOnCheckedChangeListener(new checkboxChangedLister(
							listcheck_content.get(position)[1], title_num));
			checkBox_question3
					.setOnCheckedChangeListener(new checkboxChangedLister(
							listcheck_content.get(position)[2], title_num));
			checkBox_question4
					.setOnCheckedChangeListener(new checkboxChangedLister(
							listcheck_content.get(position)[3], title_num));

			edittextchanged edittextchanged = new edittextchanged(title_num);
			more_advice.addTextChangedListener(edittextchanged);

			return view;
		}

	}

	// 单选Adapter
	private class listview_radioAdpter extends BaseAdapter {
		LayoutInflater inflater = getLayoutInflater();

		public listview_radioAdpter() {
		};

		@Override
		public int getCount() {
			return listradio_content.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		};

		@Override
		public long getItemId(int arg0) {
			return arg0;
		};

		@Override
		public View getView(int positon, View contentView, ViewGroup arg2) {
			View view = inflater.inflate(R.layout.research_listview_radiobutton,
					null);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.research_title);
			RadioButton radio_question1 = (RadioButton) view
					.findViewById(R.id.research_radio0);
			RadioButton radio_question2 = (RadioButton) view
					.findViewById(R.id.research_radio1);
			RadioButton radio_question3 = (RadioButton) view
					.findViewById(R.id.research_radio2);

			titleTextView.setText(listview_radio_title[positon]);

			// Rows with 2 options hide the third button; a count other than 2 or 3 leaves the
			// button texts as the layout defines them.
			if (listview_radiobutton_num[positon] == 2) {
				radio_question3.setVisibility(View.GONE);
				radio_question1.setText(listradio_content.get(positon)[0]);
				radio_question2.setText(listradio_content.get(positon)[1]);

			}

			else if (listview_radiobutton_num[positon] == 3) {
				radio_question3.setVisibility(View.VISIBLE);
				radio_question1.setText(listradio_content.get(positon)[0]);
				radio_question2.setText(listradio_content.get(positon)[1]);
				radio_question3.setText(listradio_content.get(positon)[2]);
			}

			RadioGroup radioGroup = (RadioGroup) view
					.findViewById(R.id.research_radioGroup);
			// The listener is attached before the saved choice is restored, so the setChecked call
			// below reports the same label back into choice_radioID.
			radioGroup.setOnCheckedChangeListener(new radiogroupselectLister(positon));

			// A saved label re-checks its matching button, since each call inflates a fresh row
			// with nothing checked.
			if (choice_radioID.containsKey(positon)) {
				switch (radioIdForLabel(view, choice_radioID.get(positon))) {
				case R.id.research_radio0:
					radio_question1.setChecked(true);
					break;
				case R.id.research_radio1:
					radio_question2.setChecked(true);
					break;
				case R.id.research_radio2:
					radio_question3.setChecked(true);
					break;
				}
			} else {

				radio_question1.setChecked(false);
				radio_question2.setChecked(false);
				radio_question3.setChecked(false);
			}

			return view;
		};

		/**
		 * Finds which of the row's three buttons carries the given text, returning View.NO_ID when
		 * none does; no switch case matches NO_ID, so nothing gets checked.
		 */
		private int radioIdForLabel(View row, String label) {
			int[] ids = { R.id.research_radio0, R.id.research_radio1, R.id.research_radio2 };
			for (int id : ids) {
				RadioButton button = (RadioButton) row.findViewById(id);
				if (button.getText().toString().equals(label)) {
					return id;
				}
			}
			return View.NO_ID;
		}
	}

	/**
	 * Touches that no child view consumes reach here and hide the keyboard before normal handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏输入法软键盘
		InputMethodManager imeManager = (InputMethodManager) ResearchActivity.this
				.getSystemService(ResearchActivity.INPUT_METHOD_SERVICE);
		imeManager
				.hideSoftInputFromWindow(ResearchActivity.this.getWindow()
						.getDecorView().getWindowToken(), 2);
		return super.onTouchEvent(event);
	}

}
