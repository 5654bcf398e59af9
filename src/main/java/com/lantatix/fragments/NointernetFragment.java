package com.lantatix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shown in place of a screen whose request failed or whose answer could not be read. */
public class NointernetFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("No Connection");
		container.removeAllViews();
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setPadding(32, 32, 32, 32);
		text.setText("Could not connect to the shop.\nPlease check your internet connection and try again.");
		return text;
	}
}
