/*
 * Shows three fixed recipient rows and lets the user tick at most one, then returns that row's
 * title to the caller. The activity's map holds the ticked title under the single key "username",
 * and the confirm button reads only that map. Each Contact's isSelected flag only decides which
 * tick image the adapter draws. Row clicks go through the adapter's Listener, which updates both
 * the map and the flags and then redraws the list; the add button trims the stored title and
 * finishes with result code 120.
 */
package com.zenvabex.meimengteacher;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.selrelio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsYZActivity extends ListActivity implements View.OnClickListener{
	
	private ListView listView;
	private ImageButton back_btn,add_btn;
	private SelectContactsAdapter adapter;
	private List<Contact> data;
	private Map<String,String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yz_select_contacts);
		listView = getListView();
		data = new ArrayList<Contact>();
		data.add(new Contact("发给老师",R.drawable.laoshi2,false));
		data.add(new Contact("发给家长",R.drawable.jiazhang,false));
		data.add(new Contact("发给全园",R.drawable.quanyuan,false));
		adapter = new SelectContactsAdapter(this, data);
		listView.setAdapter(adapter);
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		map = new HashMap<String, String>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮
		case R.id.back_btn:
			finish();
			break;
		//确定按钮
		case R.id.add_btn:
			// Nothing is ticked, so only a toast appears and the activity stays open without
			// setting a result.
			if (map.isEmpty()) {
				ToastUtil.show(this, "请选择接收人");
				return;
			}
			Intent intent = new Intent();
			String name = map.get("username").trim();
			intent.putExtra("username", name);
			setResult(120, intent);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private class Contact {
		private String title; 
		private int icon;
		private boolean isSelected = false;
		
		public Contact(String title, int icon, boolean isSelected) {
			super();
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
		
		/**
		 * Index of the row touched by the last click. It starts at 0 and is updated after every
		 * click, even one that unticks, and it is read only when a new title replaces the one in
		 * the map.
		 */
		private int currentPosition;
		private Context context;
		private List<Contact> data;
		/**
		 * Shared scratch reference used by getView and Listener; each assigns it from data before
		 * use, so it carries no state between calls.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every view below is rebound, and the tick image is set
			// in both branches so an old tick cannot linger.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.selectperson_child, parent, false);
			}
			ImageView selectperson_image = (ImageView) convertView.findViewById(R.id.selectperson_image);
			TextView selectperson_text = (TextView) convertView.findViewById(R.id.selectperson_text);
			ImageButton selectperson_btn = (ImageButton) convertView.findViewById(R.id.selectperson_btn);
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			contact = data.get(position);
			selectperson_image.setBackgroundResource(contact.getIcon());
			selectperson_text.setText(contact.getTitle());
			if (contact.isSelected()) {
				selectperson_btn.setBackgroundResource(R.drawable.dui);
			} else {
				selectperson_btn.setBackgroundResource(R.drawable.weixuanzhong);
			}
			// New listeners on each bind carry this row's position, so tapping the button or
			// anywhere on the row toggles the same entry.
			selectperson_btn.setOnClickListener(new Listener(position));
			relativeLayout.setOnClickListener(new Listener(position));
			return convertView;
		}
		
		private class Listener implements View.OnClickListener {

			private int position;
			
			public Listener(int position) {
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// There are three cases: an empty map ticks this row, the same title as the map
				// unticks it, and any other title replaces the old pick, whose flag is cleared
				// through currentPosition. For example, tapping row 1 and then row 2 stores row
				// 2's title, unticks row 1 and sets currentPosition to 2.
				contact = data.get(position);
				if (map.isEmpty()) {
					map.put("username", contact.getTitle());
					contact.setSelected(true);
				}else {
					String title = map.get("username");
					if (title.equals(contact.getTitle())) {
						map.remove("username");
						contact.setSelected(false);
					}else {
						map.put("username", contact.getTitle());
						contact.setSelected(true);
						data.get(currentPosition).setSelected(false);
					}
				}
				currentPosition = position;
				// Redraws the list so the tick images follow the changed isSelected flags.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
