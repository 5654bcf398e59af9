/*
 * Shows the app's first screen without a device. main runs the start test through JUnitCore,
 * prints each failure's trace and exits with 1 if anything failed. start points Util at a local
 * shop server, launches LoginActivity under Robolectric with native graphics, prints the screen's
 * visible texts and saves a PNG of it.
 */
package com.lantatix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantatix.utils.Util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The README's start command, not a test: starts the shop server stand-in on loopback, points the
 * app at it, starts the launcher activity under Robolectric, prints the texts of its first screen
 * and writes the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShopServer server = new ShopServer(Paths.get("stubs/server"));
		// This is set before LoginActivity is built, so every later request goes to this server.
		new Util().setSrvpath(server.url());
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("The first screen shows:");
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start-screen.png");
		server.stop();
	}

	private static void print(View view) {
		// isShown skips views that are hidden or inside a hidden parent, so only what appears on
		// screen is printed.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets, so an empty form still shows what each
			// field is for.
			System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
