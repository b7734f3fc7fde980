/*
 * Chat room entry screen with two choices, both opening Talk with a type of friend or location and
 * a matching title; the back button finishes the screen.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.albetec.vlook.R;

public class TalkChoice extends BaseActivity {
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_choice);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("聊天室");
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.myfriend).setOnClickListener(this);
		findViewById(R.id.mylocation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A new intent is built on each click, so extras from an earlier choice never carry over
		// to the next launch.
		intent = new Intent(TalkChoice.this,Talk.class);
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.myfriend:
			intent.putExtra("type", "friend");
			intent.putExtra("title", "我的路友");
			getIntent().getStringExtra("环江");
			startActivity(intent);
			break;
		case R.id.mylocation:
			intent.putExtra("type", "location");
			intent.putExtra("title", "当前位置");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
