/*
 * Supplies the pages of a tabbed traffic view: one TrafficTextFragment per entry in groupName,
 * whose entries are also the tab titles. Positions 0 and 1 both pass category "1", and position 1
 * also passes the current street from MyApplication. Any later position passes its own index as
 * the category, e.g. position 3 passes "3".
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.fragment.TrafficTextFragment;

public class TrafficTabsActivityAdapter extends FragmentPagerAdapter {
	private Context mContext;
	private String[] Group;
	private MyApplication application;
	
	
	/**
	 * Holds only the fragment created most recently.
	 */
	private TrafficTextFragment fragment;
	
	public TrafficTabsActivityAdapter(FragmentManager fm,String[] groupName, Context context) {
		super(fm);
		Group = groupName;
		mContext = context;
	}

	/**
	 * FragmentPagerAdapter calls this only when the manager has no fragment for the position, so
	 * the street is read when that tab's fragment is first created.
	 */
	@Override
	public Fragment getItem(int position) {
		fragment = new TrafficTextFragment();
		Bundle bundle = new Bundle();
		if (position == 0) {
			bundle.putString("category", "1");
		} else if (position == 1) {
			bundle.putString("category", "1");
			// Snapshot of MyApplication's street at creation; a later change does not reach an
			// existing fragment.
			bundle.putString("street", MyApplication.getInstance().street);
		} else {
			bundle.putString("category", String.valueOf(position));
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return Group[position]; 
	}

	@Override
	public int getCount() {
		// Tab count follows groupName, so every position from 0 to length-1 has a title.
		return Group.length;
	}
}
