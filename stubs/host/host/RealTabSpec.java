/*
 * Host stand-in (Robolectric): takes the place of Robolectric's default TabHost.TabSpec shadow so that the
 * real tab code runs (see RealTabHost).
 */
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
