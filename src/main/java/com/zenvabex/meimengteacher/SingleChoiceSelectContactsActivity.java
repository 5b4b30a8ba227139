/*
 * Shows the contacts from the server's 家长 group as a single-choice list and returns the pick to
 * the activity that opened this one. onCreate reads role and username from the "MAIN" preferences,
 * binds an adapter over the shared data list, and starts a background GET. The reply reaches the
 * handler on the main thread, which fills data and refreshes the adapter. The current choice lives
 * in map: "username" holds either one contact's username or the marker "sendAll", and "nickname"
 * holds that contact's name. Row taps and the send-all toggle both edit map together with each
 * entity's selected flag, and the add button hands the choice back through setResult.
 */
package com.zenvabex.meimengteacher;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.bean.ContactEntity;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人页面
 *
 */
public class SingleChoiceSelectContactsActivity extends ListActivity implements View.OnClickListener{
	
	private ListView listView;
	
	private ImageButton back_btn,add_btn,isselect_btn;
	
	private RelativeLayout sendAll;
	
	private SelectContactsAdapter adapter;
	
	/**
	 * Backing list shared by reference with the adapter, so the handler's appends and flag changes
	 * show up after notifyDataSetChanged.
	 */
	private List<ContactEntity> data;
	
	private String username;
	
	private String role;
	
	private SharedPreferences shareperference;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Current choice; empty means nothing picked. "nickname" is present only when "username" names
	 * a single contact, never for "sendAll".
	 */
	private Map<String,String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts);
		
		shareperference = getSharedPreferences("MAIN", MODE_PRIVATE);
		
		role = shareperference.getString("role", "");
		username = shareperference.getString("username", "");
		
		listView = getListView();
		
		data = new ArrayList<ContactEntity>();
		
		adapter = new SelectContactsAdapter(this, data);
		
		listView.setAdapter(adapter);
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		isselect_btn = (ImageButton) findViewById(R.id.isselect_btn);
		sendAll = (RelativeLayout) findViewById(R.id.send_all);
		
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		isselect_btn.setOnClickListener(this);
		sendAll.setOnClickListener(this);
		
		
		map = new HashMap<String, String>();
		
		// Loads contacts once per creation; rows appear only after the handler parses the reply.
		ThreadSelectpersion();
	}

	/**
	 * 请求数据进行通信
	 */
	private void ThreadSelectpersion() {
		// A new cancelable dialog is built on each call, so the user can close it before the reply
		// arrives.
		setProgressDialog("提示", "正在获取数据...");
		progressDialog.show();
		Thread thread = new Thread(){
			public void run() {
				super.run();
				URLWrapper url = new URLWrapper(ConstantHelper.CONTACT);
				url.addParameter("username",username);
				url.addParameter("role", role);
				
				HttpHelper2 http = new HttpHelper2();
				// The network call runs off the main thread; an empty reply counts as failure, and
				// any other text is passed unparsed to the handler.
				String returnString = http.connectGet(url.getRequestURL());
				if(StringUtil.getInstance().isEmpty(returnString)){
					handler.obtainMessage(ConstantHelper.HTTP_REQUEST_FAILURE).sendToTarget();
				}else{
					Message message = new Message();
					message.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
					message.obj = returnString;
					handler.sendMessage(message);
				}
			};
		};
		thread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			// With nothing chosen, no result is set and the screen stays open.
			if(map.isEmpty()){
				Toast.makeText(this, "请选择发送人", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(this, ReportDayActivity.class);
				String names = map.get("username");
				// types tells the caller whether everyone (1) or one contact (0) was chosen; for
				// sendAll, name is "sendAll" and nickname is null because the toggle removed that
				// key.
				if(names.equals("sendAll")){
					intent.putExtra("types", 1);
				}else{
					intent.putExtra("types", 0);
				}
				intent.putExtra("name", names);
				
				String nicknames = map.get("nickname");
				intent.putExtra("nickname", nicknames);
				// Result code 120 carries the choice back to the caller before the screen closes.
				setResult(120, intent);
				finish();
			}
			break;
		case R.id.send_all:
		// The send-all row and its checkbox share one toggle.
		case R.id.isselect_btn:
			// If sendAll is already chosen this clears it; if a single contact is chosen it
			// switches to sendAll and clears every row's flag.
			if(map.containsKey("username")){
				if(map.get("username").equals("sendAll")){
					isselect_btn.setBackgroundResource(R.drawable.weixuanzhong);
					map.remove("username");
					map.remove("nickname");
				}else{
					isselect_btn.setBackgroundResource(R.drawable.dui);
					map.put("username", "sendAll");
					map.remove("nickname");
					
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setSelected(false);
					}
					
					adapter.notifyDataSetChanged();
				}
			}else{
				// No prior choice means no row is flagged, so no list refresh is needed.
				map.put("username", "sendAll");
				isselect_btn.setBackgroundResource(R.drawable.dui);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取联系人列表
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		// Overrides dispatchMessage rather than handleMessage, running the switch after the
		// default dispatch.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msgs = jsonObject.getString("msg");

					// Only a reply with code "0" and msg "success" fills the list; any other reply
					// leaves it empty without a notice.
					if (code.equals("0") && msgs.equals("success")) {
						JSONArray jsonArray_data = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray_data.length(); i++) {
							JSONObject jsonObject_tilte = (JSONObject) jsonArray_data.opt(i);
							String groupName = jsonObject_tilte.getString("groupName");

							// Only the group whose trimmed name is 家长 is listed. Example: groups
							// [老师, 家长] add just the 家长 userList entries.
							if (groupName.trim().equals("家长")) {
								JSONArray jsonArray_userList = jsonObject_tilte.getJSONArray("userList");
								for (int j = 0; j < jsonArray_userList.length(); j++) {
									ContactEntity contact = new ContactEntity();
									JSONObject jsonObject_user = (JSONObject) jsonArray_userList.opt(j);
									String username = jsonObject_user.getString("username");
									String name = jsonObject_user.getString("name");
									String profileimngurl = jsonObject_user.getString("profileimngurl");
									contact.setUsername(username);
									contact.setName(name);
									contact.setProfileimngurl(profileimngurl);
									data.add(contact);
								}
								
								adapter.notifyDataSetChanged();
							}
						}

					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the dialog is already dismissed and the
					// list keeps whatever was added before the error.
					e.printStackTrace();
				}
				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(SingleChoiceSelectContactsActivity.this, "网络异常请稍候再试", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 设置progressDialog
	 * @param title
	 * @param message
	 */
	private void setProgressDialog(String title, String message) {
		// Replaces progressDialog each call, so the handler dismisses the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	
	/**
	 * 适配器
	 *
	 */
	private class SelectContactsAdapter extends BaseAdapter{

		private Context context;
		
		private List<ContactEntity> data;
		
		/**
		 * Scratch reference reused by getView and Listener; it holds whichever row was last bound
		 * or tapped.
		 */
		private ContactEntity contact;
		
		/**
		 * Row picked by the previous tap, starting at 0; Listener clears its flag when the choice
		 * moves elsewhere.
		 */
		private int currentPosition;

		public SelectContactsAdapter(Context context,List<ContactEntity> data) {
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
			if(convertView == null){
				// Recycled rows are reused; every child view is re-bound below, so stale content
				// is overwritten.
				convertView = LayoutInflater.from(context).inflate(R.layout.selectperson_child, parent, false);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.selectperson_image);
			TextView textView = (TextView) convertView.findViewById(R.id.selectperson_text);
			ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.selectperson_btn);
			
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			
			contact = data.get(position);
			
			// A new ImageLoader is built for each bound row.
			ImageLoader imageLoader = new ImageLoader(context);
			imageLoader.DisplayImage(contact.getProfileimngurl(), imageView);
			textView.setText(contact.getName());
			
			if(contact.isSelected()){
				imageButton.setBackgroundResource(R.drawable.dui);
			}else{
				imageButton.setBackgroundResource(R.drawable.weixuanzhong);
			}
			
			// Both the checkbox and the whole row get a listener for this position, so either tap
			// acts on the same contact.
			imageButton.setOnClickListener(new Listener(position));
			relativeLayout.setOnClickListener(new Listener(position));
			
			return convertView;
		}
		
		private class Listener implements View.OnClickListener{

			private int position;
			
			public Listener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				contact = data.get(position);
				
				if(map.containsKey("username")){
					String string = map.get("username");
					// Tapping the chosen contact again clears the choice; currentPosition still
					// points at it, so its flag is cleared.
					if(string.equals(contact.getUsername())){
						map.remove("username");
						map.remove("nickname");
						data.get(currentPosition).setSelected(false);
					}else if(string.equals("sendAll")){
						map.put("username", contact.getUsername());
						map.put("nickname", contact.getName());
						contact.setSelected(true);
					}else{
						// Switching contacts clears the previous row via currentPosition and flags
						// the new one. Example: rows A, B with A chosen at 0; tapping B stores B
						// in map, clears row 0 and flags row 1.
						map.put("username", contact.getUsername());
						map.put("nickname", contact.getName());
						data.get(currentPosition).setSelected(false);
						contact.setSelected(true);
					}
				}else{
					// No choice yet, so clearing the flag at currentPosition changes nothing and
					// the tapped contact becomes the only flagged row.
					map.put("username", contact.getUsername());
					map.put("nickname", contact.getName());
					data.get(currentPosition).setSelected(false);
					contact.setSelected(true);
				}
				
				// Any row tap ends sendAll, so the send-all checkbox is shown unchecked.
				isselect_btn.setBackgroundResource(R.drawable.weixuanzhong);
				currentPosition = position;
				adapter.notifyDataSetChanged();
				
			}
		}
		
	}
}
