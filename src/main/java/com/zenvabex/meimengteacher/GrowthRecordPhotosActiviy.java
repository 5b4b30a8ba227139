/*
 * Shows one page for each URL in the "imglist" extra, with a CookFragment built for that URL on
 * each page. The pager's page count is the list size, so the intent must carry the list.
 */
package com.zenvabex.meimengteacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.fragment.CookFragment;

import java.util.ArrayList;

/**
 * Pages through one growth record's photos ("imglist", their URLs), one CookFragment a page.
 */
public class GrowthRecordPhotosActiviy extends FragmentActivity {

	private ArrayList<String> imglist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growthrecordphotos);
		imglist = getIntent().getStringArrayListExtra("imglist");
		ViewPager pager = (ViewPager) findViewById(R.id.photos_pager);
		pager.setAdapter(new PhotosAdapter(getSupportFragmentManager()));
	}

	class PhotosAdapter extends FragmentPagerAdapter {

		public PhotosAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for positions it has not yet stored in the
			// fragment manager, so each position's fragment is built once and then reused.
			return CookFragment.newInstance(imglist.get(position));
		}

		@Override
		public int getCount() {
			return imglist.size();
		}
	}
}
