package com.kk.kkfilemanager.Category.picture.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.kkfilemanager.Category.picture.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager of image paths, one PhotoPagerAdapter page per path. It is declared in
 * activity_photo_pager, so its ViewPager exists right after the host's setContentView.
 */
public class ImagePagerFragment extends Fragment {

	private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	/**
	 * The adapter holds this list itself, so setPhotos refills it in place.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewPager = new ViewPager(getActivity());
		pagerAdapter = new PhotoPagerAdapter(getActivity(), paths);
		viewPager.setAdapter(pagerAdapter);
		return viewPager;
	}

	/**
	 * Shows the given paths (none for null) and moves to currentItem.
	 */
	public void setPhotos(ArrayList<String> photos, int currentItem) {
		paths.clear();
		if (photos != null) {
			paths.addAll(photos);
		}
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(currentItem, false);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}
