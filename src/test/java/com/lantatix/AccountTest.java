/*
 * Robolectric tests of the account screens. They cover sign-in with a wrong and then a right
 * password, skipping sign-in on relaunch, the profile display and its checks, the tone setting,
 * the password change and logout. Each test drives the real activities by typing into fields and
 * clicking buttons. It then checks the message dialogs, localDb's type "3" record, Util.userEmail
 * and what the server answers to direct calls.
 */
package com.lantatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;

import com.lantatix.fragments.MyCartFragment;
import com.lantatix.utils.Util;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ShopTestBase {

	@Test
	public void signInStoresTheUserAndARestartSkipsIt() {
		LoginActivity login = launch();
		type(login, R.id.txtUsername, "asha@shop.test");
		type(login, R.id.txtPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		assertEquals("Wrong e-mail or password", dialogText(R.id.msg));
		// A refused sign-in must neither start the main screen nor store a user row.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new localDb(login).SelectData("3"));

		type(login, R.id.txtPassword, "asha123");
		login.findViewById(R.id.btnLogin).performClick();
		settle();
		NavigationMain main = next(login, NavigationMain.class);
		String[] user = new localDb(main).SelectData("3");
		assertEquals("asha@shop.test", user[1]);
		assertEquals("Asha Rao", user[3]);
		assertEquals("0", user[6]);
		assertEquals("asha@shop.test", Util.userEmail);

		// Clearing the e-mail and launching again shows that the launcher restores it from the
		// stored record.
		Util.userEmail = null;
		next(launch(), NavigationMain.class);
		assertEquals("asha@shop.test", Util.userEmail);
	}

	@Test
	public void profileShowsAndUpdatesTheCustomer() throws Exception {
		NavigationMain main = signIn();
		openEntry(main, "Profile");
		assertEquals("Your Login Id is \nasha@shop.test", screen(main, R.id.txtUsername));
		assertEquals("Asha Rao", screen(main, R.id.txtName));
		assertEquals("9876543210", screen(main, R.id.txtContact));
		assertEquals("12 MG Road, Pune", screen(main, R.id.txtAddress));

		// Each row holds the three field values followed by the message expected when one field is
		// left empty.
		String[][] form = { { "", "1", "2", "Please Type Name" }, { "A", "", "2", "Please Type Contact Number" },
				{ "A", "1", "", "Please Type Contact Address" } };
		submitEach(main, R.id.btnRegister, new int[] { R.id.txtName, R.id.txtContact, R.id.txtAddress }, form);
		// The rejected forms must leave the server's copy of the name unchanged.
		assertTrue(call("getCustInfo.php?strUser=asha@shop.test").contains("\"userName\":\"Asha Rao\""));

		type(main, R.id.txtName, "Asha R. Rao");
		type(main, R.id.txtContact, "9000000001");
		type(main, R.id.txtAddress, "7 Lake View, Pune");
		main.findViewById(R.id.btnRegister).performClick();
		settle();
		boolean shown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= dialog.isShowing() && "Your profile has been updated".equals(text(dialog.getWindow()
					.getDecorView(), R.id.msg));
		}
		assertTrue(shown);
		// Indexes 3 and 5 are the name and address columns of the local record, which the update
		// also rewrites.
		assertEquals("Asha R. Rao", new localDb(main).SelectData("3")[3]);
		assertEquals("7 Lake View, Pune", new localDb(main).SelectData("3")[5]);
		assertTrue(call("getCustInfo.php?strUser=asha@shop.test").contains("\"userName\":\"Asha R. Rao\""));
		assertEquals("Asha R. Rao", screen(main, R.id.txtName));
		// A failed update says so.
		server.stop();
		main.findViewById(R.id.btnRegister).performClick();
		settle();
		assertEquals("Your profile could not be updated. Please try again.", dialogText(R.id.msg));

		// Its action bar's cart item opens the cart.
		shadowOf(main).clickMenuItem(R.id.menu_add);
		settle();
		assertTrue(shown(main) instanceof MyCartFragment);
	}

	@Test
	public void profileAnswerAfterGoingHomeDoesNotCrashTheApp() {
		NavigationMain main = signIn();
		openEntry(main, "Profile");
		// The update is sent and Home is chosen before settling, so the answer arrives after the
		// profile screen is gone, and the pager must be back in the container.
		main.findViewById(R.id.btnRegister).performClick();
		tapEntry(main, "Home");
		settle();
		assertSame(main.findViewById(R.id.container), main.findViewById(R.id.pager).getParent());
	}

	@Test
	public void settingsKeepTheChosenTone() {
		NavigationMain main = signIn();
		openEntry(main, "Settings");
		Spinner tone = (Spinner) main.findViewById(R.id.spinner1);
		assertEquals(0, tone.getSelectedItemPosition());
		tone.setSelection(2);
		settle();
		// Choosing spinner position 2 must store "2" as the tone in column 6, and reopening
		// Settings must read it back.
		assertEquals("2", new localDb(main).SelectData("3")[6]);

		openEntry(main, "Home");
		openEntry(main, "Settings");
		assertEquals(2, ((Spinner) main.findViewById(R.id.spinner1)).getSelectedItemPosition());
	}

	@Test
	public void changePasswordChecksAndChangesIt() throws Exception {
		NavigationMain main = signIn();
		openEntry(main, "Settings");
		main.findViewById(R.id.btnChangePass).performClick();
		ChangePass change = next(main, ChangePass.class);
		// Each row holds the old, new and repeated password plus the expected message: the first
		// two rows stop in the app, and the last two reach the server.
		String[][] attempts = { { "asha123", "", "", "Please fill in all three passwords" },
				{ "asha123", "new-pass", "new-pas", "The new passwords do not match" },
				{ "asha12", "new-pass", "new-pass", "The current password is wrong" },
				{ "asha123", "new-pass", "new-pass", "Your password has been changed" } };
		submitEach(change, R.id.btnChange, new int[] { R.id.txtOldPass, R.id.txtNewPass, R.id.txtRePass }, attempts);
		// After the change, the old password is refused with StatusID 0 and the new one is
		// accepted with StatusID 1.
		assertTrue(call("login.php?userEmail=asha@shop.test&userPass=asha123").contains("\"StatusID\":\"0\""));
		assertTrue(call("login.php?userEmail=asha@shop.test&userPass=new-pass").contains("\"StatusID\":\"1\""));
	}

	@Test
	public void logoutClearsTheAppAndReturnsToSignIn() {
		NavigationMain main = signIn();
		openEntry(main, "Settings");
		main.findViewById(R.id.btnLogout).performClick();
		assertEquals("Do You Want to Logout & Exit?", dialogText(R.id.msg));
		// Closing the confirmation must keep the user signed in.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("asha@shop.test", new localDb(main).SelectData("3")[1]);

		main.findViewById(R.id.btnLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnProceed).performClick();
		assertTrue(main.isFinishing());
		// Proceeding must finish the activity, leave the data directory empty and remove the user
		// record.
		assertEquals("[]", Arrays.toString(new File(main.getApplicationInfo().dataDir).list()));
		assertNull(new localDb(main).SelectData("3"));
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals("Sign In", login.getTitle().toString());
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
	}
}
