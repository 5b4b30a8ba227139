/*
 * Extends SimpleExpandableListAdapter to bind contact rows and to supply the pinned header for
 * ExpandListView. getChildView lets the superclass bind the mapped text, then loads the child
 * map's profileimngurl into contact_image through an ImageLoader. getQQHeaderState and
 * configureQQHeader decide when the pinned header shows and fill its text_header from the group
 * map's titel. groupStatusMap remembers each group's expanded state as the list reports it.
 */
package com.zenvabex.meimengteacher.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的分组适配器：组标题取 "titel"，联系人行的 contact_image 显示 "profileimngurl" 的头像
 */
public class ExpandListViewAdapter extends SimpleExpandableListAdapter implements
		ExpandListView.QQHeaderAdapter {
	private ExpandListView listView;
	/**
	 * The same child maps given to the superclass, read here for each row's avatar URL.
	 */
	private List<? extends List<? extends Map<String, ?>>> childData;
	private ImageLoader imageLoader;
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public ExpandListViewAdapter(Context context, ExpandListView listView,
			List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom,
			int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		this.listView = listView;
		this.childData = childData;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		ImageView avatar = (ImageView) view.findViewById(R.id.contact_image);
		// A missing key gives null, which DisplayImage shows as the placeholder without starting a
		// load.
		imageLoader.DisplayImage((String) childData.get(groupPosition).get(childPosition).get("profileimngurl"),
				avatar);
		return view;
	}

	public int getQQHeaderState(int groupPosition, int childPosition) {
		// The last child lets the next group push the header up, a collapsed group's own title row
		// hides it, and every other row pins it fully; for a group with no children,
		// getChildrenCount - 1 is -1, so its title row reports PUSHED_UP.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@SuppressWarnings("unchecked")
	public void configureQQHeader(View header, int groupPosition, int childPosition, int alpha) {
		// alpha is ignored; only the header's text changes.
		Map<String, String> group = (Map<String, String>) getGroup(groupPosition);
		((TextView) header.findViewById(R.id.text_header)).setText(group.get("titel"));
	}

	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	public int getGroupClickStatus(int groupPosition) {
		Integer status = groupStatusMap.get(groupPosition);
		// Groups never reported read as collapsed (0).
		return status == null ? 0 : status;
	}
}
