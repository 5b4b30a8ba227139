/*
 * Shows a one-row list holding the whole-class recipient, lets the user tick or untick it, and
 * closes with result code 120 once it is ticked. The map serves only as the selection flag: one
 * "username" entry means selected, and an empty map means nothing is selected. The adapter's click
 * listener toggles both the map and the row's isSelected state, then refreshes the list so getView
 * redraws the tick image.
 */
package com.zenvabex.meimengteacher;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNoticeSelectContactsActivity extends ListActivity implements
		OnClickListener {

	private ListView listView;
	private List<Contact> data;
	private SelectContactsAdapter adapter;
	private ImageButton back_btn, add_btn;
	/**
	 * Holds at most one entry, and add_btn refuses to finish while it is empty.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice_select_contacts);
		listView = getListView();
		data = new ArrayList<SendNoticeSelectContactsActivity.Contact>();

		// The list has exactly this one entry, and it starts unselected.
		data.add(new Contact("发给全班级", R.drawable.laoshi2, false));
		adapter = new SelectContactsAdapter(this, data);
		listView.setAdapter(adapter);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		map = new HashMap<String, String>();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			if (map.isEmpty()) {
				Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a result code is set, with no data Intent attached.
			setResult(120);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * One list row with its label, its icon drawable resource and whether it is ticked.
	 */
	private class Contact {
		private String title;
		private int icon;
		private boolean isSelected = false;

		public Contact(String title, int icon, boolean isSelected) {
			this.title = title;
			this.icon = icon;
			this.isSelected = isSelected;
		}

		public String getTitle() {
			return title;
		}

		public int getIcon() {
			return icon;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	private class SelectContactsAdapter extends BaseAdapter {

		private Context context;
		private List<Contact> data;
		/**
		 * Shared by getView and the click listener, so it holds whichever row either touched last.
		 */
		private Contact contact;

		public SelectContactsAdapter(Context context, List<Contact> data) {
			super();
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the list passes one and inflates selectperson_child
			// otherwise, while the child views are looked up again on each call.
			convertView = convertView == null ? (LayoutInflater.from(context)
					.inflate(R.layout.selectperson_child, parent, false))
					: convertView;
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.selectperson_image);
			TextView textView = (TextView) convertView
					.findViewById(R.id.selectperson_text);
			ImageButton imageButton = (ImageButton) convertView
					.findViewById(R.id.selectperson_btn);

			RelativeLayout relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout);

			contact = data.get(position);
			imageView.setBackgroundResource(contact.getIcon());
			textView.setText(contact.getTitle());
			if (contact.isSelected()) {
				imageButton.setBackgroundResource(R.drawable.dui);
			} else {
				imageButton.setBackgroundResource(R.drawable.weixuanzhong);
			}
			// The same listener is set on the tick button and on the whole row, so either one
			// toggles the selection.
			imageButton.setOnClickListener(listener);
			relativeLayout.setOnClickListener(listener);
			return convertView;
		}

		private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always toggles row 0 whatever view was clicked, which covers the list because it
				// has one row.
				contact = data.get(0);
				if (map.isEmpty()) {
					map.put("username", "username");
					contact.setSelected(true);
				} else {
					map.remove("username");
					contact.setSelected(false);
				}
				// Makes the list call getView again so the tick image matches the new state.
				adapter.notifyDataSetChanged();
			}
		};
	}
}
