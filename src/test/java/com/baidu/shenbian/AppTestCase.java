package com.baidu.shenbian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.activity.LoginActivity;
import com.baidu.shenbian.location.ICommand;
import com.baidu.shenbian.location.LocationHelper;
import com.baidu.shenbian.passport.AndroidPassport;
import com.baidu.shenbian.passport.PassportHelper;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs once per test run and the app's server setting
 * points at it before Robolectric creates App, which then starts for real.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set only when this class started the server itself.
	 */
	private static StubServer server;

	/**
	 * Starts the stand-in server unless the server setting already points at one (started by an
	 * earlier test class of this run, or by the start command).
	 */
	@BeforeClass
	public static synchronized void startServer() throws Exception {
		// Because the method is synchronized, checking the property and setting it happen as one
		// step.
		if (System.getProperty("shenbian.server") == null) {
			server = StubServer.start(0);
			System.setProperty("shenbian.server", server.getBaseUrl());
		}
	}

	/**
	 * Robolectric makes a new App and new files for each test, but the app's own static state would
	 * carry the last test's database, location, login and first-start flag into the next one.
	 */
	@After
	public void forgetProcessState() {
		ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
		ReflectionHelpers.setStaticField(PassportHelper.class, "mBduss", "");
		ReflectionHelpers.setStaticField(PassportHelper.class, "mPtoken", "");
		PassportHelper.instance = null;
		ReflectionHelpers.setStaticField(AndroidPassport.class, "instance", null);
		LocationHelper.instance = null;
		// the location thread never ends: it is left without a command, and the next start makes its own
		Object locationThread = ReflectionHelpers.getStaticField(LocationHelper.class, "sGetLocationThread");
		if (locationThread != null) {
			ReflectionHelpers.callInstanceMethod(locationThread, "setCommand",
					ReflectionHelpers.ClassParameter.from(ICommand.class, null));
		}
		ReflectionHelpers.setStaticField(LocationHelper.class, "sGetLocationThread", null);
		ReflectionHelpers.setStaticField(LocationHelper.class, "IS_GET_NEAR_BY_COUPON", false);
		ReflectionHelpers.setStaticField(LocationHelper.class, "IS_OVER_MAX_DISTANCE", false);
		ReflectionHelpers.setStaticField(LocationHelper.class, "BLOC", "");
		// The class is loaded by name through LocationHelper's class loader, so the fields reset
		// belong to the same class the app runs with.
		Class<?> task = ReflectionHelpers.loadClass(LocationHelper.class.getClassLoader(),
				"com.baidu.shenbian.location.GetLocationTask");
		ReflectionHelpers.setStaticField(task, "OLD_LOCATION", null);
		ReflectionHelpers.setStaticField(task, "NEW_LOCATION", null);
		App.sLatitude = null;
		App.sLongitude = null;
		// Each test begins as a first start, and tests wait for sIsFirst to turn false before
		// using the home screen.
		App.sIsFirst = true;
		App.USER_ID = null;
		App.sAccountModel = null;
		App.MSG_NUM = null;
		// The model comes from a getter, so it is emptied in place rather than replaced.
		App.getBaseCategoryModel().clear();
	}

	protected static String baseUrl() {
		return System.getProperty("shenbian.server");
	}

	/**
	 * The tab screens host their pages through LocalActivityManager. Its launch on SDK 35 asks the
	 * package manager about SDK-sandbox activities, which Robolectric can't answer: that flag is off.
	 */
	@Before
	public void noSdkSandboxActivities() {
		FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// If an earlier test already installed the fake, it is not wrapped a second time.
		if (!(flags instanceof FakeFeatureFlagsImpl)) {
			// The fake is built on the current flags, so only the sandbox flag changes.
			FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
			fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
		}
	}

	/** Puts the device at a place, as GPS would (Beijing: 39.915, 116.404). */
	protected static void locate(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before the fix is simulated, so the app is allowed to
		// read it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		// GPS is enabled before the location is simulated, so it is delivered through an enabled
		// provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** Logs in from LoginActivity's own fields, as the user does, and waits until it closes. */
	protected static void login(String user, String password) {
		// The user is logged out first, so each login starts without a session, whatever the last
		// test left.
		PassportHelper.getPassportHelper().doLogout();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_username)).setText(user);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
		a.findViewById(R.id.login_button).performClick();
		// Waits for the login screen to close itself; a failed login ends in a timeout here.
		waitFor("login of " + user, a::isFinishing);
	}

	/** The activity the given one started last, built and set up as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// This takes the intent off the queue, so a second call returns the next one.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Runs the main looper until the condition holds; requests finish on their own threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 20 s, or 20_000_000_000 ns. nanoTime is monotonic, so changes to the
		// wall clock can't shorten or stretch it.
		long end = System.nanoTime() + 20_000_000_000L;
		while (System.nanoTime() < end) {
			// Results are posted to the main looper from worker threads; idling it runs those
			// posts before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Pausing 25 ms gives the worker threads time to progress, which makes up to about
				// 800 rounds before the deadline.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and it is reported as a timeout.
				break;
			}
		}
		// screen(null) prints the last screen shown, so the failure message shows where things
		// stood.
		fail("timed out waiting for " + what + "\n" + screen(null));
	}

	/**
	 * Remembered across calls so that a timeout can print it.
	 */
	private static Activity last;

	/** The visible views of an activity, one per line: class, id name and text. */
	protected static String screen(Activity activity) {
		if (activity != null) {
			last = activity;
		}
		if (last == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		walk(last.getWindow().getDecorView(), 0, sb);
		return sb.toString();
	}

	protected static boolean shows(Activity activity, String text) {
		return screen(activity).contains(text);
	}

	private static void walk(View v, int depth, StringBuilder sb) {
		// A view that is not VISIBLE is skipped with all its children, so shows() only matches
		// what is on screen.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(v.getClass().getSimpleName());
		// Only ids whose top byte is 0x7f are named; 0x7f0a0012 >>> 24 gives 0x7f. The unsigned
		// shift keeps a negative id from sign-extending.
		if ((v.getId() >>> 24) == 0x7f) {
			try {
				sb.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		sb.append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), depth + 1, sb);
			}
		}
	}

	/** Below target 30 the system scans the camera's output file into the media store, whose uri names it here by its path. */
	protected static void scanCameraFilesIntoTheMediaStore() {
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
				return out;
			}
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// The provider gets its context and authority before it is registered.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}
}
