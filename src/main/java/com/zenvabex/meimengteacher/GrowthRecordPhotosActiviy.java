package com.zenvabex.meimengteacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.fragment.CookFragment;

import java.util.ArrayList;

/**
 * Pages through one growth record's photos ("imglist", their URLs), one CookFragment a page.
 */
public class GrowthRecordPhotosActiviy extends FragmentActivity {

	private ArrayList<String> imglist;
	private TextView index_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growthrecordphotos);
		imglist = getIntent().getStringArrayListExtra("imglist");
		index_text = (TextView) findViewById(R.id.photos_index);
		ViewPager pager = (ViewPager) findViewById(R.id.photos_pager);
		pager.setAdapter(new PhotosAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		showIndex(0);
	}

	/** 显示当前是第几张 */
	private void showIndex(int position) {
		index_text.setText((position + 1) + "/" + imglist.size());
	}

	class PhotosAdapter extends FragmentPagerAdapter {

		public PhotosAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return CookFragment.newInstance(imglist.get(position));
		}

		@Override
		public int getCount() {
			return imglist.size();
		}
	}
}
