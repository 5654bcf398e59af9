/*
 * Settings screen with a ringtone-mode dropdown, a button that opens the password change screen,
 * and a logout that wipes local data and restarts the app. The dropdown's starting position comes
 * from the tone stored in the local user record, and later picks are written back through
 * localDb.UpdateTone. selectionCount lets the listener tell apart the selection made while the
 * spinner is set up from the ones the user makes.
 */
package com.lantatix.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantatix.AppController;
import com.lantatix.ChangePass;
import com.lantatix.R;
import com.lantatix.localDb;
import com.lantatix.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

	private Button btnChangePass, btnLogout;

	/**
	 * Zero until the listener's first callback, then 1 for the rest of the fragment's life.
	 */
	int selectionCount = 0;
	Spinner spinner;
	Button notifCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle("Settings");
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.settingslayout, container,
				false);
		spinner = (Spinner) rootView.findViewById(R.id.spinner1);
	
		btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
		btnChangePass = (Button) rootView.findViewById(R.id.btnChangePass);

		btnLogout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				logout();
			}
		});

		btnChangePass.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ChangePass.class);
				startActivity(intent);
			}
		});

		rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		return rootView;
	}

	/**
	 * Asks for confirmation in a two-button dialog. Proceed deletes the local database, finishes
	 * the activity, clears app data and starts the package's launcher activity; Close only
	 * dismisses the dialog.
	 */
	protected void logout() {
		final Dialog ad = new Dialog(getActivity());
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog2btn);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		Button btndialog2 = (Button) ad.findViewById(R.id.btnClose);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText("  Logout");

		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		txtEr.setText("Do You Want to Logout & Exit?");
		btndialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					File dbFile = new File(
							"/data/data/com.jwelergallaxy/databases/Ddb");

					// The database is deleted both by file path and through the activity, so the
					// local records are gone before the app restarts.
					dbFile.delete();
					SettingsFragment.this.getActivity().deleteDatabase("Ddb");
					// The dialog goes before the activity that shows it.
					ad.dismiss();
					getActivity().finish();
					AppController.getInstance().clearApplicationData();
					// Restart the app from its launcher activity
					Intent i = getActivity().getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getActivity().getBaseContext()
											.getPackageName());
					// CLEAR_TOP removes any activities above the launcher activity if it is still
					// in the task.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				} catch (Exception e) {
					// A failure at any step skips the remaining steps and is only logged.
					e.printStackTrace();
				}

			}
		});

		btndialog2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ad.dismiss();

			}
		});
		ad.show();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		createSpinnerDropDown();// Call DropDown
	}

	/**
	 * Fills the spinner with four tone choices whose positions 0 to 3 are the stored tone codes,
	 * then selects the stored one; for example, "2" selects Ringtone with vibrate. The stored
	 * value must parse as an int within that range, and a non-numeric value makes parseInt throw.
	 */
	private void createSpinnerDropDown() {
		localDb objdb = new localDb(getActivity());

		String strType = "3";// User Info = 3
		String[] arrData = objdb.SelectData(strType);
		// Without a user record the first tone, "0", is shown.
		String memtTone = "0";
		if (arrData != null) {

			memtTone = arrData[6].toString();

		}

		Log.d("memtTone", memtTone);

		List<String> list = new ArrayList<String>();
		list.add("Default Ringtone");
		list.add("Vibrate");
		list.add("Ringtone with vibrate");
		list.add("Silent");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);

		int sel = Integer.parseInt(memtTone);

		spinner.setSelection(sel);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	/**
	 * Saves each pick the user makes as its position string, so the stored code is always the list
	 * index.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			String curStatus = parent.getItemAtPosition(pos).toString();
			Log.d("Selected", String.valueOf(pos));
			localDb objdb = new localDb(getActivity());
			int x = 0;
			// Skip the initial selection made when the listener is attached
			if (selectionCount > 0) {
				x = objdb.UpdateTone(String.valueOf(pos));

				Log.d("LOG", String.valueOf(x));
			}

			// Set after the check, so the first callback never writes and every later one does.
			selectionCount = 1;

		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	private void setNotifCount() {

		notifCount.setText(Utils.cartlist.size());

		// Asks the activity to rebuild its options menu so the change shows there.
		getActivity().supportInvalidateOptionsMenu();
	}

}
