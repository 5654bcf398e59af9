/*
 * Feeds a ViewPager with one product page per entry of parallel string arrays. Each page shows a
 * code, title, description, quantity-price list and a large Glide image. Taps lead to a zoom
 * dialog, a two-dialog flow that appends a CartItem to the shared Utils.cartlist and saves it, a
 * Volley wishlist request, or a background download that shares the image through a chooser. The
 * view fields are reassigned by every instantiateItem, so later calls act on the page inflated
 * most recently. Handlers cast the context to Activity, FragmentActivity or NavigationMain
 * depending on the path, so it must be such an activity.
 */
package com.lantatix.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.lantatix.AppController;
import com.lantatix.NavigationMain;
import com.lantatix.R;
import com.lantatix.TouchImageView;
import com.lantatix.utils.Util;
import com.lantatix.utils.CartItem;
import com.lantatix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewProductPagerAdapter extends PagerAdapter {
	private ProgressDialog pDialog;
	protected String jsonResponse;
	Dialog listDialog;
	private Dialog listDialog2;
	/**
	 * Parallel arrays indexed by page. getCount uses only productid, and the others are read
	 * modulo their own length, so a shorter array wraps around instead of overflowing.
	 */
	String[] productid, name,icons,desc,price,optn,bigphoto,pcode;
	/**
	 * These view fields are overwritten on each instantiateItem call and hold the page inflated
	 * last, which need not be the page on screen.
	 */
	ImageView imgflag;
	Context context;
	LayoutInflater inflater;
	Util u = new Util();
	TextView  txtTitle, txtDesc, txtoptn,code;
	Button btncart,btnwish,buttonshare;
	String TAG = "ViewProductPagerAdapter";
	ProgressBar p1;
	LinearLayout l1, l2;
	TextView txtPrice;
	ProductViewFragment ps = new ProductViewFragment();

	public ViewProductPagerAdapter(Context context,String[] productid,String[] name, String[] icons,String[] desc,String[] price,String[] optn,String[] bigphoto,String[] pcode) {
		this.context = context;
		this.productid=productid;
		this.name=name;
		this.icons=icons;
		this.desc=desc;
		this.price=price;
		this.optn=optn;
		this.bigphoto=bigphoto;
		this.pcode=pcode;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root itself as the page key, so an identity check
		// is enough; the cast requires the layout root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public int getCount() {
		return productid.length;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and rebuild every page on each
		// notifyDataSetChanged, so changed arrays show at once at the cost of reinflating.
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/** Saves the image view's bitmap to the Downloads folder and returns its file URI. */
	public Uri getLocalBitmapUri(ImageView imageView) {
		Uri bmpUri = null;
		// Only bitmap-backed drawables are saved; any other drawable, or an IOException while
		// writing, yields null.
		if (imageView.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) imageView
					.getDrawable();
			Bitmap bmp = bmpDrawable.getBitmap();
			try {
				// The timestamp in the name gives each call a new file, so earlier images are not
				// overwritten.
				File file = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						"share_image_" + System.currentTimeMillis() + ".png");
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 does not change the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				bmpUri = Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmpUri;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return name[position];
	}


	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.imagepageview, container,
				false);
		imgflag = (ImageView) itemView.findViewById(R.id.imageView1);
		txtTitle = (TextView) itemView.findViewById(R.id.textView1);
		txtDesc = (TextView) itemView.findViewById(R.id.textView2);
		txtoptn = (TextView) itemView.findViewById(R.id.textView4);
		code = (TextView) itemView.findViewById(R.id.textView5);
		btncart = (Button) itemView.findViewById(R.id.button1);
		btnwish = (Button) itemView.findViewById(R.id.button2);
		buttonshare = (Button) itemView.findViewById(R.id.buttonshare);
		l1 = (LinearLayout) itemView.findViewById(R.id.linearLayout1);
		l2 = (LinearLayout) itemView.findViewById(R.id.linearLayout2);
		txtPrice = (TextView) itemView.findViewById(R.id.textView3);

		// Example: with 5 product ids and 3 codes, page 4 shows pcode[1].
		code.setText("CODE: "+pcode[position%pcode.length]);


		String options=optn[position% optn.length];

		// each option is "quantity-price", separated by commas
		String[] parts = options.split(",");
		String opt="";

		for (String s : parts) {

			// Each entry must contain a dash; one without a dash makes parts1[1] throw
			// ArrayIndexOutOfBoundsException and the page is not built.
			String[] parts1 = s.split("-");
			String part1 = parts1[0];
			String part2=parts1[1];

			// Example: options "10-120,50-100" give "Buy 10 or more Rs.120 (USD$ 2 Appox)" and
			// "Buy 50 or more Rs.100 (USD$ 1.67 Appox)". 120/60 is 2, and DecimalFormat "##.##"
			// drops the trailing zeros and rounds 1.666… to 1.67.
			Double usdprice=Double.parseDouble(parts1[1])/60;

			opt=opt+"Buy "+part1 + " or more "+"Rs."+part2+ " (USD$ "+new DecimalFormat("##.##").format(usdprice)+" Appox)"+"\n";

		}

		txtoptn.setText(opt);

		txtTitle.setText(name[position%name.length]);

		txtDesc.setText(desc[position%desc.length]);

		// DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk.
		Glide.with(context)
                .load(bigphoto[position%bigphoto.length])
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading)
                .into(imgflag);



		imgflag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// position is captured as final, so each listener acts on its own page even after
				// the shared fields move on to another page.
				showImage(bigphoto[position%bigphoto.length]);

			}
		});

		btncart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {


				// The raw option string is passed rather than a parsed price, so addCart can offer
				// every quantity-price entry as a choice.
				addCart(pcode[position%pcode.length],name[position%name.length],price[position%price.length],optn[position%optn.length],icons[position%icons.length]);


			}
		});




		btnwish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				addWish(productid[position%productid.length]);
			}
		});


		buttonshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The image is fetched on a thread of its own: the main thread may not use the network.
				new Thread(new Runnable() {
					public void run() {
						try  {
							URL url = new URL(bigphoto[position%bigphoto.length]);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setDoInput(true);
							connection.connect();
							InputStream input = connection.getInputStream();
							Bitmap immutableBpm = BitmapFactory.decodeStream(input);
							input.close();
							connection.disconnect();


							// BitmapFactory yields an immutable bitmap and a Canvas needs a
							// mutable one, hence the ARGB_8888 copy. decodeStream returns null for
							// undecodable data, which makes copy throw and ends in the catch
							// below.
							Bitmap mutableBitmap = immutableBpm.copy(Bitmap.Config.ARGB_8888, true);

							View view = new View(context);
							view.draw(new Canvas(mutableBitmap));

							// share the bmap
							String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),mutableBitmap , "Nur" , null);
							// path is the content URI string that insertImage returned after
							// storing the bitmap in the device gallery; other apps read the image
							// through this URI.
							Uri uri = Uri.parse(path);

							// The ACTION_SEND intent carries the image as a stream and the product
							// name as text; any app accepting image/png can take it.
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.putExtra(Intent.EXTRA_STREAM,uri);
							emailIntent.putExtra(Intent.EXTRA_TEXT, name[position%name.length]);
							emailIntent.setType("image/png");

							// The chooser is started back on the main thread.
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									context.startActivity(Intent.createChooser(emailIntent, "Send " + name[position%name.length] + " Via..."));
								}
							});
						} catch (Exception e) {
							// A failure in the download, decode or insert is only printed, so the
							// user gets no chooser and no message.
							e.printStackTrace();
						}
					}
				}).start();

			}
		});

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	/**
	 * Adds product id w to the server wishlist of Util.userEmail through a Volley GET. inProgess
	 * creates pDialog, which showpDialog then uses, so these two calls must stay in this order.
	 */
	public void addWish(String w){
		inProgess();
		// Only the email is URL-encoded; the product id is appended as is.
		String wishurl = Util.srvpath + "/addtowishlist.php?userEmail="+Uri.encode(Util.userEmail) +"&pid="+w;
		showpDialog();
		JsonArrayRequest req = new JsonArrayRequest(wishurl, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						// Any JSON problem, such as a missing StatusID or Error key, is handled
						// like a network failure and swaps in NointernetFragment.
						try {

							jsonResponse = "";
							for (int i = 0; i < response.length(); i++) {
								JSONObject areas = (JSONObject) response.get(i);

								String StatusID =areas.getString("StatusID");
								String Error=areas.getString("Error");

							}



						} catch (Exception e) {
							e.printStackTrace();
							// The activity class name labels the back-stack entry, so Back returns
							// from NointernetFragment to the previous content of R.id.container.
							String backStateName = context.getClass().getName();

							NointernetFragment newFragment = new NointernetFragment();
							FragmentTransaction  transaction =((FragmentActivity) context).getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.container, newFragment);

							transaction.addToBackStack(backStateName);
							transaction.commit();

						}
						// Runs after either branch, so the progress dialog closes whether parsing
						// succeeded or not.
						hidepDialog();

					}



				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// A network or HTTP error takes the same NointernetFragment route as a
						// parse error, then hides the progress dialog.
						String backStateName = context.getClass().getName();

						NointernetFragment newFragment = new NointernetFragment();
						FragmentTransaction  transaction =((FragmentActivity) context).getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.container, newFragment);

						transaction.addToBackStack(backStateName);
						transaction.commit();	hidepDialog();

					}
				});
		// The request is queued and runs asynchronously; addWish returns before any response
		// arrives.
		AppController.getInstance().addToRequestQueue(req);
	}

	/**
	 * Switches btncart to the remove label and red background when a cart item has code c; with no
	 * match the button is left as it is.
	 */
	public void setcartbtn(String c){

		for (int i = 0; i < Utils.cartlist.size(); i++) {

			CartItem ct = Utils.cartlist.get(i);
			if (ct.getCode().toString().equals(c)) {

				btncart.setText("Remove From Cart");
				btncart.setBackgroundResource(R.drawable.redbutton);

			}
		}

	}

	/**
	 * Linear scan of the shared cart that returns true on the first item whose code equals c.
	 */
	public boolean checkCart(String c){

		for (int i = 0; i < Utils.cartlist.size(); i++) {

			CartItem ct = Utils.cartlist.get(i);
			if (ct.getCode().toString().equals(c)) {
				return true;

			}
		}

		return false;

	}


	/**
	 * First cart step: each comma-separated quantity-price entry of o becomes a list row. Choosing
	 * a row parses it and opens the colour step in finaladdCart, passing r, n and j through
	 * unchanged.
	 */
	public void addCart(final String r, final String n, final String p, String o, final String j){
		String val=null;

		String[] parts = o.split(",");



		System.out.println("String converted to String array"+val);
		// val1 is final so the click listener can look up the clicked row by its position.
		final String[] val1 = new String[parts.length];

		for (int i = 0; i < parts.length; i++) {
			System.out.println(parts[i]);
			val1[i]=parts[i];
		}

		listDialog = new Dialog(context);
		listDialog.setTitle("Select quantity-price");
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.listoptiondialog, null,false);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		ListView list1 = (ListView) listDialog.findViewById(R.id.listview);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked,
									int position, long id) {
				String sl=String.valueOf(val1[position]);
				// An entry without a dash makes the click handler throw IllegalArgumentException,
				// which is not caught here.
				if (!sl.contains("-")) {
					throw new IllegalArgumentException("String " + sl +
							" does not contain -");
				}


				String[] parts = sl.split("-");
				// Example: entry "10-120" gives quantity 10 and unit price 120.0; a quantity that
				// is not an integer makes parseInt throw.
				int part1 = Integer.parseInt(parts[0]);
				double part2 = Double.parseDouble(parts[1]);

				// The quantity dialog is cancelled before the colour dialog opens, so only one
				// list is on screen.
				listDialog.cancel();

				finaladdCart(r,n,part2,part1,String.valueOf	(val1[position]),j);


			}

		});
		list1.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, val1));

		listDialog.show();
	}


	/**
	 * Second cart step: offers two colour choices for the chosen quantity. A pick appends a
	 * CartItem to Utils.cartlist, saves the list and refreshes the cart badge.
	 */
	public void finaladdCart(final String r, final String n, final double part2,
							 final int part1,  String o, final String j){

		// For part1 of 10 this yields "10 pcs of Same Colours" and "10 pcs of Multiple Different
		// Colours", and the split on the comma turns them into the two rows.
		String sl=part1+" pcs of Same Colours"+","+part1+" pcs of Multiple Different Colours";

		String[] parts = sl.split(",");
		final String[] val1 = new String[parts.length];


		for (int i = 0; i < parts.length; i++) {
			System.out.println(parts[i]);
			val1[i]=parts[i];
		}

		listDialog2 = new Dialog(context);
		listDialog2.setTitle("Select Colors Options of "+n);
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.listoptiondialog, null,false);
		listDialog2.setContentView(v);
		listDialog2.setCancelable(true);
		ListView list1 = (ListView) listDialog2.findViewById(R.id.listview);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked,
									int position, long id) {

				String sl=String.valueOf(val1[position]);

				// The chosen colour text takes the place of the raw option string o in the item.
				// Items are not merged, so picking the same product twice adds two entries.
				CartItem cart=new CartItem(r,n,part2,part1,sl,j);
				Utils.cartlist.add(cart);

				// Saving before the badge update keeps SharedPreferences in step with the
				// in-memory list.
				addcartlist();
				ProductViewFragment.setNotifCount();

				Toast.makeText(context,n+" Successfully added to cart", Toast.LENGTH_SHORT).show();



				listDialog2.cancel();
			}

		});
		list1.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, val1));

		listDialog2.show();

	}

	/**
	 * Changes only the in-memory list, so addcartlist has to run afterwards for the removal to
	 * persist.
	 */
	private void removeCart(String r){
		for (int i = 0; i < Utils.cartlist.size(); i++) {
			CartItem ct = Utils.cartlist.get(i);
			if (ct.getCode().toString().equals(r)) {
				Utils.cartlist.remove(i);
			}

		}

	}




	/**
	 * Stores the whole Utils.cartlist as one Gson JSON string under "Key" in the private
	 * "cartpref" file, replacing any earlier value. commit writes synchronously on the calling
	 * thread.
	 */
	public void addcartlist() {
		String Key="Key";

				SharedPreferences shref = context.getSharedPreferences("cartpref",
						Context.MODE_PRIVATE);

				Gson gson = new Gson();
				String json = gson.toJson(Utils.cartlist);
				SharedPreferences.Editor editor1 = shref.edit();
				editor1.remove(Key).commit();
				editor1.putString(Key, json);
				editor1.commit();

	}

	/**
	 * Fetches details for product s and fills the title, description, price and image views of the
	 * most recently inflated page. l1 is shown and l2 hidden while loading, and both outcomes swap
	 * them back.
	 */
	public void downloadAreas(String s) {


		String urlJsonArry = Util.getSrvpath() + "getProductInfo.php?userEmail="+Uri.encode(Util.userEmail) +"&prid="+s;

		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.GONE);

		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						String a1 = "",t1="",t2="",t3="";
						try {
							// Parsing json array response
							// loop through each json object
							for (int i = 0; i < response.length(); i++) {

								// If the array holds several objects, the fields of the last one
								// are the ones shown.
								JSONObject areas = (JSONObject) response.get(i);

								a1 = areas.getString("productimage");
								t1 = areas.getString("productName");
								t2 = areas.getString("productDescription");
								t3=areas.getString("productPrice");


							}


							txtTitle.setText(t1);
							txtDesc.setText(t2);
							txtPrice.setText(t3);

							Glide.with(context)
							.load(a1)

							.into(imgflag);

						} catch (Exception e) {
							e.printStackTrace();
							String backStateName = context.getClass().getName();

							NointernetFragment newFragment = new NointernetFragment();
							// This path casts the context to NavigationMain, whereas addWish casts
							// it to FragmentActivity.
							FragmentTransaction  transaction =((NavigationMain) context).getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.container, newFragment);

							transaction.addToBackStack(backStateName);
							transaction.commit();

						}

						l1.setVisibility(View.GONE);
						l2.setVisibility(View.VISIBLE);

					}



				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						String backStateName = context.getClass().getName();

						NointernetFragment newFragment = new NointernetFragment();
						FragmentTransaction  transaction =((NavigationMain) context).getSupportFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.container, newFragment);

						transaction.addToBackStack(backStateName);
						transaction.commit();

						l1.setVisibility(View.GONE);
						l2.setVisibility(View.VISIBLE);
					}
				});

		AppController.getInstance().addToRequestQueue(req);
	}

	/** Show image in Dialog on touch */
	public void showImage(String imgUrl) {
		// Glide shows the loading drawable until the image arrives and the launcher icon if
		// loading fails, inside a TouchImageView that supports zooming.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		final Dialog dialog = new Dialog(context,R.style.MyDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.photo_dialog_touch, null);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.setContentView(view);

		// Anchors the dialog window to the top of the screen.
		dialog.getWindow().setGravity(Gravity.TOP);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {



				dialog.dismiss();

			}
		});


		TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imageView1);
		Glide.with(context)
				.load(imgUrl)
				.placeholder(R.drawable.loading)
				.error(R.drawable.ic_launcher)
				.into(imageView);

		dialog.show();

		Toast.makeText(context,"Touch on Image to Zoom",Toast.LENGTH_SHORT).show();





	}

	/**
	 * Creates a fresh, non-cancelable ProgressDialog on each call without showing it. Until it has
	 * run, pDialog is null and showpDialog or hidepDialog would throw.
	 */
	public void inProgess(){


		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Please wait...");
		pDialog.setCancelable(false);

	}

	/**
	 * The isShowing checks make repeated show or hide calls harmless.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
}
