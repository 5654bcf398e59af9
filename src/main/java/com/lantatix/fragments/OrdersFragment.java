/*
 * Fetches the orders for Util.userEmail from the server as a JSON array and turns each entry into
 * a string map kept in MyArrList. It shows them in a list through CountryAdapter. onCreateView
 * builds the progress dialog and starts the request; the Volley callbacks fill MyArrList, call
 * createCategoryTabs to bind the list or show "No Orders", and dismiss the dialog. Tapping a row
 * copies that order's fields into a Bundle for ViewOrdersFragment, while the action bar offers a
 * cart button leading to MyCartFragment and a search box that opens ProductsFragment in search
 * mode. Every screen change replaces R.id.container and pushes a back-stack entry named after the
 * activity's class.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lantatix.AppController;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersFragment extends Fragment
{
	/**
	 * One map per order, keyed by the JSON field names (orderId, orderStatus and so on). It is
	 * assigned only in the response listener, so it is null until the first response arrives, and
	 * both the adapter and the click handler index it by list position.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	/**
	 * Created in inProgess and shown or hidden by showpDialog and hidepDialog. Those two
	 * dereference it, so inProgess must run before either of them.
	 */
	private ProgressDialog pDialog;
	private ListView listView;
	/**
	 * notifCount is assigned only in onCreateOptionsMenu, from the cart item's action view, and
	 * shows Utils.cartlist.size().
	 */
	private TextView notifCount, serverText;
	/**
	 * Set to true when the search menu item is selected, and reset to false each time the options
	 * menu is built.
	 */
	private boolean searchCheck;

	String TAG = "ORDER FRAG";
	private String err;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
		getActivity().setTitle("My Orders");
		// Clears whatever views the container already holds before inflating. Inflation passes
		// false, so the fragment manager attaches the returned view rather than the inflater.
		container.removeAllViews();

		View rootView = inflater
                .inflate(R.layout.listnotification, container,
                        false);
	
		listView = (ListView) rootView.findViewById(R.id.listView1);
		serverText = (TextView)rootView.findViewById(R.id.textView1);
		// Starts the download every time the view is created, so the list is fetched again when
		// this fragment comes back from the back stack.
		loadwishitems();
		return rootView;
	}
	
	/**
	 * inProgess must come before downloadAreas, because downloadAreas calls showpDialog, which
	 * reads pDialog.
	 */
	public void loadwishitems(){

		inProgess();
		downloadAreas();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // onCreateView later sets "My Orders", so that is the title left showing once the view is
	    // built.
	    getActivity().setTitle("Orders");
	}

	/**
	 * Queues one GET for the order list. On a response, MyArrList is replaced and
	 * createCategoryTabs runs; on a parse or network failure, NointernetFragment replaces this
	 * screen.
	 */
	public void downloadAreas(){

		// The query parameter is the user email held in Util, encoded and placed after srvpath
		// and the script name.
		String urlJsonArry = Util.srvpath+"getOrderslists.php?userEmail="+Uri.encode(Util.userEmail);
		showpDialog();

		// Volley's json array request object
		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A fragment that has left its activity drops the answer.
                        if (getActivity() == null) return;

                        try {
                            // A fresh list is built for each response, so a reload never appends
                            // to old rows. An empty JSON array leaves it empty, and
                            // createCategoryTabs then shows "No Orders".
                            MyArrList = new ArrayList<HashMap<String, String>>();

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject areas = (JSONObject) response.get(i);

                                HashMap<String, String> map = new HashMap<String, String>();
                                // getString throws if any key is missing. That jumps to the catch
                                // below, so one incomplete order stops all orders from being shown
                                // and NointernetFragment appears instead.
                                map.put("orderId", areas.getString("orderId"));
                                map.put("orderStatus", areas.getString("orderStatus"));
                                map.put("orderTotal", areas.getString("orderTotal"));
                                map.put("orderNeAmount", areas.getString("orderNeAmount"));
                                map.put("orderDiscount", areas.getString("orderDiscount"));
                                map.put("orderDiscountRate", areas.getString("orderDiscountRate"));
                                map.put("orderTotalItems", areas.getString("orderTotalItems"));
                                map.put("orderQty", areas.getString("orderQty"));
                                map.put("shipName", areas.getString("shipName"));
                                map.put("shipMobile", areas.getString("shipMobile"));
                                map.put("shipAddress", areas.getString("shipAddress"));
                                map.put("CreateDate", areas.getString("CreateDate"));
                                MyArrList.add(map);
                            }

                            createCategoryTabs();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure gets the same handling as a network failure in
                            // onErrorResponse: NointernetFragment replaces this screen, with a
                            // back-stack entry.
                            String backStateName = OrdersFragment.this.getActivity()
                                    .getClass().getName();

                            NointernetFragment newFragment = new NointernetFragment();


                            FragmentTransaction transaction = OrdersFragment.this
                                    .getActivity().getSupportFragmentManager()
                                    .beginTransaction();

                            transaction.replace(R.id.container, newFragment);
                            transaction.addToBackStack(backStateName);

                            transaction.commitAllowingStateLoss();
                        }
                        // Runs after both the success path and the catch path, so the dialog is
                        // dismissed whatever the parse outcome.
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Network or HTTP errors swap in NointernetFragment. The back-stack entry lets
                // Back return here, which rebuilds the view and downloads again.
                String backStateName = OrdersFragment.this.getActivity()
                        .getClass().getName();

                NointernetFragment newFragment = new NointernetFragment();
                FragmentTransaction transaction = OrdersFragment.this
                        .getActivity().getSupportFragmentManager()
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


	/**
	 * Binds MyArrList to the list when it has rows. When it is empty, this hides the list and
	 * shows the "No Orders" text instead.
	 */
	protected void createCategoryTabs() {

		if(MyArrList.size() > 0){

			// The placeholder text is removed and the list takes its space.
			serverText.setVisibility(View.GONE);
			listView.setAdapter(new CountryAdapter(
					getActivity()));
			listView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View v, int position, long id) {

					// Shows the tapped row index as a short toast before navigating.
					Toast.makeText(getActivity(),
							String.valueOf(position),
							Toast.LENGTH_SHORT).show();

					String backStateName = OrdersFragment.this
							.getActivity().getClass().getName();

					ViewOrdersFragment newFragment = new ViewOrdersFragment();
					Bundle args = new Bundle();
					// The Bundle keys differ from the map keys: for example, orderId travels as
					// "ID", CreateDate as "DATE" and orderNeAmount as "SUBTOTAL".
					// ViewOrdersFragment has to read them exactly as written here.
					args.putString("ID", MyArrList.get(position).get("orderId"));
					args.putString("DATE", MyArrList.get(position).get("CreateDate"));
					args.putString("TOTAL", MyArrList.get(position).get("orderTotal"));
					args.putString("SUBTOTAL", MyArrList.get(position).get("orderNeAmount"));
					args.putString("DICOUNT", MyArrList.get(position).get("orderDiscount"));
					args.putString("DICOUNTRATE", MyArrList.get(position).get("orderDiscountRate"));
					args.putString("QUANTITY", MyArrList.get(position).get("orderQty"));
					args.putString("ITEMS", MyArrList.get(position).get("orderTotalItems"));
					args.putString("STATUS", MyArrList.get(position).get("orderStatus"));
					args.putString("shipName", MyArrList.get(position).get("shipName"));
					args.putString("shipMobile", MyArrList.get(position).get("shipMobile"));
					args.putString("shipAddress", MyArrList.get(position).get("shipAddress"));
					newFragment.setArguments(args);
					
					FragmentTransaction transaction = OrdersFragment.this
							.getActivity().getSupportFragmentManager()
							.beginTransaction();

					transaction.replace(R.id.container, newFragment);
					transaction.addToBackStack(backStateName);

					transaction.commit();

				}
			});	
		}
		else{
			// The list is removed and the text is shown with "No Orders".
			listView.setVisibility(View.GONE);
			serverText.setVisibility(View.VISIBLE);
			serverText.setText("No Orders");
		}
	}
	/**
	 * Only builds the dialog. It is not cancelable, so it stays up until hidepDialog dismisses it
	 * from a Volley callback.
	 */
	public void inProgess(){
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);
	}
	private void showpDialog() {
		// The isShowing checks let show and hide be called repeatedly without stacking or
		// dismissing twice.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment, and no cart badge
		// or search box appears.
		setHasOptionsMenu(true);
	}


	private void setNotifCount() {
		// Refreshes the badge from Utils.cartlist and invalidates the menu so it is rebuilt. It
		// relies on notifCount having been set by onCreateOptionsMenu.
		notifCount.setText(String.valueOf(Utils.cartlist.size()));
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		final MenuItem menuItem = menu.findItem(R.id.menu_add);
		// The cart item's action view is replaced by the feed_update_count layout, and its
		// notif_count button becomes the badge. Clicks on a custom action view do not reach
		// onOptionsItemSelected, so the button gets its own listener that opens MyCartFragment.
		MenuItemCompat.setActionView(menuItem,R.layout.feed_update_count);

		notifCount = (Button)MenuItemCompat.
				getActionView(menuItem).
				findViewById(R.id.notif_count);
		notifCount.setText(String.valueOf(Utils.cartlist.size()));

		notifCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String backStateName = getActivity()
						.getClass().getName();

				MyCartFragment newFragment = new MyCartFragment();
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager()
						.beginTransaction();

				transaction.replace(R.id.container, newFragment);
				transaction.addToBackStack(backStateName);

				transaction.commit();
			}
		});

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(getString(R.string.search));
		// The hint colour is set by reaching into the support SearchView's internal text field
		// through its appcompat id.
		EditText searchPlate = (EditText)
				searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		searchPlate.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(OnQuerySearchView);
		menu.findItem(R.id.menu_add).setVisible(true);
		menu.findItem(R.id.menu_search).setVisible(true);
		searchCheck = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.menu_add:

			// Opens the cart the same way as the badge button's listener, for when the item fires
			// as a plain menu item.
			final String backStateName = OrdersFragment.this
			.getActivity().getClass().getName();

			final MyCartFragment newFragment = new MyCartFragment();
			final FragmentTransaction transaction = OrdersFragment.this
					.getActivity().getSupportFragmentManager()
					.beginTransaction();

			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(backStateName);

			transaction.commit();
			break;

		case R.id.menu_search:
			// Only records that search was opened; the flag is reset only when the menu is built
			// again.
			searchCheck = true;
			break;

		default:
			break;
		}
		
		return true;
	}

	private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		// The query is passed as both category id and name with type "search", so ProductsFragment
		// shows the search results. Returning false lets the SearchView also run its default
		// submit action.
		public boolean onQueryTextSubmit(String query) {
			String backStateName = getActivity().getClass().getName();
			ProductsFragment newFragment = new ProductsFragment();
			Bundle args = new Bundle();
			args.putString("argCategoryId",query);
			args.putString("argCategoryName", query);
			args.putString("argCategoryType", "search");
			newFragment.setArguments(args);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.container, newFragment);
			transaction.addToBackStack(backStateName);
			transaction.commit();
			return false;
		}

		public boolean onQueryTextChange(String newText) {
			if(searchCheck){ 

			}else{

			}
			// Returning false leaves suggestion handling to the SearchView.
			return false;
		}
	};

	/**
	 * One order as public string fields named after the JSON keys, with ID standing in place of
	 * orderId.
	 */
	public class CountryList {

		public CountryList() {

			super();
		}

		public CountryList(String ID,

				String orderStatus,
				String orderTotal,
				String orderNeAmount,
				String orderDiscount,
				String orderDiscountRate,
				String orderTotalItems,
				String orderQty,
				String shipName,
				String shipMobile,
				String shipAddress,
				String CreateDate) {

			super();

			this.ID = ID;
			this.orderStatus = orderStatus;
			this.orderTotal = orderTotal;
			this.orderNeAmount = orderNeAmount;
			this.orderDiscount = orderDiscount;
			this.orderDiscountRate = orderDiscountRate;
			this.orderTotalItems = orderTotalItems;
			this.orderQty = orderQty;
			this.shipName = shipName;
			this.shipMobile = shipMobile;
			this.shipAddress = shipAddress;
			this.CreateDate = CreateDate;
		}

		public String ID;

		public String CreateDate;

		public String orderStatus;

		public String orderTotal;
		public String orderNeAmount;
		public String orderDiscount;
		public String orderDiscountRate;
		public String orderTotalItems;

		public String orderQty;
		public String shipName;

		public String shipMobile;
		public String shipAddress;
	}

	/**
	 * View holder for R.layout.orderitem rows, stored in the row's tag so the findViewById lookups
	 * run once per inflated row. Field names don't match content: getView puts the order id in
	 * txttotal, the date in valtotal, the total in txtdisc and so on.
	 */
	public class CountryHolder {

		private TextView txttotal;

		private TextView valtotal;

		private TextView txtdisc;

		private TextView valdisc;

		private TextView txtfinal;

		private TextView valfinal;

		private TextView textqty;

		private TextView valqty;
		
		private TextView textStatus;

	}

	/**
	 * Reads the outer MyArrList on every call rather than keeping its own copy, so it always
	 * reflects the list built from the last response.
	 */
	public class CountryAdapter extends BaseAdapter {
		private Context context;

		public CountryAdapter(Context c) {
			this.context = c;

		}


		public int getCount() {
			return MyArrList.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the order map; callers read the data with
			// MyArrList.get(position).
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {

			CountryHolder holder;
			// convertView is null only for rows being created. Recycled rows reuse the holder
			// stored in their tag and skip inflation.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflated with a null parent, so the layout params of the orderitem root are not
				// resolved against the ListView.
				convertView = inflater
						.inflate(R.layout.orderitem, null);

				holder = new CountryHolder();


				holder.txttotal = (TextView) convertView
						.findViewById(R.id.txttotal);

				holder.valtotal = (TextView) convertView
						.findViewById(R.id.valtotal);

				holder.txtdisc = (TextView) convertView
						.findViewById(R.id.txtdisc);

				holder.valdisc = (TextView) convertView
						.findViewById(R.id.valdisc);

				holder.txtfinal = (TextView) convertView
						.findViewById(R.id.txtfinal);
				holder.valfinal = (TextView) convertView
						.findViewById(R.id.valfinal);

				holder.textqty = (TextView) convertView
						.findViewById(R.id.textqty1);
				holder.valqty = (TextView) convertView
						.findViewById(R.id.valqty);

				holder.textStatus = (TextView) convertView
						.findViewById(R.id.textStatus);
				convertView.setTag(holder);

			} else {
				holder = (CountryHolder) convertView.getTag();
			}


			// Each label is joined to the raw string with no formatting. For example, orderId "15"
			// shows as "ID 15", but orderTotal "1200" shows as "TOTAL1200", because that label has
			// no trailing space.
			holder.txttotal.setText("ID "+MyArrList.get(position).get("orderId"));

			holder.valtotal.setText("DATE  "+MyArrList.get(position)
					.get("CreateDate"));

			holder.txtdisc.setText("TOTAL"+MyArrList.get(position)
					.get("orderTotal"));

			holder.valdisc.setText("SUBTOTAL "+MyArrList.get(position)
					.get("orderNeAmount"));

			holder.txtfinal.setText("DISCOUNT "+MyArrList.get(position)
					.get("orderDiscount"));

			holder.valfinal.setText("DISCOUNT% "+MyArrList.get(position)
					.get("orderDiscountRate"));

			// valqty gets the quantity and textqty gets the item count, the reverse of what their
			// names might suggest.
			holder.valqty.setText("QUANTITY "+MyArrList.get(position)
					.get("orderQty"));
			holder.textqty.setText("ITEMS "+MyArrList.get(position)
					.get("orderTotalItems"));

			holder.textStatus.setText("STATUS "+MyArrList.get(position)
					.get("orderStatus"));

			return convertView;
		}

	}
}
