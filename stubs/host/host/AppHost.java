/*
 * Host stand-in (Robolectric plays the device): starts the backend replacement and runs the app from
 * its launcher, AppStart, through the 3-second splash to MainTabActivity, opens each of its four
 * tabs and prints what each screen shows. Run by the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.albetec.vlook.ui.AppStart;
import com.albetec.vlook.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import vroad.VroadServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		VroadServer.start();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		show("AppStart (splash)", start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(start).getNextStartedActivity();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		for (int tab = 0; tab < main.getTabHost().getTabWidget().getTabCount(); tab++) {
			main.getTabHost().setCurrentTab(tab);
			settle();
			show("MainTabActivity tab " + tab + ": " + main.getCurrentActivity().getClass().getSimpleName(),
					main.getCurrentActivity());
		}
	}

	/** Lets the screens' background calls answer and their replies reach the views. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void show(String title, Activity activity) {
		System.out.println("=== " + title);
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "- row " + i);
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
