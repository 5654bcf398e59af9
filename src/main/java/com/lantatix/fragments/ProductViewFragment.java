package com.lantatix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The product pages: every product of the grid that opened it, one page each, starting at the one
 * tapped. Its action bar is NavigationMain's menu, with the cart badge and the search.
 */
public class ProductViewFragment extends Fragment {

	static Activity baseContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseContext = getActivity();
		container.removeAllViews();
		Bundle args = getArguments();
		getActivity().setTitle(args.getString("argName"));
		ViewPager pager = new ViewPager(getActivity());
		pager.setAdapter(new ViewProductPagerAdapter(getActivity(), args.getStringArray("produclist"),
				args.getStringArray("content"), args.getStringArray("icons"), args.getStringArray("desc"),
				args.getStringArray("price"), args.getStringArray("optn"), args.getStringArray("bigphoto"),
				args.getStringArray("pcode")));
		pager.setCurrentItem(args.getInt("prodPosition"));
		return pager;
	}

	/** Rebuilds the action bar, so the cart badge shows the cart's new size. */
	public static void setNotifCount() {
		baseContext.invalidateOptionsMenu();
	}
}
