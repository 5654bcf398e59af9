/*
 * Drives the signed-in app through the cart with Robolectric: the product's cart button and two
 * list dialogs add a row, the cart screen shows rows and totals and edits quantities, the checkout
 * form posts an order, and the orders screens read it back. The private helpers chain into these
 * paths: tapCartButton opens the ring's page, pick answers whichever list dialog is newest, and
 * checkout walks from the badge to a filled form. Results are read from Utils.cartlist, the
 * "cartpref" preferences, toasts, dialogs and the views in NavigationMain's container. Some tests
 * point Util at a wrong path or stop the server, so that failing or late answers must leave the
 * cart and screens as they were.
 */
package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.lantatix.fragments.CheckoutFragment;
import com.lantatix.fragments.MyCartFragment;
import com.lantatix.fragments.NointernetFragment;
import com.lantatix.fragments.ViewOrdersFragment;
import com.lantatix.utils.CartItem;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTestBase {

	/** Opens the Silver Band Ring's page and taps its cart button. */
	private static void tapCartButton(NavigationMain main) {
		// Slide 0 shows the rings newest first, and position 2 of that grid is the Silver Band
		// Ring.
		tapSlide(main, 0);
		((GridView) main.findViewById(R.id.albumGrid)).performItemClick(null, 2, 2);
		// The product page waits on server calls, so they must finish before the pager has a page
		// to search.
		settle();
		// currentPage waits for layout, so button1 comes from the page on screen rather than a
		// neighbour the pager keeps ready.
		currentPage((ViewPager) shown(main).getView()).findViewById(R.id.button1).performClick();
	}

	/** Adds 25 Silver Band Rings (Rs.1100 each) of the same colour. */
	private static void addSilverBandRings(NavigationMain main) {
		tapCartButton(main);
		// Row 1 of the option dialog is "25-1100", quantity then price; picking it opens the
		// colour dialog.
		pick(1);
		// Row 0 of the colour dialog becomes the item's option, "25 pcs of Same Colours".
		pick(0);
	}

	/** Picks that row of the list dialog on the screen. */
	private static void pick(int position) {
		// Taking the latest dialog each time lets two picks in a row answer the option dialog and
		// then the colour dialog it opened.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		list.performItemClick(null, position, position);
		settle();
	}

	/** Opens the cart by its badge, then the checkout, and fills in the shipping fields. */
	private static void checkout(NavigationMain main, String name, String contact, String address) {
		badge(main).performClick();
		settle();
		main.findViewById(R.id.btncheckout).performClick();
		settle();
		type(main, R.id.txtName, name);
		type(main, R.id.txtContact, contact);
		type(main, R.id.txtAddress, address);
	}

	/**
	 * Settles first so the count reflects every finished call, then searches the whole window,
	 * action bar included.
	 */
	private static Button badge(NavigationMain main) {
		settle();
		return (Button) main.getWindow().getDecorView().findViewById(R.id.notif_count);
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse, so it shows the data as it is
	 * now; after a change, call it again instead of reading an older row.
	 */
	private static View row(NavigationMain main, int id, int position) {
		ListView list = (ListView) main.findViewById(id);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void cartButtonAddsThePickedOptionAndColour() {
		NavigationMain main = signIn();
		tapCartButton(main);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals("25-1100", options.getItemAtPosition(1));
		pick(1);
		ListView colours = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals("25 pcs of Multiple Different Colours", colours.getItemAtPosition(1));
		pick(0);

		assertEquals(1, Utils.cartlist.size());
		CartItem item = Utils.cartlist.get(0);
		assertEquals("RG-101", item.getCode());
		assertEquals("Silver Band Ring", item.getName());
		assertEquals(1100, item.getPrice(), 0);
		assertEquals(25, item.getQuantity());
		assertEquals("25 pcs of Same Colours", item.getOption());
		assertEquals(server.url() + "images/red.png", item.getthumb());
		assertTrue(main.getSharedPreferences("cartpref", Context.MODE_PRIVATE).getString("Key", "").contains("RG-101"));
		assertEquals("Silver Band Ring Successfully added to cart", ShadowToast.getTextOfLatestToast());
		// The badge counts rows, not pieces: 25 rings in one row give a badge of 1.
		assertEquals("1", badge(main).getText().toString());
	}

	@Test
	public void cartShowsRowsAndServerDiscountAndFollowsQuantityAndRemoval() {
		NavigationMain main = signIn();
		addSilverBandRings(main);
		badge(main).performClick();
		settle();
		assertTrue(shown(main) instanceof MyCartFragment);
		View row = row(main, R.id.list, 0);
		assertEquals("Silver Band Ring", text(row, R.id.title));
		assertEquals("25 pcs of Same Colours", text(row, R.id.artist));
		assertEquals("1100", text(row, R.id.textprice));
		assertEquals("25", text(row, R.id.textqty));
		// The row total is quantity times price: 25 × 1100 = 27500.
		assertEquals("27500", text(row, R.id.txttotal));
		assertEquals("27500", screen(main, R.id.valtotal));
		assertEquals("Discount 5%", screen(main, R.id.txtdisc));
		// The server's 5% of 27500 is 1375, leaving 27500 − 1375 = 26125.
		assertEquals("1375", screen(main, R.id.valdisc));
		assertEquals("26125", screen(main, R.id.valfinal));

		// A tap on the row names the item.
		((ListView) main.findViewById(R.id.list)).performItemClick(row, 0, 0);
		assertEquals("RG-101", ShadowToast.getTextOfLatestToast());

		row.findViewById(R.id.textqty).performClick();
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1);
		// The picker cannot go below the quantity of the picked option, 25.
		assertEquals(25, picker.getMinValue());
		picker.setValue(50);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
		settle();
		// The row keeps its price of 1100, so 50 pieces give 50 × 1100 = 55000.
		assertEquals("55000", text(row(main, R.id.list, 0), R.id.txttotal));
		assertEquals("55000", screen(main, R.id.valtotal));
		// At 55000 the server's rate rises to 10%: 5500 off leaves 49500.
		assertEquals("Discount 10%", screen(main, R.id.txtdisc));
		assertEquals("49500", screen(main, R.id.valfinal));
		// The new quantity is saved: the cart opened again keeps it.
		openEntry(main, "My Cart");
		assertEquals("50", text(row(main, R.id.list, 0), R.id.textqty));
		assertEquals("55000", text(row(main, R.id.list, 0), R.id.txttotal));
		assertEquals("55000", screen(main, R.id.valtotal));
		// The picker goes back down to the quantity of the price picked.
		row(main, R.id.list, 0).findViewById(R.id.textqty).performClick();
		picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker1);
		assertEquals(25, picker.getMinValue());

		row(main, R.id.list, 0).findViewById(R.id.btnrm).performClick();
		settle();
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
		assertEquals("0", screen(main, R.id.valtotal));
		// With no rows left the saved cart is an empty JSON array.
		assertEquals("[]", main.getSharedPreferences("cartpref", Context.MODE_PRIVATE).getString("Key", ""));
		assertEquals("0", badge(main).getText().toString());
		// Below the server's minimum order its reason is shown.
		assertEquals("The minimum order is Rs.5000. Please add more products.", dialogText(R.id.msg));
	}

	@Test
	public void removeTakesOutItsOwnRowOnly() {
		NavigationMain main = signIn();
		addSilverBandRings(main);
		// The product page is still shown behind the dialogs, so its cart button is pressed again
		// for a second row.
		currentPage((ViewPager) shown(main).getView()).findViewById(R.id.button1).performClick();
		pick(1);
		// The same option again but colour row 1, so the two rows differ only in colour.
		pick(1);
		badge(main).performClick();
		settle();
		// Removes the multiple-colours row; the row left must be the same-colours one.
		row(main, R.id.list, 1).findViewById(R.id.btnrm).performClick();
		settle();
		assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
		assertEquals("25 pcs of Same Colours", text(row(main, R.id.list, 0), R.id.artist));
	}

	@Test
	public void unreadableAnswersLeaveTheCartAsItIs() {
		NavigationMain main = signIn();
		addSilverBandRings(main);
		// Every call now reaches getSlides.php, whose objects have no discount or order keys.
		String slides = server.url() + "getSlides.php?call=";
		// Util's path prefixes every call, so each request name falls into the call parameter and
		// the answer comes from getSlides.php.
		new Util().setSrvpath(slides);
		badge(main).performClick();
		settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		// Without a discount the checkout waits for one.
		main.findViewById(R.id.btncheckout).performClick();
		settle();
		assertTrue(shown(main) instanceof MyCartFragment);

		new Util().setSrvpath(server.url());
		checkout(main, "Asha Rao", "9876543210", "12 MG Road, Pune");
		new Util().setSrvpath(slides);
		// Submitting with unreadable answers must neither leave the form nor empty the cart.
		main.findViewById(R.id.btncheckout).performClick();
		settle();
		assertTrue(shown(main) instanceof CheckoutFragment);
		assertEquals(1, Utils.cartlist.size());
	}

	@Test
	public void emptyCartSaysSo() {
		NavigationMain main = signIn();
		openEntry(main, "My Cart");
		assertEquals("0 products in cart", screen(main, R.id.textFound));
		assertEquals("0 products in cart\nPlease Add Some Products into Cart.", dialogText(R.id.msg));
	}

	@Test
	public void checkoutChecksTheFormPostsTheOrderAndEmptiesTheCart() throws Exception {
		NavigationMain main = signIn();
		addSilverBandRings(main);
		badge(main).performClick();
		settle();
		main.findViewById(R.id.btncheckout).performClick();
		settle();
		assertTrue(shown(main) instanceof CheckoutFragment);
		assertEquals("27500", screen(main, R.id.valtotal));
		// The checkout screen writes a full stop after the rate and two decimals on the final sum.
		assertEquals("Discount 5%.", screen(main, R.id.txtdisc));
		assertEquals("1375", screen(main, R.id.valdisc));
		assertEquals("26125.00", screen(main, R.id.valfinal));
		assertEquals("25", screen(main, R.id.valqty));
		// The email field starts with the signed-in user's email.
		assertEquals("asha@shop.test", screen(main, R.id.txtUsername));

		// Each row fills name, contact and address, and its last entry is the expected message;
		// the first empty field is the one reported.
		String[][] form = { { "", "", "", "Please Enter Name" }, { "Asha Rao", "", "", "Please Enter Contact No" },
				{ "Asha Rao", "9876543210", "", "Please Enter Address" } };
		submitEach(main, R.id.btncheckout, new int[] { R.id.txtName, R.id.txtContact, R.id.txtAddress }, form);
		type(main, R.id.txtAddress, "7 Lake View, Pune");
		type(main, R.id.txtUsername, "asha@shop");
		main.findViewById(R.id.btncheckout).performClick();
		assertEquals("Please Enter Valid Email Id", dialogText(R.id.msg));
		settle();
		// The refused form must post nothing, so order 2 does not exist on the server yet.
		assertFalse(call("getOrderslists.php?userEmail=asha@shop.test").contains("\"orderId\":\"2\""));

		type(main, R.id.txtUsername, "asha@shop.test");
		main.findViewById(R.id.btncheckout).performClick();
		settle();
		assertEquals("  Success!", dialogText(R.id.title));
		// The user already has order 1 on the server, so this order gets number 2.
		assertEquals("Thank you! Your order 2 has been placed.", dialogText(R.id.msg));
		assertEquals(0, Utils.cartlist.size());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
		settle();
		assertTrue(shown(main) instanceof MyCartFragment);
		assertEquals("0 products in cart", screen(main, R.id.textFound));

		openEntry(main, "My Orders");
		View order = row(main, R.id.listView1, 0);
		assertEquals("ID 2", text(order, R.id.txttotal));
		// SUBTOTAL carries the sum after discount, 26125.00.
		assertEquals("TOTAL27500", text(order, R.id.txtdisc));
		assertEquals("SUBTOTAL 26125.00", text(order, R.id.valdisc));
		assertEquals("STATUS pending", text(order, R.id.textStatus));

		// After a restart the saved cart is empty too.
		Util.userEmail = null;
		next(launch(), NavigationMain.class);
		assertEquals(0, Utils.cartlist.size());
	}

	@Test
	public void cartSurvivesARestart() {
		NavigationMain main = signIn();
		addSilverBandRings(main);
		// With the in-memory list cleared, the row found after the restart can only come from the
		// saved preferences.
		Utils.cartlist.clear();
		main = next(launch(), NavigationMain.class);
		assertEquals(1, Utils.cartlist.size());
		assertEquals(25, Utils.cartlist.get(0).getQuantity());
		assertEquals("1", badge(main).getText().toString());
	}

	@Test
	public void ordersListAndOrderPage() {
		NavigationMain main = signIn();
		openEntry(main, "My Orders");
		View order = row(main, R.id.listView1, 0);
		assertEquals("ID 1", text(order, R.id.txttotal));
		assertEquals("DATE  2026-11-02 10:15:00", text(order, R.id.valtotal));
		// 1075 is 5% of the order's total of 21500 shown on its page.
		assertEquals("DISCOUNT 1075", text(order, R.id.txtfinal));
		assertEquals("DISCOUNT% 5", text(order, R.id.valfinal));
		assertEquals("ITEMS 2", text(order, R.id.textqty1));
		// ITEMS counts rows while QUANTITY sums their pieces.
		assertEquals("QUANTITY 20", text(order, R.id.valqty));

		((ListView) main.findViewById(R.id.listView1)).performItemClick(order, 0, 0);
		settle();
		assertTrue(shown(main) instanceof ViewOrdersFragment);
		assertEquals("ORDER ID 1", main.getTitle().toString());
		assertEquals("TOTAL 21500", screen(main, R.id.txtdisc));
		assertEquals("NAME Asha Rao", screen(main, R.id.txtshipname));
		assertEquals("ADDRESS 12 MG Road, Pune", screen(main, R.id.txtshipaddr));
		// The order page reuses listView1; row 1 is its second item.
		View item = row(main, R.id.listView1, 1);
		assertEquals("Beaded Necklace", text(item, R.id.title));
		assertEquals("10 pcs of Multiple Different Colours", text(item, R.id.artist));
		assertEquals("9500.0", text(item, R.id.txttotal));
		item.findViewById(R.id.list_image).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void customerWithAPlusInTheEmailOrdersAndSeesTheOrder() {
		// The '+' in the email must survive the calls that place and look up the order.
		NavigationMain main = signIn("meena+gifts@shop.test", "meena123");
		addSilverBandRings(main);
		checkout(main, "Meena Iyer", "9988776655", "9 Beach Road, Chennai");
		main.findViewById(R.id.btncheckout).performClick();
		settle();
		assertEquals("Thank you! Your order 2 has been placed.", dialogText(R.id.msg));

		openEntry(main, "My Orders");
		View order = row(main, R.id.listView1, 0);
		assertEquals("ID 2", text(order, R.id.txttotal));
		((ListView) main.findViewById(R.id.listView1)).performItemClick(order, 0, 0);
		settle();
		assertEquals("Silver Band Ring", text(row(main, R.id.listView1, 0), R.id.title));
	}

	@Test
	public void orderAnswersAfterTheAppLeftDoNotCrashIt() {
		NavigationMain main = signIn();
		openEntry(main, "My Orders");
		server.stop();
		// Sent to the background while the order's call fails: the no-connection screen still comes.
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Starting the order page now lets its call go out before the state is saved.
		main.getSupportFragmentManager().executePendingTransactions();
		saveState(main);
		// The failure is handled after the save and must still bring the no-connection screen
		// without a crash.
		settle();
		assertTrue(shown(main) instanceof NointernetFragment);

		// Closed while the orders' call fails.
		NavigationMain other = next(launch(), NavigationMain.class);
		settle();
		// tapEntry starts the orders' call without waiting for its answer.
		tapEntry(other, "My Orders");
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(other);
		// The failing answer arrives after destroy; the test passes if nothing throws.
		settle();
	}

	@Test
	public void userWithoutOrdersSeesNoOrders() {
		NavigationMain main = signIn("ravi@shop.test", "ravi123");
		openEntry(main, "My Orders");
		assertEquals("No Orders", screen(main, R.id.textView1));
	}
}
