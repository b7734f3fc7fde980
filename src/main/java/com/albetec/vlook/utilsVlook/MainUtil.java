/*
 * Static helpers for the main screen. They match spoken text to a keyword group and open
 * RadioActivity with that group's index, create the cache folder on external storage, and map
 * traffic status text and source codes to a color resource and a source label.
 */
package com.albetec.vlook.utilsVlook;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.RadioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainUtil {
	/**
	 * 在文本控件中显示执行完毕及当前时间
	 */
	public static void foreachNotice(TextView notice) {
		notice.setText("执行完毕" + System.currentTimeMillis());
	}

	/**
	 * 判断是否有指定voice按钮动作
	 */
	public static int startActivitys(Context context,String voiceString) {
		// Groups are tried in list order and keywords in array order, and the first substring hit
		// wins. For example, "音乐970" opens group 1, because "970" is checked before the 音乐 group.
		// Returns 1 after starting an activity and 0 if nothing matched.
		List<String[]> liststrings = getVoiceWords();
		for (int i = 0; i < liststrings.size(); i++) {
			for (String keywords : liststrings.get(i)) {
				if (voiceString.indexOf(keywords) != -1) {
					ViewSwitch(context, i);
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 *用户说的关键词
	 */
	public static List<String[]> getVoiceWords() {
		// The position of each array in this list is the index passed to ViewSwitch and on to
		// RadioActivity, so reordering the groups changes the index sent for a keyword.
		List<String[]> liststrings = new ArrayList<String[]>();
		liststrings.add(new String[]{"910","新闻","91"});
		liststrings.add(new String[]{"970","97","女主","女主播"});
		liststrings.add(new String[]{"950","95","音乐","音乐台"});
		liststrings.add(new String[]{"930","93","私家车","私家"});
		liststrings.add(new String[]{"100.3","100","1003","交通"});
		liststrings.add(new String[]{"北部湾","北部湾之声","之声","北部"});
		liststrings.add(new String[]{"八颗牙齿","八颗","牙齿","晒太阳"});
		return liststrings;
	}
	
	/**
	 * 语音操作页面跳转
	 * index 即匹配到的关键词组序号
	 */
	private static void ViewSwitch(Context context,int index) {
		// Both branches start RadioActivity with the group index as the "speakHelperIndex" extra.
		switch (index) {
		case 6:
			Intent Intent = new Intent(context, RadioActivity.class);
			Intent.putExtra("speakHelperIndex", index);
			context.startActivity(Intent);
			break;
		default:
			Intent intent = new Intent(context, RadioActivity.class);
			intent.putExtra("speakHelperIndex", index);
			context.startActivity(intent);
			break;
		}
	}
	
	/**
	 * 创建sd卡缓存文件夹
	 */
	public static void setVlookFile(){
		// ConfigUtils.cachePath is appended straight onto the storage root path, and mkdirs also
		// creates any missing parent folders.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ConfigUtils.cachePath);
		if(!file.exists())
			file.mkdirs();
	}
	
	/**
	 * 设置路况文本的颜色
	 */
	public static int setTrafficTextColor(String _text){
		// Returns 0 for null input; empty or unrecognised text falls back to R.color.gray.
		int color = 0;
		if(_text == null)
			return color;
		else
			color = R.color.gray;
		String text = _text;
		if(!text.isEmpty()){
			if(text.equals("畅通")){
				color = R.color.traffictext_ct;
			}else if(text.equals("缓行")){
				color = R.color.traffictext_hx;
			}else if(text.equals("拥堵")){
				color = R.color.traffictext_yd;
			}else if(text.equals("事故")){
				color = R.color.traffictext_sg;
			}
		}
		return color;
	}
	
	/**
	 * 设置路况信息来源文本
	 */
	public static String setTrafficTextClient(String _text){
		// Null or empty input returns this one-space Android label. A non-empty "1" or "2" picks
		// the two-space Android or iOS label, and any other non-empty value picks the website
		// label.
		String clienttxt = " 来自Android客户端";
		if(_text == null){
			clienttxt = " 来自Android客户端";
			return clienttxt;
		}
		else{
			clienttxt = " 来自Android客户端";
		}
		String text = _text;
		if(!text.isEmpty()){
			if(text.equals("1")){
				clienttxt = "  来自Android客户端";
			}else if(text.equals("2"))
				clienttxt = "  来自IOS客户端";
			else{
				clienttxt = "  来自微路网站";
			}
		}
		return clienttxt;
	}


	


}
