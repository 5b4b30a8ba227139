/*
 * Adapts a list of ClassEntity to rows inflated from class_item, each showing the entry's icon
 * resource, its title and a dot that is visible only when isDian is true. Rows are recycled
 * through convertView, so each call sets all three views again. The list is held by reference, so
 * changes to it show once the adapter is told its data changed.
 */
package com.zenvabex.meimengteacher.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.ClassEntity;

import java.util.ArrayList;

/**
 * 班级菜单：图标、标题、小红点
 */
public class ClassAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ClassEntity> list;

	public ClassAdapter(Context context, ArrayList<ClassEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_item, parent, false);
		}
		ClassEntity entity = list.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.class_item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.class_item_title);
		ImageView dian = (ImageView) convertView.findViewById(R.id.class_item_dian);
		icon.setImageResource(entity.getImage_id());
		title.setText(entity.getTitle());
		// INVISIBLE keeps the row's layout the same whether or not the dot shows.
		dian.setVisibility(entity.isDian() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
