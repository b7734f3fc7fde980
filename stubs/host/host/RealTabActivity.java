/*
 * Host stand-in (Robolectric): takes the place of Robolectric's default TabActivity shadow so that the
 * real tab code runs (see RealTabHost).
 */
package host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
