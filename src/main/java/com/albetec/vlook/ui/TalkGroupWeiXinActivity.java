/*
 * Drives a group chat screen: it loads the group's header details and paged chat history from the
 * server, lets the user send text, emoji, voice and photo messages, and shows a three-button
 * function bar whose menus come from the server. onCreate reads the group id and tag from the
 * Intent, binds the views, then starts three AsyncTasks for the function menu, the group header
 * and the first history page. Every network call runs in an AsyncTask whose onPostExecute updates
 * the shared static adapter and scrolls listView1. Sent messages and pushed messages are appended
 * locally through adapter.upDataMessage instead of reloading the list. Pushes reach the screen
 * only while it is resumed, because onResume adds it to XGMessageReceiver.XGList and onPause
 * removes it. The bottom panels (more, emoji, voice, function bar) are toggled through boolean
 * flags that the toggle methods, the back key and resetBottomBar must keep in step with view
 * visibility.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TalkListGroupAdapter;
import com.albetec.vlook.broadcast.XGMessageReceiver;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.ClipboardManagerUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.Expressions;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.StringUtils;
import com.albetec.vlook.utils.ToastUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XGEventHandler so the push receiver can hand it raw message strings through
 * onMessageXG while it is registered in XGMessageReceiver.XGList.
 */
public class TalkGroupWeiXinActivity extends BaseActivity implements
		XGMessageReceiver.XGEventHandler {

	// 获取帖子列表URL
	private String listurl;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera capture from a gallery pick.
	 */
	public static final int TAKE_CAMREA = 11;
	public static final int PICK_PHOTO = 22;

	/**
	 * Wall-clock milliseconds of finger down and finger up on the voice button; their difference
	 * decides whether a take is under 1000 ms and gives AudioTime.
	 */
	private long opentime, closetime;
	/**
	 * Recording length in whole seconds, rounded; postAudioTalk refuses to send while it is 0, and
	 * it is reset after a successful upload of the same file.
	 */
	private int AudioTime;

	private EditText editText;
	private ImageView page0, page1, page2;
	private ImageButton TalkAddExp;
	private ImageButton choiceAudio;
	private GridView gView1, gView2, gView3;
	private LinearLayout linearLayout_exp;
	private List<GridView> listGrid;

	/**
	 * Three pages of emoji drawables with matching name arrays, copied from Expressions in
	 * initviewexp; index i of an image array pairs with index i of its names array.
	 */
	private int[] expressionImages;
	private String[] expressionImageNames;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	private ViewPager viewPager;

	/**
	 * Static, so the recording state is shared by every instance of this activity; RECORD_ING
	 * while the recorder runs and RECODE_ED after it stops or is cancelled, which keeps a repeated
	 * ACTION_DOWN from starting a second recording and an ACTION_UP from stopping one that never
	 * started.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;
	private static int SELECTPICKTURE = 1;

	/**
	 * Public and static so other code can reach the list adapter; getNewsList replaces the
	 * instance whenever page 1 is loaded, so a reference held elsewhere can go stale.
	 */
	public static TalkListGroupAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView1;
	private ImageButton header_upload;
	/**
	 * Created lazily on the first long press and reused for every later one; getOnItemLongDialog
	 * resets its title, items and listener each time.
	 */
	private AlertDialog.Builder mOnItemBuilder;
	/**
	 * Shown only while an image upload is running and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog progressDialog;
	SharePreferenceUtil sharePreferenceUtil;

	private int catid = 0;
	private String typeString = "";
	/**
	 * History page last requested; the refresh listener increments it before loading an older page
	 * and getNewsList rolls it back when that load fails, is empty or has no network.
	 */
	private int page = 1;
	/**
	 * Panel flags: isopenmoreresid for the more-options layout, isopenexpression for the emoji
	 * pager, ISAUDIO for hold-to-talk mode; each toggle method flips its own flag and clears the
	 * others it hides.
	 */
	private boolean isopenmoreresid = false, ISAUDIO = false,
			isopenexpression = false;

	private ImageView headTypeImage;
	private TextView headTypeTextView;

	private EditText message;
	private ImageButton back;
	private LinearLayout layoutmore;

	/**
	 * audiofiletemppath holds the file of the recording in progress or awaiting upload and is
	 * emptied once that file is deleted or sent; camerapath is the file the camera app was told to
	 * write, read back in onActivityResult.
	 */
	private String audiofiletemppath = "", camerapath = "";// 录音的path
	private Button submit, AudioBT;
	private ImageLoader mImageLoader;

	/**
	 * GROPU_ID comes from the Intent and is sent with every request; IS_HOST is empty for a group
	 * with an empty type and otherwise holds the group title, which decides the screen the header
	 * button opens.
	 */
	private String GROPU_ID = "", IS_HOST = "";

	/**
	 * Whether the group description is expanded; each click on headTypeTextView switches it
	 * between 4 lines and no line limit.
	 */
	private Boolean isOpenHeadText = false;

	// 录音
	private AudioUtils audioUtils;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_wenxin);
		// 隐藏键盘
		final InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the screen first appears, before the user touches
		// the input box.
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		sharePreferenceUtil = new SharePreferenceUtil(this, ConfigUtils.Apk);
		// 客户端初始化
		mImageLoader = ImageLoader.getInstance();
		// 初始化
		if (getIntent().getStringExtra("group_id") != null) {
			GROPU_ID = getIntent().getStringExtra("group_id").toString();
			group_tag = getIntent().getStringExtra("group_tag").toString();
		} else {
			finish();
		}
		// Views must be bound before the network tasks start because their callbacks write into
		// them; initviewexp must run before initViewPager, which reads the image arrays and
		// appends to the listGrid created there.
		initView();
		initFootLayout(); //底部IM界面
		initviewexp();
		initViewPager();
		getFunctionInfo();
		getHeadTypeData();
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Mode 2 is taken as the pull that reloads from page 1; any other mode
						// asks for the next page, which getNewsList inserts above the rows already
						// shown.
						if (mPullRefreshListView.getCurrentMode() == 2) {
							page = 1;
							getNewsList();
						} else {
							page++;
							getNewsList();
						}
					}
				});
		getNewsList();
	}

	/**
	 * Push tag of this group, compared in messageXGHandler so pushes for other groups are ignored.
	 */
	private String group_tag = "";

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving XGList stops push callbacks while the screen is not in front; pushes arriving
		// while paused are never shown here, only picked up by a later page-1 reload.
		XGMessageReceiver.XGList.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers for pushes each time the screen returns to the front.
		XGMessageReceiver.XGList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		super.initView();
		// Placeholder title; getHeadTypeData replaces it with the group's title once the detail
		// arrives.
		header_title.setText("聊天室");
		findViewById(R.id.goback).setOnClickListener(this);
		header_upload = (ImageButton) findViewById(R.id.header_upload);
		header_upload.setImageResource(R.drawable.talk_host_selector);
		header_upload.setOnClickListener(this);
		// Disabled until getHeadTypeData has set IS_HOST and the matching icon, so a tap cannot
		// open a screen chosen from an unset group type.
		header_upload.setEnabled(false);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setOnItemLongClickListener(new onItemLongClick());
		// Gives the list an adapter before the first page arrives; getNewsList swaps in a new
		// adapter holding page 1.
		adapter = new TalkListGroupAdapter(this);
		listView1.setAdapter(adapter);
		audioUtils = new AudioUtils(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发送");
		headTypeImage = (ImageView) findViewById(R.id.talk_group_type_imageview);
		headTypeTextView = (TextView) findViewById(R.id.talk_group_type_title);

	}

	private LinearLayout layoutChat, layoutFunction;
	private RelativeLayout layoutInput;
	private TextView function_1, function_2, function_3;

	private void initFootLayout() {
		layoutChat = (LinearLayout) findViewById(R.id.talk_weixin_chat_layout);
		layoutInput = (RelativeLayout) findViewById(R.id.talk_weixin_input_layout);

		findViewById(R.id.talk_wenxin_select_function_iv).setOnClickListener(
				this);

		message = (EditText) findViewById(R.id.message);
		// messageWatcher swaps the send button and the add button depending on whether the input
		// is empty.
		message.addTextChangedListener(messageWatcher);
		submit = (Button) findViewById(R.id.submit);

		choiceAudio = (ImageButton) findViewById(R.id.talk_choice);
		AudioBT = (Button) findViewById(R.id.talk_audio);

		// Press-and-hold on AudioBT drives recording entirely through onTouchListener; the button
		// has no click listener.
		AudioBT.setOnTouchListener(onTouchListener);
		submit.setOnClickListener(this);
		message.setOnClickListener(this);
		choiceAudio.setOnClickListener(this);
		findViewById(R.id.talk_expressionbut).setOnClickListener(this);
		findViewById(R.id.talk_selectimage_photo).setOnClickListener(this);
		findViewById(R.id.talk_selectimage_camera).setOnClickListener(this);
		layoutmore = (LinearLayout) findViewById(R.id.linearlayout_moreselect);

		/*
		 * 底部设置微信功能项
		 */
		layoutFunction = (LinearLayout) findViewById(R.id.talk_weixin_function_layout);

		findViewById(R.id.talk_weixin_select_chat_iv).setOnClickListener(this);
		function_1 = (TextView) findViewById(R.id.talk_weixin_function_1);
		function_2 = (TextView) findViewById(R.id.talk_weixin_function_2);
		function_3 = (TextView) findViewById(R.id.talk_weixin_function_3);

		function_1.setOnClickListener(this);
		function_2.setOnClickListener(this);
		function_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Empty text is refused with a toast; postTalk checks emptiness again itself.
			if (message.getText().toString().isEmpty()) {
				ToastUtils.show(this, "内容不能为空", Toast.LENGTH_LONG);
				break;
			}
			// Without a connection the tap does nothing and the text stays in the box.
			if (NetUtil.isNetConnected(TalkGroupWeiXinActivity.this)) {
				postTalk();
			}
			break;
		case R.id.talk_add:
			setLayoutMore();
			break;
		case R.id.talk_choice:
			setLayoutSelectAudio();
			break;
		case R.id.talk_expressionbut:
			setlayoutExpression();
			break;
		case R.id.talk_selectimage_photo:
			if (FileUtils.SDCardExist(this)) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PICK_PHOTO);
			}
			break;
		case R.id.talk_selectimage_camera:
			takeCamera();
			break;
		case R.id.talk_wenxin_select_function_iv:
			// Swapping to the function bar also hides the more and emoji panels, without clearing
			// their flags.
			setAnimationLayoutBot(1);
			layoutmore.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
			break;
		case R.id.talk_weixin_select_chat_iv:
			setAnimationLayoutBot(2);
			layoutmore.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
			break;
		// function_key1 is empty when the item has sub_button entries, so the second-level pop-up
		// opens; a set key means a direct item run from function_detail_1. The buttons stay
		// disabled until the menu has loaded.
		case R.id.talk_weixin_function_1:
			//当有第二栏数据 点击get方法
			if (function_key1.isEmpty()) {
				openFunctionPopView(function_second_list_1, v);
			} else {
				getFunctionOnClick(function_detail_1);
			}
			break;
		case R.id.talk_weixin_function_2:
			//当有第二栏数据 点击get方法
			if (function_key2.isEmpty()) {
				openFunctionPopView(function_second_list_2, v);
			} else {
				getFunctionOnClick(function_detail_2);
			}
			break;
		case R.id.talk_weixin_function_3:
			//当有第二栏数据 点击get方法
			if (function_key3.isEmpty()) {
				openFunctionPopView(function_second_list_3, v);
			} else {
				getFunctionOnClick(function_detail_3);
				LogHelper.e(function_detail_3.toString());
			}
			break;
		case R.id.header_upload:
			// An empty IS_HOST means the group's type was empty: open RadioActivity; otherwise
			// open HostActivity with the stored value as type and the group id.
			if (IS_HOST.isEmpty()) {
				this.intent = new Intent(TalkGroupWeiXinActivity.this,
						RadioActivity.class);
				startActivity(this.intent);
			} else {
				this.intent = new Intent(TalkGroupWeiXinActivity.this,
						HostActivity.class);
				this.intent.putExtra("type", IS_HOST);
				this.intent.putExtra("groupid", GROPU_ID);
				startActivity(this.intent);
			}
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the more-options panel; opening it also closes the emoji pager and the function bar,
	 * so only one bottom panel shows at a time.
	 */
	private void setLayoutMore() {
		if (isopenmoreresid) {
			isopenmoreresid = false;
			layoutmore.setVisibility(View.GONE);
			isopenexpression = false;
			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
		} else {
			isopenmoreresid = true;
			layoutmore.setVisibility(View.VISIBLE);

			isopenexpression = false;
			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);

			layoutFunction.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the emoji pager and its page dots; opening it hides the more panel and the function
	 * bar and forces the chat input row back into view.
	 */
	private void setlayoutExpression() {
		if (isopenexpression) {
			isopenexpression = false;
			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
		} else {
			isopenexpression = true;
			viewPager.setVisibility(View.VISIBLE);
			linearLayout_exp.setVisibility(View.VISIBLE);

			isopenmoreresid = false;
			layoutmore.setVisibility(View.GONE);
			layoutChat.setVisibility(View.VISIBLE);
			layoutFunction.setVisibility(View.GONE);

		}
	}

	/**
	 * Switches between keyboard input and the hold-to-talk button; entering voice mode hides the
	 * text row and every other bottom panel, leaving it shows the text row again and hides the
	 * talk button.
	 */
	private void setLayoutSelectAudio() {
		if (ISAUDIO) {
			ISAUDIO = false;
			choiceAudio.setImageResource(R.drawable.audioselect);
			layoutInput.setVisibility(View.GONE);
			layoutInput.setVisibility(View.VISIBLE);
			AudioBT.setVisibility(View.GONE);
		} else {
			ISAUDIO = true;
			AudioBT.setVisibility(View.VISIBLE);
			choiceAudio.setImageResource(R.drawable.keyboardicon);
			layoutInput.setVisibility(View.GONE);

			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
			layoutFunction.setVisibility(View.GONE);
			layoutmore.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置平移动画
	 * 
	 * @param what
	 */
	private void setAnimationLayoutBot(int what) {
		// what 1 slides the chat bar out and the function bar in, what 2 the reverse; visibility
		// is swapped and the in-animation started only in onAnimationEnd, so the outgoing bar
		// stays visible for its whole exit animation. Other values do nothing.
		Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_push_down_in);
		Animation outAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_push_down_out);
		Animation outAnimation1 = AnimationUtils.loadAnimation(this,
				R.anim.activity_push_down_out);
		switch (what) {
		case 1:
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					layoutChat.setVisibility(View.GONE);
					layoutFunction.setVisibility(View.VISIBLE);
					layoutFunction.startAnimation(inAnimation);
				}
			});
			layoutChat.startAnimation(outAnimation);
			break;
		case 2:
			outAnimation1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					layoutFunction.setVisibility(View.GONE);
					layoutChat.setVisibility(View.VISIBLE);
					layoutChat.startAnimation(inAnimation);
				}
			});
			layoutFunction.startAnimation(outAnimation1);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the group detail and fills the header image, title and description; header_upload is
	 * enabled only after a non-empty result, so a failed or empty reply leaves it disabled.
	 */
	private void getHeadTypeData() {
		if (NetUtil.isNetConnected(TalkGroupWeiXinActivity.this)) {
			AsyncTask<Object, Object, Map<String, String>> asyncTask = new AsyncTask<Object, Object, Map<String, String>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Map<String, String> doInBackground(
						Object... params) {
					String URL = ConfigUtils.baseurl + "index.php?c=groups&m=detail&id="
							+ GROPU_ID;
					return Common.getDetail(URL);
				}

				@Override
				protected void onPostExecute(Map<String, String> result) {
					// Ends the list's refresh indicator whatever the result, including a null or
					// empty map.
					mPullRefreshListView.onRefreshComplete();
					if (result != null && !result.isEmpty()) {
						mImageLoader.displayImage(result.get("thumb"),
								headTypeImage,
								ImageLoaderHelper.getUsericonDisplayImageOptions());
						// An empty type gives the radio icon and an empty IS_HOST; any other type
						// gives the host icon and stores the title in IS_HOST, so onClick opens
						// HostActivity.
						if (result.get("type").isEmpty()) {
							header_upload
									.setImageResource(R.drawable.head_radio_selector);
							IS_HOST = "";
							header_title.setText(String.valueOf(result
									.get("title")));
						} else {
							header_upload
									.setImageResource(R.drawable.talk_host_selector);
							IS_HOST = result.get("title");
							header_title.setText(String.valueOf(result
									.get("title")));
						}
						header_upload.setEnabled(true);
						headTypeTextView.setText(result.get("description"));
						final String s = result.get("description");

						// Each click flips isOpenHeadText and switches the description between 4
						// lines and unlimited lines.
						headTypeTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isOpenHeadText) {
									isOpenHeadText = false;
									headTypeTextView.setMaxLines(4);
								} else {
									isOpenHeadText = true;
									headTypeTextView
											.setMaxLines(Integer.MAX_VALUE);
								}
							}
						});
						super.onPostExecute(result);
					}
				}
			};
			asyncTask.execute();
		}
	}

	// 获取帖子列表
	private void getNewsList() {
		if (NetUtil.isNetConnected(TalkGroupWeiXinActivity.this)) {
			// The URL uses page as it stands now, after the refresh listener has already changed
			// it.
			listurl = ConfigUtils.baseurl + "index.php?c=groups&m=chats_list&groupid="
					+ GROPU_ID + "&page=" + page;
			if (NetUtil.isNetConnected(TalkGroupWeiXinActivity.this)) {
				AsyncTask<Object, Object, List<Map<String, String>>> asyncTask = new AsyncTask<Object, Object, List<Map<String, String>>>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						mPullRefreshListView.setRefreshing();
					}

					@Override
					protected List<Map<String, String>> doInBackground(
							Object... params) {
						String aaaString = HttpUtils.getString(listurl);
						return Common.strtolist(aaaString);
					}

					@Override
					protected void onPostExecute(List<Map<String, String>> result) {
						mPullRefreshListView.onRefreshComplete();
						// A null result means the request or parse failed; undoing the page step
						// lets the next pull ask for the same page again.
						if (result == null) {
							ToastUtils.showShort(TalkGroupWeiXinActivity.this,
									"数据加载有误，请稍候尝试！");
							if (page > 1) {
								page--;
							}
						} else {
							if (page == 1) {
								adapter = new TalkListGroupAdapter(
										TalkGroupWeiXinActivity.this, result);
								listView1.setAdapter(adapter);
							} else {
								// An empty later page means no more history; page is rolled back
								// so the counter is not pushed past the last page that had rows.
								if (result.isEmpty()) {
									ToastUtils.showShort(
											TalkGroupWeiXinActivity.this,
											"信息已经加载完毕！");
									page--;
								} else {
									adapter.datas.addAll(0, result);
									adapter.notifyDataSetChanged();
									int size = result.size();
									listView1.setSelection(size);
								}
							}
							super.onPostExecute(result);
						}
					}
				};
				asyncTask.execute();
			}
		} else {
			// Offline: stop the spinner and undo the page step taken by the refresh listener, as
			// in the failure case.
			mPullRefreshListView.onRefreshComplete();
			if (page > 1) {
				page--;
			}
		}
	}

	/**
	 * Sends the typed text. The box is cleared and the send button disabled before the request so
	 * the same text cannot be submitted twice; on failure the text is put back only if the user
	 * has not typed something new meanwhile.
	 */
	private void postTalk() {
		if (NetUtil.isNetConnected(this)) { // 网络连接成功
			if (!message.getText().toString().isEmpty()) {
				header_progreBar.setVisibility(View.VISIBLE);
				// Closes any open emoji or more panel so the list is visible when the new row
				// appears.
				resetBottomBar();
				final String messageString = message.getText().toString();
				message.setText("");
				submit.setEnabled(false);
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... param) {
						String url = ConfigUtils.baseurl
								+ "index.php?c=groups&m=chats_save";
						RequestParams params = new RequestParams();
						params.addBodyParameter("uid",
								sharePreferenceUtil.getUid());
						params.addBodyParameter("groupid", GROPU_ID);
						params.addBodyParameter("title", messageString);
						String response = HttpUtils.httpPost(url, params);
						return response;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						header_progreBar.setVisibility(View.GONE);
						submit.setEnabled(true);
						if (result != null) {
							Map<String, String> map = Common.str2mapstr(result);

								// Counted as failed only when the raw reply contains status and
								// that status is not "0"; a reply without status is treated as
								// success.
								if (result.contains("status")
										&& !map.get("status").equals("0")) {
										ToastUtils
													.showShort(
															TalkGroupWeiXinActivity.this, "发送失败");
										if (message.getText().length() == 0) {
											message.setText(messageString);
										}
								} else {
									LogHelper.e(result);
									LogHelper.e(map.toString());
									// The reply map is completed with the sender uid, the sent
									// text, empty audio and image fields and the user's avatar,
									// then appended so the row appears at once without a reload.
									map.put("uid",
											sharePreferenceUtil.getUid());
									map.put("title", messageString);
									map.put("audio", "");
									map.put("audio_time", "");
									map.put("thumb", "");
									map.put("member_thumb",
											sharePreferenceUtil.getHeadIcon());
									adapter.upDataMessage(map);
									// Scrolls to the newly appended last row; the guard skips the
									// call when the list is empty.
									if (adapter.getCount() > 0) {
										listView1.setSelection(adapter
												.getCount() - 1);
									}

									audiofiletemppath = "";
									message.setText("");
									submit.setEnabled(true);
								}
							} else if (message.getText().length() == 0) {
								message.setText(messageString);
							}
						}
				};
				task.execute();
				final InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Uploads the finished recording; it needs a path of at least 4 characters and a non-zero
	 * AudioTime. Path and duration are copied into finals so a new recording started during the
	 * upload cannot change what is sent or shown.
	 */
	private void postAudioTalk() {
		if (NetUtil.isNetConnected(this)) { // 网络连接成功
			if (audiofiletemppath.length() >= 4 && AudioTime != 0) // 进行过录音
			{
				header_progreBar.setVisibility(View.VISIBLE);
				final String audioPath = audiofiletemppath;
				final int audioTime = AudioTime;
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... param) {
						String url = ConfigUtils.baseurl
								+ "index.php?c=groups&m=chats_save";
						RequestParams params = new RequestParams();
						params.addBodyParameter("uid",
								sharePreferenceUtil.getUid());
						params.addBodyParameter("groupid", GROPU_ID);
						params.addBodyParameter("audio_time",
								String.valueOf(audioTime));
						// The file is attached only for paths longer than 4 characters; a path of
						// exactly 4 passes the outer check and sends only the duration.
						if (audioPath.length() > 4) {
							File file = new File(audioPath);
							params.addBodyParameter("audio", file);
						}
						String response = HttpUtils.httpPost(url, params);
						return response;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						header_progreBar.setVisibility(View.GONE);
						if (result != null) {
							Map<String, String> map = Common.str2mapstr(result);
								if (result.contains("status")
										&& !map.get("status").equals("0")) {
										ToastUtils
													.showShort(
															TalkGroupWeiXinActivity.this, "发送失败");
								} else {
									map.put("uid",
											sharePreferenceUtil.getUid());
									// The local path is stored as the row's audio, so the row
									// plays the file already on the device.
									map.put("audio", audioPath);
									map.put("audio_time",
											String.valueOf(audioTime));
									map.put("title", "");
									map.put("thumb", "");
									map.put("member_thumb",
											sharePreferenceUtil.getHeadIcon());
									adapter.upDataMessage(map);
									if (adapter.getCount() > 0) {
										listView1.setSelection(adapter
												.getCount() - 1);
									}

									// Clears the pending recording only if it is still the one
									// just sent; a newer take recorded during the upload is kept.
									if (audiofiletemppath.equals(audioPath)) {
										audiofiletemppath = "";
										AudioTime = 0;
									}
								}
							}
						}
				};
				task.execute();
			}
		}
	}

	/**
	 * Uploads an image file as thumb; without a connection, or with a null path or one shorter
	 * than 8 characters, nothing happens and no message is shown.
	 */
	private void postTalkImage(final String path) {
		if (NetUtil.isNetConnected(this) && path != null && path.length() >= 8) {
			resetBottomBar();
			progressDialog.show();
			header_progreBar.setVisibility(View.VISIBLE);
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=groups&m=chats_save";
					Map<String, String> map = new HashMap<String, String>();
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", sharePreferenceUtil.getUid());
					params.addBodyParameter("groupid", GROPU_ID);
					if (path.length() > 4) {
						File file = new File(path);
						// When ImageUtils.ImageSize returns true the file first goes through
						// ImageUtils.ZoomImageView, given the same path as source and target, and
						// the returned file is uploaded instead.
						if (ImageUtils.ImageSize(file)) {
							file = ImageUtils.ZoomImageView(path, path);
							params.addBodyParameter("thumb", file);
						} else {
							params.addBodyParameter("thumb", file);
						}
					}
					String response = HttpUtils.httpPost(url, params);
					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					header_progreBar.setVisibility(View.GONE);
					// A null reply is reported as a send failure; progress indicators were already
					// cleared above either way.
					if (result == null) {
						ToastUtils.showShort(TalkGroupWeiXinActivity.this,
								"发送失败");
					} else {
						Map<String, String> map = Common.str2mapstr(result);
							if (result.contains("status")
									&& !map.get("status").equals("0")) {
									ToastUtils.showShort(
											TalkGroupWeiXinActivity.this,
													"发送图片失败,请重新尝试");
							} else {
								LogHelper.e(map.toString());
								map.put("uid", sharePreferenceUtil.getUid());
								map.put("audio", "");
								map.put("audio_time", "");
								map.put("title", "");
								// For images the server's msg field becomes the thumb shown in the
								// new row.
								map.put("thumb", map.get("msg").toString());
								map.put("member_thumb",
										sharePreferenceUtil.getHeadIcon());
								adapter.upDataMessage(map);
								if (adapter.getCount() > 0) {
									listView1.setSelection(adapter.getCount() - 1);
								}
							}
						}
					}
			};
			task.execute();
		}
	}

	// 消息输入事件
	private TextWatcher messageWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable e) {
			// An empty box shows the add button; any text shows the send button instead.
			if (message.getText().length() == 0) {
				submit.setVisibility(View.GONE);
				TalkAddExp.setVisibility(View.VISIBLE);
			} else {
				submit.setVisibility(View.VISIBLE);
				TalkAddExp.setVisibility(View.GONE);
			}
			// Logs the Base64 of the text's bytes in the platform charset on each change; it does
			// not affect the UI.
			String ssString = Base64.encodeToString(message.getText().toString().getBytes(), Base64.NO_WRAP);
			LogHelper.e(ssString+"|||");
		}
	};

	/**
	 * Hold-to-talk: a press starts recording and the recording pop-up, moving more than 80 px
	 * vertically from the press point switches to the cancel pop-up, and release stops the
	 * recorder and then discards or uploads the take.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Set while the finger is in the cancel zone; read on release to decide whether to delete
		// the take.
		boolean ISCANCEL = false;
		// 按下时的纵坐标
		int y1 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int y2;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Vertical position of the press, the reference for the cancel distance on every
				// later move.
				y1 = (int) Math.abs(event.getY());
				audioUtils.ShowAudiopopupWindow(header_title); //开启录音动画
				AudioBT.setBackgroundResource(R.drawable.audio_open);
				opentime = System.currentTimeMillis();

				if (RECODE_STATE != RECORD_ING) {
					RECODE_STATE = RECORD_ING;
					audiofiletemppath = AudioUtils.StartAudiorecorder();
					ISCANCEL = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (RECODE_STATE == RECORD_ING) {
					y2 = (int) Math.abs(event.getY());
					// Example: pressed at y 300 and now at y 200 gives 100, over 80, so release
					// will cancel; coming back to y 250 gives 50 and restores the recording
					// pop-up.
					if (Math.abs(y1 - y2) > 80) {
						audioUtils.DismissAudioPopupWindow();
						// The isShowing checks keep each pop-up from being shown again on every
						// move event.
						if (!audioUtils.cancelPopupWindow.isShowing()) {
							audioUtils.ShowCancelPopupWindow(header_title);
							ISCANCEL = true;
						}
					} else {
						audioUtils.DismissCancelPopupWindow();

						if (!audioUtils.audioPopupWindow.isShowing()) {
							audioUtils.ShowAudiopopupWindow(header_title); //开启录音动画
							ISCANCEL = false;
						}
					}

				}
				break;
			// A gesture cancelled by the system stops and discards the take through
			// cancelAudiorecorder and forgets its path.
			case MotionEvent.ACTION_CANCEL:
				audioUtils.DismissAudioPopupWindow();
				audioUtils.DismissCancelPopupWindow();
				AudioBT.setBackgroundResource(R.drawable.audio_close);
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_ED;
					AudioUtils.cancelAudiorecorder(audiofiletemppath);
					audiofiletemppath = "";
				}
				break;
			case MotionEvent.ACTION_UP:
				// Reset first so a discarded take never leaves a stale duration for postAudioTalk.
				AudioTime = 0;
				audioUtils.DismissAudioPopupWindow();
				audioUtils.DismissCancelPopupWindow();
				AudioBT.setBackgroundResource(R.drawable.audio_close);
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_ED;
					AudioUtils.stopAudiorecorder();
				}
				closetime = System.currentTimeMillis();
				// Takes under 1000 ms are deleted and the user is told to record again, whether or
				// not they had slid to cancel.
				if (closetime - opentime < 1000) {
					Toast.makeText(TalkGroupWeiXinActivity.this,
							"录音时间小于1S，请重新录制！", Toast.LENGTH_LONG).show();
					File file = new File(audiofiletemppath);
					if (file.exists()) {
						file.delete();
						audiofiletemppath = "";
					}
					break;
				} else {
					if (ISCANCEL) {
						ToastUtils.show(TalkGroupWeiXinActivity.this, "滑动取消录音！",
								Toast.LENGTH_LONG);
						File file = new File(audiofiletemppath);
						if (file.exists()) {
							file.delete();
							audiofiletemppath = "";
						}
						break;
					} else {
						// Duration rounded to whole seconds: 2400 ms gives 2, 2600 ms gives 3;
						// takes of 1000 ms or more give at least 1, so postAudioTalk's non-zero
						// check passes.
						AudioTime = Math.round((closetime - opentime) / 1000f);
						postAudioTalk();
					}
				}
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	// 单击操作
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long itemid) {
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
		}
	};

	// 创建长按对话框
	private class onItemLongClick implements AdapterView.OnItemLongClickListener {
		// 定义一个AlertDialog.Builder对象
		private AlertDialog.Builder builder;
		// 定义一个int类型对象，用来记录点中项位置
		int pos;

		public onItemLongClick() {
			super();
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View v,
				final int position, long item) {
			// Keeps the pressed position; the dialog itself receives the position and row map as
			// parameters.
			pos = position;
			final Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
			getOnItemLongDialog(position, map);
			return false;
		}
	}

	/**
	 * Own messages, where the row uid equals the stored uid, offer copy, share and delete; others
	 * offer copy, share and report, and sharing another user's message is skipped when its title
	 * is empty.
	 */
	private void getOnItemLongDialog(final int position,
			final Map<String, String> map) {
		if (mOnItemBuilder == null) {
			mOnItemBuilder = new AlertDialog.Builder(this);
		}
		mOnItemBuilder.setTitle("操作");
		// Compares with equals on the row's uid, so a row without uid throws here.
		if (map.get("uid").equals(sharePreferenceUtil.getUid())) {
			mOnItemBuilder.setItems(new String[] { "复制", "分享", "删除" },
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						ClipboardManagerUtils.copy(
								map.get("title"),
								TalkGroupWeiXinActivity.this);
					} else if (which == 1) {
						showFont(map);
					} else if (which == 2) {
						// Deletion goes by the row's id, not by the position passed along.
						deleteMyMsg(position, map.get("id"));
					}
				}
			});
		} else {
			mOnItemBuilder.setItems(new String[] { "复制", "分享", "举报" },
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						ClipboardManagerUtils.copy(
								map.get("title"),
								TalkGroupWeiXinActivity.this);
					} else if (which == 1) {
						if (!map.get("title").isEmpty()) {
							showFont(map);
						}
					} else if (which == 2) {
						reportMessageText(map);
					}
				}
			});
		}
		mOnItemBuilder.setNegativeButton("取消", null);
		mOnItemBuilder.show();
	}

	/**
	 * Hands the message title to TrafficTextShare as sharetext.
	 */
	public void showFont(Map<String, String> map) {
		Intent intent = new Intent(this, TrafficTextShare.class);
		intent.putExtra("sharetext", map.get("title"));
		startActivity(intent);
	}

	/**
	 * Deletes through a GET request; on status "0" the first adapter row whose id matches is
	 * removed, found by id so the right row goes even if rows were added since the long press.
	 */
	private void deleteMyMsg(int position, final String id) {
		if (NetUtil.isNetConnected(this)) {
			final String path = ConfigUtils.baseurl
					+ "index.php?c=groups&m=chats_delete&id=" + id;

			header_progreBar.setVisibility(View.VISIBLE);
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPostExecute(String result) {
					header_progreBar.setVisibility(View.GONE);
					if (result != null) {
							LogHelper.e(result);
							Map<String, String> map = Common.str2mapstr(result);
							// Unlike the send methods, deletion counts as success only when status
							// is present and equals "0".
							if (map.containsKey("status")
									&& map.get("status").equals("0")) {
								for (int i = 0; i < adapter.datas.size(); i++) {
									if (TextUtils.equals(id, adapter.datas.get(i).get("id"))) {
										adapter.removeMsg(i);
										break;
									}
								}
								Toast.makeText(TalkGroupWeiXinActivity.this,
										"删除成功！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(TalkGroupWeiXinActivity.this,
										"删除失败！", Toast.LENGTH_LONG).show();
							}
						super.onPostExecute(result);
					}
				}

				@Override
				protected String doInBackground(Void... params) {
					String respose = HttpUtils.getString(path);
					return respose;
				}
			};

			asyncTask.execute();

		}
	}

	/**
	 * Opens TrafficTextReport with the message's id, uid, title and nickname; reportType "2" is
	 * passed as given.
	 */
	public void reportMessageText(Map<String, String> map) {
		Intent mIntent = new Intent(this, TrafficTextReport.class);
		mIntent.putExtra("report_id", map.get("id"));
		mIntent.putExtra("report_uid", map.get("uid"));
		mIntent.putExtra("report_title", map.get("title"));
		mIntent.putExtra("reportType", "2");
		/*
		 * 这里有昵称 暂无头像
		 */
		mIntent.putExtra("report_nickname", map.get("nickname"));
		startActivity(mIntent);
	}

	private void initviewexp() {
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		// Same view as message, kept under a second name for the emoji code.
		editText = (EditText) findViewById(R.id.message);
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		TalkAddExp = (ImageButton) findViewById(R.id.talk_add);
		// The add button is bound here, so messageWatcher must not fire before this runs.
		TalkAddExp.setOnClickListener(this);
		linearLayout_exp = (LinearLayout) findViewById(R.id.page_select);
		listGrid = new ArrayList<GridView>();
	}

	/**
	 * Builds three emoji pages. Only the first grid gets its 24 icons here; the second and third
	 * are filled each time the pager selects them. Each image array must hold at least 24 entries.
	 */
	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();
		gView1 = (GridView) inflater.inflate(R.layout.talk_grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				listItems, R.layout.talk_gridview_image,
				new String[] { "image" }, new int[] { R.id.imageView1 });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				gridviewonclickListener(expressionImages,
						expressionImageNames, position);
			}
		});
		listGrid.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.talk_grid2, null);
		listGrid.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.talk_grid3, null);
		listGrid.add(gView3);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the prebuilt grids themselves, so identity comparison is enough to
				// match a view to its page object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listGrid.size();
			}

			// Pages are only detached from the pager and stay in listGrid, so instantiateItem can
			// re-add the same grid later.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(listGrid.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(listGrid.get(position));
				return listGrid.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Appends an emoji as its name with the first and last character removed, covered by an
	 * ImageSpan of its icon. Example: a 6-character name leaves 4 characters of text and the span
	 * runs from 0 to 4 (length minus 2), exactly the appended text.
	 */
	private void gridviewonclickListener(int[] IPATH1, String[] ImageName,
			int position) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				IPATH1[position % IPATH1.length]);
		ImageSpan imageSpan = new ImageSpan(TalkGroupWeiXinActivity.this,
				bitmap);
		SpannableString spannableString = new SpannableString(ImageName[position]
				.substring(1, ImageName[position].length() - 1));
		spannableString.setSpan(imageSpan, 0,
				ImageName[position].length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 编辑框设置数据
		editText.append(spannableString);
	}

	// 引导页面的监听
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				// A fresh adapter is built on every selection of this page, so the grid always
				// shows expressionImages1.
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						TalkGroupWeiXinActivity.this, listItems,
						R.layout.talk_gridview_image,
						new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView2.setAdapter(simpleAdapter);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						gridviewonclickListener(expressionImages1,
								expressionImageNames1, position);
					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						TalkGroupWeiXinActivity.this, listItems1,
						R.layout.talk_gridview_image,
						new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView3.setAdapter(simpleAdapter1);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						gridviewonclickListener(expressionImages2,
								expressionImageNames2, position);
					}
				});

				break;
			default:
				break;
			}
		}
	}

	/**
	 * With external storage mounted it makes sure DCIM/Camera exists, names a file after the
	 * current time in milliseconds and asks the camera app to write there through EXTRA_OUTPUT;
	 * the result is then read from camerapath, not from the returned Intent.
	 */
	private void takeCamera() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			// Unmounted storage only logs; no toast is shown and nothing is sent.
			Log.v("TestFile", "内存卡不存在，请检查内存卡 ！");
			return;
		} else {
			String tempfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/DCIM/Camera/";
			File tempfile = new File(tempfilepath);
			if (!tempfile.exists())
				tempfile.mkdirs();
			// 指定图片文件路径
			camerapath = tempfilepath + System.currentTimeMillis() + ".jpg";
			Uri uri = Uri.fromFile(new File(camerapath));
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, TAKE_CAMREA);
		}
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // A cancelled capture, or any result other than RESULT_OK, sends nothing.
		  if (requestCode == TAKE_CAMREA && resultCode == RESULT_OK)// 调用相机拍摄
		  {
			   if (!camerapath.isEmpty()) {
				postTalkImage(camerapath);
			   } else {
				    ToastUtils.show(TalkGroupWeiXinActivity.this, "拍照失败", Toast.LENGTH_LONG);
			   }
		
		  }
		  if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			   dopickphoto(data);
		  }
		  super.onActivityResult(requestCode, resultCode, data);
	    }

	
	/**
	 * Turns the picked content Uri into a file path through the DATA column; a null Intent, null
	 * Uri, null cursor, missing column or empty cursor ends in an error toast instead of an
	 * upload.
	 */
	private void dopickphoto(Intent data) {
		String picPath = null;
		if (data == null) {
			Toast.makeText(TalkGroupWeiXinActivity.this, "选择图片文件出错",
					Toast.LENGTH_LONG).show();

		} else {
			Uri photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(TalkGroupWeiXinActivity.this, "选择图片文件出错",
						Toast.LENGTH_LONG).show();
			} else {
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor
							.getColumnIndex(pojo[0]);
					if (columnIndex >= 0 && cursor.moveToFirst()) {
						picPath = cursor.getString(columnIndex);
					}
					// The cursor is closed whether or not a path was read from it.
					cursor.close();
				}
				if (picPath != null) {
					postTalkImage(picPath);
				} else {
					Toast.makeText(TalkGroupWeiXinActivity.this, "选择文件不正确",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes an open emoji or more panel instead of leaving; super.onKeyDown is skipped
		// then, so the key does not reach the activity's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isopenexpression) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// Touches that no child view consumed hide the soft keyboard.
		final InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(arg0);
	}

	/***********************************************************
	 * 信鸽接口
	 *************************************************************************/
	@Override
	public void onMessageXG(String string) {
		Message msg = new Message();
		msg.obj = string;
		messageXGHandler.sendMessage(msg);
	}

	@Override
	public void onNotifyXG(String title, String string) {

	}
	
	@Override
	public void onNetChangeXG(boolean isconnected) {
		
	}

	// 解析推送消息，显示其他用户发的群消息
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			try {
				JSONObject messageJson = new JSONObject(message);
				JSONObject customJson = messageJson.getJSONObject("custom_content");
				if (customJson.getString("type") != null
						&& customJson.getString("type").equals("group")
						&& !customJson.getString("uid").equals(sharePreferenceUtil.getUid())) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", messageJson.getString("title"));
					map.put("uid", customJson.getString("uid"));
					map.put("thumb", customJson.getString("thumb"));
					map.put("audio", customJson.getString("audio"));
					map.put("audio_time", customJson.getString("audio_time"));
					map.put("addtime", customJson.getString("addtime"));
					map.put("truename", customJson.getString("truename"));
					adapter.upDataMessage(map);
					if (adapter.getCount() > 0) {
						listView1.setSelection(adapter.getCount() - 1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Accepts only pushes with type group and a tag equal to group_tag, then fetches the full
	 * message by id; a missing key makes getString throw JSONException, which is printed and the
	 * push dropped.
	 */
	private Handler messageXGHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(message);
				if (json.getString("type") != null) {
					if (json.getString("type").equals("group")) {
						if (json.getString("tag").equals(group_tag)) {
							// 确定组tag值相同继续
							if (json.getString("id") != null) {
								String id = json.getString("id");
								getPushMessage(id);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Loads the message detail; it is appended only when it has a uid different from the current
	 * user's, because the send methods already appended the user's own messages.
	 */
	private void getPushMessage(String id) {
		AsyncTask<Void, Void, Map<String, String>> dataTask = new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				Map<String, String> dataMap = Common.getDetail(ConfigUtils.baseurl+"index.php?d=android&c=talk&m=group_detail&id="+id);
				
				return dataMap;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);

					if (result != null && result.containsKey("uid")) {
						if (!result.get("uid").equals(sharePreferenceUtil.getUid())) {
							adapter.upDataMessage(result);
							if (adapter.getCount() > 0) {
								listView1.setSelection(adapter.getCount() - 1);
							}
						}
					}
			}
		};
		dataTask.execute();
	}

	/*
	 * ----------------------------------------微信功能-----------------
	 * ---------------------------------
	 */
	private List<Map<String, String>> function_second_list_1 = null;
	private List<Map<String, String>> function_second_list_2 = null;
	private List<Map<String, String>> function_second_list_3 = null;

	/**
	 * Holds the item's type for a direct item and stays empty for an item with a sub-menu; onClick
	 * reads emptiness to choose between running the item and opening the pop-up.
	 */
	private String function_key1 = "", function_key2 = "", function_key3 = "";
	private PopMenu function_popmenu = null;

	/**
	 * The direct item's own fields (type, name, url, key) as parsed from its JSON object, passed
	 * to getFunctionOnClick.
	 */
	private Map<String, String> function_detail_1 , function_detail_2, function_detail_3;
	
	/**
	 * The three buttons stay disabled until a non-empty menu reply arrives; the group_name extra,
	 * empty if absent, is URL-encoded into the request.
	 */
	private void getFunctionInfo() {
		// 拿到数据 Url
		function_1.setEnabled(false);
		function_2.setEnabled(false);
		function_3.setEnabled(false);
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String groupname = "";
				if (getIntent().getStringExtra("group_name") != null) {
					groupname = getIntent().getStringExtra("group_name").toString();
				}
				String url = ConfigUtils.baseurl + "index.php?c=weixin&m=menu"
						+ "&groupname=" + StringUtils.URLEncoderChange(groupname);
				String response = HttpUtils.getString(url);
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null) {
					toast("网络错误");
				} else if (result.isEmpty()) {
					toast("获取信息失败！");
				} else {
					function_1.setEnabled(true);
					function_2.setEnabled(true);
					function_3.setEnabled(true);
					getFunctionJsonData(result);
				}
			}
		};
		task.execute();
	}

	/**
	 * 解析数据
	 */

	private void getFunctionJsonData(String json) {
		try {
			JSONArray array = new JSONArray(json);
			// 一级 菜单文字内容

			JSONObject of1 = (JSONObject) array.get(0);
			JSONObject of2 = (JSONObject) array.get(1);
			JSONObject of3 = (JSONObject) array.get(2);

			function_1.setText(of1.get("name").toString());
			function_2.setText(of2.get("name").toString());
			function_3.setText(of3.get("name").toString());

			// 判断有没二级菜单
			if (!of1.toString().contains("sub_button")) {// 没有二级菜单
				function_key1 = of1.get("type").toString();
				Map<String, String> map = (Map<String, String>) Common
						.str2mapstr(of1.toString());
				function_detail_1 = map;
				setFunctionButtonBg(function_1, false);
			} else {// 拥有二级菜单
				// Sub-menu items get no type and no detail map; their entries are parsed into a
				// list for the pop-up.
				function_second_list_1 = Common.strtolist(of1
						.get("sub_button").toString());
				setFunctionButtonBg(function_1, true);
				function_key1 = "";
			}

			if (!of2.toString().contains("sub_button")) {
				function_key2 = of2.get("type").toString();
				Map<String, String> map = (Map<String, String>) Common
						.str2mapstr(of2.toString());
				function_detail_2 = map;
				setFunctionButtonBg(function_2, false);
			} else {
				function_second_list_2 = Common.strtolist(of2
						.get("sub_button").toString());
				setFunctionButtonBg(function_2, true);
				function_key2 = "";
			}
			if (!of3.toString().contains("sub_button")) {
				function_key3 = of3.get("type").toString();
				Map<String, String> map = (Map<String, String>) Common
						.str2mapstr(of3.toString());
				function_detail_3 = map;
				setFunctionButtonBg(function_3, false);
			} else {
				function_second_list_3 = Common.strtolist(of3
						.get("sub_button").toString());
				setFunctionButtonBg(function_3, true);
				function_key3 = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			function_1.setEnabled(false);
			function_2.setEnabled(false);
			function_3.setEnabled(false);
		}
	}

	/**
	 * Sub-menu items get the selector background, direct items a plain gray one.
	 */
	private void setFunctionButtonBg(TextView tv, boolean ishassecond) {
		if (ishassecond) {
			tv.setBackgroundResource(R.drawable.talk_weixin_second_function_selector);
		} else {
			tv.setBackgroundResource(R.drawable.common_gray);
		}
	}

	/**
	 * A new PopMenu is built on every tap, listing each sub-item's name; the tapped index maps
	 * back into the same list, so index i runs data.get(i).
	 */
	private void openFunctionPopView(final List<Map<String, String>> data,
			View v) {
		// 创建按钮
		function_popmenu = new PopMenu(this);
		function_popmenu.addItems(getSecondFunctionTitleArray(data));
		function_popmenu.setItemTextColor(getResources()
				.getColor(R.color.black));
		function_popmenu.setPopBackground(R.drawable.main_tab_botbar_bg);
		function_popmenu.ShowAtLocationAbove(v);

		function_popmenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// 二级 点击 事件处理
				Map<String, String> dataMap = data.get(index);
				getFunctionOnClick(dataMap);
			}
		});
	}

	/**
	 * Type view opens url in WebViewActivity with name as the title; type click fetches a reply by
	 * key; any other type does nothing.
	 */
	private void getFunctionOnClick(Map<String, String> dataMap) {
		if (dataMap.get("type").equals("view")) {
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", dataMap.get("url")); // 网址
			intent.putExtra("title", dataMap.get("name")); // 文字信息
			startActivity(intent);
		} else if (dataMap.get("type").equals("click")) {
			getFunctionClickData(dataMap.get("key"));
		}
	}

	/**
	 * Fetches the reply for a click item using the URL-encoded group name and key; a null map is
	 * shown as a network error, an empty one as a failure, and any other map is added with
	 * updateOneMsg and the list scrolled to the end.
	 */
	private void getFunctionClickData(String key) {
		header_progreBar.setVisibility(View.VISIBLE);
		AsyncTask<Void, Void, Map<String, String>> task = new AsyncTask<Void, Void, Map<String, String>>() {

			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String groupname = "";
				if (getIntent().getStringExtra("group_name") != null) {
					groupname = getIntent().getStringExtra("group_name").toString();
				}
				String url = ConfigUtils.baseurl
						+ "index.php?c=weixin&m=get_value&groupname="
						+ StringUtils.URLEncoderChange(groupname) + "&key="
						+ StringUtils.URLEncoderChange(key);
				return Common.getMapContent(url);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				header_progreBar.setVisibility(View.GONE);
				if (result == null) {
					toast("网络错误");
				} else if (result.isEmpty()) {
					toast("获取信息失败！");
				} else {
					adapter.updateOneMsg(result);
					if (adapter.getCount() > 0) {
						listView1.setSelection(adapter.getCount() - 1);
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Names in list order, so pop-up index i matches data_list entry i; an entry without name
	 * gives null.
	 */
	private String[] getSecondFunctionTitleArray(
			List<Map<String, String>> data_list) {
		String[] s = new String[data_list.size()];
		for (int i = 0; i < data_list.size(); i++) {
			s[i] = data_list.get(i).get("name");
		}
		return s;
	}

	/**
	 * Before a send, closes whichever of the emoji and more panels is open; when either was open
	 * both flags end false and both panels hidden. Voice mode and the function bar are left as
	 * they are.
	 */
	private void resetBottomBar() {
		if (isopenexpression) {
			isopenmoreresid = false;
			layoutmore.setVisibility(View.GONE);
			isopenexpression = false;
			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
		} else {
			if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
		}
	}

}
