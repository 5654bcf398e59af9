/*
 * Builds the product detail pages of a ViewPager from a list of string maps, one map per product
 * with keys such as productName, productOptions and productimage. instantiateItem inflates each
 * page, fills its texts and image, and wires four actions: the image opens a full-screen viewer,
 * the cart button runs two choice dialogs that end in finaladdCart appending to the static
 * Utils.cartlist and saving it to SharedPreferences, the wish button sends a Volley request, and
 * share downloads the image for a send chooser. The view fields are reassigned on every
 * instantiateItem call, so setcartbtn and downloadAreas act on the page inflated last.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewProductNewPagerAdapter extends PagerAdapter {
	/**
	 * The caller's list is stored by reference, so changes made to it outside show up here once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<HashMap<String, String>> productlist = null;
	Context context;
	/**
	 * Supplies the user email and server path used to build the wishlist and product-info URLs.
	 */
	Util u = new Util();
	String TAG = "ViewProductPagerAdapter";
	/**
	 * Cleared to an empty string on each wishlist response and not set anywhere else here.
	 */
	protected String jsonResponse;
	ProductViewFragment ps  = new ProductViewFragment();
	LayoutInflater inflater;
	/**
	 * These view fields hold the widgets of the most recently inflated page, not of every page.
	 */
	ImageView imgflag;
	TextView txtTitle, txtDesc, txtoptn, code;
	LinearLayout l1, l2;
	ProgressBar p1;
	private ProgressDialog pDialog;
	Button btncart, btnwish, buttonshare;
	Dialog listDialog;
	private Dialog listDialog2;
	TextView txtPrice;

	public ViewProductNewPagerAdapter(Context _context,
                                      ArrayList<HashMap<String, String>> list) {
		this.context = _context;
		this.productlist = list;
	}

	@Override
	public int getCount() {
		// One page per product map.
		return productlist.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The cast assumes every object returned by instantiateItem is a RelativeLayout; any other
		// object throws ClassCastException.
		return arg0 == ((RelativeLayout) arg1);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
		// notifyDataSetChanged, so edits to productlist always appear, at the cost of re-inflating
		// every page.
		return POSITION_NONE;
	}

	 @Override
	 public CharSequence getPageTitle(int position) {
	 return productlist.get(position).get("productName");
	 }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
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
		// Each page reads its map by position; a missing key gives null, which shows as "CODE:
		// null" here.
		code.setText("CODE: " + productlist.get(position).get("productCode"));
		String st = productlist.get(position).get("productOptions");
		// productOptions must not be null, or split throws before any view is filled.
		String[] strArray = st.split(",");

		// each option is "quantity-price"; USD shown at a fixed rate of 60
		String opt = "";
		for (String option : strArray) {

			// An entry without "-" (an empty productOptions among them) is no option: it is
			// skipped. A non-numeric price still throws here.
			if (!option.contains("-"))
				continue;
			// Example: "10-250" gives quantity "10" and price "250"; 250 / 60 = 4.1666…, which
			// "##.##" formats as "4.17", so the line reads "Buy 10 or more Rs.250 (USD$ 4.17
			// Appox)".
			String[] strArray2 = option.split("-");
			String quantity = strArray2[0];
			String priceeach = strArray2[1];
			Double amt = Double.parseDouble(strArray2[1]);
			Double amt2 = amt / 60;
			DecimalFormat df = new DecimalFormat("##.##");
			opt = opt + "Buy " + quantity + " or more Rs." + priceeach
					+ " (USD$ " + df.format(amt2) + " Appox)" + "\n";
		}
		txtoptn.setText(opt);
		txtTitle.setText(productlist.get(position).get("productName"));
		// The description is rendered as HTML, so tags in it become formatting rather than visible
		// text.
		Spanned richText = Html.fromHtml(productlist.get(position).get(
				"productDescription"));

		txtDesc.setText(richText);

		// DiskCacheStrategy.ALL caches both the source and the resized image, so reopening the
		// same page or the full-screen viewer can reuse the cached copy.
		Glide.with(context).load(productlist.get(position).get("productimage"))
				.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.loading).into(imgflag);

		imgflag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _v) {

				// The listeners read productlist when clicked, not when the page is built, so they
				// use whatever map is at this index at that moment.
				showImage(productlist.get(position).get("productimage"));

			}

		});

		btncart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				addCart(productlist.get(position).get("productCode"),
						productlist.get(position).get("productName"),
						productlist.get(position).get("productPrice"),
						productlist.get(position).get("productOptions"),
						productlist.get(position).get("productthumb"));

			}
		});
		btnwish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				addWish(productlist.get(position).get("productId"));

			}
		});

		buttonshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The image is fetched on a thread of its own: the main thread may not use the network.
				// Any failure (network, undecodable image, MediaStore insert) is caught and only
				// printed, so the share button then does nothing visible.
				new Thread(new Runnable() {
					public void run() {
						try {

							URL url = new URL(productlist.get(position).get(
									"productimage"));
							HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
							connection.setDoInput(true);
							connection.connect();
							InputStream input = connection.getInputStream();
							Bitmap myBitmap = BitmapFactory.decodeStream(input);
							input.close();
							connection.disconnect();
							// A mutable ARGB_8888 copy is made before drawing onto it through a
							// Canvas, which needs a mutable bitmap.
							Bitmap mutableBitmap = myBitmap.copy(Bitmap.Config.ARGB_8888,
									true);
							View v = new View(context);
							v.draw(new Canvas(mutableBitmap));
							// insertImage adds the bitmap to the shared image store and returns a
							// content URI string, which the send intent carries as EXTRA_STREAM.
							String path = MediaStore.Images.Media.insertImage(
									context.getContentResolver(), mutableBitmap, "Nur", null);

							Uri imageUri = Uri.parse(path);

							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							emailIntent.putExtra(Intent.EXTRA_TEXT, productlist
									.get(position).get("productName"));
							emailIntent.setType("image/png");
							// The chooser is started back on the main thread.
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									context.startActivity(Intent.createChooser(emailIntent,
											"Send "
													+ productlist.get(position).get(
															"productName") + " Via..."));
								}
							});

						} catch (Exception e) {
							e.printStackTrace();

						}

					}
				}).start();
			}
		});

		((ViewPager) container).addView(itemView);

		// The view is added to the container before it is returned, as PagerAdapter requires; this
		// same view is the key object later passed to isViewFromObject and destroyItem.
		return itemView;

	}

	/**
	 * Saves the whole static cart as one Gson JSON string under "Key" in the "cartpref"
	 * preferences, replacing any earlier value; an empty cart is saved as "[]".
	 */
	public void addcartlist() {

		String Key = "Key";

		SharedPreferences shref;

		shref = context.getSharedPreferences("cartpref", Context.MODE_PRIVATE);

		Gson gson = new Gson();
		String jsonCartList = gson.toJson(Utils.cartlist);
		SharedPreferences.Editor editor = shref.edit();
		editor.remove(Key).commit();
		editor.putString(Key, jsonCartList);
		editor.commit();

	}

	/**
	 * Shows the given image URL in a dialog whose window is sized to fill the screen and anchored
	 * at the top; Glide loads it without a placeholder, so the dialog is blank until the image
	 * arrives.
	 */
	public void showImage(String ImgUrl) {
		final Display display;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		int width = display.getWidth(); // Get the phone screen width
		int height = display.getHeight();

		final Dialog dialog;

		dialog = new Dialog(context, R.style.MyDialog);
		View promptsView = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog, null);
		WindowManager.LayoutParams m = dialog.getWindow().getAttributes();
		m.width = WindowManager.LayoutParams.MATCH_PARENT;
		m.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.setContentView(promptsView);
		dialog.getWindow().setGravity(Gravity.TOP);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				dialog.dismiss();

			}

		});

		ImageView img = (ImageView) promptsView.findViewById(R.id.imageView1);
		Glide.with(context).load(ImgUrl).crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

		dialog.show();

	}

	/**
	 * Writes the ImageView's bitmap to a PNG in the public Downloads folder and returns a file URI
	 * for it. It returns null when the drawable is not a BitmapDrawable, and also when writing
	 * fails, since bmpUri is only set after the stream closes.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
		// Extract Bitmap from ImageView drawable
		Drawable drawable = imageView.getDrawable();
		Bitmap bmp = null;
		if (drawable instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			return null;
		}
		// Store image to the public Downloads directory
		Uri bmpUri = null;
		try {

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
		return bmpUri;
	}

	/**
	 * Walks the static cart by index, comparing each item's code with pcode and removing the item
	 * at a matching index.
	 */
	private void removeCart(String pcode) {

		for (int i = 0; i < Utils.cartlist.size(); i++) {

			CartItem ct = Utils.cartlist.get(i);

			if (ct.getCode().toString().equals(pcode)) {

				Utils.cartlist.remove(i);

			}

		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	/**
	 * Sends an add-to-wishlist request for the current user and product id. inProgess must run
	 * before showpDialog, because it is what creates pDialog.
	 */
	public void addWish(String productid) {
		inProgess();

		String wishurl = Util.srvpath + "/addtowishlist.php?userEmail="
				+ Uri.encode(u.userEmail) + "&pid=" + productid;
		showpDialog();
		JsonArrayRequest req = new JsonArrayRequest(wishurl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						try {
							// Parsing json array response
							// loop through each json object
							jsonResponse = "";
							for (int i = 0; i < response.length(); i++) {
								JSONObject spot = (JSONObject) response.get(i);
								// The values are only read, not used: a missing StatusID or Error
								// key, or a non-object element, throws and leads to the catch
								// below.
								spot.getString("StatusID");
								spot.getString("Error");

							}

						} catch (Exception e) {
							e.printStackTrace();
							String backStateName = context.getClass().getName();

							NointernetFragment newFragment = new NointernetFragment();
							// The context must be a FragmentActivity for this cast; the
							// replacement fragment is added to the back stack, so Back returns to
							// the product view.
							FragmentTransaction transaction = ((FragmentActivity) context)
									.getSupportFragmentManager()
									.beginTransaction();

							transaction.replace(R.id.container, newFragment);
							transaction.addToBackStack(backStateName);
							transaction.commit();
						}

						// Runs on success and after the catch as well, so the dialog closes in
						// both cases.
						hidepDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String backStateName = context.getClass().getName();

						NointernetFragment newFragment = new NointernetFragment();
						FragmentTransaction transaction = ((FragmentActivity) context)
								.getSupportFragmentManager().beginTransaction();

						transaction.replace(R.id.container, newFragment);
						transaction.addToBackStack(backStateName);
						transaction.commit();

						// hide the progress dialog
						hidepDialog();
					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	/**
	 * Relabels the cart button as a remove action when pcode is already in the cart. btncart is
	 * the button of the page inflated last, and this method never switches it back.
	 */
	public void setcartbtn(String pcode) {

		for (int i = 0; i < Utils.cartlist.size(); i++) {

			CartItem ct = Utils.cartlist.get(i);

			if (ct.getCode().toString().equals(pcode)) {
				btncart.setText("Remove From Cart");
				btncart.setBackgroundResource(R.drawable.redbutton);

			}

		}

	}

	/**
	 * Linear search of the static cart by product code; true on the first match, false for an
	 * empty cart.
	 */
	public boolean checkCart(String pcode) {

		for (int i = 0; i < Utils.cartlist.size(); i++) {

			CartItem ct = Utils.cartlist.get(i);

			if (ct.getCode().toString().equals(pcode)) {

				return true;
			}

		}
		return false;
	}

	/**
	 * pquantity is the comma-separated productOptions string; every entry becomes one row of a
	 * choice dialog. Picking a row parses it as quantity and price and moves on to the colour
	 * dialog.
	 */
	public void addCart(String pcode, String name, String price,
			String pquantity, String img) {

		String st = null;
		String[] val = pquantity.split(",");
		System.out.println("String converted to String array" + st);
		String[] val1 = new String[val.length];

        int i = 0;
        for (String strVal : val) {
			System.out.println(strVal); // printing the elements out..
			val1[i] = strVal;
			i++;
		}

		listDialog = new Dialog(context);
		listDialog.setTitle("Select quantity-price");
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.listoptiondialog, null, false);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		ListView list1 = (ListView) listDialog.findViewById(R.id.listview);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				// Example: the row "10-250" gives quan 10 and pric 250.0. A row without "-" throws
				// IllegalArgumentException, and a non-integer quantity throws
				// NumberFormatException.
				String sl = String.valueOf(val1[position]);
				if (!sl.contains("-")) {
					throw new IllegalArgumentException("String " + sl
							+ " does not contain -");
				}
				String[] parts = sl.split("-");
				int quan = Integer.parseInt(parts[0]);
				double pric = Double.parseDouble(parts[1]);

				// The first dialog is closed before the second opens, so only one choice dialog is
				// on screen at a time.
				listDialog.cancel();
				finaladdCart(pcode, name, pric, quan,
						String.valueOf(val1[position]), img);
			}
		});
		list1.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, val1));

		listDialog.show();

	}

	/**
	 * Offers two colour choices built from the chosen quantity, for example quantity 10 gives "10
	 * pcs of Same Colours" and "10 pcs of Multiple Different Colours". The picked text becomes the
	 * CartItem's colour option; pquantity is not used.
	 */
	public void finaladdCart(String pcode, String name, double price,
			int quantity, String pquantity,String imgg) {

		String st = quantity + " pcs of Same Colours," + quantity
				+ " pcs of Multiple Different Colours";
		String[] val = st.split(",");
		String[] val1 = new String[val.length];

		for (int i = 0; i < val.length; i++) {
			System.out.println(val[i]); // printing the elements out..
			val1[i] = val[i];
		}

		listDialog2 = new Dialog(context);
		listDialog2.setTitle("Select Colors Options of " + name);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.listoptiondialog, null, false);
		listDialog2.setContentView(v);
		listDialog2.setCancelable(true);
		ListView list1 = (ListView) listDialog2.findViewById(R.id.listview);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {

				String colorOption = String.valueOf(val1[position]);
				CartItem cart = new CartItem(pcode, name, price, quantity,
						colorOption,imgg);
				// The item is appended without checking checkCart, so the same code can be in the
				// cart more than once.
				Utils.cartlist.add(cart);
				// Saving right after adding keeps the stored cart equal to the in-memory list.
				addcartlist();

				ProductViewFragment.setNotifCount();
				Toast.makeText(context, name + " Successfully added to cart",
						Toast.LENGTH_SHORT).show();

				listDialog2.cancel();
			}
		});
		list1.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, val1));
		listDialog2.show();

	}

	/**
	 * Loads one product's details into the current page's views, showing l1 and hiding l2 while
	 * the request runs and swapping them back when it succeeds or fails.
	 */
	public void downloadAreas(String pid) {

		String urlJsonArry = u.getSrvpath()
				+ "getProductInfo.php?userEmail=" + Uri.encode(u.userEmail) + "&prid="
				+ pid;
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.GONE);

		JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						String imageurl = "";
						String pname = "";
						String price = "";
						String desc = "";
						try {

							// Parsing json array response
							// loop through each json object
							for (int i = 0; i < response.length(); i++) {

								JSONObject areas = (JSONObject) response.get(i);

								imageurl = areas.getString("productimage");
								pname = areas.getString("productName");
								desc = areas.getString("productDescription");
								price = areas.getString("productPrice");
							}
							txtTitle.setText(pname);
							txtDesc.setText(desc);
							txtPrice.setText(price);

							Glide.with(context).load(imageurl)
									.into(imgflag);

						} catch (Exception e) {
							e.printStackTrace();
							String backStateName = context.getClass().getName();

							NointernetFragment newFragment = new NointernetFragment();
							// This cast requires context to be a NavigationMain, which is stricter
							// than the FragmentActivity cast in addWish.
							FragmentTransaction transaction = ((NavigationMain) context)
									.getSupportFragmentManager()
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
						FragmentTransaction transaction = ((NavigationMain) context)
								.getSupportFragmentManager().beginTransaction();

						transaction.replace(R.id.container, newFragment);
						transaction.addToBackStack(backStateName);
						transaction.commit();
						l1.setVisibility(View.GONE);
						l2.setVisibility(View.VISIBLE);

					}
				});

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	/**
	 * Creates a new non-cancelable progress dialog without showing it; showpDialog and hidepDialog
	 * both need it to have been called first.
	 */
	public void inProgess() {
		pDialog = new ProgressDialog(context);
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

}
