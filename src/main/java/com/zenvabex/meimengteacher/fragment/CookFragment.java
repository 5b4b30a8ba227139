/*
 * Shows one image, fetched by URL with ImageLoader4bg, capped at the screen's pixel size.
 * newInstance keeps the URL in the arguments, and onCreateView reads it back from there.
 */
package com.zenvabex.meimengteacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.utils.ImageLoader4bg;

public final class CookFragment extends Fragment{

	private String mContent = "";
	/**
	 * The URL is trimmed here, so imageurl must not be null.
	 */
	public static CookFragment newInstance(String imageurl){
		CookFragment f = new CookFragment();
		// 地址放在arguments中，重建后仍在
		Bundle args = new Bundle();
		args.putString("imageurl", imageurl.trim());
		f.setArguments(args);
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContent = getArguments().getString("imageurl");
		View v = inflater.inflate(R.layout.xxshipuimage, container, false);
		ImageView imageView = (ImageView)v.findViewById(R.id.shipu_image);
		
		//获取当前屏幕的大小
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		
		// The screen size read above becomes the view's upper bound in both directions.
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);

		ImageLoader4bg imageLoader = new ImageLoader4bg(getActivity());
		imageLoader.DisplayImage(mContent, imageView);
	    return v;
	}
	
}
