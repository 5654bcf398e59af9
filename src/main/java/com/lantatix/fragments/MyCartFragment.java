/*
 * Shows the shared cart list Utils.cartlist as an editable list, totals it, asks the server for a
 * discount on that total and passes the result to CheckoutFragment. onCreateView fills the list
 * through createProductTabs, which runs displayTotal, inProgess and generateDiscount in that
 * order: the discount URL needs the totals, and showpDialog needs the dialog. Row buttons in
 * MyCustomAdapter change Utils.cartlist directly and then repeat the same refresh sequence.
 * Asynchronous Volley answers write discountRate, finaldiscount and finalamount into fields that
 * the checkout button later reads. The options menu shows the cart count, which setNotifCount
 * refreshes by invalidating the menu of the static baseContext.
 */
package com.lantatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantatix.AppController;
import com.lantatix.NavigationMain;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.utils.CartItem;
import com.lantatix.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCartFragment extends Fragment {
	// Declare Variables

	Util u = new Util();

	static String[] CONTENT = new String[] {};
	static String[] ICONS = new String[] {};

	ListView listView;

	protected String TAG = "Product";
	/**
	 * Replaced by a fresh adapter each time the list is rebuilt, in createProductTabs and
	 * removeCart.
	 */
	MyCustomAdapter dataAdapter = null;
	String urlJsonArry = null;
	Button notifCount;




	private String argCategoryId;
	private String argCategoryName;
	private ProgressDialog pDialog;
	private TextView txtFragmentDownload, txtdisc, valdisc, valtotal,txtfinal,
			valfinal, txttotal;
	private Button btncheckout;
	public Dialog listDialog;




	/**
	 * totalAmnt and totalQty are the string forms of the sums from displayTotal; the discount
	 * request URL and both discount formulas read them. The discount fields are overwritten by
	 * each discount answer.
	 */
	String discountName, discountAmount, discountRate, totalAmnt,totalQty, discStatusId,discStatusError, getdiscrate, totalDisc;
	int discrate;
	/**
	 * Counts unreadable discount answers since the last good one; a good answer resets it to 0.
	 */
	int discRetries;
	TextView textFound;
	String[] Producttab;
	String jsonResponse;
	
	 /**
	  * Written both by displayDiscount and by the checkout click, and read when the checkout
	  * arguments are built.
	  */
	 double finaldiscount = 0.0;
	 double finalamount = 0.0;
	 /**
	  * Holds the activity of the most recently created instance, because the static setNotifCount
	  * has no fragment to ask.
	  */
	 public static Activity baseContext;

	  /**
	   * At most two decimals and no trailing zeros, so 12.5 shows as "12.5" and 10.0 as "10".
	   */
	  DecimalFormat df = new DecimalFormat("#.##");

	private GridView photoGrid;
	private int mPhotoSize, mPhotoSpacing;
	private boolean searchCheck;




	/**
	 * Saves the host activity for setNotifCount before the screen hit is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		baseContext = getActivity();
		analyticsApp();

	}

	/**
	 * Any exception from the tracker lookup or send is swallowed, so analytics can never stop
	 * onCreate.
	 */
	public void analyticsApp() {
		try {
			// ACCESS Google Analytics
			Tracker t = ((AppController) getActivity().getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
			// SEND HIT TO APP-TRACKER
			t.setScreenName("Cart Screen");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {

		}
	}

	/**
	 * Paired with onStop so that analytics sees the start and stop of the host activity.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
	private CharSequence mTitle;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears whatever views the container already holds before this fragment's layout is
		// inflated.
		container.removeAllViews();

		View rootView = inflater.inflate(R.layout.cartlist, container, false);
		
		
		listView = (ListView) rootView.findViewById(R.id.list);
		txttotal = (TextView) rootView.findViewById(R.id.txttotal);
		valtotal = (TextView) rootView.findViewById(R.id.valtotal);
		txtdisc = (TextView) rootView.findViewById(R.id.txtdisc);
		valdisc = (TextView) rootView.findViewById(R.id.valdisc);
		txtfinal = (TextView) rootView.findViewById(R.id.txtfinal);
		valfinal = (TextView) rootView.findViewById(R.id.valfinal);
		btncheckout = (Button) rootView.findViewById(R.id.btncheckout);
		textFound = (TextView) rootView.findViewById(R.id.textFound);
		getActivity().setTitle("My Cart");

		// Only downloadAreas reads this URL; the email is URI-encoded so that characters such as @
		// or + survive the query string.
		urlJsonArry = u.getSrvpath() + "getProductItems.php?userEmail="
				+ Uri.encode(Util.userEmail) + "&catid=" + argCategoryId;
		
		// Runs before the size check, so the check reads Utils.cartlist as it is after this call.
		NavigationMain.setcartlist(getActivity());
		// With an empty cart, createProductTabs never runs, so no adapter, totals or progress
		// dialog is set up on this path.
		if(Utils.cartlist.size()>0){
			createProductTabs();
		}else{
			textFound.setVisibility(View.VISIBLE);
			textFound.setText("0 products in cart");
			Animation slideUp = AnimationUtils.loadAnimation(getActivity(),R.anim.slideintop);
			slideUp.setDuration(500);
			textFound.startAnimation(slideUp);
			diplayMessageDialog("My Cart","0 products in cart\nPlease Add Some Products into Cart.");
		}
		
		// Checkout recomputes totals and requests a fresh discount, then builds the order from
		// whatever discount answer has already arrived.
		btncheckout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if(Utils.cartlist.size()>0){
					displayTotal();
					generateDiscount();
				
				// For each item, adds a parenthesised tuple of quoted values (user email, code,
				// option, quantity, price, total and the word pending) followed by a comma, so two
				// items give two tuples and a trailing comma.
				String p1 = "";
			
				for (int i = 0; i < Utils.cartlist.size(); i++) {

					CartItem ct = Utils.cartlist.get(i);
					p1 += "('" +Util.userEmail +"','"
							+ ct.getCode() + "','" + ct.getOption() + "','"
							+ ct.getQuantity() + "','" + ct.getPrice()
							+ "','" + ct.getTotal() + "','pending'),";
				}

					// Until the discount has come from the server, the checkout waits for it.
					if (discountRate == null) {
						return;
					}
					// Uses the rate stored by the last completed answer, because the request
					// started above is asynchronous; for example, a rate "10" on totalAmnt "250.0"
					// gives a discount of 25.0 and a final amount of 225.0.
					finaldiscount =  Double.parseDouble(discountRate)
							* (Double.parseDouble(totalAmnt)) / 100;
					finalamount = Double.parseDouble(totalAmnt) - finaldiscount;
				

				String backStateName = getActivity().getClass().getName();

				CheckoutFragment newFragment = new CheckoutFragment();
				Bundle args = new Bundle();
				
				args.putString("orderProducts", p1);
				// df trims zeros while String.format keeps two decimals, so the example above
				// sends argtotal "250", argdisc "25" and argsubtotal "225.00".
				args.putString("argtotal", df.format(total));
				args.putString("argdisc", df.format(finaldiscount));
				args.putString("argdiscrate", discountRate);
				args.putString("argsubtotal", String.format("%.2f", finalamount));
				// argqty is the sum of the quantities and argTotalItems is the number of cart
				// entries: quantities 2 and 3 give "5" and "2".
				args.putString("argqty", String.valueOf(totalQty));
				args.putString("argTotalItems", String.valueOf(Utils.cartlist
						.size()));
		
				newFragment.setArguments(args);

				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, newFragment);
				transaction.addToBackStack(backStateName);
				transaction.commit();
				
				}else{
				
					textFound.setVisibility(View.VISIBLE);
					textFound.setText("0 products in cart");
					Animation slideUp = AnimationUtils.loadAnimation(getActivity(),R.anim.wavescale);
					slideUp.setDuration(500);
					textFound.startAnimation(slideUp);
					diplayMessageDialog("My Cart","0 products in cart\nPlease Add Some Products into Cart.");
				}
			}
		});

		return rootView;

	}

	/**
	 * Fetches the product items for urlJsonArry and rebuilds the list. If parsing fails or the
	 * network reports an error, the container is replaced with NointernetFragment and the current
	 * screen is pushed on the back stack.
	 */
	public void downloadAreas() {
		showpDialog();
		generateDiscount();
		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						try {

							jsonResponse = "";
							
							for (int i = 0; i < response.length(); i++) {
								JSONObject areas = (JSONObject) response.get(i);
								String ItemCode = areas.getString("ItemCode");

								String ItemName = areas.getString("ItemName");

								String MRP = areas.getString("MRP");

							}

							createProductTabs();
							

						} catch (Exception e) {
							// A missing key or wrong type in any object lands here, so a malformed
							// answer is treated like a lost connection.
							e.printStackTrace();
							String backStateName = getActivity().getClass()
									.getName();
							NointernetFragment newFragment = new NointernetFragment();
							FragmentTransaction transaction = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.container, newFragment);
							transaction.addToBackStack(backStateName);
							transaction.commit();

						}
						hidepDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String backStateName = getActivity().getClass()
								.getName();

						NointernetFragment newFragment = new NointernetFragment();

						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager().beginTransaction();
						transaction.replace(R.id.container, newFragment);
						transaction.addToBackStack(backStateName);
						transaction.commit();

						hidepDialog();
					}
				});
		// Volley delivers both listeners on the main thread, which lets them touch views and
		// fragments directly.
		AppController.getInstance().addToRequestQueue(req);

	}

	// Items List
	protected void createProductTabs() {

		
		// The adapter wraps Utils.cartlist itself, so it shows the cart as it stands at this call.
		dataAdapter = new MyCustomAdapter(getActivity(),
				R.layout.cartlistrow, Utils.cartlist);
		listView.setAdapter(dataAdapter);
		
		// A tap only shows the item's name, position and code as toasts; editing happens through
		// the row's own buttons.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// ListView Clicked item value
				String itemValue = ((CartItem) listView
						.getItemAtPosition(position)).getName();
				// Show Alert
				Toast.makeText(
						getActivity(),
						"Position :" + position + "  ListItem : "
								+ itemValue, Toast.LENGTH_LONG).show();

				CartItem cartItem = (CartItem) parent
						.getItemAtPosition(position);

				
				Toast.makeText(getActivity(), cartItem.getCode(),
						Toast.LENGTH_SHORT).show();
			}
		});
		// This order matters: generateDiscount reads totalAmnt and totalQty from displayTotal, and
		// its showpDialog needs the dialog made by inProgess.
		displayTotal();
		inProgess();
		generateDiscount();
	}

	/**
	 * Makes a new, non-cancelable dialog each time it is called, replacing the reference that
	 * showpDialog and hidepDialog use.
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

	double total;
	/**
	 * Sums getTotal() and getQuantity() over every cart item. For example, totals 120.0 and 80.5
	 * with quantities 2 and 3 give total 200.5, totalAmnt "200.5", totalQty "5" and a shown
	 * "200.5"; an empty cart gives "0.0" and "0".
	 */
	public void displayTotal() {
		total = 0;
		int qty=0;
		for (int i = 0; i < Utils.cartlist.size(); i++) {
			CartItem ct = Utils.cartlist.get(i);
			total += ct.getTotal();
			qty+=ct.getQuantity();
		}
		totalAmnt=String.valueOf(total);
		totalQty=String.valueOf(qty);
		valtotal.setText(String.valueOf( df.format(total)));

	}

	/**
	 * Sends the current total and quantity to generateDisc.php and shows the rate, amount and
	 * final price it answers with. A failure to read the answer triggers one repeat request.
	 */
	public void generateDiscount() {

		String eml="dkjkdsf";
		
		// totalAmnt and totalQty must already be set by displayTotal, or they go into the URL as
		// "null".
		String disc = Util.srvpath + "generateDisc.php?userEmail="
				+ eml + "&totalAmnt=" + totalAmnt + "&totalQty=" + totalQty;

		showpDialog();
		JsonArrayRequest req = new JsonArrayRequest(disc,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// A fragment that has left its activity drops the answer.
						if (getActivity() == null)
							return;
						try {
							
							jsonResponse = "";
							
							// Each object overwrites the same fields, so only the last object in
							// the array takes effect.
							for (int i = 0; i < response.length(); i++) {
								JSONObject areas = (JSONObject) response.get(i);

								discountName = areas.getString("discountName");

								discountAmount = areas
										.getString("discountAmount");

								discountRate = areas.getString("discountRate");
								
								discStatusId=areas.getString("StatusID");
								discStatusError=areas.getString("strError");

							}

							// Runs inside the try, so a rate that is not a number fails in
							// parseDouble and takes the catch path, with its single retry.
							displayDiscount();
							discRetries = 0;
							hidepDialog();


						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"Error: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
							// Asked once more, not again and again when every answer is unreadable.
							if (discRetries++ == 0)
								generateDiscount();
						}
						hidepDialog();
					}

					// StatusID "0" shows strError in a dialog, but the rate is still applied to
					// the totals. For example, rate "5" on total "200.0" shows "Discount 5%", 10
					// and 190.
					private void displayDiscount() {
						if(discStatusId.equals("0")){
							diplayMessageDialog("My Cart",discStatusError);
						}
						 finaldiscount =  Double.parseDouble(discountRate)
								* (Double.parseDouble(totalAmnt)) / 100;
						 finalamount = Double.parseDouble(totalAmnt)
								- finaldiscount;
						txtdisc.setText("Discount " + discountRate + "%");
						valdisc.setText(String.valueOf(df.format(finaldiscount)));
						valfinal.setText(String.valueOf( df.format(finalamount)));
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						Toast.makeText(getActivity(), error.getMessage(),
								Toast.LENGTH_SHORT).show();
						hidepDialog();
					}
				});
		AppController.getInstance().addToRequestQueue(req);
	}

	/**
	 * Keeps two copies of the list it was given: productList drives getCount and getView, and
	 * originalList is the base that every filter starts from. The list passed to super is the cart
	 * list itself.
	 */
	private class MyCustomAdapter extends ArrayAdapter<CartItem> {
		private ArrayList<CartItem> productList = new ArrayList<CartItem>();
		private ProductFilter filter;
		private ArrayList<CartItem> originalList;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<CartItem> productList) {
			super(context, textViewResourceId, productList);
			this.productList.addAll(productList);
			originalList = new ArrayList<CartItem>();
			originalList.addAll(productList);
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new ProductFilter();
			}

			return filter;
		}

		public int getCount() {
			return productList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Builds a new row from cartlistrow for each call and wires its quantity, image and remove
		 * controls to the item at this position in productList.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			Log.v("ConvertView", String.valueOf(position));

			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = vi.inflate(R.layout.cartlistrow, null);

				RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.r1);
				final TextView price = (TextView) row.findViewById(R.id.textprice);
				final TextView texttotal = (TextView) row.findViewById(R.id.txttotal);
				final TextView textqty = (TextView) row.findViewById(R.id.textqty);
				final TextView title = (TextView) row.findViewById(R.id.title);
				TextView artist = (TextView) row.findViewById(R.id.artist);
				ImageView thumb_image = (ImageView) row.findViewById(R.id.list_image);
				
				final Button remove = (Button) row.findViewById(R.id.btnrm);
				

			if (row != null) {

				final CartItem cartItem = productList.get(position);
				
				price.setText(String.valueOf(df.format(cartItem.getPrice())));
				texttotal.setText(String.valueOf(df.format(cartItem.getTotal())));
				textqty.setText(String.valueOf(cartItem.getQuantity()));
				
				// Tapping the quantity opens a picker that edits the item at the same position in
				// Utils.cartlist.
				textqty.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showNumber(position);
					}
				});
				
				

				title.setText(cartItem.getName());
				artist.setText(cartItem.getOption() );

				
				// Glide shows the loading drawable until the thumbnail arrives.
				Glide.with(getActivity())
					.load(cartItem.getthumb())
					.placeholder(R.drawable.loading)
					.into(thumb_image);
				
				
				thumb_image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showImage(cartItem.getthumb());
					}
				});

				title.setText(cartItem.getName());
				// Removing an entry rebuilds the adapter, totals and discount, then refreshes the
				// menu count.
				remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						CartItem c1 = productList.get(position);
						for (int i = 0; i < Utils.cartlist.size(); i++) {
							CartItem ct = Utils.cartlist.get(i);
							// The row's own item, not every item of its product code.
							if (ct == c1) {
								// The loop goes on after the removal with the next index, so the
								// element that slid into slot i is skipped, not re-tested.
								Utils.cartlist.remove(i);
								
								removeCart();
								setNotifCount();
								
							}

						}
						// Runs even when no entry matched, so the totals always reflect the list.
						displayTotal();
						
					}
				});

				

			}

			return row;

		}
		
		/**
		 * Opens the item's image full-size in an untitled white dialog; Glide shows the launcher
		 * icon if loading fails.
		 */
		public void showImage(String imgUrl) {
			

			final Dialog builder = new Dialog(getActivity());
			 
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.getWindow().setBackgroundDrawable(
			new ColorDrawable(Color.WHITE));
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				        @Override
				        public void onDismiss(DialogInterface dialogInterface) {
				            
				        }
				    });
			

			ImageView imageView = new ImageView(getActivity());
			
			Glide.with(getActivity())
				.load(imgUrl)
				.placeholder(R.drawable.loading)
				.error(R.drawable.ic_launcher)
				.into(imageView);
			
			
			builder.addContentView(imageView,
			new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.FILL_PARENT));
			builder.show();
			}

		/**
		 * Hands the changed cart to NavigationMain.addcartlist, then repeats the refresh sequence
		 * of createProductTabs so that the list, totals and discount match.
		 */
		public void removeCart() {

			NavigationMain.addcartlist(getActivity());
			dataAdapter = new MyCustomAdapter(getActivity(),
					R.layout.cartlistrow, Utils.cartlist);
			listView.setAdapter(dataAdapter);
			displayTotal();
			inProgess();
			generateDiscount();

		}
		
	
	/**
	 * Lets the user pick a quantity between the option's leading number and 100. An option such as
	 * "6 x 40" gives a minimum of 6; a first word that is not a whole number throws
	 * NumberFormatException before the dialog shows.
	 */
	public void showNumber(int pos){
		final CartItem c1 = Utils.cartlist.get(pos);
		final Dialog d = new Dialog(getActivity());
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.numberpickdialog);
			d.getWindow().setGravity(Gravity.CENTER);
			d.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			Button b1 = (Button) d.findViewById(R.id.btnProceed);

			final NumberPicker np = (NumberPicker) d
					.findViewById(R.id.numberPicker1);
			TextView title = (TextView) d.findViewById(R.id.title);
			np.setMaxValue(100);
			// The least is the quantity of the price picked, which the option text starts with.
			np.setMinValue(Integer.parseInt(c1.getOption().split(" ")[0]));
			np.setWrapSelectorWheel(true);
			np.setValue(c1.getQuantity());
			title.setText(c1.getName());

			// Each move of the picker writes into the item at once, so closing the dialog any
			// other way keeps the last picked quantity; only Proceed saves the cart and requests a
			// new discount.
			np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					
					c1.setQuantity(newVal);
					notifyDataSetChanged();
					displayTotal();

				}
			});

			b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					c1.setQuantity(np.getValue());
					NavigationMain.addcartlist(getActivity());
					notifyDataSetChanged();
					displayTotal();
					inProgess();
					generateDiscount();
					d.dismiss();
				}
			});

			d.show();
		}
		
		

		/**
		 * An empty constraint restores originalList; any other text keeps the items whose
		 * lowercased name contains it, so "mil" matches "Milk" and "Soy milk".
		 */
		private class ProductFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// We implement here the filter logic
				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (constraint == null || constraint.toString().length() <= 0) {
					// No filter implemented we return all the list
					synchronized (this) {
						result.values = originalList;
						result.count = originalList.size();
					}
				} else {
					// We perform filtering operation
					ArrayList<CartItem> filteredItems = new ArrayList<CartItem>();

					int l = originalList.size();
					for (int i = 0; i < l; i++) {
						CartItem product = originalList.get(i);
						if ((product.getName().toString().toLowerCase())
								.contains(constraint)) {
							filteredItems.add(product);
						}
					}
					result.count = filteredItems.size();
					result.values = filteredItems;
				}
				return result;
			}

			/**
			 * productList takes the results for getCount and getView; clear() and add() then
			 * rebuild the list given to the ArrayAdapter constructor with the same items.
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// We clear the list and add the new filtered values
				productList = (ArrayList<CartItem>) results.values;
				notifyDataSetChanged();
				clear();
				int l = productList.size();
				for (int i = 0; i < l; i++)
					add(productList.get(i));
			}
		}

	}

	/**
	 * Shows a title and message in the erdialog layout with a slide-in animation.
	 */
	public void diplayMessageDialog(String tit,String msg) {
		
		final Dialog ad = new Dialog(getActivity());
		
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.setContentView(R.layout.erdialog);
		Button btndialog = (Button) ad.findViewById(R.id.btnProceed);
		LinearLayout lineardialog = (LinearLayout) ad.findViewById(R.id.layout_root);
		TextView txtEr = (TextView) ad.findViewById(R.id.msg);
		TextView txtTit = (TextView) ad.findViewById(R.id.title);
		
		txtTit.setText(tit);
		
		Animation slideUp = AnimationUtils.loadAnimation(getActivity(),R.anim.slideintop);
		slideUp.setDuration(500);
		lineardialog.startAnimation(slideUp);
		
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// With cancel disabled, only the button closes the dialog.
		ad.setCancelable(false);
		btndialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				ad.dismiss();
			}
		});
		txtEr.setText(msg);
		ad.show();
		
	}

	
	/**
	 * Turns on this fragment's options menu, so onCreateOptionsMenu runs and the cart count
	 * appears.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

	}

	 /**
	  * Invalidating the menu makes onCreateOptionsMenu run again, which writes the new
	  * Utils.cartlist size into notifCount.
	  */
	 public static void setNotifCount(){
		baseContext.invalidateOptionsMenu();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);

		MenuItem item = menu.findItem(R.id.menu_add);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
		// Shows the number of cart entries, not the sum of their quantities.
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
			
		// Even on this screen, a tap pushes a new MyCartFragment, so the cart list is reloaded.
		notifCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// perform action when the user clicks on the notifications
				// icon.
				String backStateName = getActivity().getClass().getName();
				MyCartFragment newFragment = new MyCartFragment();
				FragmentTransaction transaction = getActivity()	.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, newFragment);
				transaction.addToBackStack(backStateName);
				transaction.commit();
			}
		});

	
		 SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
	        searchView.setQueryHint(getString(R.string.search));
	        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);

	        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
	        // Only a submitted query acts; text changes return false and do nothing else.
	        searchView.setOnQueryTextListener(OnQuerySearchView);
	       
	        MenuItem itemCart= menu.findItem(R.id.menu_add);
	        itemCart.setVisible(true);
	        MenuItem itemSearch= menu.findItem(R.id.menu_search);
	        itemSearch.setVisible(true);
	        searchCheck=false;
	}

	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String arg0) {
			String backStateName =  getActivity().getClass().getName();
					
			ProductsFragment newFragment = new ProductsFragment();
			Bundle args = new Bundle();
			// The query is passed as both the category id and the name, and argCategoryType
			// "search" marks it for ProductsFragment.
			args.putString("argCategoryId", arg0);
			args.putString("argCategoryName", arg0);
			args.putString("argCategoryType", "search");
	
			newFragment.setArguments(args);
			
			FragmentTransaction transaction = getActivity().getSupportFragmentManager()	.beginTransaction();

			 transaction.replace(R.id.container, newFragment);
			 transaction.addToBackStack(backStateName);
	        transaction.commit();
	        // Returning false leaves the submit to the SearchView's default handling as well.
	        return false;
		}

		@Override
		public boolean onQueryTextChange(String arg0) {
			if (searchCheck) {
				
			}
			return false;
		}

	};
	
	
	/**
	 * The cart item opens a new cart screen, and the search item only sets searchCheck.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_add:
			
				String backStateName = getActivity().getClass().getName();
				MyCartFragment newFragment = new MyCartFragment();
				FragmentTransaction transaction = getActivity()	.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.container, newFragment);
				transaction.addToBackStack(backStateName);
				transaction.commit();
			
			break;
		case R.id.menu_search:
			
			searchCheck=true;
			
			break;
		default:
			break;

		}

		// Returning true for every id, including ones handled nowhere here, marks each selection
		// as consumed.
		return true;

	}
	
	

}
