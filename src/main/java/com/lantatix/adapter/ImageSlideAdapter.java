/*
 * Feeds a ViewPager with one page per image URL. Each page is inflated from a layout and its image
 * is loaded with Picasso. Tapping the image opens a full-screen dialog that loads the same URL
 * with Glide. The page's root view also serves as the pager's key object, so instantiateItem,
 * isViewFromObject and destroyItem all rely on it being a RelativeLayout. The stored context is
 * used for both image loads and for the dialog, so it must be able to host a dialog window.
 */
package com.lantatix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantatix.R;
import com.lantatix.TouchImageView;
import com.squareup.picasso.Picasso;

public class ImageSlideAdapter extends PagerAdapter {
	Context context;

	LayoutInflater inflater;
	String[] slideimage;

	public ImageSlideAdapter(Context context, String[] slideimage) {
		this.context = context;
		this.slideimage = slideimage;
	}

	@Override
	public int getCount() {
		// An empty array gives zero pages, so the pager never asks for an item and the modulo
		// below never divides by zero.
		return slideimage.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the page view itself, so a simple identity check is enough; a root of
		// any other type would make the cast throw.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without being attached because the pager adds it explicitly below,
		// and adding it a second time would fail.
		View itemView = inflater.inflate(R.layout.imageslider, container, false);

		final ImageView imgflag = (ImageView) itemView.findViewById(R.id.image);
		// For positions below the array length the modulo returns the position unchanged, e.g. 3
		// URLs and position 2 give index 2.
		Picasso.with(context).load(slideimage[position % slideimage.length])
				.placeholder(R.drawable.loading).error(R.drawable.ic_launcher).into(imgflag);
		imgflag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showImage(slideimage[position % slideimage.length]);

			}
		});

		((ViewPager) container).addView(itemView);

		return itemView;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	public void showImage(String imgUrl) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Device width & height.
		int deviceWidth = wm.getDefaultDisplay().getWidth();
		int deviceHeight = wm.getDefaultDisplay().getHeight();

		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.photo_dialog_touch, null);

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		// Setting MATCH_PARENT on both sides, together with top gravity, makes the dialog cover
		// the screen from its top edge.
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.setContentView(dialogView);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog1) {
				dialog.dismiss();
			}
		});

		TouchImageView img = (TouchImageView) dialogView.findViewById(R.id.imageView1);
		
		// Glide fills the zoomable view with the same URL, showing the loading drawable meanwhile
		// and the launcher icon if the load fails.
		Glide.with(context).load(imgUrl).placeholder(R.drawable.loading).error(R.drawable.ic_launcher).into(img);
		dialog.show();
		Toast.makeText(context, "Touch on Image to Zoom", Toast.LENGTH_SHORT).show();
	}

}
