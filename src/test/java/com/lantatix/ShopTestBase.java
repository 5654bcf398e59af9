package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lantatix.utils.Menus;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** Starts the shop server stand-in for each test and drives the app from its launcher. */
public abstract class ShopTestBase {

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(Paths.get("stubs/server"));
		new Util().setSrvpath(server.url());
		Util.userEmail = null;
		Utils.cartlist.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until every request on the app's Volley queue has been answered. */
	protected static void settle() {
		waitUntil(() -> pendingRequests() == 0);
	}

	private static int pendingRequests() {
		try {
			Field queueField = AppController.class.getDeclaredField("mRequestQueue");
			queueField.setAccessible(true);
			Object queue = queueField.get(AppController.getInstance());
			if (queue == null) {
				return 0;
			}
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(queue);
			synchronized (requests) {
				return requests.size();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static LoginActivity launch() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Signs in at the launcher and starts the NavigationMain that it opens. */
	protected static NavigationMain signIn(String email, String password) {
		LoginActivity login = launch();
		type(login, R.id.txtUsername, email);
		type(login, R.id.txtPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
		return next(login, NavigationMain.class);
	}

	protected static NavigationMain signIn() {
		return signIn("asha@shop.test", "asha123");
	}

	/** Starts the activity that the given one started last, which must be of that class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Types each row into the fields, presses the button, and checks that the message box says the
	 * row's last entry.
	 */
	protected static void submitEach(Activity activity, int button, int[] fields, String[][] rows) {
		for (String[] row : rows) {
			for (int i = 0; i < fields.length; i++) {
				type(activity, fields[i], row[i]);
			}
			activity.findViewById(button).performClick();
			settle();
			assertEquals(row[fields.length], dialogText(R.id.msg));
		}
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of that view of the screen in NavigationMain's container. */
	protected static String screen(NavigationMain main, int id) {
		return text(main.findViewById(R.id.container), id);
	}

	protected static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static Fragment shown(NavigationMain main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Opens an entry of NavigationMain's drawer by its home button. */
	protected static void openEntry(NavigationMain main, String entry) {
		tapEntry(main, entry);
		settle();
	}

	/** Taps an entry of NavigationMain's drawer and starts its screen, before any answer arrives. */
	protected static void tapEntry(NavigationMain main, String entry) {
		shadowOf(main).clickMenuItem(Menus.HOME);
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(entry)) {
				list.performItemClick(null, i, i);
			}
		}
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Sends the app's calls to a loopback port that holds them, runs open, waits for its call, runs
	 * leave, and only then answers the call with that HTTP status and body.
	 */
	protected static void holdCall(Runnable open, Runnable leave, int status, String body) throws IOException {
		String srvpath = Util.srvpath;
		try (ServerSocket held = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			held.setSoTimeout(10);
			new Util().setSrvpath("http://127.0.0.1:" + held.getLocalPort() + "/");
			open.run();
			Socket[] call = new Socket[1];
			waitUntil(() -> {
				try {
					call[0] = held.accept();
					return true;
				} catch (IOException e) {
					return false;
				}
			});
			leave.run();
			try (Socket answer = call[0]) {
				BufferedReader in = new BufferedReader(new InputStreamReader(answer.getInputStream(), StandardCharsets.UTF_8));
				while (!in.readLine().isEmpty()) {
					// The request's head is read before the answer.
				}
				answer.getOutputStream().write(("HTTP/1.1 " + status + " Held\r\nContent-Type: application/json\r\n"
						+ "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
						.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			new Util().setSrvpath(srvpath);
		}
		settle();
	}

	/** The app goes to the background: the activity saves its state. */
	protected static void saveState(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
	}

	/** The product names of the grid on the screen, in order. */
	protected static List<String> grid(Activity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.albumGrid);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
		}
		return names;
	}

	/** The page that a ViewPager shows, once it is laid out. */
	protected static View currentPage(ViewPager pager) {
		View[] page = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount() && !pager.isLayoutRequested(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					page[0] = pager.getChildAt(i);
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** Shows the home slide at that position and taps its image. */
	protected static void tapSlide(NavigationMain main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitUntil(() -> pager.getAdapter() != null);
		pager.setCurrentItem(position, false);
		currentPage(pager).findViewById(R.id.image).performClick();
		settle();
	}

	/** The first view of that type on the screen, action bar included. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void search(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), SearchView.class).setQuery(text, true);
		settle();
	}

	/** A call straight to the shop server, as another client would make it. */
	protected String call(String pathAndQuery) throws Exception {
		try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
