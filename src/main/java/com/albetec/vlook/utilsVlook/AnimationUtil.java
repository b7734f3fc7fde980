/*
 * Loads view animations from XML resources and starts them at once on the given view. The two
 * translate methods also keep the animation they loaded in public fields, so callers can reach it
 * afterwards.
 */
package com.albetec.vlook.utilsVlook;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.albetec.vlook.R;

public class AnimationUtil {
	Context context;
	/**
	 * Set only by setAinmationTranslate. It is null until that method runs and is replaced by a
	 * new instance on each call.
	 */
	public Animation transAnimation;
	public Animation transAnimation_front;
	public AnimationUtil(Context _context) {
		context = _context;
	}

	public void setAinmationScale(View view) {
		Animation scalAnimation = AnimationUtils.loadAnimation(context,
				R.anim.main_scale_anim);
		view.startAnimation(scalAnimation);
	}

	/**
	 * Uses the context passed here, not the one given to the constructor.
	 */
	public void setAinmationScalePop(Context context, View view) {
		Animation scalAnimation = AnimationUtils.loadAnimation(context,
				R.anim.main_scale_anim_pop);
		view.startAnimation(scalAnimation);
	}
	
	public void setAinmationTranslate(LinearLayout view) {
		transAnimation = AnimationUtils.loadAnimation(context,
				R.anim.main_translate_traffic);
		view.startAnimation(transAnimation);
	}	
	
	public void setAinmationTranslate_front(LinearLayout view) {
		transAnimation_front = AnimationUtils.loadAnimation(context,
				R.anim.main_translate_traffic_front);
		view.startAnimation(transAnimation_front);
	}

	/**
	 * rid can be any animation resource id; loadAnimation throws Resources.NotFoundException if no
	 * such resource exists.
	 */
	public void setAinmationTranslateYun(View view,int rid) {
		Animation yuncircleAnimation = AnimationUtils.loadAnimation(context, rid);
		view.startAnimation(yuncircleAnimation);
	}

}
