/*
 * Group chat screen. It loads the group's header details and its paged chat history from the
 * server, shows them in a pull-to-refresh list backed by the shared TalkListGroupAdapter, and
 * sends text, voice and image messages through the same chats_save endpoint. Push messages reach
 * onMessageXG only while the activity sits in XGMessageReceiver.XGList, which holds from onResume
 * to onPause. They are posted to a Handler, filtered by group tag, fetched in full by id, and
 * appended unless the current user sent them. Boolean flags track the bottom bar's expression
 * pager, more panel and voice mode, and onClick, resetBottomBar and onKeyDown keep those flags in
 * step with view visibility.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.albetec.vlook.utils.ToastUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.EllipsizingTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XGEventHandler so that XGMessageReceiver can call onMessageXG, onNotifyXG and
 * onNetChangeXG on this activity while it is registered in XGList.
 */
public class TalkGroupXGActivity extends BaseActivity implements XGMessageReceiver.XGEventHandler {

	private ProgressDialog progressDialog;
	private PullToRefreshListView mPullRefreshListView;
	private ViewPager viewPager;
	private Button submit;
	/**
	 * Created empty in initView and replaced by a new instance each time page 1 of the history
	 * loads, so every callback reads the current list through this field rather than keeping its
	 * own reference.
	 */
	public static TalkListGroupAdapter adapter;
	private EditText message;
	private ListView listView1;
	private Button AudioBT;
	private ImageButton choiceAudio, header_upload,TalkAddExp;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private EditText editText;
	private ImageButton back;
	private LinearLayout layoutmore,linearLayout_exp;
	private int[] expressionImages;//全局变量，不能声明在create里面之类的
	private int[] expressionImages1;
	private int[] expressionImages2;
	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private List<GridView> listGrid;
	/**
	 * Category id; the code shown here never changes it from 0.
	 */
	private int catid = 0;
	private String typeString = "";
	/**
	 * History page to request next: set back to 1 on pull-down refresh, raised by one on pull-up,
	 * and lowered again by getNewsList when the device is offline.
	 */
	private int page = 1;
	private String listurl;
	/**
	 * True while the more panel (photo and camera buttons) is visible; every onClick branch that
	 * sets it true also sets isopenexpression false, so at most one of the two panels is marked
	 * open.
	 */
	private boolean isopenmoreresid = false;
	/**
	 * True while the hold-to-record button replaces the text field, expression button and send
	 * button.
	 */
	private boolean ISAUDIO = false;
	/**
	 * Recording state shared by every instance because it is static; it is compared with
	 * RECORD_ING and RECODE_ED so that start and stop each run once per press.
	 */
	private static int RECODE_STATE = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;
	private boolean isopenexpression = false;
	/**
	 * Path returned by AudioUtils.StartAudiorecorder; it is emptied when a recording is discarded
	 * or has been sent.
	 */
	private String audiofiletemppath="";
	/**
	 * Length of the last kept recording in whole seconds; it is set on release and read by
	 * postAudioTalk.
	 */
	private int AudioTime;
	private static int SELECTPICKTURE = 1;//拍照
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int TAKE_CAMREA=11;
	public static final int PICK_PHOTO=22;
	/**
	 * File the camera app is asked to write to; takeCamera sets it and onActivityResult reads it
	 * when the capture succeeds.
	 */
	private String camerapath="";
	//使用图片缓存工具类
	private ImageLoader mImageLoader;
	Handler handler;
	SharePreferenceUtil sharePreferenceUtil;
	/**
	 * Group id taken from the "group_id" extra; it goes into every list, detail and post request.
	 */
	private String GROPU_ID="";
	/**
	 * host_id and IS_HOST are set by getHeadTypeData from the "type" field and decide which screen
	 * header_upload opens.
	 */
	private String host_id="";
	private boolean IS_HOST=true;
	
	private ImageView headTypeImage;//组详情图片
	private EllipsizingTextView headTypeTextView;//组详情简介
	/**
	 * Toggles the group description between 4 lines and unlimited lines.
	 */
	private Boolean isOpenHeadText=false;//展开组详情
	/**
	 * Compared with the "tag" of each push so that only this group's pushes are fetched.
	 */
	private String group_tag="";
	private String title_name="";
	/**
	 * Created once and reused for every long press; the items and click listener are replaced on
	 * each call.
	 */
	private AlertDialog.Builder mOnItemBuilder;
	

	//私信消息处理
	private Handler messageHandler = new Handler() {

		// Parses a push that carries "title" and a "custom_content" object and builds a list row
		// directly from their fields, skipping pushes of any type other than "group" and pushes
		// whose uid is the current user's. A missing key makes getString throw, and the catch
		// below logs it, so that push is dropped.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			try {
				JSONObject messageJson = new JSONObject(message);
				JSONObject customJson = messageJson.getJSONObject("custom_content");
				if(customJson.getString("type")!=null&&customJson.getString("type").equals("group")){
					if(!customJson.getString("uid").equals(sharePreferenceUtil.getUid())){
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", messageJson.getString("title"));
						map.put("uid", customJson.getString("uid"));
						map.put("thumb", customJson.getString("thumb"));
						map.put("audio", customJson.getString("audio"));
						map.put("audio_time", customJson.getString("audio_time"));
						map.put("addtime", customJson.getString("addtime"));
						map.put("truename", customJson.getString("truename"));
						adapter.upDataMessage(map);
						if(adapter.getCount() > 0){
							listView1.setSelection(adapter.getCount() - 1);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Press and release times of the record button in milliseconds; their difference gives the
	 * recording length.
	 */
	private long closetime;
	private long opentime;
	private Handler messageXGHandler = new Handler() {

		// Receives the custom-content string forwarded by onMessageXG, accepts only type "group"
		// pushes whose tag equals group_tag, and hands the id to getPushMessage. This Handler is
		// built during activity construction, so its work runs on the main thread, where the list
		// may be changed. A missing key throws JSONException, which is caught, and the push is
		// dropped.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			try {
				JSONObject customJson = new JSONObject(message);
				if(customJson.getString("type")!=null&&customJson.getString("type").equals("group")){
					String tag = customJson.getString("tag");
					if(tag.equals(group_tag)) {
						if (customJson.getString("id") != null) {
							String id = customJson.getString("id");
							getPushMessage(id);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Fetches the full chat row for a pushed id off the main thread, then appends it on the main
	 * thread. Rows whose uid is the current user are skipped because the post methods already
	 * append the user's own messages locally, so skipping them keeps out a second copy. A result
	 * without a "uid" key adds nothing.
	 */
	private void getPushMessage(String id){
		new AsyncTask<Void,Void,Map<String,String>>(){

			@Override
			protected Map<String, String> doInBackground(Void... params) {
				// The id is concatenated into the query string as received from the push.
				String url = ConfigUtils.baseurl+"index.php?c=groups&m=chats_detail&id="+id;
				Map<String, String> dataMap = Common.getDetail(url);
				return dataMap;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				if(result.containsKey("uid")){
					if(!result.get("uid").equals(sharePreferenceUtil.getUid())){
						adapter.upDataMessage(result);
						if(adapter.getCount() > 0){
							listView1.setSelection(adapter.getCount() - 1);
						}
					}
				}
			}
		}.execute();
	}
	private AudioUtils audioUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		// Keeps the soft keyboard closed when the screen opens.
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		sharePreferenceUtil = new SharePreferenceUtil(TalkGroupXGActivity.this, ConfigUtils.Apk);
		mImageLoader=ImageLoader.getInstance();//初始化图片加载器
		// The three init methods must run before the network loads below, because those loads
		// touch the list, the header views and the pager.
		initView();
		initviewexp();
		initViewPager();
        // The other three extras are read only when group_id is present, and each one is expected
        // to be set alongside it.
        if(getIntent().getStringExtra("group_id")!=null){
            GROPU_ID=getIntent().getStringExtra("group_id").toString();
            group_tag=getIntent().getStringExtra("group_tag").toString();
			host_id=getIntent().getStringExtra("host_id").toString();
			title_name=getIntent().getStringExtra("host_name").toString();
        }else{
            finish();
        }
		// Loads the group header first, then attaches the refresh listener and loads page 1 of the
		// history.
		getHeadTypeData();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh goes back to page 1 so that getNewsList rebuilds the adapter; a
				// load-more asks for the next page, which getNewsList puts above the rows already
				// shown.
				if(mPullRefreshListView.getCurrentMode()==2){
					//说明是刷新
					page=1;
					getNewsList();
				}else{
					//上拉加载更多
					page+=1;
					getNewsList();
				}
			}
		});
		getNewsList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters so that pushes are delivered only while the screen is in the foreground; a
		// push that arrives while paused is not shown here.
		XGMessageReceiver.XGList.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the receiver so that onMessageXG starts receiving pushes.
		XGMessageReceiver.XGList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("聊天室");
		findViewById(R.id.goback).setOnClickListener(this);
		header_upload=(ImageButton)findViewById(R.id.header_upload);
		header_upload.setImageResource(R.drawable.talk_host_selector);
		header_upload.setOnClickListener(this);
		// Stays disabled until getHeadTypeData succeeds, because the click handler depends on
		// IS_HOST and host_id, which that load sets.
		header_upload.setEnabled(false);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setOnItemLongClickListener(new onItemLongClickList());
		listView1.setOnItemClickListener(clickListener);
		// An empty adapter is set so that the list has one before the first history load replaces
		// it.
		adapter = new TalkListGroupAdapter(TalkGroupXGActivity.this);
		listView1.setAdapter(adapter);
		message = (EditText) findViewById(R.id.message);
		submit = (Button) findViewById(R.id.submit);
		choiceAudio=(ImageButton)findViewById(R.id.talk_choice);
		AudioBT=(Button)findViewById(R.id.talk_audio);
		AudioBT.setOnTouchListener(onTouchListener);
		submit.setOnClickListener(this);
		message.setOnClickListener(this);
		choiceAudio.setOnClickListener(this);
		findViewById(R.id.talk_expressionbut).setOnClickListener(this);
		findViewById(R.id.talk_selectimage_photo).setOnClickListener(this);
		findViewById(R.id.talk_selectimage_camera).setOnClickListener(this);
		layoutmore=(LinearLayout)findViewById(R.id.linearlayout_moreselect);
		audioUtils=new AudioUtils(TalkGroupXGActivity.this);
		// This dialog is shown only while an image is being sent.
		progressDialog=new ProgressDialog(TalkGroupXGActivity.this);
		progressDialog.setMessage("正在发送");
		headTypeImage=(ImageView)findViewById(R.id.talk_group_type_imageview);
		headTypeTextView=(EllipsizingTextView)findViewById(R.id.talk_group_type_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:// 发送留言
			// Empty text shows a toast; when the device is offline nothing happens and no message
			// is shown.
			if (message.getText().toString().isEmpty()) {
				ToastUtils.show(TalkGroupXGActivity.this, "内容不能为空", 1);
			}else{
				if(NetUtil.isNetConnected(TalkGroupXGActivity.this)){
					postTalk();
				}
			}
			break;
		case R.id.talk_add://展开底部导航
			// Both branches close the expression pager, so the more panel and the pager are never
			// shown together.
			if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				//根据表情按钮是否展开调整表情滑动窗口是否展开
				isopenexpression=false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else {
				isopenmoreresid = true;
				layoutmore.setVisibility(View.VISIBLE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
			break;
		case R.id.talk_choice:
			// Leaving voice mode brings back the text field, expression button and send button but
			// does not reopen the pager; entering voice mode hides the pager views as well.
			if (ISAUDIO) {
				ISAUDIO = false;
				choiceAudio.setImageResource(R.drawable.audioselect);
				TalkAddExp.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
				AudioBT.setVisibility(View.GONE);
			} else {
				ISAUDIO = true;
				AudioBT.setVisibility(View.VISIBLE);
				choiceAudio.setImageResource(R.drawable.keyboardicon);
				editText.setVisibility(View.GONE);
				TalkAddExp.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
			break;
		case R.id.talk_expressionbut:
			if (isopenexpression) {
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else {
				isopenexpression = true;
				viewPager.setVisibility(View.VISIBLE);
				linearLayout_exp.setVisibility(View.VISIBLE);
				//根据选择表情滑动窗口隐藏底部导航
				isopenmoreresid=false;
				layoutmore.setVisibility(View.GONE);
			}
			break;
		case R.id.talk_selectimage_photo://相册
			// The gallery is opened only when FileUtils reports an SD card; the chosen image comes
			// back under PICK_PHOTO.
			if (FileUtils.SDCardExist(TalkGroupXGActivity.this)) {
				Intent intent= new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent,PICK_PHOTO);
			}
			break;
		case R.id.talk_selectimage_camera://拍照
			takeCamera();
			break;
			case R.id.header_upload:
				// The host's radio screen opens only once host_id is known; a non-host group opens
				// the host list with the group title and id instead.
				if(IS_HOST) {
					if(!host_id.isEmpty()) {
						this.intent = new Intent(TalkGroupXGActivity.this, MyRadioKLActivity.class);
						this.intent.putExtra("host_id",host_id);
						this.intent.putExtra("host_name",title_name);
						this.intent.putExtra("group_id",GROPU_ID);
						this.intent.putExtra("group_tag",group_tag);
						startActivity(this.intent);
					}
				}else{
					this.intent = new Intent(TalkGroupXGActivity.this, HostActivity.class);
					this.intent.putExtra("type", title_name);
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
	 * Loads group details when the device is online; offline, header_upload stays disabled. An
	 * empty map shows a network-error toast. Otherwise an empty "type" marks a host group: its
	 * "uid" becomes host_id and the radio icon is used. Any other type clears host_id. In both
	 * cases the title, image and description are shown and header_upload is enabled.
	 */
	private void getHeadTypeData() {
		if(NetUtil.isNetConnected(TalkGroupXGActivity.this)){
			new AsyncTask<Object, Object, Map<String, String>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Map<String, String> doInBackground(Object... params) {
					String URL=ConfigUtils.baseurl+"index.php?c=groups&m=detail&id="+GROPU_ID;
					return Common.getDetail(URL);
				}

				@Override
				protected void onPostExecute(Map<String, String> result) {
					// Ends any refresh indicator, because this load can finish while the list is
					// still refreshing.
					mPullRefreshListView.onRefreshComplete();
					if(result!=null){
						if(result.isEmpty()){
							toast("网络错误！");
						}else{
							mImageLoader.displayImage(result.get("thumb"), headTypeImage, ImageLoaderHelper.getUsericonDisplayImageOptions());
							if(result.get("type").isEmpty()){
								header_upload.setImageResource(R.drawable.head_radio_selector);
								IS_HOST=true;
								host_id=""+result.get("uid");
								// The empty-string prefix turns a missing title into the text
								// "null" instead of passing null to setText.
								header_title.setText(""+result.get("title"));
							}else{
								IS_HOST=false;
								host_id="";
								header_upload.setImageResource(R.drawable.talk_host_selector);
								header_title.setText(""+result.get("title"));
							}
							header_upload.setEnabled(true);
							title_name=result.get("title");
							headTypeTextView.setText(result.get("description"));
							String s=result.get("description");
							// Tapping the description switches it between 4 lines and all of its
							// lines.
							headTypeTextView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(isOpenHeadText){
										isOpenHeadText=false;
										headTypeTextView.setMaxLines(4);
									}else{
										isOpenHeadText=true;
										headTypeTextView.setMaxLines(Integer.MAX_VALUE);
									}
								}
							});
							super.onPostExecute(result);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * ****************************************************************************
	 * 加载聊天记录列表
	 * ****************************************************************************
	 */
	private void getNewsList() {
		// When offline, the refresh is ended and the page increment from a pull-up is undone, so
		// the next attempt asks for the same page: for example, page 3 goes back to 2.
		if(NetUtil.isNetConnected(TalkGroupXGActivity.this)){
			listurl = ConfigUtils.baseurl + "index.php?c=groups&m=chats_list&groupid="+GROPU_ID+"&page=" + page;
			if(NetUtil.isNetConnected(TalkGroupXGActivity.this)){
				new AsyncTask<Object, Object, List<Map<String, String>>>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Shows the refresh indicator for loads that do not start from a pull,
						// such as the first load from onCreate.
						mPullRefreshListView.setRefreshing();
					}

					@Override
					protected List<Map<String, String>> doInBackground(Object... params) {
						// The raw response is parsed by Common.strtolist; a null list means the
						// load or parse failed, and a toast is shown.
						String aaa = HttpUtils.getString(listurl);
						return Common.strtolist(aaa);
					}

					@Override
					protected void onPostExecute(List<Map<String, String>> result) {
						mPullRefreshListView.onRefreshComplete();
						if(result==null){
							ToastUtils.showShort(TalkGroupXGActivity.this, "数据加载有误，请稍候尝试！");
						}else{
							// Page 1 replaces both the adapter field and the list's adapter with a
							// new one holding only the result, which discards any rows appended
							// locally or by pushes.
							if(page==1){
								//为刷新过来的
								adapter=new TalkListGroupAdapter(TalkGroupXGActivity.this,result);
								listView1.setAdapter(adapter);
							}else{
								if(result.isEmpty()){
									// An empty older page means there is no more history, and a
									// toast says so.
									ToastUtils.showShort(TalkGroupXGActivity.this, "信息已经加载完毕！");
								}else{
									//新的追加到顶部
									adapter.datas.addAll(0,result);
									adapter.notifyDataSetChanged();
									int size=result.size();
									listView1.setSelection(size);
								}
							}
							super.onPostExecute(result);
						}
					}
				}.execute();

			}
		}else{
			mPullRefreshListView.onRefreshComplete();
			if(page>1) page-=1;
		}
	}

	/**
	 * ******************************************************************** 提交文字
	 * 内容留言
	 * ********************************************************************
	 */
	private void postTalk() {
		// The text is copied and the field cleared before the request, and submit stays disabled
		// until the reply, so the same text cannot be sent twice by repeated taps.
		if (NetUtil.isNetConnected(TalkGroupXGActivity.this) && !message.getText().toString().isEmpty()) {
			header_progreBar.setVisibility(View.VISIBLE);
			resetBottomBar();
			final String messageString=message.getText().toString();
			message.setText("");
			// Submit is turned back on when the reply arrives.
			submit.setEnabled(false);
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl+"index.php?c=groups&m=chats_save";
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid",sharePreferenceUtil.getUid());
					requestParams.addBodyParameter("groupid",GROPU_ID);
					requestParams.addBodyParameter("title",messageString);
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					header_progreBar.setVisibility(View.GONE);
					submit.setEnabled(true);
					if (result != null) {

						Map<String, String> map = Common.str2mapstr(result);
						// Failure means the raw reply contains "status" and the parsed status is
						// anything but "0". The text is put back only when the field is still
						// empty, so newer typing is not overwritten.
						if (result.contains("status") && !map.get("status").equals("0")) {
							ToastUtils.showShort(TalkGroupXGActivity.this, "发送失败");
							if (message.getText().length() == 0) {
								message.setText(messageString);
							}
						} else {
							LogHelper.e(result);
							LogHelper.e(map.toString());
							// The server's reply map is filled out with the sender and content
							// fields the adapter reads, so the row looks like one loaded from
							// history.
							map.put("uid", sharePreferenceUtil.getUid());
							map.put("title", messageString);
							map.put("audio", "");
							map.put("audio_time", "");
							map.put("thumb", "");
							map.put("member_thumb", sharePreferenceUtil.getHeadIcon());
							adapter.upDataMessage(map);
							if(adapter.getCount() > 0){
								listView1.setSelection(adapter.getCount() - 1);
							}
							audiofiletemppath="";
							message.setText("");
							submit.setEnabled(true);
						}
					} else if (message.getText().length() == 0) {
						message.setText(messageString);
					}
				}
			}.execute();
			// Hides the keyboard once the send has started.
			InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/***********************************************************************
	 * 提交语音留言
	 ****************************************************************/
	private void postAudioTalk() {
		// Requires a recorded path of at least 4 characters and a nonzero length in seconds.
		// The path and length are copied at the start, so a new recording made while the send is
		// running does not change this send.
		if(NetUtil.isNetConnected(TalkGroupXGActivity.this)&&audiofiletemppath.length()>=4&&AudioTime!=0){
			header_progreBar.setVisibility(View.VISIBLE);
			final String audioPath=audiofiletemppath;
			final int audioTime=AudioTime;
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl+"index.php?c=groups&m=chats_save";
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid",sharePreferenceUtil.getUid());
					requestParams.addBodyParameter("groupid",GROPU_ID);
					requestParams.addBodyParameter("audio_time",String.valueOf(audioTime));
					// The guard above admits a path of exactly 4 characters, but the file is
					// attached only when the path is longer than that.
					if(audioPath.length()>4) {
						File file = new File(audioPath);
						requestParams.addBodyParameter("audio", file);
					}
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					header_progreBar.setVisibility(View.GONE);
					if(result!=null){

						Map<String, String> map = Common.str2mapstr(result);
						if (result.contains("status") && !map.get("status").equals("0")) {
							ToastUtils.showShort(TalkGroupXGActivity.this, "发送失败");
						} else {
							map.put("uid", sharePreferenceUtil.getUid());
							map.put("member_thumb", sharePreferenceUtil.getHeadIcon());
							// The row keeps the local recording path as its audio value together
							// with the measured length.
							map.put("audio", audioPath);
							map.put("audio_time", String.valueOf(audioTime));
							map.put("title", "");
							map.put("thumb", "");
							adapter.upDataMessage(map);
							if(adapter.getCount() > 0){
								listView1.setSelection(adapter.getCount() - 1);
							}
							// Cleared after success, unless a newer recording replaced it, so the
							// same recording cannot be sent twice.
							if(audiofiletemppath.equals(audioPath)) {
								audiofiletemppath="";
								AudioTime=0;
							}
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 提交图片信息
	 * @param path
	 */
	private void postTalkImage(final String path) {
		// Needs a path of at least 8 characters. The progress dialog blocks input until the reply
		// arrives, and resetBottomBar closes any open panel first.
		if(NetUtil.isNetConnected(TalkGroupXGActivity.this)&&path!=null&&path.length()>=8){
			resetBottomBar();
			progressDialog.show();
			header_progreBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl+"index.php?c=groups&m=chats_save";
					Map<String,String> paramMap=new HashMap<String,String>();
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid",sharePreferenceUtil.getUid());
					requestParams.addBodyParameter("groupid",GROPU_ID);
					if(path.length()>4) {
						File file = new File(path);
						// When ImageUtils.ImageSize returns true, the file returned by
						// ImageUtils.ZoomImageView is uploaded in place of the original.
						if(ImageUtils.ImageSize(file)){
							file = ImageUtils.ZoomImageView(path, path);
							requestParams.addBodyParameter("thumb",file);
						}else{
							requestParams.addBodyParameter("thumb",file);
						}
					}
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					header_progreBar.setVisibility(View.GONE);
					if (result==null) {
						ToastUtils.showShort(TalkGroupXGActivity.this, "发送失败");
					} else {
						Map<String, String> map = Common.str2mapstr(result);
						// Uses the same failure test as the text and voice posts: the raw reply
						// contains "status" and its value is not "0".
						if (result.contains("status") && !map.get("status").equals("0")) {
							ToastUtils.showShort(TalkGroupXGActivity.this, "发送图片失败,请重新尝试");
						} else {
							LogHelper.e(map.toString());
							map.put("uid", sharePreferenceUtil.getUid());
							map.put("member_thumb", sharePreferenceUtil.getHeadIcon());
							map.put("audio", "");
							map.put("audio_time", "");
							map.put("title", "");
							// On success the image reference for the row is taken from the reply's
							// "msg" field.
							map.put("thumb", map.get("msg").toString());
							adapter.upDataMessage(map);
							if(adapter.getCount() > 0){
								listView1.setSelection(adapter.getCount() - 1);
							}
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 重置底部导航状态
	 */
	private void resetBottomBar(){
		// Closes whichever panel is open; both branches end with both flags false and the pager,
		// its indicator and the more panel hidden. When neither panel is open, nothing changes.
		if (isopenexpression) {
			isopenmoreresid=false;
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
		}
	}


	/**
	 * editText is found by the same id as message, so expressions are inserted into the same field
	 * that postTalk reads. Each of the three image arrays has a name array at the same index.
	 */
	private void initviewexp() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		editText = (EditText) findViewById(R.id.message);
		//3组表情
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;

		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		TalkAddExp=(ImageButton)findViewById(R.id.talk_add);
		TalkAddExp.setOnClickListener(this);
		linearLayout_exp=(LinearLayout)findViewById(R.id.page_select);
		listGrid = new ArrayList<GridView>();

	}

	/**
	 * Only the first grid is filled here, with the first 24 images; grids 2 and 3 are filled when
	 * their page is selected in GuidePageChangeListener. Each image array must therefore hold at
	 * least 24 entries.
	 */
	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();
		gView1 = (GridView) inflater.inflate(R.layout.talk_grid1, null);
		/* 新建List */
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		/* 获取数据 */
		for (int i = 0; i <24; i++) {   //显示24个表情
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", expressionImages[i]);
			data_list.add(map);
		}
		/* 新建一个适配器 */
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.talk_gridview_image, new String[] { "image" },
				new int[] { R.id.imageView1 });
		/* 配置适配器 */
		gView1.setAdapter(sim_adapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				gridviewonclickListener(expressionImages,
						expressionImageNames, position);
			}
		});

		listGrid.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.talk_grid2, null);
		listGrid.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.talk_grid3, null);
		listGrid.add(gView3);

		// Each page is one of the three prebuilt GridViews: instantiateItem adds it to the pager
		// and returns it, and isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return listGrid.size();
			}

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

		// Updates the page indicator dots and fills grids 2 and 3 when their page is shown.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Passes the pressed row's position and data to getOnItemLongDialog. It returns false, so the
	 * list treats the long press as not consumed.
	 */
	private class onItemLongClickList implements AdapterView.OnItemLongClickListener {
		int pos;
		private AlertDialog.Builder builder;
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
			pos = i;
			Map<String,String> dataMap = (Map<String,String>) adapter.getItem(pos);
			getOnItemLongDialog(i,dataMap);
			return false;
		}
	}
	// 聊天列表点击
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View view,
								int position, long itemid) {
			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) adapter
					.getItem(position);
		}
	};

	/**
	 * Names carry one delimiter character at each end; substring(1, length - 1) drops them, and
	 * the span covers the whole remaining text. A 6-character name gives 4 characters with the
	 * image span over 0..4. The modulo keeps the image index inside the array.
	 */
	private void gridviewonclickListener(int[] images, String[] names,
										 int position) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				images[position % images.length]);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// 这里主要对字符串的处理
		String str = names[position];
		SpannableString spannableString = new SpannableString(str.substring(1, str.length() - 1));
		spannableString.setSpan(imageSpan, 0, str.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 编辑框设置数据
		editText.append(spannableString);
	}

	/**
	 * 拍照
	 */
	private void takeCamera(){
		// 判断是否挂载了SD卡
		String savePath = "";
		// A save folder is chosen only when external storage is mounted, and the DCIM/Camera
		// directory is created if it is missing.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		// 没有挂载SD卡，无法保存文件
		if (savePath.isEmpty()) {
			Log.v("TestFile", "内存卡不存在，请检查内存卡 ！");
			return;
		} else {
			// The file name comes from the current time in milliseconds; EXTRA_OUTPUT asks the
			// camera app to write the full image to that file, which onActivityResult then sends.
			String timeStamp = String.valueOf(System.currentTimeMillis());
			camerapath = savePath+timeStamp+".jpg";
			Uri imageUri = Uri.fromFile(new File(camerapath));
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(getImageByCamera, TAKE_CAMREA);
		}
	}

	/**
	 * 拍照或者图片方法回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are checked on their own; cancelled results and other codes go
		// straight to super.
		if(requestCode == TAKE_CAMREA && resultCode == RESULT_OK){
			//调用系统拍照，返回时
			if(!camerapath.isEmpty()){
				postTalkImage(camerapath);
			}else{
				ToastUtils.show(TalkGroupXGActivity.this, "拍照失败", 1);
			}
		}
		if(requestCode == PICK_PHOTO && resultCode == RESULT_OK){
			dopickphoto(data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 用户选择照片
	 *
	 * @param data
	 */
	private void dopickphoto(Intent data) {
		// Resolves the chosen Uri to a file path through the MediaStore DATA column. A null
		// cursor, a missing column or an empty cursor leaves picPath null, and a toast is shown.
		// The cursor is closed after it is read.
		String picPath = null;
		if (data == null) {
			Toast.makeText(TalkGroupXGActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
		} else {
			Uri photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(TalkGroupXGActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			} else {
				String[] pojo = new String[]{MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(pojo[0]);
					if (columnIndex >= 0 && cursor.moveToFirst()) {
						picPath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
				if (picPath != null) {
					postTalkImage(picPath);
				} else {
					Toast.makeText(TalkGroupXGActivity.this, "选择文件不正确", Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * The dots are updated on each page change; pages 1 and 2 get a fresh adapter and click
	 * listener every time they are selected.
	 */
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

					// Builds 24 items from the second image array each time page 1 is shown,
					// replacing gView2's previous adapter.
					List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages1[i]);
						listItems1.add(listItem);
					}
					SimpleAdapter simpleAdapter1 = new SimpleAdapter(TalkGroupXGActivity.this,
							listItems1, R.layout.talk_gridview_image, new String[] { "image"}, new int[] { R.id.imageView1});

					gView2.setAdapter(simpleAdapter1);
					gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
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

					// Same as page 1, but for the third image array and gView3.
					List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages2[i]);
						listItems2.add(listItem);
					}
					SimpleAdapter simpleAdapter2 = new SimpleAdapter(TalkGroupXGActivity.this,
							listItems2, R.layout.talk_gridview_image, new String[] { "image"}, new int[] { R.id.imageView1});

					gView3.setAdapter(simpleAdapter2);
					gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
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
	 * Back first closes an open expression pager or more panel and returns false without calling
	 * super, so the activity stays open. Back reaches super only when neither panel is open, and
	 * every other key always does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (isopenexpression) {
				isopenmoreresid=false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}else if(isopenmoreresid){
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 隐藏输入法
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event) {
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	/**
	 * Hold-to-record handler. Press starts recording, release stops it, and the recording is kept
	 * only if it lasted at least 1000 ms and was not slid away.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		boolean ISCANCEL = false;
		// 按下时的纵坐标，用于判断是否滑动取消
		int Y1;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Y1 = (int) Math.abs(event.getY());
					audioUtils.ShowAudiopopupWindow(header_title);
					AudioBT.setBackgroundResource(R.drawable.audio_open);
					opentime=System.currentTimeMillis();
					// Recording starts only when no recording is already running, so a second down
					// event cannot start a second recorder.
					if (RECODE_STATE != RECORD_ING) {
						RECODE_STATE = RECORD_ING;
						audiofiletemppath = AudioUtils.StartAudiorecorder();
						ISCANCEL=false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// AudioTime is cleared first, so a discarded recording leaves 0 and
					// postAudioTalk's guard rejects a later stray send.
					AudioTime=0;
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);

					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						AudioUtils.stopAudiorecorder();
					}
					closetime = System.currentTimeMillis();
					// Recordings shorter than 1000 ms are deleted and their path cleared before
					// any send is tried.
					if (closetime - opentime < 1000) {
						Toast.makeText(TalkGroupXGActivity.this, "录音时间小于1S，请重新录制！", Toast.LENGTH_LONG).show();
						File file = new File(audiofiletemppath);
						if (file.exists()) {
							file.delete();
							audiofiletemppath = "";
						}
					} else {
						// Release after sliding away deletes the file instead of sending it.
						if(ISCANCEL==true){
							ToastUtils.show(TalkGroupXGActivity.this, "滑动取消录音！", 1);
							File file = new File(audiofiletemppath);
							if (file.exists()) {
								file.delete();
								audiofiletemppath = "";
							}
						}else{
							// The division is done in float, so Math.round rounds to the nearest
							// second: 2900 ms gives 3. The 1000 ms check above keeps 0 from
							// reaching here.
							AudioTime = Math.round((closetime - opentime) / 1000f);
							postAudioTalk();
						}
					}

					break;
				// A cancelled gesture hands the file to AudioUtils.cancelAudiorecorder and clears
				// the path.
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
				case MotionEvent.ACTION_MOVE:
					if (RECODE_STATE == RECORD_ING) {
						int Y2 = (int) Math.abs(event.getY());
						if(Math.abs(Y1-Y2)>80){
							audioUtils.DismissAudioPopupWindow();
							if(!audioUtils.cancelPopupWindow.isShowing()){
								audioUtils.ShowCancelPopupWindow(header_title);
								ISCANCEL=true;
							}
						}else{
							audioUtils.DismissCancelPopupWindow();
							if(!audioUtils.audioPopupWindow.isShowing()){
								audioUtils.ShowAudiopopupWindow(header_title);
								ISCANCEL=false;
							}
						}
					}
					break;
				default:
					break;
			}
			// Returning false leaves the button's own touch handling, such as its pressed state,
			// in place.
			return false;
		}

	};
	@Override
	public void onMessageXG(String message) {
		Message msg=new Message();
		msg.obj=message;
		messageXGHandler.sendMessage(msg);
	}

	@Override
	public void onNotifyXG(String title, String content) {

	}

	@Override
	public void onNetChangeXG(boolean isAvailable) {

	}
	/**
	 * Messages whose uid matches the current user offer copy, share and delete; all others offer
	 * copy, share and report. For other users' messages, share opens only when the title is
	 * non-empty. The item index chooses the action.
	 */
	private void getOnItemLongDialog(final int position, final Map<String,String> dataMap){
		if(mOnItemBuilder==null){
			mOnItemBuilder=new AlertDialog.Builder(this);
		}
		mOnItemBuilder.setTitle("操作");
		if(dataMap.get("uid").equals(sharePreferenceUtil.getUid())){
			mOnItemBuilder.setItems(new String[]{"复制","分享","删除"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						ClipboardManagerUtils.copy(dataMap.get("title"),TalkGroupXGActivity.this);
					}else if(which==1){
						showFont(dataMap);
					}else if(which==2){
						//删除
						deleteMyMsg(position,dataMap.get("id")); //评论ID
					}
				}
			});
		}else{
			mOnItemBuilder.setItems(new String[]{"复制","分享","举报"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						ClipboardManagerUtils.copy(dataMap.get("title"),TalkGroupXGActivity.this);
					}else if(which==1){
						if(!dataMap.get("title").isEmpty()){
							showFont(dataMap);
						}
					}else if(which==2) {
						//举报
						reportMessageText(dataMap);
					}
				}
			});
		}
		mOnItemBuilder.setNegativeButton("取消", null);
		mOnItemBuilder.show();
	}
	//分享
	public void showFont(Map<String,String> dataMap){
		// Opens TrafficTextShare with the message title as the text to share.
		Intent intent = new Intent(this,TrafficTextShare.class);
		intent.putExtra("sharetext",dataMap.get("title"));
		startActivity(intent);
	}
	/**
	 * 删除回复
	 * @param commentId
	 */
	private void deleteMyMsg(final int position,final String commentId){
		if(NetUtil.isNetConnected(this)){
			String path=ConfigUtils.baseurl+"index.php?c=groups&m=chats_delete&id="+commentId;
			header_progreBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void,Void,String>(){
				@Override
				protected void onPostExecute(String result) {
					header_progreBar.setVisibility(View.GONE);
					if(result!=null){
						LogHelper.e(result);
						Map<String,String> dataMap=Common.str2mapstr(result);
						if(dataMap.containsKey("status")&&dataMap.get("status").equals("0")){
							//删除成功
							for(int i=0;i<adapter.datas.size();i++){
								if(TextUtils.equals(commentId,adapter.datas.get(i).get("id"))){
									adapter.removeMsg(i);
									break;
								}
							}
							Toast.makeText(TalkGroupXGActivity.this,"删除成功！",Toast.LENGTH_LONG).show();
						}else{
							//删除失败
							Toast.makeText(TalkGroupXGActivity.this,"删除失败！",Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}

				}

				@Override
				protected String doInBackground(Void... params) {
					String respose = HttpUtils.getString(path);
					return respose;
				}
			}.execute();
		}
	}
	/**
	 * 推动举报点击
	 * 跳转到举报界面
	 */
	public void reportMessageText(Map<String,String> dataMap){
		// Passes the message id, uid, title and nickname, with reportType "2", to
		// TrafficTextReport.
		Intent intent=new Intent(this,TrafficTextReport.class);
		intent.putExtra("report_id",dataMap.get("id"));
		intent.putExtra("report_uid",dataMap.get("uid"));
		intent.putExtra("report_title",dataMap.get("title"));
		intent.putExtra("reportType","2");
		intent.putExtra("report_nickname",dataMap.get("nickname"));
		startActivity(intent);
	}

}
