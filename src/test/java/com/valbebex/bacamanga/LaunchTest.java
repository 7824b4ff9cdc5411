/*
 * Follows the start-up chain the way a launcher would. It resolves the package's launch intent and
 * builds the activity it names. It prints that screen's visible texts, advances the main looper by
 * three seconds and follows the next started activity, for up to five screens. It passes only if
 * exactly splash and then verify are reached.
 */
package com.valbebex.bacamanga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity as the host does, lets it hand on, and
 * prints each screen it reaches. Run alone with the README's start command.
 */
public class LaunchTest extends AppTestBase {

	@Test
	public void launcherHandsOnToAccessScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> screens = new ArrayList<String>();
		for (int i = 0; i < 5 && launch != null; i++) {
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(cls, launch).setup().get();
			List<String> texts = new ArrayList<String>();
			collectTexts(a.getWindow().getDecorView(), texts);
			System.out.println("Screen: " + cls.getSimpleName() + " | title: " + a.getTitle() + " | shows: " + texts);
			screens.add(cls.getSimpleName());
			// Three seconds of looper time lets delayed hand-offs fire. getNextStartedActivity
			// returns null when nothing was started, which ends the loop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			launch = shadowOf(a).getNextStartedActivity();
		}
		assertEquals("[splash, verify]", screens.toString());
	}

	private static void collectTexts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown()) {
			CharSequence t = ((TextView) v).getText();
			// Empty text views are listed by their hint in brackets, so input fields still appear
			// in the printed list.
			out.add(t.length() > 0 ? t.toString() : "[" + ((TextView) v).getHint() + "]");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
