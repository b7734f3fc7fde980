/*
 * Host stand-in (Robolectric): Robolectric's default TabHost shadow only records tabs and starts
 * no tab activity. This empty shadow takes its place so that the real TabHost, TabActivity and
 * LocalActivityManager run and each tab's activity is created as on a device.
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
