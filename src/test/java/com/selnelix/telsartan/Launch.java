/*
 * Starts the app as a launcher would and walks through up to five screens in turn. For each, it
 * builds and resumes the activity from the intent the previous one started, runs queued
 * main-looper work, prints the screen's name and saves a PNG of its decor view under
 * target/screens. It then lets three seconds of delays pass so timed starts fire. The walk ends
 * early when a screen starts nothing or starts an intent without a component.
 */
package com.selnelix.telsartan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README's start command): resolves the launcher activity,
 * starts it, lets its delays run, follows each activity it starts, and prints and pictures each
 * screen reached in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching launcher entry is taken; if there is none, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int n = 1; next != null && next.getComponent() != null && n <= 5; n++) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Screen " + n + ": " + type.getSimpleName());
			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// Files are named by step number, a dash and the class's simple name, so a screen
			// reached twice gets two files.
			try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + type.getSimpleName() + ".png"))) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Three seconds of looper time lets delayed start calls fire before the next started
			// intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
