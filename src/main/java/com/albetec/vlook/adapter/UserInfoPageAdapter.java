/*
 * Supplies a ViewPager with fragment pages, starting with a UserInfoTrafficFragment and a
 * UserInfoShouCangFragment built for the given uid. appendList and setFragments can later replace
 * the list, and each calls notifyDataSetChanged afterwards. getItemPosition reports fragments that
 * are no longer in the list as gone, so the pager drops their pages.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.albetec.vlook.fragment.UserInfoShouCangFragment;
import com.albetec.vlook.fragment.UserInfoTrafficFragment;

import java.util.ArrayList;

public class UserInfoPageAdapter extends FragmentPagerAdapter {

	private Context mContext;
	private FragmentManager fm;
    private UserInfoTrafficFragment mTrafficFragment;
    private UserInfoShouCangFragment mShouCangFragment;
    private String uid="";
	private Fragment fragment = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public UserInfoPageAdapter(FragmentManager fragmentManager, Context context,String _uid) {
		super(fragmentManager);
		this.fm = fragmentManager;
		this.mContext = context;
		this.uid=_uid;
		initdata();
	}

	private void initdata(){
		mTrafficFragment=new UserInfoTrafficFragment(uid);
		mShouCangFragment=new UserInfoShouCangFragment(uid);
		
		fragments.add(mTrafficFragment);
		fragments.add(mShouCangFragment);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int postion) {
		return fragments.get(postion);
	}

	@Override
	public int getItemPosition(Object object) {
		// A fragment still in the list keeps its page. Any other fragment gets POSITION_NONE, so
		// the pager removes it after notifyDataSetChanged.
		return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}

	
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
		notifyDataSetChanged();
	}

	public void appendList(ArrayList<Fragment> _fragments) {
		// After clear, the containsAll check holds only for an empty argument, so the net effect
		// is to replace the list with the given fragments.
		fragments.clear();
		if (fragments.containsAll(_fragments)) {
		} else {
			if (_fragments.size() > 0) {
				fragments.addAll(_fragments);
			}
		}
		notifyDataSetChanged();
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		if (this.fragments != null) {
			// The old fragments are removed from the manager, and the transaction is executed at
			// once, before the new list is installed.
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}
}
