/*
 * Shows an order's totals passed in through the fragment arguments, collects shipping name,
 * contact, address and email, and posts the order to a server endpoint with Volley. onCreate must
 * run before onCreateView because the view fills its labels from argument fields read there, and
 * onCreateView fills the member fields from the local database. A click on the checkout button
 * runs processCheckout, which validates the form, stores the shipping fields in shared preferences
 * and sends the request. The response handler stores StatusID and Error in fields that showResult
 * reads to pick an error or success dialog; success empties the shared cart list and pops the back
 * stack. The options menu adds a cart button showing the cart size and a search box that opens a
 * product search.
 */
package com.lantatix.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantatix.AppController;
import com.lantatix.NavigationMain;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.localDb;
import com.lantatix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CheckoutFragment extends Fragment {
	/**
	 * Each txt view is a caption and each val view shows the matching argument string set in
	 * onCreateView.
	 */
	private TextView txttotal, valtotal, txtdisc, valdisc, txtfinal, valfinal,
			textqty, valqty;

	/**
	 * Opened on the "Shipping Credentials" file in processCheckout; toEdit is its editor.
	 */
	protected SharedPreferences sh_Pref;
	public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
	protected Editor toEdit;
	private EditText txtName, txtContact, txtAddress, txtUsername, txtNote;
	private Button btncheckout;
	/**
	 * Read from the arguments in onCreate; getString gives null for a missing key, and the strings
	 * go unchanged to the views and the POST body.
	 */
	private String argtotal, argdisc, argdiscrate, argsubtotal, argqty;
	private ProgressDialog pDialog;
	/**
	 * Filled from the local database row in onCreateView; all stay null when no row is found.
	 */
	private String mememail, memname, memaddress, memphone;
	/**
	 * strError and strStatusID are written by the response handler and read by showResult, so
	 * showResult must run only after a response has been parsed.
	 */
	private CharSequence strError;
	private Object strStatusID;
	ProgressDialog mProgressDialog;
	/**
	 * Reset to false whenever the menu is built and set to true when the search item is selected.
	 */
	private boolean searchCheck;
	/**
	 * The cart count button inside the cart menu item's action view, assigned in
	 * onCreateOptionsMenu.
	 */
	private Button notifCount;

	String argTotalItems;
	/**
	 * Order lines as one string, sent as strOrder.
	 */
	private String orderProducts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// container is used without a null check, so the fragment must be added into a container
		// view; any views already in it are removed first.
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.checkout, container, false);
		
		/************ Set Actionbar Title *****************/
		getActivity().setTitle("Checkout");
		
		txttotal = (TextView) rootView.findViewById(R.id.txttotal);
		valtotal = (TextView) rootView.findViewById(R.id.valtotal);

		txtdisc = (TextView) rootView.findViewById(R.id.txtdisc);
		valdisc = (TextView) rootView.findViewById(R.id.valdisc);

		txtfinal = (TextView) rootView.findViewById(R.id.txtfinal);
		valfinal = (TextView) rootView.findViewById(R.id.valfinal);
		textqty = (TextView) rootView.findViewById(R.id.textqty1);
		valqty = (TextView) rootView.findViewById(R.id.valqty);

		txtName = (EditText) rootView.findViewById(R.id.txtName);
		txtContact = (EditText) rootView.findViewById(R.id.txtContact);
		txtAddress = (EditText) rootView.findViewById(R.id.txtAddress);

		txtUsername = (EditText) rootView.findViewById(R.id.txtUsername);
		txtNote = (EditText) rootView.findViewById(R.id.editText1);

		btncheckout = (Button) rootView.findViewById(R.id.btncheckout);
		valdisc.setText(argdisc);
		valtotal.setText(argtotal);
		// With argdiscrate "10" the caption reads "Discount 10%.".
		txtdisc.setText("Discount " + argdiscrate + "%.");
		valfinal.setText(argsubtotal);
		valqty.setText(argqty);
		btncheckout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				processCheckout();
			}
		});

		// The row's indices 1, 3, 5 and 4 are taken as email, name, address and phone; if reading
		// fails partway, the fields assigned before the failure keep their values and the rest
		// stay null.
		String arrData[] = new localDb(getActivity()).SelectData("3");
		if (arrData != null) {
			try {
				mememail = arrData[1].toString();
				memname = arrData[3].toString();

				memaddress = arrData[5].toString();
				memphone = arrData[4].toString();
			
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Stored in a static field so other code can read the signed-in email; the email box is
		// prefilled with it.
		Util.userEmail = mememail;
		txtUsername.setText(mememail);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	/**
	 * Builds a titleless, non-cancelable dialog from the erdialog layout, so only its button can
	 * close it.
	 */
	public void diplayMessageDialog(String title, String msg) {
		final Dialog ad = new Dialog(getActivity());
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);

		LinearLayout lineardialog = (LinearLayout) ad
				.findViewById(R.id.layout_root);

		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		txtTit.setText(title);

		// The root layout slides in over 500 ms; the animation starts before show() and runs when
		// the dialog appears.
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slideintop);

		// Sets the duration in milliseconds the animation should last
		animation.setDuration(500);

		// Starts the animation on the dialog layout
		lineardialog.startAnimation(animation);

		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		ad.setCancelable(false);
		btndialog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		txtEr.setText(msg);
		ad.show();
	}

	/**
	 * Checks run in order and only the first empty field among name, contact and address is
	 * reported. The method returns true only when the request was queued, not when the order
	 * succeeded; the click listener ignores the result.
	 */
	public boolean processCheckout() {
		boolean strsucess=false;
		
		if(txtName.getText().length() ==0) {		
			
			diplayMessageDialog("Checkout","Please Enter Name");
          
           }
		else if(txtContact.getText().length() ==0) {		
			
			diplayMessageDialog("Checkout","Please Enter Contact No");
          
           } else if(txtAddress.getText().length() ==0) {		
			diplayMessageDialog("Checkout","Please Enter Address");
          
           } else {
			String EMAIL_REGEX = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";			
			CharSequence inputStr = txtUsername.getText().toString();
			Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			
			if(matcher.matches()) {
				// Save to Session
		      	sh_Pref = getActivity().getSharedPreferences("Shipping Credentials", Context.MODE_PRIVATE);
		      	toEdit = sh_Pref.edit();
		        toEdit.putString("txtAddress", txtAddress.getText().toString());
		        toEdit.commit();
				
				savePreferences("txtName", txtName.getText().toString());
				savePreferences("txtContact", txtContact.getText().toString());
				savePreferences("txtAddress", txtAddress.getText().toString());
				// The request runs asynchronously, so strsucess becomes true before any response
				// arrives.
				DownloadSearchFileAsync();
				strsucess= true;
				
			} else {
				diplayMessageDialog("Checkout","Please Enter Valid Email Id");
				
			}
			
           }
		
		return strsucess;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // getArguments() must not be null here, since bundle is used without a check.
		  Bundle bundle = this.getArguments();
	       orderProducts = bundle.getString("orderProducts");
		  argtotal  = bundle.getString("argtotal");
		  argdisc  = bundle.getString("argdisc");
		  argdiscrate  = bundle.getString("argdiscrate");
		  argsubtotal  = bundle.getString("argsubtotal");
		  argqty  = bundle.getString("argqty");
	      argTotalItems = bundle.getString("argTotalItems");

		// Runs once per fragment creation, reporting the screen name "Main".
		analyticsApp();
	}

	// GA Screen Tracking
	public void analyticsApp() {
		// Any exception from the tracker is swallowed, so analytics can't stop the fragment from
		// opening.
		try {
			Tracker t = ((AppController) getActivity().getApplication())
					.getTracker(AppController.TrackerName.APP_TRACKER);
			t.setScreenName("Main");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The start and stop reports pair up with the fragment's visible lifetime.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

	private void loadSavedPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// These reads happen before the saves below, so the locals hold what was stored earlier;
		// an absent key gives the key's own name as default.
		String name = sharedPreferences.getString("txtName", "txtName");
		String contact = sharedPreferences.getString("txtContact", "txtContact");
		String address = sharedPreferences.getString("txtAddress", "txtAddress");
		savePreferences("txtName", txtName.getText().toString());
		savePreferences("txtContact", txtContact.getText().toString());
		savePreferences("txtAddress", txtAddress.getText().toString());
		if (sharedPreferences.contains("txtName")) {

			txtName.setText(name);
			txtContact.setText(contact);
			txtAddress.setText(address);
		} else {
			txtName.setText(memname);
			txtAddress.setText(memaddress);
			txtContact.setText(memphone);
		}
	}

	/**
	 * commit() writes synchronously on the calling thread, once per key.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Must run before showpDialog or hidepDialog, which use pDialog without a null check.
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

	private void DownloadSearchFileAsync() {
		// A modal, non-cancelable progress dialog stays up until the response or error handler
		// dismisses it.
		final ProgressDialog loading = ProgressDialog.show(getActivity(),
				"Registering", "Please wait...", false, false);

		String url = Util.srvpath + "chektransaction.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("RESPLOGIN", response);
						// A fragment that has left its activity drops the answer.
						if (getActivity() == null)
							return;
						loading.dismiss();
						Log.d("RSCNFM", response);
						JSONObject c;

						try {
							c = new JSONObject(response);
							// getString throws JSONException when a key is missing, so both
							// StatusID and Error must be present, otherwise the toast shows and
							// showResult is skipped.
							strStatusID = c.getString("StatusID");
							Log.d("LOG USER", String.valueOf(strStatusID));
							strError = c.getString("Error");
							Log.d("LOG strError", String.valueOf(strError));

						} catch (JSONException e1) {
							e1.printStackTrace();
							// An answer that can't be read is no result of the order.
							Toast.makeText(getActivity(), e1.getMessage(),
									Toast.LENGTH_LONG).show();
							return;
						} catch (NullPointerException e) {
						}

						
						// Reached only after the JSON block has run, so the status and error
						// fields come from this response.
						showResult();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						// Hiding the progressdialog after all task complete.
						loading.dismiss();

						// Showing error message if something goes wrong.
						Toast.makeText(getActivity(), error.getMessage(),
								Toast.LENGTH_LONG).show();

					}
				}) {
			// Volley calls this when it builds the request body, so the form fields are read at
			// send time rather than when the request is created.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("shipMobile", txtContact.getText().toString());
				params.put("shipName", txtName.getText().toString());
				params.put("shipEmail", txtUsername.getText().toString());
				params.put("strUser", mememail);
				params.put("shipContact", txtAddress.getText().toString());
				params.put("argTotalItems", argTotalItems);
				params.put("strOrder", orderProducts);
				params.put("strtotal", argtotal);
				params.put("strdisc", argdisc);
				params.put("strdiscrate", argdiscrate);
				params.put("strsubtotal", argsubtotal);
				params.put("strqty", argqty);
				params.put("strimei", "");
				Calendar cn = Calendar.getInstance();
				System.out.println("Current time => " + cn.getTime());
				// 24-hour local time with no zone, in the form year-month-day
				// hours:minutes:seconds.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String formattedDate = df.format(cn.getTime());
				params.put("strDate", formattedDate);
				
				return params;
			}

		};
		// The shared queue in AppController runs the request and delivers the callbacks above.
		AppController.getInstance().addToRequestQueue(stringRequest);
	}

	public void showResult() {
		// A StatusID of "0" selects the error dialog; any other value is taken as success.
		if (strStatusID.equals("0")) {
			final Dialog ad = new Dialog(getActivity());
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);

			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txtTit = (TextView) ad.findViewById(R.id.title);

			// Unlike the success dialog, this one stays cancelable, so back also closes it.
			txtTit.setText("  Error!");

			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			txtEr.setText(strError);
			btndialog.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					ad.dismiss();

				}
			});
			ad.show();

		} else {
		
			// After this block the shared cart list is empty, and NavigationMain.addcartlist then
			// refreshes the cart display.
			for(int i=0; i<Utils.cartlist.size();i++){
				Utils.cartlist.remove(i);	
			}
			Utils.cartlist.clear();
			NavigationMain.addcartlist(getActivity());
			final Dialog ad = new Dialog(getActivity());
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ad.setContentView(R.layout.erdialog);
			ad.setCancelable(false);
			Button btndialog = (Button) ad.findViewById(R.id.btnProceed);

			TextView txtEr = (TextView) ad.findViewById(R.id.msg);
			TextView txtTit = (TextView) ad.findViewById(R.id.title);

			txtTit.setText("  Success!");

			ad.getWindow().setGravity(Gravity.CENTER);
			ad.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			// The server's Error text is shown as the success message as well.
			txtEr.setText(strError);
			btndialog.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Returns to the previous fragment before the dialog closes; the dialog is
					// non-cancelable, so this button is the only way out.
					getActivity().getSupportFragmentManager().popBackStack();
					ad.dismiss();
				}
			});
			ad.show();

		}
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Without this call onCreateOptionsMenu is never invoked for this fragment.
	    setHasOptionsMenu(true);
	}
	
	/**
	 * Depends on notifCount, which exists only after onCreateOptionsMenu has run.
	 */
	private void setNotifCount() {
		notifCount.setText(Utils.cartlist.size());
		getActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu, menu);

	    // Cart item shows the number of products in the cart
	    MenuItem item = menu.findItem(R.id.menu_add);
	    // The cart item's action view is replaced by a layout holding the count button, whose text
	    // is the cart size as a string.
	    MenuItemCompat.setActionView(item, R.layout.feed_update_count);
	    notifCount = (Button)MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
	    notifCount.setText(String.valueOf(Utils.cartlist.size()));
	    notifCount.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	    // The back stack entry is named after the activity class, so back returns here from the
	    // cart.
	    String str= getActivity().getClass().getName();
	    Fragment newFragment = new MyCartFragment();
	    FragmentTransaction transaction = getActivity(). getSupportFragmentManager() .beginTransaction();
	    transaction.replace(R.id.container, newFragment);
	    transaction.addToBackStack(str);
	    transaction.commit();
	        }
	    });
		
		// The search item's action view must be a SearchView for this cast to succeed.
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));	
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);
		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		searchCheck = false;
	    
	}
	 private OnQueryTextListener OnQuerySearchView = new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query is passed as both category id and name, with type "search", so
				// ProductsFragment runs a search rather than a category listing.
				String str= getActivity().getClass().getName();
	            
	            Fragment newFragment = new ProductsFragment();
	          
	            Bundle args = new Bundle();
	            args.putString("argCategoryId", query);
	            args.putString("argCategoryName", query);
	            args.putString("argCategoryType", "search");
	            newFragment.setArguments(args);
	            FragmentTransaction transaction = getActivity(). getSupportFragmentManager() .beginTransaction();

	            transaction.replace(R.id.container, newFragment);
	            transaction.addToBackStack(str);
	            transaction.commit();
				// Returning false leaves the SearchView to run its own default submit handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (searchCheck) {

				}
				// Returning false lets the SearchView handle text changes itself.
				return false;

			}

		};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // Same navigation as the cart count button, for when the menu item itself is tapped.
	    case R.id.menu_add:
	    
        String str= getActivity().getClass().getName();
	    Fragment newFragment = new MyCartFragment();
	    FragmentTransaction transaction = getActivity(). getSupportFragmentManager() .beginTransaction();
	    transaction.replace(R.id.container, newFragment);
	    transaction.addToBackStack(str);
	    transaction.commit();
	    	
	        break;
	    case R.id.menu_search:
			searchCheck = true;
	        break;
	        
	    }
		// True is returned for every item, including ids not listed, so each selection is treated
		// as handled here.
		return true;
	}

}
