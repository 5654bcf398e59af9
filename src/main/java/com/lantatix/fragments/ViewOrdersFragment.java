/*
 * Shows one order's summary and its list of products. onCreateView binds the header TextViews and
 * the list; onActivityCreated then fills the header from the fragment's arguments and starts
 * loading the items. loadwishitems must build the progress dialog before downloadAreas shows it.
 * The Volley response turns each JSON object into a map in MyArrList, and CountryAdapter renders
 * those maps. A parse failure or a network error replaces the screen with NointernetFragment; the
 * options menu links to the cart and to product search.
 */
package com.lantatix.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.lantatix.AppController;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOrdersFragment extends Fragment {

	/**
	 * One map per ordered product, keyed by the JSON field names plus "productthumb". It stays
	 * null until the first response arrives, and the adapter reads it directly, so the adapter is
	 * only attached after the list is built.
	 */
	ArrayList<HashMap<String, String>> MyArrList;
	/**
	 * Header values copied from the fragment arguments under the same upper-case keys; a missing
	 * key leaves the field null.
	 */
	private String ID;
	private String DATE;
	private String TOTAL;
	private String SUBTOTAL;
	private String DICOUNT;	
	private String DICOUNTRATE;
	private String STATUS;
	private String ITEMS;
	private String QUANTITY;	
	private TextView txttotal,txtdisc,txtfinal,valtotal,valdisc,valfinal,textqty,valqty,textStatus;
	private TextView txtshipname,txtshipmob,txtshipaddr;
	private String shipName;
	private String shipMobile;
	private String shipAddress;	
	
	/**
	 * Cart badge in the action bar; it only exists once onCreateOptionsMenu has run.
	 */
	private TextView notifCount;
	
	private TextView serverText;
	/**
	 * Set to true when the search item is selected and reset to false each time the menu is
	 * created.
	 */
	private boolean searchCheck;
	private String err;
	private ListView listView;
	String TAG = "ORDER FRAG";
	/**
	 * Created by inProgess and then only shown or dismissed by showpDialog and hidepDialog, so
	 * those two need inProgess to have run first.
	 */
	private ProgressDialog pDialog;
	/**
	 * Caches a row's subviews in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	public class CountryHolder {
		TextView title;
		TextView artist;
		TextView price;
		TextView texttotal;
		TextView textqty;
		ImageView thumb_image;
		Button remove;
	}

    /**
     * Plain value object for one order's summary and shipping fields.
     */
    public class CountryList {
    	
		public String ID;
    	public String orderStatus;
    	public String orderTotal;
    	public String orderNeAmount;
    	public String orderDiscount;
    	public String orderDiscountRate;
    	public String orderTotalItems;
    	public String orderQty ;	    
    	public String shipName;
    	public String shipMobile;
    	public String shipAddress;	
    	public String CreateDate;
        public CountryList() {
        }
        public CountryList(final String ID, final String orderStatus, final String orderTotal, final String orderNeAmount,final String orderDiscount, final String orderDiscountRate, final String orderTotalItems, final String orderQty, final String shipName ,final String shipMobile ,final String shipAddress,final String CreateDate) {
        	this.ID = ID;
        	this.orderStatus = orderStatus;
        	this.orderTotal = orderTotal;
        	this.orderNeAmount = orderNeAmount;
        	this.orderDiscount = orderDiscount;
        	this.orderDiscountRate = orderDiscountRate;
        	this.orderTotalItems = orderTotalItems;
        	this.orderQty  = orderQty;
        	this.shipName = shipName;
        	this.shipMobile = shipMobile;
        	this.shipAddress = shipAddress;		
        	this.CreateDate = CreateDate;
        }
    }
        
    
    
    
	/**
	 * Renders MyArrList as rows of the cartlistrow layout and reads the list anew on every call,
	 * so it reflects whatever list the field currently holds.
	 */
	public class CountryAdapter extends BaseAdapter {

	private Context context;

	public CountryAdapter(final Context pContext) {
		this.context = pContext;
	}

	@Override
	public int getCount() {
		return MyArrList.size();
	}

	@Override
	public Object getItem(final int position) {
		// Returns the position itself rather than the map, so callers index MyArrList on their
		// own.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View row = convertView;
		CountryHolder holder = null;
		// A null convertView means there is no row to reuse, so a row is inflated and its holder
		// attached; otherwise the holder stored in the tag is reused.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the list attaches the row itself.
			row = inflater.inflate(R.layout.cartlistrow, null);
			holder = new CountryHolder();
			holder.price = (TextView) row.findViewById(R.id.textprice);
			holder.texttotal = (TextView) row.findViewById(R.id.txttotal);
			holder.textqty = (TextView) row.findViewById(R.id.textqty);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.artist = (TextView) row.findViewById(R.id.artist);
			holder.thumb_image = (ImageView) row.findViewById(R.id.list_image);
			holder.remove = (Button) row.findViewById(R.id.btnrm);
			row.setTag(holder);
		} else {
			holder = (CountryHolder) row.getTag();
		}

		// Loads the thumbnail asynchronously, showing the loading drawable until it arrives and
		// the launcher icon if the load fails.
		Glide.with(getActivity())
		.load(MyArrList.get(position).get("productthumb"))
        .placeholder(R.drawable.loading) 
        .error(R.drawable.ic_launcher)
        .into( holder.thumb_image);
		
		// Hidden on every bind, including reused rows, so order rows only display items.
		holder.remove.setVisibility(View.GONE);
		
		// Each missing key gives null, which leaves that TextView with no text.
		holder.price.setText(MyArrList.get(position).get("order_productPrice"));
		holder.texttotal.setText(MyArrList.get(position).get("order_productTotal"));
		holder.textqty.setText(MyArrList.get(position).get("order_productQty"));
		holder.title.setText(MyArrList.get(position).get("productName"));
		holder.artist.setText(MyArrList.get(position).get("order_productOption"));
	
	// The listener captures this call's position, so a reused row gets a fresh listener pointing
	// at its current item.
	holder.thumb_image.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showImage(MyArrList.get(position).get("productthumb"));
		}
	});
	
		return row;
	}
}  
    
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		getActivity().setTitle("My Orders");
		// Clears whatever views the container already holds before this fragment's view is
		// inflated.
		container.removeAllViews();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View rootView = inflater.inflate(R.layout.orderviewitems,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.listView1);

		txttotal = (TextView) rootView.findViewById(R.id.txttotal);
		valtotal = (TextView) rootView.findViewById(R.id.valtotal);
		txtdisc = (TextView) rootView.findViewById(R.id.txtdisc);
		valdisc = (TextView) rootView.findViewById(R.id.valdisc);
		txtfinal = (TextView) rootView.findViewById(R.id.txtfinal);
		valfinal = (TextView) rootView.findViewById(R.id.valfinal);
		textqty = (TextView) rootView.findViewById(R.id.textqty1);
		valqty = (TextView) rootView.findViewById(R.id.valqty);
		textStatus = (TextView) rootView.findViewById(R.id.textStatus);
		
		txtshipname = (TextView) rootView.findViewById(R.id.txtshipname);
		txtshipmob = (TextView) rootView.findViewById(R.id.txtshipmob);
		txtshipaddr = (TextView) rootView.findViewById(R.id.txtshipaddr);
		return rootView;
	}
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		// get the arguments passed to this fragment
		Bundle bundle = getArguments();
		
		// getArguments must be non-null here. A missing key yields null, which string
		// concatenation prints as "null", e.g. "ID null".
		DATE = bundle.getString("DATE");
		ID = bundle.getString("ID");
		TOTAL = bundle.getString("TOTAL");
		SUBTOTAL = bundle.getString("SUBTOTAL");
		DICOUNT = bundle.getString("DICOUNT");
		DICOUNTRATE  = bundle.getString("DICOUNTRATE");
		QUANTITY  = bundle.getString("QUANTITY");
		ITEMS  = bundle.getString("ITEMS");
		STATUS  = bundle.getString("STATUS");
		
		shipName  = bundle.getString("shipName");
		shipMobile  = bundle.getString("shipMobile");
		shipAddress  = bundle.getString("shipAddress");
		
		// Replaces the "My Orders" title set in onCreateView once the ID is known.
		getActivity().setTitle(  "ORDER ID "+ID);
		
		txttotal.setText("ID " + ID);
		valtotal.setText("DATE " + DATE);
		txtdisc.setText("TOTAL " + TOTAL);
		valdisc.setText("SUBTOTAL " + SUBTOTAL);
		txtfinal.setText("DICOUNT " + DICOUNT);
		valfinal.setText("DICOUNTRATE " + DICOUNTRATE);
		valqty.setText("QUANTITY " + QUANTITY);
		textqty.setText("ITEMS " + ITEMS);
		textStatus.setText("STATUS "+ STATUS);
		
		txtshipname.setText("NAME "+ shipName);
		txtshipmob.setText("CONTACT  "+ shipMobile);
		txtshipaddr.setText("ADDRESS "+ shipAddress);
		
		loadwishitems();
		
			}
    
/**
 * Creates the progress dialog first because downloadAreas shows it straight away.
 */
public void loadwishitems() {
	
	inProgess();
	downloadAreas();
}
        
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		}

		@Override
		public void onDestroyView() {
			// A dialog still showing would outlive the view's window.
			hidepDialog();
			super.onDestroyView();
		}

	 public void downloadAreas() {
	    	 
		// Builds the query from the server base path, the signed-in user's email and this order's
		// ID; the response is expected to be a JSON array with one object per product.
		String urlJsonArry = Util.srvpath + "getOrdersDetail.php?userEmail="+Uri.encode(Util.userEmail)+"&orderids="+ID;
		 
		showpDialog();
		 JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
		            new Response.Listener<JSONArray>() {
		                @Override
		                public void onResponse(JSONArray response) {
		                    // A fragment that has left its activity drops the answer.
		                    if (getActivity() == null) return;
		                    Log.d(TAG, response.toString());
		                    try {
		                    // A fresh list on every response, so repeated loads do not pile up
		                    // rows.
		                    MyArrList = new ArrayList<HashMap<String, String>>();
		                	for (int i = 0; i < response.length(); i++) {
		                		
		                         // getString throws if a key is absent, which sends the whole
		                         // response to the catch block and the no-internet screen.
		                         JSONObject areas = (JSONObject) response.get(i);
		                         HashMap<String, String> map = new HashMap<String, String>();
		                 		map.put("productName", areas.getString("productName"));
		                 		map.put("order_productId", areas.getString("order_productId"));
		                 		map.put("order_productOption", areas.getString("order_productOption"));
		                 		map.put("order_productQty", areas.getString("order_productQty"));	                 		
		                 		map.put("order_productPrice", areas.getString("order_productPrice"));
		                 		map.put("order_productTotal", areas.getString("order_productTotal"));
		                 		map.put("order_productStatus", areas.getString("order_productStatus"));	                 		

		                 		map.put("productthumb", areas.getString("productthumb"));
		                 	
		                 		MyArrList.add(map);
		                 		
	                	}		                	
	                	// Runs only after every object has parsed, so the adapter never sees a
	                	// half-built list.
	                	createCategoryTabs();
	                	

		                    } catch (Exception e) {
		                        e.printStackTrace();
									
								// A malformed response is treated like a connection failure:
								// NointernetFragment replaces the container and the back stack
								// entry is named after the host activity class.
								String backStateName = getActivity().getClass().getName();
								NointernetFragment newFragment = new NointernetFragment();
								FragmentTransaction transaction = getActivity()
										.getSupportFragmentManager()
										.beginTransaction();
								transaction.replace(R.id.container, newFragment);
								transaction.addToBackStack(backStateName);
								transaction.commitAllowingStateLoss();
		                    }
		                    // Reached on both the success path and the parse-failure path, so the
		                    // dialog never stays up after a response.
		                    hidepDialog();
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                    if (getActivity() == null) return;
		                   
							// A network or HTTP error takes the same route as a parse failure.
							String backStateName = getActivity().getClass().getName();
							NointernetFragment newFragment = new NointernetFragment();
							FragmentTransaction transaction = getActivity()
									.getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.container, newFragment);
							transaction.addToBackStack(backStateName);
							transaction.commitAllowingStateLoss();
		                    hidepDialog();
		                }
		            });
		 // The request runs on the app-wide Volley queue, and its listeners are called back later
		 // on the main thread.
		 AppController.getInstance().addToRequestQueue(req);
	    	    
	    }
	 
		protected void createCategoryTabs() {
	    	// With items, the adapter is attached; with an empty array the list is hidden, so only
	    	// the header remains.
	    	if(MyArrList.size() >0  ){
	    	listView.setAdapter(new CountryAdapter(getActivity()));
	 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			// Tapping a row does nothing; the only action in a row is the thumbnail's image
	 			// dialog.
	 			@Override
	 			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
	 			}
	 		}); 
	    	}else{
	    		
	    	   	listView.setVisibility(View.GONE);
	    	}
	    	   	
	    }
                
         public void inProgess(){
     		// Not cancelable, so the user cannot dismiss it while the request is still running.
     		pDialog = new ProgressDialog(getActivity());
     		pDialog.setMessage("Please wait...");
     		pDialog.setCancelable(false);
     		  }    
         
         private void showpDialog() {
     		// Checking isShowing keeps repeated calls from showing or dismissing the dialog twice.
     		if (!pDialog.isShowing())
     			pDialog.show();
     	}
         private void hidepDialog() {
     		if (pDialog.isShowing())
     			pDialog.dismiss();
     	}
         
         /**
          * Opens a title-less dialog on a white background with an ImageView filling it, and loads
          * the same URL used for the thumbnail.
          */
         public void showImage(String imgUrl  ){
       		Dialog builder = new Dialog(getActivity());
       		
       		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
       		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
       		// The dismiss listener does nothing, so closing the dialog needs no cleanup.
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
            .into( imageView);
      		
       		// MATCH_PARENT in both directions lets the image take up the whole dialog window.
       		builder.addContentView(imageView, new RelativeLayout.LayoutParams(
       				RelativeLayout.LayoutParams.MATCH_PARENT,
       				RelativeLayout.LayoutParams.MATCH_PARENT));
       		builder.show();
       		 
       }
		private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
		    @Override
		    public boolean onQueryTextChange(String newText) {
		    	// The branch is empty, so typing itself triggers nothing; only a submitted query
		    	// acts.
		    	if(searchCheck){
		    	}
		        return false;
		    }

		    @Override
		    public boolean onQueryTextSubmit(String query) {
		        Log.d("Search Value", query);
		        // The submitted text is passed as both category ID and category name, with type
		        // "search", so ProductsFragment handles it as a free-text search.
		        String backStateName = getActivity().getClass().getName();
		   	 
		        ProductsFragment newFragment = new ProductsFragment();
		        Bundle args = new Bundle();
		   	    args.putString("argCategoryId", query);
		   	    args.putString("argCategoryName", query);
		   	    args.putString("argCategoryType", "search");
		   	    newFragment.setArguments(args);
		   		FragmentTransaction transaction = getActivity().getSupportFragmentManager()
							.beginTransaction();
		         transaction.replace(R.id.container, newFragment);
		          transaction.addToBackStack(backStateName);
				  transaction.commit();
		        
		        // Returns false, leaving the SearchView's own submit handling in place after the
		        // navigation.
		        return false;
		    }

		  
		};

		    /**
		     * Refreshes the badge with the current cart size and asks the activity to rebuild the
		     * options menu; notifCount must already be bound by onCreateOptionsMenu.
		     */
		    private void setNotifCount() {
		        notifCount.setText(String.valueOf(Utils.cartlist.size()));
		        getActivity().supportInvalidateOptionsMenu();
		    }
		    @Override
			public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
				super.onCreateOptionsMenu(menu, inflater);

				inflater.inflate(R.menu.menu, menu);
				MenuItem item = menu.findItem(R.id.menu_add);
				// Swaps the cart item's action view for a custom layout so a count badge can
				// appear; clicks on that view then reach its own listener, not
				// onOptionsItemSelected.
				MenuItemCompat.setActionView(item, R.layout.feed_update_count);
				notifCount = (Button) MenuItemCompat.getActionView(item)
						.findViewById(R.id.notif_count);
				// Shows the cart size at the moment the menu is built, e.g. "3" when
				// Utils.cartlist holds three entries.
				notifCount.setText(String.valueOf(Utils.cartlist.size()));
				notifCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String backStateName = getActivity().getClass().getName();
						MyCartFragment	newFragment = new MyCartFragment();
						    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
										.beginTransaction();
							transaction.replace(R.id.container, newFragment);
							transaction.addToBackStack(backStateName);
			          	  	transaction.commit();					
					}

				});
				
				// The hint text inside the SearchView is found through the search_src_text ID and
				// coloured white.
				final SearchView searchView = (SearchView) MenuItemCompat
						.getActionView(menu.findItem(R.id.menu_search));
				searchView.setQueryHint(getString(R.string.search));
				EditText et = (EditText) searchView
						.findViewById(R.id.search_src_text);
				et.setHintTextColor(getResources().getColor(R.color.white));
				searchView.setOnQueryTextListener(OnQuerySearchView);
				menu.findItem(R.id.menu_add).setVisible(true);
				menu.findItem(R.id.menu_search).setVisible(true);
				searchCheck = false;
			}

			
			@Override
			public boolean onOptionsItemSelected(final MenuItem item) {
				String backStateName;
				switch (item.getItemId()) {
				
				// Opens the cart the same way the badge does, using the activity class name for
				// the back stack entry.
				case R.id.menu_add:
					backStateName = getActivity().getClass().getName();
					MyCartFragment	newFragment = new MyCartFragment();
					    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
									.beginTransaction();
						transaction.replace(R.id.container, newFragment);
						transaction.addToBackStack(backStateName);
		          	  	transaction.commit();			
					
					break;
					
					case R.id.menu_search:
						// Only records that search was opened; the query is handled by
						// OnQuerySearchView.
						searchCheck = true;
	
					break;
				
				default:
					break;
				}
				// Returns true for every item, including unknown ones, so the event always counts
				// as handled here.
				return true;
			}  
    
}
