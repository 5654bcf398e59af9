/*
 * Shows a grid of products for a category, a search term, or the popular or latest listing.
 * onCreate reads the three arguments and onCreateView inflates the layout once, then calls
 * fetchProducts, which picks the server endpoint and fills the sort spinner. Each spinner
 * selection rebuilds the URL with a sort index and calls downloadAreas. Its Volley response fills
 * parallel arrays that share one index per product, and createCategoryTabs binds ImageAdapter and
 * sizes the cells after layout. A tap hands every array and the position to ProductViewFragment,
 * the cart opens MyCartFragment, a submitted query opens a new search ProductsFragment, and
 * failures open NointernetFragment.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantatix.AppController;
import com.lantatix.R;
import com.lantatix.utils.Util;
import com.lantatix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsFragment extends Fragment {
	
	String jsonResponse;
	
	private ProgressDialog pDialog;
	Util u = new Util();
	
	/**
	 * These three arrays belong to this fragment, so another ProductsFragment's response never
	 * replaces them. They start empty so getCount() returns 0 before the first response arrives.
	 */
	String[] CONTENT=new String[]{};
	String[] ICONS = new String[]{};
	String[] PRODUCTID = new String[]{};
	/**
	 * These stay null until the first response, unlike the three arrays above; the grid reads
	 * PRODUCTPRICE only once CONTENT has been refilled from the same response, so all arrays then
	 * share one length.
	 */
	protected String[] PRODUCTDESC;
	protected String[] PRODUCTPRICE;
	protected String[] PRODUCTIMAGE;
	protected String[] PRODUCTOPTIONS;
	protected String[] PRODUCTCODE;
	
	private String argCategoryType;
	String argCategoryId;
	String argCategoryName;
	
	private Spinner dropdown;
	
	protected String TAG = "Category";
	String urlJsonArry;
	 
	private ImageAdapter imageAdapter;   
	private CharSequence mTitle;
	String[] Categorytab;
	private GridView photoGrid;
	private TextView txtFragmentDownload;
	private View rootView;
	public boolean hasInitializedRootView = false;
	
	Button notifCount;
	private int mPhotoSize, mPhotoSpacing;
	/**
	 * First visible grid position, saved in onPause and before opening a product, and restored in
	 * onResume so the grid keeps its scroll when the user comes back.
	 */
	private int index;
	private boolean searchCheck;
	
	TextView textFound;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so when the fragment comes back from the back
		// stack the same grid and loaded data are returned and no second fetch is made.
		if (rootView == null) {
			container.removeAllViews();
			rootView = inflater.inflate(R.layout.myapps_fragment,
                container, false);
			textFound =(TextView)rootView.findViewById(R.id.textFound); 
			dropdown = (Spinner)rootView.findViewById(R.id.spinner1);
			
			mPhotoSize = getResources().getDimensionPixelSize(R.dimen.photo_size);
	        mPhotoSpacing = getResources().getDimensionPixelSize(R.dimen.photo_spacing);
	        imageAdapter = new ImageAdapter();
	        photoGrid = (GridView) rootView.findViewById(R.id.albumGrid);
	        
	        // Runs last because fetchProducts uses dropdown and the download it triggers uses
	        // photoGrid, imageAdapter and textFound, all set above.
	        fetchProducts();
		}
        return rootView;
	}

        
    
       @Override
        public void onResume() {
           photoGrid.setSelection(index);
           super.onResume();
       }
      
     
    @Override
    public void onPause() {
    	index = photoGrid.getFirstVisiblePosition();
    	super.onPause();
    }

	/**
	 * Expects an arguments bundle with argCategoryId, argCategoryName and argCategoryType;
	 * fetchProducts calls equals on the type, so a missing type fails there.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		argCategoryId = bundle.getString("argCategoryId");
		argCategoryName = bundle.getString("argCategoryName");
		argCategoryType = bundle.getString("argCategoryType");
		analyticsApp();
	}
	
	 
	 /**
	  * Any exception from the tracker, including a failed cast when the application is not an
	  * AppController, is caught and ignored so the screen still opens.
	  */
	 public void analyticsApp()
	 {
		try{
			 // Get tracker.
		     Tracker t = ((AppController) getActivity().getApplication()).getTracker( AppController.TrackerName.APP_TRACKER);
		     // Set screen name.
		     t.setScreenName("Category- " + argCategoryName);
		     // Send a screen view.
		     t.send(new HitBuilders.AppViewBuilder().build());}
		     catch(Exception ex)
		     {}
	         // This screen name value will remain set on the tracker and sent with
	         // hits until it is set to a new value or to null.
	 
	 }
		 
		@Override
		public void onStart() {
	    super.onStart();
	    // Paired with reportActivityStop in onStop so analytics sees this screen's visible time.
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
		}
		
		@Override
		public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
}  
	
	
    
	/**
	 * Called on every spinner selection; each call builds a new dialog and queues a fresh request,
	 * and Volley delivers both callbacks on the main thread.
	 */
	public void downloadAreas()
	{
		inProgess();
		showpDialog();
		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A fragment that has left its activity drops the answer.
                        if (getActivity() == null) return;
                        try {
                            int i;
                            jsonResponse = "";
                          
                            // Every array is replaced with one sized to this response, so an empty
                            // JSON array gives length 0 and createCategoryTabs shows the
                            // no-products text.
                            CONTENT = new String[response.length()];
        					ICONS = new String[response.length()];
        					PRODUCTID = new String[response.length()];
        					PRODUCTDESC = new String[response.length()];
        					PRODUCTPRICE = new String[response.length()];
        					PRODUCTIMAGE = new String[response.length()];
        					PRODUCTOPTIONS = new String[response.length()];
        					PRODUCTCODE = new String[response.length()];
        					
                            for (i = 0; i < response.length(); i++) {
                            	
                                // getString throws when a key is missing, which lands in the catch
                                // below and is handled like a network failure.
                                JSONObject product = (JSONObject) response.get(i);  
                                
                                
                                CONTENT[i] = product.getString("productName");
                                ICONS[i] = product.getString("productthumb");
                                PRODUCTID[i] = product.getString("productId");
                                PRODUCTDESC[i] = product.getString("productDescription");
                                PRODUCTPRICE[i] = product.getString("productPrice");
                                PRODUCTIMAGE[i] = product.getString("productimage");
                                // Builds the first option as minimum quantity and price, e.g.
                                // minqty "5" and price "100" give "5-100"; if productOptions is
                                // "10-90" it contains a dash and the result is "5-100,10-90",
                                // otherwise it stays "5-100".
                                String mn = product.getString("minqty") +"-"+ PRODUCTPRICE[i];
                                String opn = product.getString("productOptions");
                                if (opn.contains("-"))
                                	PRODUCTOPTIONS[i] = mn +","+ opn;
                                else
                                PRODUCTOPTIONS[i] = mn;
                                PRODUCTCODE[i] = product.getString("productCode");
                                
                            }
                            createCategoryTabs();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure takes the same route as a network error: the screen
                            // is replaced by NointernetFragment, kept on the back stack under the
                            // activity class name.
                            String backStateName = getActivity().getClass().getName();
                            	
                                        Fragment newFragment = new NointernetFragment();
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                          
                                       // Replace whatever is in the fragment_container view with this fragment,
                                        // and add the transaction to the back stack if needed
                                        transaction.replace(R.id.container, newFragment);
                                        transaction.addToBackStack(backStateName);
                                        // Commit the transaction, even after the activity saved its state
                                        transaction.commitAllowingStateLoss(); 
                            hidepDialog();
                            
                        }
                        
                        
                        // Also runs after the catch block; hidepDialog checks isShowing, so the
                        // second call does nothing.
                        hidepDialog();
                        
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if (getActivity() == null) return;
                    	// The activity class name names the back stack entry; pressing back pops
                    	// to this fragment.
                    	String backStateName = getActivity().getClass().getName();
                    	
                        Fragment newFragment = new NointernetFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        

                       // Replace whatever is in the fragment_container view with this fragment,
                        // and add the transaction to the back stack if needed
                        transaction.replace(R.id.container, newFragment);
                        transaction.addToBackStack(backStateName);
                        
                        // Commit the transaction, even after the activity saved its state
                        transaction.commitAllowingStateLoss(); 
                        hidepDialog();
                    }
                });
		// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
	}

    
      
    	
    	protected void createCategoryTabs()
        {
        	   	
        	
        // An empty response leaves CONTENT at length 0, so the message slides in and the grid
        // shows no cells.
        if(CONTENT.length == 0)
        {
        	textFound.setVisibility(View.VISIBLE);
        	textFound.setText("No Products Found For "+argCategoryName);
        	Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pushleftin);

    		animation.setDuration(500);
    		
    		textFound.startAnimation(animation);             
        }
        
        // Set again on each response; getCount reads CONTENT directly, so rebinding makes the grid
        // show the new arrays.
        photoGrid.setAdapter(imageAdapter);

        // A new listener is added on each response, but each acts only while the column count is
        // 0, so sizing happens once. Example: width 1080, photo_size 300, spacing 10 gives 1080 /
        // 310 = 3 columns by integer division, and a column width of 1080 / 3 - 10 = 350.
        photoGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
                if (imageAdapter.getNumColumns() == 0) {
                    final int numColumns = (int) Math.floor(photoGrid.getWidth() / (mPhotoSize + mPhotoSpacing));
                    
                    // Before layout the width is 0, giving 0 columns; nothing is stored and the
                    // next layout pass tries again.
                    if (numColumns > 0) {
                        final int columnWidth = (photoGrid.getWidth() / numColumns) - mPhotoSpacing ;

                       
                        imageAdapter.setNumColumns(numColumns);
                        imageAdapter.setItemHeight(columnWidth);
                        
                        
                    }
                }
            }
        });
        
        
        // The product screen gets the whole arrays plus the tapped position, so it can show the
        // chosen product and its neighbours without another request.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
					
				// Saved here as well as in onPause so the scroll position survives the fragment
				// replacement.
				index = photoGrid.getFirstVisiblePosition();
					String backStateName = getActivity().getClass().getName();
					
	        		Fragment newFragment = new ProductViewFragment();
	        		Bundle args = new Bundle();
	                args.putString("argName", argCategoryName);
	                args.putStringArray("content", CONTENT);
	                args.putStringArray("icons", ICONS);
	                args.putStringArray("produclist", PRODUCTID);
	        		args.putStringArray("desc",PRODUCTDESC);
	        		args.putStringArray("price",PRODUCTPRICE);
	        		args.putStringArray("optn", PRODUCTOPTIONS);
	                args.putStringArray("bigphoto", PRODUCTIMAGE);
	                args.putStringArray("pcode", PRODUCTCODE);
	                args.putInt("prodPosition", position);
	        		newFragment.setArguments(args);
	        		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	                          
	                                
	               // Replace whatever is in the fragment_container view with this fragment,
	                // and add the transaction to the back stack if needed
	                transaction.replace(R.id.container, newFragment);
	                transaction.addToBackStack(backStateName);
	               
	                // Commit the transaction
		        	transaction.commit();					
			     }
        	
        });
        
    }
    	
    	
   
    
/**
 * Builds the URL from argCategoryType: "cat" sends the category id, the other three types send the
 * name as a search term. The spinner normally reports its first selection once laid out, and that
 * callback sends the first request with sort 0.
 */
public void fetchProducts()
{
	
		
	  
	
	
	if(argCategoryType.equals("cat")){
		urlJsonArry = u.getSrvpath()+"getProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&catid="+argCategoryId;
	}else if(argCategoryType.equals("search")){
		urlJsonArry = u.getSrvpath()+"getSearchProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
	}else if(argCategoryType.equals("popular")){
		urlJsonArry = u.getSrvpath()+"getPopularProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
	}else if(argCategoryType.equals("latest"))
	{
		urlJsonArry = u.getSrvpath()+"getLatestProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName);
	}
	
	
	// The order of these labels matters: the selected position, 0 to 5, is sent to the server as
	// the sort value.
	String item[] = {"Latest","Price Low to High","Price High to Low","Model A to Z","Model Z to A","Viewed"};
	ArrayAdapter<String> adapterdp = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,item);
	adapterdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	dropdown.setAdapter(adapterdp);
	
	
	dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View v,
				int position, long id) {
			
			
			

			adapter.getItemAtPosition(position).toString();
			
			// Same endpoints as above with the sort index appended, so changing the order reloads
			// the whole list from the server.
			if(argCategoryType.equals("cat")){
    			urlJsonArry = u.getSrvpath()+"getProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&catid="+argCategoryId+"&sort="+position;
    		}else if(argCategoryType.equals("search")){
    			urlJsonArry = u.getSrvpath()+"getSearchProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName)+"&sort="+position;
    		}else if(argCategoryType.equals("popular")){
    			urlJsonArry = u.getSrvpath()+"getPopularProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName)+"&sort="+position;
    		}else if(argCategoryType.equals("latest"))
    		{
    			urlJsonArry = u.getSrvpath()+"getLatestProducts.php?userEmail="+Uri.encode(Util.userEmail)+"&search="+Uri.encode(argCategoryName)+"&sort="+position;
    		}
    		Log.d("PRD",urlJsonArry);
			downloadAreas();
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}});
	
	
	
	}
	
	
	/**
	 * The dialog is not cancelable, so the user cannot dismiss it while the request is pending;
	 * showpDialog must follow this call, since it reads pDialog.
	 */
	public void inProgess(){
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
    }

    /**
     * Both guards use isShowing, so repeated show or hide calls are harmless.
     */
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
		
		// The second call replaces the first, so the title ends up as the category name or search
		// text.
		getActivity().setTitle("Products");
		getActivity().setTitle(argCategoryName);
		
		super.onActivityCreated(savedInstanceState);
		// Asks for onCreateOptionsMenu, which adds the cart count and the search box.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		//  Add your menu entries here
		
		inflater.inflate(R.menu.menu, menu);
		
		MenuItem item = menu.findItem(R.id.menu_add);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        notifCount = (Button) MenuItemCompat.getActionView(item).findViewById(R.id.notif_count);
        // The count is the cart size at the moment the menu is built.
        notifCount.setText(String.valueOf(Utils.cartlist.size()));
        
        
        // Tapping the count does the same as selecting menu_add in onOptionsItemSelected.
        notifCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					String backStateName = getActivity().getClass().getName();
					
	        		Fragment newFragment = new MyCartFragment();
	                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	                          
	                                
	               // Replace whatever is in the fragment_container view with this fragment,
	                // and add the transaction to the back stack if needed
	                transaction.replace(R.id.container, newFragment);
	                transaction.addToBackStack(backStateName);
	                
	                // Commit the transaction
	                transaction.commit();		
				
				
			}
		});
        
        
        
      
        
        // Submitted queries go to OnQuerySearchView, which opens a new ProductsFragment rather
        // than filtering this grid.
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(getString(R.string.search));
        EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(OnQuerySearchView);
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(true);
        searchCheck = false;
        
	}
	
	 /**
	  * On submit, the query becomes both the id and name of a new fragment of type "search", so
	  * fetchProducts sends it to getSearchProducts.php and the title shows it.
	  */
	 private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String newText) {
				
				
				
				String backStateName = getActivity().getClass().getName();
				
				ProductsFragment newFragment = new ProductsFragment();
        		Bundle args = new Bundle();
        		// newText is your search string.

		        args.putString("argCategoryId", newText);
		        args.putString("argCategoryName", newText);
		        args.putString("argCategoryType", "search");
         		newFragment.setArguments(args);
         		  		
         		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                 
                 // Replace whatever is in the fragment_container view with this fragment,
                 // and add the transaction to the back stack if needed
                 transaction.replace(R.id.container, newFragment);
                 transaction.addToBackStack(backStateName);
                 
                 // Commit the transaction
                 transaction.commit();
         		
         		
         		   
				// Returning false lets SearchView carry out its default submit handling after the
				// fragment swap.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if(searchCheck) {}
                        
				return false;
			}
			};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.menu_add:
        	String backStateName = getActivity().getClass().getName();
			
    		Fragment newFragment = new MyCartFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                      
                            
           // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack if needed
            transaction.replace(R.id.container, newFragment);
            transaction.addToBackStack(backStateName);
            
            // Commit the transaction
            transaction.commit();
            
        	break;
        	
        case R.id.menu_search:
        	
        	// Do Fragment menu item stuff here			
        	searchCheck = true;
        	break;

        default:
            break;
		}
        // Returns true for every item, so any menu selection counts as handled here.
        return true;
}

	  
	 /**
	  * An inner class that reads the fragment's arrays directly, so new arrays from a response
	  * show up without copying data into the adapter.
	  */
	 public class ImageAdapter extends BaseAdapter {

	        // number of columns
	        private int mNumColumns = 0;

	        // stores the calculated height of each row, based on screen width and
	        // the number of columns
	        private int mItemHeight = 0;

	        // layout inflater
	        private LayoutInflater mInflater;

	        // layout parameters for ImageView
	        private android.widget.RelativeLayout.LayoutParams mImageViewLayoutParams;

	        public ImageAdapter() {
	            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            mImageViewLayoutParams = new RelativeLayout.LayoutParams(
	                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        }

	        @Override
	        public int getCount() {
	            // The count follows this fragment's CONTENT array.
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
	            // Rows are 1.5 times the column width, so 350 becomes 525; notifyDataSetChanged
	            // redraws the cells with the new params.
	            mItemHeight = (int) (height*1.5);
	            mImageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
	            notifyDataSetChanged();
	        }

	        @Override
	        public Object getItem(int position) {
	            // Returns the position itself, not a product; callers look products up in the
	            // fragment's arrays by that index.
	            return position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup container) {

	            // check if the view already exists
	        	
	            if (convertView == null) {
	               // Inflated without a parent; the ImageView height is set from
	               // mImageViewLayoutParams below.
	               convertView = mInflater.inflate(R.layout.photo_item, null) ;
	            }
	            ImageView imageView = (ImageView) convertView.findViewById(R.id.cover);
	            TextView tv1 = (TextView) convertView.findViewById(R.id.title);
	            TextView tv2 = (TextView) convertView.findViewById(R.id.price);
	            
	            
	           
	                
	            
	                // Every cell gets the shared params object, so its height follows the latest
	                // setItemHeight and stays MATCH_PARENT until sizing has run.
	                imageView.setLayoutParams(mImageViewLayoutParams);
	                
	            
	            if (imageView.getLayoutParams().height != mItemHeight) {
	                imageView.setLayoutParams(mImageViewLayoutParams);
	            }

	            // Finally load the image asynchronously into the ImageView, this also takes care of
	            // setting a placeholder image while the background thread runs
	            
	            Glide.with(getActivity())
	            .load(ICONS[position % ICONS.length])
			    .placeholder(R.drawable.loading)
			    .into(imageView); 
	      	  
	            tv1.setText(CONTENT[position % CONTENT.length]);
	            tv2.setText("Rs.  "+PRODUCTPRICE[position % PRODUCTPRICE.length]);
	            
	            return convertView;
	        }
	        
	    }
	 
	 

	
}
