/*
 * Shows the signed-in customer's profile in an editable form, fills it from the local database and
 * then from the server, and posts edits back. onActivityCreated first reads the stored user record
 * to get the login email, which both server requests send, and then asks the server for the latest
 * profile. Saving checks the connection and the three fields, then posts them. When the reply's
 * status is "1", the values are written to the local database, the server's message is shown and
 * the form is reloaded from the server. Results pass from the Volley callbacks to the display
 * methods through the status and customer fields.
 */
package com.lantatix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lantatix.AppController;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.localDb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateFragment extends Fragment {

	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
	private TextView txtUsername;
	EditText txtUser, txtName, txtContact, txtAddress, txtVAT;
	long id;
	Button notifCount;
	private ProgressDialog pDialog;
	private Spinner spinNotif;
	String strStatusID;
	String strError;

	/**
	 * Filled from the local user record by getInternalDataUser. mememail must be set before either
	 * request runs, since both post it.
	 */
	private String memname, memContact, mememail, memtTone, memAddress, memtype;
	AlertDialog.Builder alertDialogBuilder;
	ProgressDialog mProgressDialog;
	public AlertDialog.Builder ad;
	/**
	 * Status, message and profile values from the last getCustInfo.php reply, read by
	 * getServerDataUser. If parsing stops partway, the fields it did not reach keep their earlier
	 * values.
	 */
	public String strStatusIDInfoAsync;
	public String strErrorInfoAsync;
	public String customerEmail = null;
	public String customerName = null;
	public String customerContact = null;
	public String customerAddress = null;
	public String customerVAT = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle("Profile");
		// Clears any views the container already holds before this layout is returned, so only
		// this screen's views remain in it.
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.profileupdate, container,
				false);

		txtUsername = (TextView) rootView.findViewById(R.id.txtUsername);
		txtName = (EditText) rootView.findViewById(R.id.txtName);
		txtContact = (EditText) rootView.findViewById(R.id.txtContact);
		txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);

		Button btnRegister = (Button) rootView.findViewById(R.id.btnRegister);

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveData();

			}
		});

		rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Returns true once the update request is queued, not once the server accepts it, so the
	 * return value says nothing about the outcome. Fields are checked in the order name, contact,
	 * address, and only the first empty one is reported and focused.
	 */
	public boolean SaveData() {
		boolean saved = false;
		// Validation messages use this local dialog rather than showErrorDialogBase, so the title
		// is fixed here and each branch below only sets the message.
		final Dialog ad = new Dialog(getActivity());
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText("  Update Profile");

		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		btndialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		// With no network the fields are not checked and false is returned.
		if (checkInternetConnection() == false) {
			showErrorDialogBase("Network Error",
					"Device Does Not Have Working Internet, Please Check the Internet Setting", true);

		} else {
			// Only zero length counts as missing, so a field holding only spaces passes.
			if (txtName.getText().length() == 0) {
				txtEr.setText("Please Type Name");
				ad.show();
				txtName.requestFocus();
			} else if (txtContact.getText().length() == 0) {
				txtEr.setText("Please Type Contact Number");
				ad.show();
				txtContact.requestFocus();
			} else if (txtAddress.getText().length() == 0) {
				txtEr.setText("Please Type Contact Address");
				ad.show();
				txtAddress.requestFocus();
			} else {
				UpdateUserProfileAsync();
				saved = true;
			}

		}
		return saved;

	}

	/**
	 * Posts the edited fields together with the stored login email. Volley calls the listeners on
	 * the main thread, and only a reply that parses as JSON reaches showResult.
	 */
	public void UpdateUserProfileAsync() {

		String REGISTER_URL = Util.srvpath + "updateCustProfile.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				REGISTER_URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A fragment that has left its activity drops the answer.
						if (getActivity() == null)
							return;
						Log.d("RESPLOGIN", response);
						Log.d("RSCNFM", response);
						try {
							JSONObject json = new JSONObject(response);
							// If the response is not valid JSON, the update failed: an earlier
							// answer's strStatusID must not show it as done.
							strStatusID = json.getString("StatusID");
							// The server's message is shown as the dialog text by showResult,
							// whatever the status.
							strError = json.getString("Error");

						} catch (JSONException e) {
							e.printStackTrace();
							showErrorDialogBase("Profile Update",
									"Your profile could not be updated. Please try again.", true);
							return;
						}

						showResult();
					}
				}, new Response.ErrorListener() {
					// A failed request says so; showResult is not called, and the edits stay in the form.
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						showErrorDialogBase("Profile Update",
								"Your profile could not be updated. Please try again.", true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Posting parameters to url.
				Map<String, String> params = new HashMap<String, String>();
				params.put("devid", "00");
				// getParams runs when Volley sends the request, so the form is read at send time
				// rather than at the moment the request is built.
				params.put("txtName", txtName.getText().toString());
				params.put("txtContact", txtContact.getText().toString());
				params.put("txtAddress", txtAddress.getText().toString());
				params.put("userEmail", mememail);
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * Reads the local user record of type "3", taking index 1 as the login email, 3 as the name
	 * and 6 as the tone. When no record exists these fields keep their earlier values, but the
	 * label and Util.userEmail are still set from mememail.
	 */
	public void getInternalDataUser() {
		localDb objdb = new localDb(getActivity());

		String strType = "3";// User Info = 3
		String[] arrData = objdb.SelectData(strType);
		if (arrData != null) {
			mememail = arrData[1].toString();
			memname = arrData[3].toString();
			memtTone = arrData[6].toString();

			Log.d("mememail", mememail);
			Log.d("memname", memname);
		}
		txtUsername.setText("Your Login Id is \n" + mememail);
		// Copies the email into the static Util.userEmail, where other code can read it.
		Util.userEmail = mememail;

	}

	/**
	 * Creates the progress dialog that showpDialog and hidepDialog use; it must run before either
	 * of them, since both dereference pDialog.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}

	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Fetches the profile the server holds for mememail into the customer fields.
	 * getServerDataUser is called even when parsing fails, and it then sees whatever status the
	 * last parsed reply left.
	 */
	public void GetDeviceInfoAsync() {

		String REGISTER_URL = Util.srvpath + "getCustInfo.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				REGISTER_URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A fragment that has left its activity drops the answer.
						if (getActivity() == null)
							return;
						Log.d("RESPLOGIN", response);
						Log.d("RSCNFM", response);
						try {
							JSONObject json = new JSONObject(response);
							strStatusIDInfoAsync = json.getString("StatusID");
							strErrorInfoAsync = json.getString("Error");
							customerEmail = json.getString("userLogin");
							customerName = json.getString("userName");
							customerContact = json.getString("userMobile");
							customerAddress = json.getString("userAddress");
						
						} catch (JSONException e) {
							e.printStackTrace();
						}

						getServerDataUser();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						showErrorDialogBase("Profile",
								"Your profile could not be loaded from the shop.", true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Posting parameters to url.
				Map<String, String> params = new HashMap<String, String>();
				params.put("strUser", mememail);

				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * Runs only after an update reply has parsed. Status "1" copies the form into the local
	 * database and rereads the record. For any status, strError is then shown and the form is
	 * reloaded from the server, so it ends up holding the server's copy of the profile.
	 */
	public void showResult() {
		if ("1".equals(strStatusID)) {
			// Store the updated profile in the local db
			localDb objdb = new localDb(getActivity());

			objdb.UpdateMemberData(txtName.getText().toString(), txtContact
					.getText().toString(), txtAddress.getText().toString());

			// Rereading refreshes mememail and the label from the record just written.
			getInternalDataUser();
		}

		showErrorDialogBase("Profile Update", strError, true);
		GetDeviceInfoAsync();
	}

	/**
	 * On status "1", the form contents are replaced by the server's values; otherwise the server's
	 * error text is shown and the typed values stay.
	 */
	public void getServerDataUser() {
		if ("1".equals(strStatusIDInfoAsync)) {
			txtName.setText(customerName);
			txtContact.setText(customerContact);
			txtAddress.setText(customerAddress);
		
			
		} else {
			showErrorDialogBase("Profile", strErrorInfoAsync, true);
		}
	}

	/**
	 * Builds a new dialog from the erdialog layout on every call, so several can stack if calls
	 * come quickly. Its single button only dismisses it.
	 */
	public void showErrorDialogBase(String title, String message,
			boolean isSuccess) {

		final Dialog ad = new Dialog(getActivity());
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);

		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		txtTit.setText(title);
		btndialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ad.dismiss();

			}
		});
		txtEr.setText(message);
		ad.show();

	}

	/**
	 * The local read must come first because the server request posts mememail, which that read
	 * sets.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getInternalDataUser();
		GetDeviceInfoAsync();
	}

	/**
	 * Needs an attached activity. Returns true only when an active network exists and is both
	 * available and connected.
	 */
	public boolean checkInternetConnection() {

		ConnectivityManager conMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check if wifi or mobile network is available or not. If any of them
		// is
		// available or connected then it will return true, otherwise false;
		if ((conMgr.getActiveNetworkInfo() != null)
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {

			return true;
		}
		return false;

	}

	/**
	 * Shows the add item and hides search, but still styles the hidden search view's hint. This
	 * needs the menu layout to give menu_search a SearchView action view.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu, menu);

		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(false);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));

		searchView.setQueryHint(getString(R.string.search));

		EditText searchPlate = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchPlate.setHintTextColor(getResources().getColor(R.color.white));

	}

}
