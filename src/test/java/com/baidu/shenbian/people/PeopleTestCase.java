package com.baidu.shenbian.people;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.baidu.shenbian.AppTestCase;
import com.baidu.shenbian.R;

/** Steps the people tests share: logging in, opening screens, tapping rows, the web pages of binding. */
public abstract class PeopleTestCase extends AppTestCase {

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Starts a page of an ActivityGroup. Robolectric's LocalActivityManager doesn't hand the group
	 * to the page as its parent, so the page gets it as the group would give it.
	 */
	protected static <T extends Activity> T page(Class<T> screen, Activity group, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent);
		// The parent is set before setup(), so it is already in place while the page is created.
		shadowOf(c.get()).setParent(group);
		return c.setup().get();
	}

	protected static void click(View v) {
		// performClick returns false when the view has no listener, so the failure names the view.
		assertTrue(v + " is clickable", v.performClick());
	}

	protected static boolean visible(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown also requires every ancestor to be visible. A missing id gives false.
		return v != null && v.isShown();
	}

	/** The first visible view under root showing exactly this text. */
	protected static TextView text(View root, String text) {
		// A view that isn't VISIBLE hides its whole subtree from the search.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = text(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	protected static TextView text(Activity a, String text) {
		return text(a.getWindow().getDecorView(), text);
	}

	protected static String get(String url, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}

	/**
	 * Plays the engine of a WebView, which Robolectric doesn't have, for the page the app loaded
	 * last: fetches it from the server with the WebView's cookies, tells the app's WebViewClient the
	 * page finished, and runs the script the app then loads when it is console.log of the body.
	 * Returns the page.
	 */
	protected static String browse(WebView web) throws Exception {
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// Cookies come from CookieManager so the server sees the session the WebView would send.
		String html = get(url, CookieManager.getInstance().getCookie(url));
		shadow.getWebViewClient().onPageFinished(web, url);
		// onPageFinished may load another URL, so the last loaded URL is now whatever the app
		// asked for next.
		String script = shadow.getLastLoadedUrl();
		if (script.equals("javascript:console.log(document.body.innerHTML);")) {
			// a javascript: URL runs in the page and leaves the WebView's URL as it was
			web.loadUrl(url);
			// Needs a bare <body> tag, whose 6 characters are skipped. A page without one makes
			// substring throw.
			String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
			shadow.getWebChromeClient().onConsoleMessage(
					new ConsoleMessage(body, url, 1, ConsoleMessage.MessageLevel.LOG));
		}
		return html;
	}
}
