/*
 * Binds a list of comment entities to rows of avatar, nickname, time and text. Rows are inflated
 * once and reused through convertView, the views are looked up again on each bind, and ImageLoader
 * loads the avatar from its URL. The adapter reads the caller's list directly, so it shows changes
 * only after notifyDataSetChanged.
 */
package com.zenvabex.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.PhotoWallCommentEntity;
import com.zenvabex.meimengteacher.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 评论列表：头像、昵称、时间、内容。刚在手机上发出的评论还没有时间。
 */
public class DicussDetailAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<PhotoWallCommentEntity> data;
	private ImageLoader imageLoader;

	public DicussDetailAdapter(Context context, ArrayList<PhotoWallCommentEntity> data) {
		this.mcontext = context;
		this.data = data;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent gives the row its layout params, and false leaves attaching to the
			// list.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.discuss_item, parent, false);
		}
		PhotoWallCommentEntity entity = data.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.discuss_item_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.discuss_item_name);
		TextView time = (TextView) convertView.findViewById(R.id.discuss_item_time);
		TextView content = (TextView) convertView.findViewById(R.id.discuss_item_content);
		imageLoader.DisplayImage(entity.getCmuimgurl(), avatar);
		name.setText(entity.getCmnickname());
		// Only null triggers the placeholder; an empty time string shows blank.
		time.setText(entity.getCmtime() == null ? "刚刚" : entity.getCmtime());
		content.setText(entity.getContent());
		return convertView;
	}
}
