/*
 * Hosts the main screen: a drawer list of ENTRIES, a ViewPager of banner slides as Home, and a
 * container that the other screens are swapped into. Choosing an entry closes the drawer.
 * openEntry then either pops the whole back stack back to Home or shows a fragment with a
 * back-stack entry. When the stack empties, the listener re-attaches the pager. onCreate loads the
 * saved cart before the first menu is built and then requests the slides.
 */
package com.lantatix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantatix.adapter.SlidePagerAdapter;
import com.lantatix.fragments.MyCartFragment;
import com.lantatix.fragments.NointernetFragment;
import com.lantatix.fragments.OrdersFragment;
import com.lantatix.fragments.ProductViewFragment;
import com.lantatix.fragments.ProductsFragment;
import com.lantatix.fragments.ProfileUpdateFragment;
import com.lantatix.fragments.SettingsFragment;
import com.lantatix.utils.CartItem;
import com.lantatix.utils.Menus;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen. Home, the banner slides, stands in R.id.container until a screen replaces it;
 * the home button opens the drawer that reaches every screen.
 */
public class NavigationMain extends AppCompatActivity {

	/**
	 * Positions in this array are the drawer positions that openEntry switches on, and two of the
	 * labels also become the names of the product lists.
	 */
	static final String[] ENTRIES = { "Home", "Latest Products", "Popular Products", "My Cart", "My Orders",
			"Profile", "Settings" };

	private DrawerLayout drawer;
	private ViewPager home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		drawer = (DrawerLayout) findViewById(R.id.drawer);
		home = (ViewPager) findViewById(R.id.pager);
		ListView list = (ListView) findViewById(R.id.drawer_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRIES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawer.closeDrawers();
				openEntry(position);
			}
		});
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				// home.getParent() is null only after a screen has removed the pager; checking it
				// keeps the pager from being added twice.
				if (getSupportFragmentManager().getBackStackEntryCount() == 0 && home.getParent() == null) {
					// The screens clear the container, so Home is put back when the last one closes.
					((ViewGroup) findViewById(R.id.container)).addView(home);
					setTitle(R.string.app_name);
				}
			}
		});
		// Loading the cart here lets the badge count in onCreateOptionsMenu reflect the saved
		// cart.
		setcartlist(this);
		loadSlides();
	}

	private void openEntry(int position) {
		switch (position) {
		case 0:
			// Popping with null and INCLUSIVE clears every entry, which fires the back-stack
			// listener that restores Home.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		case 1:
			show(products("latest", ENTRIES[position], "latest"));
			break;
		case 2:
			show(products("popular", ENTRIES[position], "popular"));
			break;
		case 3:
			show(new MyCartFragment());
			break;
		case 4:
			show(new OrdersFragment());
			break;
		case 5:
			show(new ProfileUpdateFragment());
			break;
		default:
			show(new SettingsFragment());
			break;
		}
	}

	/**
	 * Builds a ProductsFragment with its three arguments. The drawer entries pass the same word as
	 * id and type; a search passes the query as id and name, with the type "search".
	 */
	private static Fragment products(String id, String name, String type) {
		ProductsFragment fragment = new ProductsFragment();
		Bundle args = new Bundle();
		args.putString("argCategoryId", id);
		args.putString("argCategoryName", name);
		args.putString("argCategoryType", type);
		fragment.setArguments(args);
		return fragment;
	}

	private void show(Fragment fragment) {
		// Every screen goes on the back stack, so Back returns to the previous screen and the last
		// Back empties the stack for Home.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
				.addToBackStack(getClass().getName()).commit();
	}

	private void loadSlides() {
		JsonArrayRequest req = new JsonArrayRequest(Util.srvpath + "getSlides.php?userEmail=" + Util.userEmail,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The arrays are laid out one per field: slides[k][i] is field keys[k] of
						// slide i, so a reply with 3 slides gives 5 arrays of 3, one for each
						// adapter argument.
						String[][] slides = new String[5][response.length()];
						String[] keys = { "id", "name", "image", "type", "value" };
						try {
							for (int i = 0; i < response.length(); i++) {
								JSONObject slide = response.getJSONObject(i);
								for (int k = 0; k < keys.length; k++) {
									slides[k][i] = slide.getString(keys[k]);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							show(new NointernetFragment());
							return;
						}
						home.setAdapter(new SlidePagerAdapter(NavigationMain.this, slides[0], slides[1], slides[2],
								slides[3], slides[4]));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						show(new NointernetFragment());
					}
				});
		AppController.getInstance().addToRequestQueue(req);
	}

	/** Home and the product pages have no menu of their own: they show this one. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		// The menu is built only when no fragment is shown, that is on Home, or when the product
		// pages are shown.
		if (shown != null && !(shown instanceof ProductViewFragment)) {
			return super.onCreateOptionsMenu(menu);
		}
		getMenuInflater().inflate(R.menu.menu, menu);
		MenuItem item = menu.findItem(R.id.menu_add);
		MenuItemCompat.setActionView(item, R.layout.feed_update_count);
		Button notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
		// The badge counts cart rows, not quantities; ProductViewFragment.setNotifCount
		// invalidates the menu so that this runs again after a change.
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		notifCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(new MyCartFragment());
			}
		});
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				show(products(query, query, "search"));
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button enabled in onCreate toggles the drawer rather than navigating up.
		if (item.getItemId() == Menus.HOME) {
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else {
				drawer.openDrawer(GravityCompat.START);
			}
			return true;
		}
		if (item.getItemId() == R.id.menu_add) {
			// Also the cart item of the screens that give it no badge.
			show(new MyCartFragment());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Loads the cart saved by addcartlist into Utils.cartlist. */
	public static void setcartlist(Activity activity) {
		// A missing key, as on a first run, leaves the cart in memory untouched.
		String json = activity.getSharedPreferences("cartpref", Context.MODE_PRIVATE).getString("Key", null);
		if (json != null) {
			ArrayList<CartItem> saved = new Gson().fromJson(json, new TypeToken<ArrayList<CartItem>>() {
			}.getType());
			// Clearing and then adding replaces the contents of the same list object, so any code
			// holding that list sees the loaded cart.
			Utils.cartlist.clear();
			Utils.cartlist.addAll(saved);
		}
	}

	/** Saves Utils.cartlist as Gson JSON under "Key" in the preferences "cartpref". */
	public static void addcartlist(Activity activity) {
		// commit writes synchronously, so the cart is saved before this returns.
		activity.getSharedPreferences("cartpref", Context.MODE_PRIVATE).edit()
				.putString("Key", new Gson().toJson(Utils.cartlist)).commit();
	}
}
