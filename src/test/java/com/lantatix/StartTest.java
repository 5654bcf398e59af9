/*
 * Robolectric test of the start flow: the LoginActivity from launch() must be titled "Sign In" and
 * show its login button, and after signIn() the NavigationMain pager must come to hold three
 * pages.
 */
package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ShopTestBase {

	@Test
	public void launcherShowsSignInAndSigningInOpensHome() {
		LoginActivity login = launch();
		assertEquals("Sign In", login.getTitle().toString());
		assertTrue(login.findViewById(R.id.btnLogin).isShown());

		NavigationMain main = signIn();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Waiting until the adapter is set keeps the count check below from calling getCount on a
		// null adapter.
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
	}
}
