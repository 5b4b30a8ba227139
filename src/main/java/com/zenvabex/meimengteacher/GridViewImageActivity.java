/*
 * Scans external storage for png and jpg files, sorts them newest first, and shows them in a grid
 * where each tap toggles a selection. listName holds the files, ImageAndTextList holds one item
 * per file in the same order, and list_id holds the tapped grid positions as strings, so one
 * position indexes both lists. The add button turns the selected positions back into absolute
 * paths, appends one fixed path under external storage, and hands the list to
 * PublishGrowRecordActivity. Both the back button and the back key return to TakePhotoActivity.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.ImageAndText;
import com.zenvabex.meimengteacher.view.ImageAndTextListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewImageActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Filled by getFileList and then sorted in getGridview, so the positions stored in list_id
	 * refer to the sorted order.
	 */
	private List<File> listName = new ArrayList<File>();
	/**
	 * Holds the selected grid positions as decimal strings in tap order; a second tap on the same
	 * position removes it, so there are no duplicates.
	 */
	private ArrayList<String> list_id = new ArrayList<String>();
	private List<ImageAndText> ImageAndTextList = new ArrayList<ImageAndText>();

	private GridView gridView;
	private TextView select_count;
	private TextView photo_count;
	private ImageButton back_btn;
	private ImageButton tianjia_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridviewimage);

		select_count = (TextView) findViewById(R.id.select_count);
		photo_count = (TextView) findViewById(R.id.photo_count);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		tianjia_photo = (ImageButton) findViewById(R.id.tianjia_photo);

		back_btn.setOnClickListener(this);
		tianjia_photo.setOnClickListener(this);

		gridView = (GridView) this.findViewById(R.id.gridView);
		// 去掉GridView中的拖动背景图片
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		File file = Environment.getExternalStorageDirectory();
		// The whole recursive scan runs on the UI thread and must finish before getGridview sorts
		// the files and builds the items.
		getFileList(file);

		getGridview();
	}

	private void getFileList(File file) {
		// listFiles returns null for a directory that cannot be read, and that branch is then
		// skipped.
		final File[] files = file.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// A file counts only when the text after its last dot is exactly png or jpg, so a.PNG
			// is skipped. A directory is entered only when no dot appears anywhere in its path, so
			// /sdcard/.thumbs and all its subfolders are skipped.
			if (f.isFile()) {
				if ("png".equals(getFileEx(f)) || "jpg".equals(getFileEx(f)))
					listName.add(f);
			} else if (f.isDirectory() && !f.getPath().contains("."))
				getFileList(f);
		}
	}

	public String getFileEx(File file) {
		String file_name = file.getName();
		// With no dot, lastIndexOf returns -1 and the whole name comes back, so "readme" yields
		// "readme".
		return file_name.substring(file_name.lastIndexOf(".") + 1);
	}

	private void getGridview() {
		// Sorting happens before the items are built, so ImageAndTextList ends up in the same
		// newest-first order as listName.
		Collections.sort(listName, new FileComparator());
		// When no image was found, only a toast is shown and the grid gets no adapter.
		if (listName != null && listName.size() != 0) {
			for (int i = 0; i < listName.size(); i++) {
				ImageAndText ImageAndTextListItem = new ImageAndText(listName
						.get(i).getAbsolutePath());
				ImageAndTextList.add(ImageAndTextListItem);
			}
			photo_count.setText(String.valueOf(ImageAndTextList.size()));
			ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(this,
					ImageAndTextList, gridView, 0);
			gridView.setAdapter(adapter);
		} else {
			Toast.makeText(this, "设备中没有要显示的图片", Toast.LENGTH_SHORT).show();
		}

		// The click listener is attached whether or not an adapter was set.
		gridView.setOnItemClickListener(new ItemListener());
	}

	class ItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			ImageView image_isSelect = (ImageView) arg1
					.findViewById(R.id.image_isSelect);
			String item_id = String.valueOf(arg2);
			// The size check runs before the add. A tenth position can't be added: at size 8 an
			// add is allowed and brings the count to 9, and at 9 only deselection works.
			if (list_id.size() <= 8) {
				if (list_id.contains(item_id)) {
					image_isSelect
							.setBackgroundResource(R.drawable.weixuanzhongbutton);
					list_id.remove(item_id);
					// Each toggle updates three things together: the badge view, the item's
					// checked flag and the count text.
					ImageAndTextList.get(arg2).setChecked(false);
					select_count.setText(String.valueOf(list_id.size()));
				} else {
					list_id.add(item_id);
					ImageAndTextList.get(arg2).setChecked(true);
					image_isSelect.setBackgroundResource(R.drawable.xuanzhehou);
					select_count.setText(String.valueOf(list_id.size()));
				}
			} else {
				if (list_id.contains(item_id)) {
					image_isSelect
							.setBackgroundResource(R.drawable.weixuanzhongbutton);
					list_id.remove(item_id);
					ImageAndTextList.get(arg2).setChecked(false);
					select_count.setText(String.valueOf(list_id.size()));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			startActivity(new Intent(this, TakePhotoActivity.class));
			finish();
			break;
		case R.id.tianjia_photo:
			ArrayList<String> image_name = new ArrayList<String>();
			for (int i = 0; i < list_id.size(); i++) {
				String id = list_id.get(i);
				// Each stored position is parsed back and looked up in the sorted listName, so the
				// paths come out in the order they were tapped.
				String name = listName.get(Integer.parseInt(id)).getAbsolutePath();
				image_name.add(name);
			}
			// The fixed path is always appended last, even when nothing is selected.
			image_name.add(Environment.getExternalStorageDirectory()
					+ "/yuanbao/jia.png");
			Intent intent = new Intent(this,
					PublishGrowRecordActivity.class);
			intent.putStringArrayListExtra("image_name", image_name);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key opens TakePhotoActivity only once; the event
		// is still passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			startActivity(new Intent(this, TakePhotoActivity.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 按修改时间倒序排列
	private class FileComparator implements Comparator<File> {
		@Override
		public int compare(File f1, File f2) {
			// A later lastModified sorts first: with f1 at 2000 and f2 at 1000 the method returns
			// -1, so f1 comes before f2.
			if (f1.lastModified() < f2.lastModified()) {
				return 1;
			} else if (f1.lastModified() > f2.lastModified()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
