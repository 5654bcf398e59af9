/*
 * Pages a banner carousel from five parallel arrays, one entry per slide. Entries at the same
 * index describe the same slide. Each page shows a caption and a Picasso-loaded image, and a tap
 * on the image acts on the slide's type. Category and search taps swap a ProductsFragment into the
 * activity's container and put it on the back stack. A url tap launches WebviewsActivity, and any
 * other type does nothing.
 */
package com.lantatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatix.R;
import com.lantatix.WebviewsActivity;
import com.lantatix.fragments.ProductsFragment;
import com.squareup.picasso.Picasso;

public class SlidePagerAdapter extends PagerAdapter {

	Context context;

	LayoutInflater inflater;
	String[] slideid;
	String[] slidename;
	String[] slideimage;
	String[] slidetype;
	String[] slidevalue;

	public SlidePagerAdapter(Context context, String[] slideid, String[] slidename, String[] slideimage,
							 String[] slidetype, String[] slidevalue) {
		this.context = context;
		this.slideid = slideid;
		this.slidename = slidename;
		this.slideimage = slideimage;
		this.slidetype = slidetype;
		this.slidevalue = slidevalue;
	}

	@Override
	public int getCount() {
		// The count comes from slideid alone, so every other array must be at least as long, e.g.
		// 4 ids with 3 names would throw when the fourth page reads its name.
		return slideid.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.slideitem, container, false);

		TextView txtslidename = (TextView) itemView.findViewById(R.id.textView1);
		txtslidename.setText(slidename[position]);

		final ImageView imgflag = (ImageView) itemView.findViewById(R.id.image);
		// For positions below the length the modulo leaves the index unchanged, e.g. 5 images and
		// position 4 give index 4.
		Picasso.with(context).load(slideimage[position % slideimage.length])
				.placeholder(R.drawable.loading).error(R.drawable.ic_launcher).into(imgflag);
		imgflag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The arrays are read only when the slide is tapped, so a null entry in any of
				// these arrays throws at tap time rather than when the page is built.
				String stype = slidetype[position].toString();
				String svalue = slidevalue[position].toString();
				String sname = slidename[position].toString();

				if(stype.equals("category")) {

					// The hosting activity's class name labels the back-stack entry, so pressing
					// Back pops the fragment and restores what the container held before.
					String backStateName = context.getClass().getName();

					ProductsFragment newFragment = new ProductsFragment();

					Bundle args = new Bundle();
					// Category slides pass the value as the id and the slide's name as the title,
					// tagged as cat.
					args.putString("argCategoryId", svalue);
					args.putString("argCategoryName", sname);
					args.putString("argCategoryType", "cat");

					newFragment.setArguments(args);
					// The context is cast to FragmentActivity, so the adapter must be built with
					// such an activity, and that activity's layout must hold R.id.container, or
					// the tap fails.
					FragmentTransaction transaction = ((FragmentActivity )context).getSupportFragmentManager().beginTransaction();

					transaction.replace(R.id.container, newFragment);
					transaction.addToBackStack(backStateName);
					transaction.commit();
				}else if(stype.equals("url")) {

					Intent i = new Intent(context, WebviewsActivity.class);
					// The slide's value is handed to the web screen under the extra name strUrl.
					i.putExtra("strUrl", svalue);
					context.startActivity(i);
				}else if(stype.equals("search")) {
					String backStateName = context.getClass().getName();

					ProductsFragment newFragment = new ProductsFragment();

					Bundle args = new Bundle();
					args.putString("argCategoryId", svalue);
					// Search slides use the query value as both id and title, tagged as search, so
					// the slide's caption is not passed on.
					args.putString("argCategoryName", svalue);
					args.putString("argCategoryType", "search");

					newFragment.setArguments(args);
					FragmentTransaction transaction = ((FragmentActivity )context).getSupportFragmentManager().beginTransaction();

					transaction.replace(R.id.container, newFragment);
					transaction.addToBackStack(backStateName);
					transaction.commit();
				}

			}
		});

		((ViewPager) container).addView(itemView);

		return itemView;

	}

	/**
	 * This removes the same RelativeLayout that instantiateItem returned as the key for this
	 * position.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
