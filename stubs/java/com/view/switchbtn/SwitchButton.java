/* Stand-in for the bundled SwitchButton widget (not the original): a CheckBox; a click toggles it before the click listener runs. */
package com.view.switchbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SwitchButton extends CheckBox {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
