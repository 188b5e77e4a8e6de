/*
 * Builds one picture page for a pager. getInstance stores the address in the fragment's arguments,
 * and onCreateView reads it back and hands it to Universal Image Loader.
 */
package com.norsario.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsario.xueban.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of ImageActivity: the picture at the given address, fitted to the screen.
 */
public class ImagePreviewFragment extends Fragment {
	/**
	 * Argument key shared by getInstance and onCreateView.
	 */
	private static final String URL = "url";

	/**
	 * Arguments, unlike constructor fields, are restored when the system recreates the fragment,
	 * so the address survives that.
	 */
	public static Fragment getInstance(String url) {
		ImagePreviewFragment fragment = new ImagePreviewFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_preview, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// A placeholder shows while loading, and memory and disk caching let a page seen again
		// reuse its picture.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_defualt).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(getArguments().getString(URL), image, options);
		return view;
	}
}
