/*
 * Shows ImageAndText items in a GridView through image_grid_item cells, loading each item's image
 * URL with an ImageLoader and making each image square at the grid's column width. In mode 0 every
 * cell shows a checked or unchecked badge from isChecked. In mode 1 the last cell is always the
 * add-image tile, so the image of the last item is never shown.
 */
package com.zenvabex.meimengteacher.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.ImageAndText;
import com.zenvabex.meimengteacher.utils.ImageLoader;

import java.util.List;

/**
 * 图片网格。mode 0：选择图片，每格右上角显示是否选中；mode 1：待发布的图片，最后一格是添加图片
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	private GridView gridView;
	private int mode;
	private ImageLoader imageLoader;

	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, GridView gridView, int mode) {
		super(activity, 0, imageAndTexts);
		this.gridView = gridView;
		this.mode = mode;
		this.imageLoader = new ImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.image_grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_grid_item_image);
		ImageView isSelect = (ImageView) convertView.findViewById(R.id.image_isSelect);
		View addText = convertView.findViewById(R.id.image_grid_item_add);
		// 正方形的格子
		int width = gridView.getColumnWidth();
		// Column width is 0 before the grid's first layout, so square sizing is skipped then and
		// applied on a later call.
		if (width > 0 && image.getLayoutParams().height != width) {
			image.getLayoutParams().height = width;
			image.requestLayout();
		}
		ImageAndText item = getItem(position);
		if (mode == 1 && position == getCount() - 1) {
			// Passing null records an empty path for this view, so a load still pending from the
			// cell's earlier use cannot overwrite the add icon.
			imageLoader.DisplayImage(null, image);
			image.setImageResource(R.drawable.image_grid_add);
			addText.setVisibility(View.VISIBLE);
		} else {
			imageLoader.DisplayImage(item.getImageUrl(), image);
			addText.setVisibility(View.GONE);
		}
		if (mode == 0) {
			isSelect.setVisibility(View.VISIBLE);
			// The badge is set as the background, so the selected state follows isChecked each
			// time the cell is bound.
			isSelect.setBackgroundResource(item.isChecked() ? R.drawable.xuanzhehou : R.drawable.weixuanzhongbutton);
		} else {
			isSelect.setVisibility(View.GONE);
		}
		return convertView;
	}
}
