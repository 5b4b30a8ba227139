/*
 * Shows the parent contacts fetched from the server and lets the teacher tick any of them. A list
 * of usernames and a list of names are kept side by side, and a "sendAll" / "全班级" pair is added
 * when every contact is ticked. onCreate fills both lists from the comma-separated "selected" and
 * "nickname" extras, then a worker thread fetches contacts with the stored username and role. The
 * handler keeps only the "家长" group and pre-ticks contacts already in idList. Row clicks and the
 * select-all controls update both lists and each ContactEntity's selected flag together. add_btn
 * joins the lists with commas and returns them with result code 120.
 */
package com.zenvabex.meimengteacher;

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
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.bean.ContactEntity;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多选人员
 * 
 */
public class MultipleChoiceSelectContactsActivity extends ListActivity  implements OnClickListener{
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * The adapter holds this same list instance, so adding to it and calling notifyDataSetChanged
	 * updates the visible rows.
	 */
	private List<ContactEntity> data;
	private SelectContactsAdapter adapter;
	private ImageButton back_btn;// 头部的回退键
	private ImageButton add_btn;// 头部的增加键
	private String username;
	private String role;
	private SharedPreferences shareperference;
	
	private ImageButton isselect_btn;//头部是否全选
	
	
	private RelativeLayout sendAll;//发送给全班
	/**
	 * Row deselection removes from nameList at the index the id has in idList. Both lists must
	 * therefore stay in the same order, entry for entry.
	 */
	private List<String> idList;//存放id的idList
	private List<String> nameList;//存放名字的nameList
	
	
	
	private String selected;//传递过来的已选id
	private String nickname;//传递过来的已选名字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts);
		//获取所需的数据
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
		
		
		idList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		// For example, "a,b,sendAll" gives three ids and lights the header button. The check is a
		// substring test on the whole extra.
		selected = getIntent().getStringExtra("selected");
		if( !StringUtil.getInstance().isEmpty(selected) ){
			String[] array = selected.split(",");
			for (int i = 0; i < array.length; i++) {
				idList.add(array[i]);
			}
			if( selected.contains("sendAll") ){
				isselect_btn.setBackgroundResource(R.drawable.dui);
			}
		}
		nickname = getIntent().getStringExtra("nickname");
		if( !StringUtil.getInstance().isEmpty(nickname) ){
			String[] array = nickname.split(",");
			for (int i = 0; i < array.length; i++) {
				nameList.add(array[i]);
			}
		}
		ThreadSelectpersion();
	}

	/*设置ProgressDialog消息*/
	private void setProgressDialog(String title, String message) {
		// A new dialog is built on every call, replacing the previous reference.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	private void ThreadSelectpersion() {
		//显示进度对话框
		setProgressDialog("提示", "正在获取数据...");
		progressDialog.show();
		Thread thread = new Thread(){
			public void run() {
				super.run();
				// The GET URL is built from CONTACT plus the username and role read in onCreate.
				URLWrapper url = new URLWrapper(ConstantHelper.CONTACT);
				url.addParameter("username",  username);
				url.addParameter("role",  role);

				// 到服务器获取通讯录
				HttpHelper2 helper2 = new HttpHelper2();
				final String returnString = helper2.connectGet(url
						.getRequestURL());
				if (StringUtil.getInstance().isEmpty(returnString)) {
					handler.obtainMessage(ConstantHelper.HTTP_REQUEST_FAILURE).sendToTarget();
				} else {
					Message message = new Message();
					message.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
					message.obj = returnString;
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	private Handler handler = new Handler() {
		// This overrides dispatchMessage rather than handleMessage. The super call runs the
		// default empty handleMessage first, so the switch below does all the work.
		public void dispatchMessage(android.os.Message msg) {
		   super.dispatchMessage(msg);
		   switch (msg.what) {
		case ConstantHelper.HTTP_REQUEST_SUCCESS:// 当服务器的返回值不为空的时候
			// 消息对话框
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				String code = jsonObject.getString("code");
				String resultMsg = jsonObject.getString("msg");
				// 判断是否获取到了数据
				if (code.equals("0") && resultMsg.equals("success")) {
					JSONArray jsonArray_data = jsonObject
							.getJSONArray("data");
					// Groups are matched by their trimmed name, and only "家长" contributes rows.
					// The adapter is refreshed once per matching group.
					for (int i = 0; i < jsonArray_data.length(); i++) {
						JSONObject jsonObject_tilte = (JSONObject) jsonArray_data
								.opt(i);
						String groupName = jsonObject_tilte.getString("groupName");
							if( groupName.trim().equals("家长") ){
							JSONArray jsonArray_userList = jsonObject_tilte.getJSONArray("userList");
							for (int j = 0; j < jsonArray_userList.length(); j++) {
								ContactEntity contact = new ContactEntity();
								JSONObject jsonObject_user = (JSONObject) jsonArray_userList
										.opt(j);
								String username = jsonObject_user.getString("username");
								String name = jsonObject_user.getString("name");
								String profileimngurl = jsonObject_user.getString("profileimngurl");
								contact.setUsername(username);
								contact.setName(name);
								contact.setProfileimngurl(profileimngurl);
								// Contacts are pre-ticked only when a non-empty "selected" extra
								// was passed in.
								if( !StringUtil.getInstance().isEmpty(selected) && idList.contains(username) ){
									contact.setSelected(true);
								}
								data.add(contact);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MultipleChoiceSelectContactsActivity.this,
						"网络异常请稍候再试", Toast.LENGTH_LONG).show();
			}
			break;
		case ConstantHelper.HTTP_REQUEST_FAILURE:// 当服务器的返回值为空的时候
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(MultipleChoiceSelectContactsActivity.this,
					"网络异常请稍候再试", Toast.LENGTH_LONG).show();
		default:
			break;
			}
		}

	};

	private class SelectContactsAdapter extends BaseAdapter {

		private Context context;
		private List<ContactEntity> data;
		/**
		 * This single field is shared by getView and Listener as a scratch reference to the row
		 * currently being handled.
		 */
		private ContactEntity contact;

		public SelectContactsAdapter(Context context, List<ContactEntity> data) {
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
			final ImageButton imageButton;
			TextView textView;
			ImageView imageView;
			RelativeLayout relativeLayout;
			// A recycled row view is reused, but its children are looked up again on every bind.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.selectperson_child, parent, false);
			}
			imageView = (ImageView) convertView
					.findViewById(R.id.selectperson_image);
			textView = (TextView) convertView
					.findViewById(R.id.selectperson_text);
			imageButton = (ImageButton) convertView
					.findViewById(R.id.selectperson_btn);
			relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout);
			/* 通过该方法获得数据 */
			contact = data.get(position);

			// A new ImageLoader is created for each row bind.
			ImageLoader loader = new ImageLoader(context);
			loader.DisplayImage(contact.getProfileimngurl(), imageView);
			textView.setText(contact.getName());
			if (contact.isSelected()) {
				imageButton.setBackgroundResource(R.drawable.dui);
			} else {
				imageButton.setBackgroundResource(R.drawable.weixuanzhong);
			}

			// A fresh Listener holding the current position is attached on each bind, so a
			// recycled row acts on the item it now shows.
			imageButton.setOnClickListener(new Listener(position));
			relativeLayout.setOnClickListener(new Listener(position));
			return convertView;
		}

		private class Listener implements OnClickListener{
			
			private int position;

			public Listener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				contact = data.get(position);
				String id = contact.getUsername();
				// Deselection first drops the "sendAll" marker and "全班级" name, then removes the
				// name at the id's index before the id itself, because indexOf needs the id still
				// present. Example: ids [a,b,sendAll] and names [A,B,全班级]; clicking b gives [a,b]
				// and [A,B], indexOf(b)=1 removes B, then b is removed.
				if( idList.contains(id) ){
					if( idList.contains("sendAll") ){
						idList.remove("sendAll");
					}
					if( nameList.contains("全班级") ){
						nameList.remove("全班级");
					}
					nameList.remove(idList.indexOf(id));
					idList.remove(id);
					contact.setSelected(false);
					isselect_btn.setBackgroundResource(R.drawable.weixuanzhong);
				}else{
					// Selection appends the id and name together. When judge reports every contact
					// ticked, the marker pair is appended and the header is lit.
					idList.add(id);
					nameList.add(contact.getName());
					contact.setSelected(true);
					if( judge() ){//突然发现自己点完了
						idList.add("sendAll");
						nameList.add("全班级");
						isselect_btn.setBackgroundResource(R.drawable.dui);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
		}//end Listener
		/**
		 * Returns true only if no contact is unselected, which also holds when data is empty.
		 */
		private boolean judge(){
			for (ContactEntity c : data) {
				if( c.isSelected() == false ){
					return false;
				}
			}
			return true;
		}
	}

	//监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			//回退
			finish();
			break;
		case R.id.add_btn:
			//把选中的人返回给上一个界面
			if( !idList.isEmpty() && !nameList.isEmpty() ){
				Intent intent = new Intent(MultipleChoiceSelectContactsActivity.this,ReportDayActivity.class);
				//把他们装在一起返回
				String idString = "";
				// Each entry is followed by a comma and the last one is cut, so [a,b] becomes
				// "a,b," and then "a,b". The ids go under the "name" key.
				for (String s : idList) {
					idString=idString+s+",";
				}
				idString = idString.substring(0, idString.length()-1);
				intent.putExtra("name",idString);
				
				String nameString = "";
				for (String s : nameList) {
					nameString=nameString+s+",";
				}
				nameString = nameString.substring(0, nameString.length()-1);
				intent.putExtra("nickname", nameString);
				
				setResult(120, intent);
				finish();
			}else{
				Toast.makeText(MultipleChoiceSelectContactsActivity.this, "请选择发送人", Toast.LENGTH_SHORT).show();
			}
			break;
		// The whole-class row and the header button share this toggle.
		case R.id.send_all:
		case R.id.isselect_btn:
			//判断这个按钮是否是想要点亮的
			if( idList.contains("sendAll") ){//想要把这个下面的变成未选择
				idList.clear();
				nameList.clear();
				for (ContactEntity c : data) {
					c.setSelected(false);
				}
				isselect_btn.setBackgroundResource(R.drawable.weixuanzhong);
			}else{
				//为sendAll
				idList.add("sendAll");
				nameList.add("全班级");
				for (ContactEntity c : data) {
					if( !idList.contains(c.getUsername()) ){
						idList.add(c.getUsername());
						nameList.add(c.getName());
					}
				}
				for (ContactEntity entity : data) {
					entity.setSelected(true);
				}
				isselect_btn.setBackgroundResource(R.drawable.dui);
			}
			// Redraws the rows so each button reflects the updated selected flags.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
