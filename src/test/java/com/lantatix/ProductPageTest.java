/*
 * Checks with Robolectric the product page reached from the rings grid: its texts and image,
 * paging to the next product, the zoom dialog and its pinch, and the wishlist and share buttons.
 * openSilverBandRing gives each test the product pager, while loaded, scale, pinch and twoFingers
 * build and read the touch gestures. The wishlist test reads the effect back from the server as
 * another client's call.
 */
package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lantatix.fragments.ProductViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest extends ShopTestBase {

	/** Signs in, opens the rings (newest first) and taps the third, the Silver Band Ring. */
	private ViewPager openSilverBandRing(NavigationMain main) {
		tapSlide(main, 0);
		((GridView) main.findViewById(R.id.albumGrid)).performItemClick(null, 2, 2);
		settle();
		// A grid tap replaces the container's screen with a ViewPager of products.
		assertTrue(shown(main) instanceof ProductViewFragment);
		return (ViewPager) shown(main).getView();
	}

	@Test
	public void tileOpensItsProductPageAndSwipeShowsTheNext() {
		NavigationMain main = signIn();
		ViewPager pager = openSilverBandRing(main);
		View page = currentPage(pager);
		assertEquals("CODE: RG-101", text(page, R.id.textView5));
		assertEquals("Silver Band Ring", text(page, R.id.textView1));
		assertEquals("Sterling silver band with a brushed finish.", text(page, R.id.textView2));
		// Each tier line gives a minimum quantity, the rupee price and a rough USD value, one line
		// per option of the ring.
		assertEquals("Buy 10 or more Rs.1200 (USD$ 20 Appox)\nBuy 25 or more Rs.1100 (USD$ 18.33 Appox)\n"
				+ "Buy 50 or more Rs.1000 (USD$ 16.67 Appox)\n", text(page, R.id.textView4));
		ImageView image = (ImageView) page.findViewById(R.id.imageView1);
		// The image arrives from the server, so the check waits until the placeholder is gone.
		waitUntil(() -> loaded(image));

		// The product before it has no options of its own: its minimum quantity at its price.
		pager.setCurrentItem(1, false);
		page = currentPage(pager);
		assertEquals("Gold Plated Ring", text(page, R.id.textView1));
		assertEquals("Buy 5 or more Rs.2500 (USD$ 41.67 Appox)\n", text(page, R.id.textView4));
	}

	@Test
	public void imageTapOpensZoomThatPinchEnlarges() {
		NavigationMain main = signIn();
		currentPage(openSilverBandRing(main)).findViewById(R.id.imageView1).performClick();
		settle();
		assertEquals("Touch on Image to Zoom", ShadowToast.getTextOfLatestToast());
		TouchImageView zoom = (TouchImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView1);
		// The width check waits for the dialog's layout, since the pinch aims at the view's
		// middle.
		waitUntil(() -> loaded(zoom) && zoom.getWidth() > 100);
		float before = scale(zoom.getImageMatrix());
		pinch(zoom, 180, 300);
		// Spreading the fingers from 180 to 300 pixels, a ratio of about 1.67, must raise the
		// horizontal scale by more than 1.3 times.
		assertTrue(scale(zoom.getImageMatrix()) > 1.3f * before);
	}

	/** Whether the image from the server has replaced the loading placeholder. */
	private static boolean loaded(ImageView image) {
		return image.getDrawable() != null && !(image.getDrawable() instanceof BitmapDrawable);
	}

	private static float scale(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		// MSCALE_X is the horizontal scale among the matrix's nine values.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on the view's middle row, spread from the given distance apart to the other. */
	private static void pinch(View view, float from, float to) {
		// Both fingers stay on the middle row, placed evenly about the centre.
		float y = view.getHeight() / 2f, x = view.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		// The first finger goes down alone at the left end of the starting span.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - from / 2, y, 0));
		// The second pointer joins at index 1, shifted into the action's pointer-index bits.
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
		for (int step = 1; step <= 10; step++) {
			// Ten moves 10 ms apart widen the span in equal steps: step 5 gives 180 + 120 × 5 / 10
			// = 240 in the zoom test.
			view.dispatchTouchEvent(twoFingers(down + step * 10, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 10));
		}
		// Only the second pointer lifts, at the final span; the first stays down.
		view.dispatchTouchEvent(twoFingers(down + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to));
	}

	private static MotionEvent twoFingers(long time, int action, float x, float y, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half the span left of x and pointer 1 half the span right, so they
			// are span apart.
			coords[i].x = x + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Two pointers with unit precision and zero meta state, buttons, device, edge flags,
		// source and flags.
		return MotionEvent.obtain(time - 120 + 120, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void wishButtonStoresTheProductForTheUser() throws Exception {
		NavigationMain main = signIn();
		currentPage(openSilverBandRing(main)).findViewById(R.id.button2).performClick();
		settle();
		// The same user and product again must report it already there, which proves the tap
		// stored it; another user's request adds it fresh.
		assertTrue(call("addtowishlist.php?userEmail=asha@shop.test&pid=1").contains("Already in your wishlist"));
		assertTrue(call("addtowishlist.php?userEmail=ravi@shop.test&pid=1").contains("Added to your wishlist"));
	}

	@Test
	public void shareSendsTheProductImageWithItsName() {
		NavigationMain main = signIn();
		currentPage(openSilverBandRing(main)).findViewById(R.id.buttonshare).performClick();
		// The chooser is not started within the click, so the looper runs until it is.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Silver Band Ring Via...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the send intent, which carries the name as text and the image as a
		// stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Silver Band Ring", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
