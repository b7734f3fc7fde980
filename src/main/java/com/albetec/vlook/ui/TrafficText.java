package com.albetec.vlook.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.albetec.vlook.fragment.TrafficTextFragment;
import com.albetec.vlook.fragment.UserInfoTrafficFragment;

/**
 * One traffic report list on its own screen. The "type" extra picks it: "myroad" = my reports,
 * "nearly" = reports on my street, anything else (also no extra) = latest reports.
 */
public class TrafficText extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("type");
		Fragment fragment;
		if ("myroad".equals(type)) {
			fragment = new UserInfoTrafficFragment(app.uid);
		} else {
			// The same arguments as the tabs 最新路况 and 附近路况 of TrafficTabsActivityAdapter.
			Bundle bundle = new Bundle();
			bundle.putString("category", "1");
			if ("nearly".equals(type)) {
				bundle.putString("street", app.street);
			}
			fragment = new TrafficTextFragment();
			fragment.setArguments(bundle);
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
					.commit();
		}
	}
}
