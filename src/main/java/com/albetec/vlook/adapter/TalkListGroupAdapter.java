/*
 * Group-chat variant of TalkListAdapter. It changes only the sender key and, after the parent has
 * bound a row, overwrites the name view with the "truename" field.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * 群聊消息列表：与 TalkListAdapter 相同，只是发送者的键是 "uid"，并显示发送者名字 "truename"。
 */
public class TalkListGroupAdapter extends TalkListAdapter {

	public TalkListGroupAdapter(Context context) {
		super(context);
		senderKey = "uid";
	}

	public TalkListGroupAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas);
		senderKey = "uid";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on the parent storing its ListItemView holder in the row's tag.
		View view = super.getView(position, convertView, parent);
		((ListItemView) view.getTag()).name.setText(datas.get(position).get("truename"));
		return view;
	}
}
