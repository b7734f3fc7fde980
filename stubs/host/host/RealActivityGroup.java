/*
 * Host stand-in (Robolectric): takes the place of Robolectric's default ActivityGroup shadow so that the
 * real tab code runs (see RealTabHost).
 */
package host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
