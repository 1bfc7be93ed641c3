package com.baidu.shenbian.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.shenbian.R;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.DiscoveryMainIndexActivity;
import com.baidu.shenbian.activity.MainIndexActivity;
import com.baidu.shenbian.location.LocationHelper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, run by start.sh (not a test: normal test runs leave it
 * out). Android creates App and launches the launcher activity; the device stands in Beijing. It
 * prints what the screen shows (each visible view's class, id name and text) on the first-run guide,
 * the home and the Discover page's Nearby tab, and saves the last screen as target/screen.png.
 * The server is the one the setting shenbian.server names.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends StartTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Server: " + baseUrl());
		// The position is set before the app starts so location is available to the start.
		locate(39.915, 116.404);
		App app = (App) RuntimeEnvironment.getApplication();
		MainIndexActivity main = Robolectric.buildActivity(MainIndexActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		print("First start: the guide", main);

		// As in StartTest, the location is waited for before leaving the guide.
		waitFor("the location", () -> LocationHelper.getLocationHelper().isGetLocationOk());
		View guide = main.findViewById(R.id.guide_view_flow);
		// Three swipes move through the four pages; the fourth goes past the last page to the
		// home.
		for (int page = 0; page < 4; page++) {
			swipeLeft(guide);
		}
		waitFor("the home", () -> hosted(main) instanceof DiscoveryMainIndexActivity);
		Activity discovery = hosted(main);
		waitFor("the Discover page", () -> hosted(discovery) != null);
		print("Home, Discover page", main);

		topTab(discovery, main.getString(R.string.nearest));
		// An "@" followed by a name matches a view with that id in the screen dump.
		waitFor("nearby shops", () -> shows(main, "@search_foodname"));
		print("Discover page, Nearby tab", main);

		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's size; native graphics mode is needed so drawing
		// produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	private static void print(String title, Activity activity) {
		System.out.println("==== " + title + " ====");
		System.out.println(screen(activity));
	}
}
