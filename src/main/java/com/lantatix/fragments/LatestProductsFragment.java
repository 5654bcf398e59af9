/*
 * Shows a grid of products fetched from the server as a JSON array, either for one category or for
 * a free-text search, depending on the fragment's arguments. onCreate builds the request URL from
 * those arguments. onCreateView creates the progress dialog and sends the Volley request, and the
 * response fills parallel string arrays indexed by product position. createCategoryTabs then binds
 * ImageAdapter, which reads those arrays, sizes the cells once layout gives the grid a width, and
 * routes taps to a product detail fragment. Request failures and parse errors replace this
 * fragment with NointernetFragment, and the menu offers a cart button and a search box that opens
 * a new search-mode instance of this fragment.
 */
package com.lantatix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantatix.AppController;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Needs the string arguments argCategoryId, argCategoryName and argCategoryType, which onCreate
 * reads before any view is built, so it must be created with setArguments.
 */
public class LatestProductsFragment extends Fragment {
	/**
	 * These arrays belong to this fragment. Each of its responses replaces them outright, and
	 * ImageAdapter and the product view read what its last completed request stored.
	 */
	String[] CONTENT = new String[] {};
	String[] ICONS = new String[] {};
	String[] PRODUCTID = new String[] {};
	/**
	 * These start null, unlike the three arrays above, and are only assigned when a response is
	 * parsed.
	 */
	protected String[] PRODUCTDESC, PRODUCTPRICE, PRODUCTIMAGE,
			PRODUCTOPTIONS, PRODUCTCODE;
	String[] Categorytab;
	String jsonResponse;
	String argCategoryId;
	String argCategoryName;
	private String argCategoryType;
	String urlJsonArry;
	Util u = new Util();
	protected String TAG = "Category";
	/**
	 * Pixel sizes from dimension resources, used to work out how many columns fit the grid's
	 * width.
	 */
	private int mPhotoSize, mPhotoSpacing;
	private CharSequence mTitle;
	private ImageAdapter imageAdapter;
	private GridView photoGrid;
	/**
	 * First visible grid position, saved on pause or before opening a product and restored on
	 * resume, so coming back shows the same rows; it is 0 on the first resume.
	 */
	private int index;
	private ProgressDialog pDialog;
	Button notifCount;
	private TextView txtFragmentDownload;
	TextView textFound;
	/**
	 * Set when the search menu item is tapped and reset to false whenever the options menu is
	 * rebuilt.
	 */
	private boolean searchCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container.removeAllViews();
		View rootView = inflater.inflate(R.layout.myapps_fragment, container,
				false);
		textFound = (TextView) rootView.findViewById(R.id.textFound);
		// The dialog must exist before downloadAreas calls showpDialog, so this call has to come
		// first.
		inProgess();
		downloadAreas();
		mPhotoSize = getResources().getDimensionPixelSize(R.dimen.photo_size);
		mPhotoSpacing = getResources().getDimensionPixelSize(
				R.dimen.photo_spacing);
		imageAdapter = new ImageAdapter();
		// Volley posts its listeners to the main thread after onCreateView returns, so photoGrid
		// is assigned before the response handler uses it.
		photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
		return rootView;
	}

	@Override
	public void onResume() {
		// Restores the position saved in onPause or onItemClick.
		photoGrid.setSelection(index);
		super.onResume();
	}

	public void onPause() {
		index = photoGrid.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A dialog still showing would outlive the view's window.
		hidepDialog();
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		argCategoryId = bundle.getString("argCategoryId");
		argCategoryName = bundle.getString("argCategoryName");
		argCategoryType = bundle.getString("argCategoryType");
		// Only the values "cat" and "search" build a URL. For a category, the id is appended as
		// given, while the email goes through Uri.encode.
		if (argCategoryType.equals("cat")) {
			urlJsonArry = Util.getSrvpath()
					+ "getProducts.php?userEmail=" + Uri.encode(Util.userEmail)
					+ "&catid=" + argCategoryId;

		} else if (argCategoryType.equals("search")) {
			// Encode the free-text search term so it is a valid query value
			String search = argCategoryName;
			// If encoding fails, the raw term is kept, so a URL is still built.
			try {
				search = URLEncoder.encode(argCategoryName, "UTF-8");
			} catch (Exception e) {
			}
			urlJsonArry = Util.getSrvpath()
					+ "getSearchProducts.php?userEmail="
					+ Uri.encode(Util.userEmail) + "&search=" + search;
		}
		Log.d("url", urlJsonArry);
		analyticsApp();
	}

	public void analyticsApp() {
		// Any exception while reaching or sending to the tracker is swallowed, so analytics does
		// not stop onCreate.
		try {
			Tracker t = ((AppController) getActivity().getApplication())
					.getTracker(AppController.TrackerName.APP_TRACKER);
			t.setScreenName("Category- " + argCategoryName);
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported to Google Analytics in step with the fragment's visible
		// lifetime.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity())
				.reportActivityStop(getActivity());
	}

	public void downloadAreas() {
		// Creating volley request obj
		showpDialog();
		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, response.toString());
						// A fragment that has left its activity drops the answer.
						if (getActivity() == null)
							return;

						try {
							// Parsing json array response
							// loop through each json object
							jsonResponse = "";
							// Every array is sized to the response length, so one index refers to
							// the same product across all of them.
							CONTENT = new String[response.length()];

							ICONS = new String[response.length()];

							PRODUCTID = new String[response.length()];
							PRODUCTDESC = new String[response.length()];
							PRODUCTPRICE = new String[response.length()];
							PRODUCTIMAGE = new String[response.length()];
							PRODUCTOPTIONS = new String[response.length()];
							PRODUCTCODE= new String[response.length()];

							// A missing key or a non-object element throws here and jumps to the
							// catch, leaving the freshly sized arrays only partly filled.
							for (int i = 0; i < response.length(); i++) {

								JSONObject areas;
								areas = (JSONObject) response.get(i);
								
								CONTENT[i] = areas.getString("productName");
								ICONS[i] = areas.getString("productthumb");
								PRODUCTID[i] = areas.getString("productId");
								PRODUCTDESC[i] = areas
										.getString("productDescription");
								PRODUCTPRICE[i] = areas
										.getString("productPrice");
								PRODUCTIMAGE[i] = areas
										.getString("productimage");
								// Builds a "quantity-price" pair from the minimum quantity and
								// price, e.g. minqty "5" and price "100" give "5-100".
								String mn=areas.getString("minqty")+"-"+PRODUCTPRICE[i];
								String opn=areas.getString("productOptions");
								// Options are appended only when they contain a dash. For example,
								// "10-90" gives "5-100,10-90"; otherwise only the minimum-quantity
								// pair is stored.
								if(opn.contains("-")){
									PRODUCTOPTIONS[i] = mn+","+opn;
								}
								else{
									PRODUCTOPTIONS[i] =mn;
								}
								PRODUCTCODE[i] = areas
										.getString("productCode");
							}
							createCategoryTabs();
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure is handled like a network failure: the container
							// shows NointernetFragment, and the back stack entry is named after
							// the activity class.
							String backStateName = getActivity().getClass()
									.getName();
							Fragment newFragment = new NointernetFragment();
							FragmentTransaction transaction = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();

							transaction.replace(R.id.container, newFragment);
							transaction.addToBackStack(backStateName);
							// commitAllowingStateLoss lets the replacement go through even if the
							// response arrives after the activity has saved its state.
							transaction.commitAllowingStateLoss();
							hidepDialog();
						}

						// This also runs after the catch; hidepDialog checks isShowing, so calling
						// it twice only dismisses once.
						hidepDialog();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						String backStateName = getActivity().getClass()
								.getName();
						Fragment newFragment = new NointernetFragment();
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();

						transaction.replace(R.id.container, newFragment);
						transaction.addToBackStack(backStateName);
						transaction.commitAllowingStateLoss();
						hidepDialog();

					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	protected void createCategoryTabs() {

			// An empty result shows the message with a slide-in animation but still binds the
			// adapter, which then reports zero items.
			if (CONTENT.length == 0) {
				textFound.setVisibility(View.VISIBLE);
				textFound.setText("No Products Found For "+argCategoryName);
				
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.pushleftin);
				animation.setDuration(500);
				textFound.startAnimation(animation);
			}
			photoGrid.setAdapter(imageAdapter);
			photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Columns are computed only while the adapter still has zero columns.
							// For example, width 1080, photo 300 and spacing 10 give 1080/310 = 3
							// columns and a column width of 1080/3 - 10 = 350.
							if (imageAdapter.getNumColumns() == 0) {
								final int numColumns = (int) Math.floor(photoGrid
										.getWidth()
										/ (mPhotoSize + mPhotoSpacing));
								// A grid narrower than one cell yields 0 columns and is skipped,
								// which avoids dividing by zero and leaves the count at 0 so a
								// later layout pass tries again.
								if (numColumns > 0) {
									final int columnWidth = (photoGrid
											.getWidth() / numColumns)
											- mPhotoSpacing;
									imageAdapter.setNumColumns(numColumns);
									imageAdapter.setItemHeight(columnWidth);
								}
							}
						}
					});

			photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Saved so that onResume scrolls back here after returning from the product
					// screen.
					index = photoGrid.getFirstVisiblePosition();
					String backStateName = getActivity().getClass()
							.getName();
					Fragment newFragment = new ProductViewFragment();
					Bundle args = new Bundle();
					args.putString("argName", argCategoryName);
					// The full arrays go to ProductViewFragment together with the tapped position,
					// so it receives every product, not only the tapped one.
					args.putStringArray("content", CONTENT);
					args.putStringArray("icons", ICONS);
					args.putStringArray("produclist", PRODUCTID);
					args.putStringArray("desc", PRODUCTDESC);
					args.putStringArray("price", PRODUCTPRICE);
					args.putStringArray("optn", PRODUCTOPTIONS);
					args.putStringArray("bigphoto", PRODUCTIMAGE);
					args.putStringArray("pcode", PRODUCTCODE);
					args.putInt("prodPosition", position);
					newFragment.setArguments(args);
					FragmentTransaction transaction = getActivity()
							.getSupportFragmentManager().beginTransaction();

					transaction.replace(R.id.container, newFragment);
					transaction.addToBackStack(backStateName);
					transaction.commit();

				}

			});
	}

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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		getActivity().setTitle("Products");
		// This second setTitle overrides the first, so the category name or search term is what
		// shows.
		getActivity().setTitle(argCategoryName);
		super.onActivityCreated(savedInstanceState);
		// Enables onCreateOptionsMenu, which adds the cart and search items.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.menu, menu);
		MenuItem item = menu.findItem(R.id.menu_add);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
     	notifCount = (Button) MenuItemCompat.getActionView(item)
				.findViewById(R.id.notif_count);
		// The badge shows the cart size when the menu is built; it is only refreshed when the menu
		// is created again.
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		notifCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String backStateName = getActivity().getClass().getName();
				Fragment newFragment = new MyCartFragment();
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();

				transaction.replace(R.id.container, newFragment);
				transaction.addToBackStack(backStateName);
				transaction.commit();
			}
		});
		final SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEditText = (EditText) searchView
				.findViewById(R.id.search_src_text);
		// Sets the search box hint colour to white.
		searchEditText.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);
		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		searchCheck = false;
	}

	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			Log.d("Search Value", query);
			String backStateName = getActivity().getClass()
					.getName();
			Fragment newFragment = new LatestProductsFragment();
			Bundle args = new Bundle();
			args.putString("argCategoryId", query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");

			newFragment.setArguments(args);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(backStateName);
			transaction.commit();

			// Returning false leaves the SearchView free to apply its default submit handling.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (searchCheck) {
			}
			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment newFragment;
		String backStateName;
		switch (item.getItemId()) {
		case R.id.menu_add:

			backStateName = getActivity().getClass().getName();
			newFragment = new MyCartFragment();
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(backStateName);
			transaction.commit();
			break;

		case R.id.menu_search:
			searchCheck = true;
			break;

		}
		// Returns true for every item, including ids not handled above, so the event counts as
		// consumed here.
		return true;
	}

	/**
	 * Reads the fragment's arrays directly. An item and its id are both just the position.
	 */
	public class ImageAdapter extends BaseAdapter {

		/**
		 * The zero column count is the signal the layout listener uses to know it has not sized
		 * the cells yet.
		 */
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private LayoutInflater mInflater;
		private RelativeLayout.LayoutParams mImageViewLayoutParams;

		public ImageAdapter() {
			mInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		public int getCount() {
			// The count follows CONTENT, so the adapter reflects whichever arrays the last
			// response stored.
			return CONTENT.length;
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}

		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			// The stored height is 1.5 times the column width, e.g. 350 becomes 525, which makes
			// cells taller than they are wide.
			mItemHeight = (int) (height * 1.5);
			mImageViewLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);

			// Redraws existing cells so they pick up the new layout params.
			notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				// Inflates a new row only when no recycled view is supplied.
				rowView = mInflater.inflate(R.layout.photo_item, null);
			}
			ImageView cover = (ImageView) rowView.findViewById(R.id.cover);
			TextView title = (TextView) rowView.findViewById(R.id.title);
			TextView price = (TextView) rowView.findViewById(R.id.price);

			// Params are applied on every bind, so recycled rows take the current cell height.
			cover.setLayoutParams(mImageViewLayoutParams);

			if (cover.getLayoutParams().height != mItemHeight) {
				cover.setLayoutParams(mImageViewLayoutParams);
			}

			// All arrays share the response length and getCount returns that length, so position
			// modulo length equals position here. DiskCacheStrategy.ALL caches both the source and
			// the resized image.
			Glide.with(getActivity())
					.load(ICONS[position % ICONS.length])
					.crossFade()
					.diskCacheStrategy(
							DiskCacheStrategy.ALL)
					.into(cover);
			title.setText(CONTENT[position % CONTENT.length]);
			price.setText("Rs.  "
					+ PRODUCTPRICE[position % PRODUCTPRICE.length]);

			// The fade-in runs on every bind, including recycled rows while scrolling.
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.infade);
			animation.setDuration(500);
			rowView.startAnimation(animation);

			return rowView;
		}
	}

}
