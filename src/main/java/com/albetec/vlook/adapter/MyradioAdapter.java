/*
 * Lists radio tracks, each a map read for title, playtimes, uid and id, and lets the user rate a
 * track. getView fills a recycled row through ViewHolder, highlights the row set by
 * showCurrentPlay, badges the first four rows according to MyRadioKLActivity.music_rank, and sets
 * the rating bar from playtimes. Tapping a row's comment icon calls sendComment(Map), which opens
 * a rating dialog whose button calls postComment. postComment posts the star rating in the
 * background to the add_star endpoint and shows a toast with the outcome on the main thread.
 * addMsgList appends rows and refreshes the list.
 */
package com.albetec.vlook.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.ToastUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyradioAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> mList;
	/**
	 * An empty map that getItem returns for a position greater than the list size.
	 */
	private Map<String, String> maps;
	/**
	 * Holds the row currently being bound; every getView call overwrites it, so it only has
	 * meaning within one call.
	 */
	private ViewHolder viewHolder;
	
	public Handler mHandler;
	/**
	 * -1 means that no row is highlighted as playing.
	 */
	private int current_position = -1;
	public boolean is_hot = true;
	
	/**
	 * Only stores the handler; the overload that takes a Map is the one that opens the rating
	 * dialog.
	 */
	public void sendComment(Handler handler){
		mHandler = handler;
	}
	/**
	 * For example, showCurrentPlay(2) redraws the list with row 2 in the playing icon and color,
	 * and -1 clears the highlight.
	 */
	public void showCurrentPlay(int _current_position) {
		this.current_position = _current_position;
		notifyDataSetChanged();
	}
	/**
	 * Starts with an empty list so that getCount works before addMsgList is called.
	 */
	public MyradioAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.mList = new ArrayList<Map<String, String>>();
		maps = new HashMap<String, String>();
	}

	
	/**
	 * The given list is used as is, and getCount requires it to be non-null until addMsgList
	 * replaces a null list.
	 */
	public MyradioAdapter(Context context, List<Map<String, String>> _mList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mList = _mList;
		maps = new HashMap<String, String>();
	}
	
	/**
	 * Appends rather than replaces; a null argument only refreshes the list.
	 */
	public void addMsgList(List<Map<String, String>> _mList){
		if (mList == null){
			mList = new ArrayList<Map<String, String>>();
		}
		if (_mList != null) {
			mList.addAll(_mList);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		if (position > mList.size()) {
			return maps;
		} else {
			return mList.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}


	/**
	 * Comment-icon listener that opens the rating dialog for the map of its row.
	 */
	private class ImageOnClick implements View.OnClickListener {
		Context context;
		Map<String, String> dataMap;

		public ImageOnClick(Context context, Map<String, String> dataMap) {
			this.context = context;
			this.dataMap = dataMap;
		}

		@Override
		public void onClick(View v) {
			sendComment(dataMap);
		}
	}
	
	private class ViewHolder {
		TextView title;
		ImageView playImageView;
		ImageView hotImageIcon;
		RatingBar ratingBar;
		ImageView pinglun;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_myradio_list,
					null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.myradio_list_item_title);
			viewHolder.playImageView = (ImageView) convertView
					.findViewById(R.id.myradio_list_item_isplay_iv);
			viewHolder.hotImageIcon =(ImageView) convertView
					.findViewById(R.id.myradio_list_item_hot_icon);
			viewHolder.ratingBar =(RatingBar) convertView
					.findViewById(R.id.myradio_list_item_ratingBar);
			viewHolder.pinglun =(ImageView) convertView
					.findViewById(R.id.myradio_list_item_pinglun);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> dataMap = mList.get(position);
		viewHolder.title.setText(dataMap.get("title"));
		// The current_position>=0 check keeps the default -1 from matching, and every other row
		// gets the paused icon and color so a recycled row loses an old highlight.
		if(position == current_position && current_position >=0){
			
			viewHolder.playImageView.setImageResource(R.drawable.myradio_music_listen_title_icon);
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.myradio_music_open));
		} else {
			viewHolder.playImageView.setImageResource(R.drawable.myradio_music_list_item_play_icon);
			viewHolder.title.setTextColor(context.getResources().getColor(R.color.myradio_music_pause));
		}
		// Only positions 0 to 3 can show a badge: music_rank 1 shows the hot icon, 2 shows the new
		// icon and 0 hides the badge.
		if(position <4){
			viewHolder.hotImageIcon.setVisibility(View.VISIBLE);
			if(MyRadioKLActivity.music_rank ==0){
				viewHolder.hotImageIcon.setVisibility(View.GONE);
				viewHolder.hotImageIcon.setImageDrawable(null);
			}else if(MyRadioKLActivity.music_rank == 1){
				viewHolder.hotImageIcon.setVisibility(View.VISIBLE);
				viewHolder.hotImageIcon.setImageResource(R.drawable.myradio_music_hot_icon);
			} else if (MyRadioKLActivity.music_rank == 2){
				viewHolder.hotImageIcon.setVisibility(View.VISIBLE);
				viewHolder.hotImageIcon.setImageResource(R.drawable.myradio_music_new_icon);
			}
		}else {
			viewHolder.hotImageIcon.setVisibility(View.GONE);
		}
		
		// playtimes must be an integer string, because Integer.valueOf throws
		// NumberFormatException for a missing or non-numeric value; for example, "3" gives three
		// stars.
		viewHolder.ratingBar.setRating(Integer.valueOf(dataMap.get("playtimes")));
		
		
		// A new listener on each bind ties the icon to this row's map and replaces the one left
		// from the view's previous row.
		viewHolder.pinglun.setOnClickListener(new ImageOnClick(context, dataMap));
		
		return convertView;
	}
	
	
	
	/**
	 * Builds and shows a dialog with a rating bar; the rating is read only when the button is
	 * pressed, and the dialog is dismissed right after postComment starts its task.
	 */
	public void sendComment(final Map<String, String> dataMap){
		
		View v = inflater.inflate(R.layout.dialog_myradio_sendcomment, null);
		Button button = (Button) v.findViewById(R.id.button1);
		final RatingBar ratingBar1 =(RatingBar) v.findViewById(R.id.ratingBar1);
		final Dialog builder = new Dialog(context,R.style.MyDialogStyle);
		builder.setCanceledOnTouchOutside(true);
		builder.setContentView(v);
		
		builder.show();
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				postComment(dataMap,ratingBar1.getRating());
				builder.dismiss();
			}
		});
		
		
	}
	
	/**
	 * The POST runs in doInBackground, off the main thread, and onPostExecute then shows the toast
	 * on the main thread.
	 */
	private void postComment(final Map<String, String> dataMap,final Float num){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				RequestParams requestParams = new RequestParams();
				// mid comes from the app's getSpUtil().getUid(), zid is the track's uid and
				// music_id is its id.
				requestParams.addBodyParameter("mid", MyApplication.getInstance().getSpUtil().getUid());
				requestParams.addBodyParameter("zid", dataMap.get("uid"));
				requestParams.addBodyParameter("music_id", dataMap.get("id"));
				// The float rating is sent as text; for example, four stars is sent as "4.0".
				requestParams.addBodyParameter("star", ""+String.valueOf(num));
				return HttpUtils.httpPost(ConfigUtils.baseurl
						+ "index.php?c=audio&m=add_star", requestParams);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result shows no toast, a response containing "msg" gets the failure
				// toast, and any other response gets the thanks toast.
				if (result != null) {
					if(result.contains("msg")){
						ToastUtils.showShort(context, "评级失败！");
					}else {
						ToastUtils.showShort(context, "感谢您的评价！");
					}
					LogHelper.e(result);
				}
			}
		}.execute();
	}
	
}
