/*
 * Checks with Robolectric how the catalogue reaches the screen: home slides open a category, a
 * search or a web page, the drawer opens the latest and popular products, the spinner reorders the
 * grid, and the search box works from any screen. Grids are compared as ordered name lists through
 * ShopTestBase's grid helper. The last tests check that failed, late or differently shaped answers
 * bring the no-connection screen, or at least no crash.
 */
package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantatix.fragments.NointernetFragment;
import com.lantatix.fragments.ProductsFragment;
import com.lantatix.utils.Menus;
import com.lantatix.utils.Util;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends ShopTestBase {

	/**
	 * The New Rings grid in its first order, newest first, as slide 0 opens it.
	 */
	static final List<String> RINGS = Arrays.asList("Onyx Stone Ring", "Gold Plated Ring", "Silver Band Ring",
			"Classic Pearl Ring");

	@Test
	public void homeSlidesOpenTheirCategorySearchAndPage() {
		NavigationMain main = signIn();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		tapSlide(main, 0);
		assertTrue(shown(main) instanceof ProductsFragment);
		assertEquals("New Rings", main.getTitle().toString());
		assertEquals(RINGS, grid(main));

		main.onBackPressed();
		settle();
		// Back leaves the category and puts the home pager back into the container.
		assertSame(main.findViewById(R.id.container), pager.getParent());
		tapSlide(main, 1);
		// Slide 1 is a search, so the title is its term rather than a category name.
		assertEquals("silver", main.getTitle().toString());
		assertEquals(Arrays.asList("Silver Band Ring", "Silver Chain Necklace", "Silver Cuff Bracelet"), grid(main));

		main.onBackPressed();
		settle();
		tapSlide(main, 2);
		WebviewsActivity web = next(main, WebviewsActivity.class);
		// Slide 2 starts WebviewsActivity, whose WebView loads about.html from the server.
		assertEquals(server.url() + "about.html", shadowOf(find(web.getWindow().getDecorView(), WebView.class))
				.getLastLoadedUrl());
	}

	@Test
	public void drawerOpensLatestAndPopularProducts() {
		NavigationMain main = signIn();
		// The home button opens the drawer.
		shadowOf(main).clickMenuItem(Menus.HOME);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
		// A 1×1 bitmap is enough as a target, since only the drawing pass matters.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		waitUntil(() -> {
			// The drawer slides open as it is drawn.
			main.getWindow().getDecorView().draw(canvas);
			return drawer.isDrawerOpen(Gravity.START);
		});

		openEntry(main, "Latest Products");
		assertEquals("Latest Products", main.getTitle().toString());
		assertEquals(Arrays.asList("Temple Gold Necklace", "Onyx Stone Ring", "Charm Bracelet", "Gold Plated Ring",
				"Beaded Necklace", "Kundan Necklace Set"), grid(main));

		openEntry(main, "Popular Products");
		// The six most viewed, in the spinner's first order, newest first.
		assertEquals(Arrays.asList("Beaded Necklace", "Silver Band Ring", "Classic Pearl Ring",
				"Silver Chain Necklace", "Silver Cuff Bracelet", "Leather Wrap Bracelet"), grid(main));
	}

	@Test
	public void spinnerReordersTheGrid() {
		NavigationMain main = signIn();
		tapSlide(main, 0);
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner1);
		String[][] orders = {
				{ "Onyx Stone Ring", "Gold Plated Ring", "Silver Band Ring", "Classic Pearl Ring" },
				{ "Classic Pearl Ring", "Silver Band Ring", "Onyx Stone Ring", "Gold Plated Ring" },
				{ "Gold Plated Ring", "Onyx Stone Ring", "Silver Band Ring", "Classic Pearl Ring" },
				{ "Classic Pearl Ring", "Gold Plated Ring", "Onyx Stone Ring", "Silver Band Ring" },
				{ "Silver Band Ring", "Onyx Stone Ring", "Gold Plated Ring", "Classic Pearl Ring" },
				{ "Classic Pearl Ring", "Silver Band Ring", "Gold Plated Ring", "Onyx Stone Ring" } };
		// Counting down ends on position 0, the one selected at first, so each setSelection picks
		// a position other than the current one and the grid is reordered every time.
		for (int position = 5; position >= 0; position--) {
			spinner.setSelection(position);
			settle();
			// The spinner's entry text labels a failing step.
			assertEquals(spinner.getItemAtPosition(position).toString(), Arrays.asList(orders[position]), grid(main));
		}
	}

	@Test
	public void backFromASearchShowsTheGridItLeft() {
		NavigationMain main = signIn();
		tapSlide(main, 0);
		search(main, "gold");
		main.onBackPressed();
		settle();
		assertEquals(RINGS, grid(main));
		((GridView) main.findViewById(R.id.albumGrid)).performItemClick(null, 2, 2);
		settle();
		assertEquals("Silver Band Ring", text(currentPage((ViewPager) shown(main).getView()), R.id.textView1));
	}

	@Test
	public void gridAnswersAfterTheAppLeftDoNotCrashIt() throws Exception {
		NavigationMain main = signIn();
		// Sent to the background before the grid's call fails: the no-connection screen still comes.
		holdCall(() -> tapEntry(main, "Latest Products"), () -> saveState(main), 500, "");
		assertTrue(shown(main) instanceof NointernetFragment);

		// Closed before an empty answer arrives.
		NavigationMain other = next(launch(), NavigationMain.class);
		settle();
		// The call is answered with an empty list after the activity is destroyed; passing means
		// nothing threw.
		holdCall(() -> tapEntry(other, "Popular Products"),
				() -> InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(other), 200, "[]");
	}

	@Test
	public void searchWithoutResultsSaysSo() {
		NavigationMain main = signIn();
		search(main, "diamond");
		// No match leaves the grid empty and a text naming the term.
		assertEquals(0, grid(main).size());
		assertEquals("No Products Found For diamond", text(main.getWindow().getDecorView(), R.id.textFound));
	}

	@Test
	public void searchWorksFromEveryScreen() {
		NavigationMain main = signIn();
		search(main, "gold");
		assertEquals("gold", main.getTitle().toString());
		assertEquals(Arrays.asList("Temple Gold Necklace", "Gold Plated Ring"), grid(main));

		search(main, "necklace");
		assertEquals("necklace", main.getTitle().toString());
		assertEquals(4, grid(main).size());

		// A search from the orders screen still brings a product grid.
		openEntry(main, "My Orders");
		search(main, "bracelet");
		assertEquals(3, grid(main).size());
	}

	@Test
	public void unreachableServerShowsNoInternet() {
		NavigationMain main = signIn();
		server.stop();
		openEntry(main, "Latest Products");
		assertTrue(shown(main) instanceof NointernetFragment);
	}

	@Test
	public void answerOfAnotherShapeShowsNoInternet() {
		NavigationMain main = signIn();
		// Every call now reaches getSlides.php, whose objects have no product keys.
		new Util().setSrvpath(server.url() + "getSlides.php?call=");
		openEntry(main, "Popular Products");
		assertTrue(shown(main) instanceof NointernetFragment);
	}
}
