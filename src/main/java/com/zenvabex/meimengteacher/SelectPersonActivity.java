/*
 * Fetches a contact directory grouped by group name and lets the user tick one person or everyone,
 * then returns the choice. onCreate reads username and role from the "MAIN" preferences and starts
 * a background GET. The worker thread posts the response to the handler, which parses it into the
 * parallel groups and childs lists and builds the expandable adapter. The single map maps records
 * the choice: child buttons and the select-all button write it, getChildView reads it to draw
 * ticks, and the add button turns it into the result Intent. Select-all is redrawn by rebuilding
 * the adapter through handler message 1.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.bean.SelectPersonEntity;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.URLWrapper;
import com.zenvabex.meimengteacher.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择人员
 *
 */
@SuppressWarnings("deprecation")
public class SelectPersonActivity extends Activity implements View.OnClickListener {

	private SelectPersonEntity entity = null; 

	private ImageButton back_btn, isselect_btn, add_btn, selectperson_btn;
	private SharedPreferences shareperference;
	private String role;
	private String username;
	private String userid;
	private String profileimngurl; // 图片地址
	ExpandListViewSelectPersionAdapter adapter;
	ExpandListView exList;
	/**
	 * Child rows per group: childs.get(g) lists the people of groups.get(g), each as a map with
	 * "username", "name" and "profileimngurl". Both lists are appended in step, so their indexes
	 * stay aligned.
	 */
	List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
	List<Map<String, Object>> child=null;
	/**
	 * Holds one map per group with the name under "titel", the key the adapter binds to
	 * R.id.text_header.
	 */
	List<Map<String, String>> groups=new ArrayList<Map<String,String>>();

	private ProgressDialog progressDialog;
	
	private List<SelectPersonEntity> list = new ArrayList<SelectPersonEntity>();
	/**
	 * Uses the single key "position". It holds either the picked group and child position, as
	 * "group,child", or "100" when everyone is selected. Empty means nothing is chosen.
	 */
	private Map<String, String> maps = new HashMap<String, String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectperson);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		isselect_btn = (ImageButton) findViewById(R.id.isselect_btn);
		add_btn = (ImageButton) findViewById(R.id.add_btn);

		back_btn.setOnClickListener(this);
		isselect_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);

		shareperference = getSharedPreferences("MAIN", MODE_PRIVATE);
		role = shareperference.getString("role", "");
		username = shareperference.getString("username", "");
		userid = shareperference.getString("userid", "");
		
		exList=(ExpandListView) findViewById(R.id.home_expandableListView);
		ThreadSelectpersion();
		
	}

	/**
	 * This handler is created with the activity on the main thread, so every case runs there.
	 * Messages 100 and 101 come from the fetch thread, and message 1 comes from the select-all
	 * button.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case 1:
				// Rebuilding the adapter from the same lists makes every child view rebind and
				// redraw its tick from maps; every group is then expanded.
				adapter=new ExpandListViewSelectPersionAdapter(
						SelectPersonActivity.this, 
						exList, 
						groups, 
						R.layout.selectpersion_header, 
						new String[] { "titel" },
						new int[] {R.id.text_header},
						childs,
						R.layout.selectperson_child,
						new String[] { "name"},
						new int[] { R.id.selectperson_text });
				exList.setAdapter(adapter);
				int groupCount=exList.getCount();
				for(int i=0;i<groupCount;i++){
					exList.expandGroup(i);
				}
				break;
			case 100:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code=jsonObject.getString("code");
					String msg_name=jsonObject.getString("msg");
					// Only a reply with code "0" and msg "success" fills the lists and sets an
					// adapter. Any other reply shows nothing, and a malformed one ends in the
					// catch.
					if(code.equals("0")&&msg_name.equals("success")){
						JSONArray jsonArray_data=jsonObject.getJSONArray("data");
						// Each data element adds one group and, at the same index, its child list,
						// so a group with an empty userList still gets an empty list.
						for( int i=0;i<jsonArray_data.length();i++){
							JSONObject jsonObject_tilte=(JSONObject) jsonArray_data.opt(i);
							String groupName=jsonObject_tilte.getString("groupName");
							Map<String, String> group = new HashMap<String, String>();
							group.put("titel", groupName);
							groups.add(group);
							JSONArray jsonArray_userList=jsonObject_tilte.getJSONArray("userList");
							child= new ArrayList<Map<String,Object>>();
							for( int j=0;j<jsonArray_userList.length();j++){
								JSONObject jsonObject_user=(JSONObject) jsonArray_userList.opt(j);
								String datename=jsonObject_user.getString("username");
								String name=jsonObject_user.getString("name");
								String profileimngurl= jsonObject_user.getString("profileimngurl");
								Map<String, Object> childdata = new HashMap<String, Object>();
								childdata.put("username", datename);
								childdata.put("profileimngurl", profileimngurl);
								childdata.put("name", name);
								child.add(childdata);
							}
							childs.add(child);
						}
						adapter=new ExpandListViewSelectPersionAdapter(
								SelectPersonActivity.this, 
								exList, 
								groups, 
								R.layout.selectpersion_header, 
								new String[] { "titel" },
								new int[] {R.id.text_header},
								childs,
								R.layout.selectperson_child,
								new String[] { "name"},
								new int[] { R.id.selectperson_text });
						exList.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 101:
				// Reached when the GET returned null or an empty string. The dialog was created
				// before the thread started, so it is set here.
				progressDialog.dismiss();
				Toast.makeText(SelectPersonActivity.this, "网络异常请稍候再试", Toast.LENGTH_LONG).show();
				break;
			}
			
		}
	};
	/**
	 * 获取通讯录连接
	 */
	private void ThreadSelectpersion(){
		// The dialog is created and shown before the thread starts, so handler cases 100 and 101
		// can dismiss it.
		setProgressDialog("提示","正在获取数据...");
		progressDialog.show();
		Thread thread=new Thread(){
			public void run() {
				super.run();
				URLWrapper url = new URLWrapper(ConstantHelper.CONTACT);
				url.addParameter("username", username);
				url.addParameter("role",role);

				HttpHelper2 helper = new HttpHelper2();
				// Runs off the main thread; the result reaches the UI only through handler
				// messages.
				String returnString = helper.connectGet(url.getRequestURL());
				if (returnString == null || returnString.equals("")) {	
					handler.obtainMessage(101).sendToTarget();
				} else {
					Message message = new Message();
					message.what = 100;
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
			// Select-all takes priority and returns type "1" with result code 120, while a single
			// pick returns type "0" with RESULT_OK. With nothing chosen, no result is set, but the
			// activity still finishes.
			if(maps.containsValue("100")){
				Intent intent=new Intent();
				intent.putExtra("type", "1");
				setResult(120,intent);
			}else if(maps.containsKey("position")){
				Intent intent=new Intent();
				System.out.println("---maps---"+maps.get("position"));
				// Splits the stored "group,child" string back into indexes; for example, "1,3"
				// reads childs.get(1).get(3). The person's "username" value, not the display name,
				// goes out as the "name" extra.
				String[] pick=maps.get("position").split(",");
				Map<String, Object> mapdate=childs.get(new Integer(pick[0])).get(new Integer(pick[1]));
				String name=(String) mapdate.get("username");
				System.out.println("---username---"+name);
				String profileimngurl=(String) mapdate.get("profileimngurl");
				intent.putExtra("profileimngurl", profileimngurl);
				intent.putExtra("name", name);
				intent.putExtra("type", "0");
				setResult(RESULT_OK, intent);	
			}
		
			finish();
			
			break;
		case R.id.isselect_btn:
			// "100" under "position" marks that everyone is selected
			if (maps.containsValue("100")) {
				// Clearing the map or writing "100" also drops any single pick, since both use the
				// "position" key. Message 1 then rebuilds the adapter so every tick redraws.
				maps.clear();
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			} else {
				maps.put("position", "100");
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化进度加载条
	 */
	private void setProgressDialog(String tit, String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);// 设置进度条内容
		progressDialog.setTitle(tit);
		progressDialog.setCancelable(true);// 按回退键进度条消失
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 进度条样式为圆圈状
	}
	
	// 返回事件
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// A first back press finishes the activity, and the event is still passed on to the
			// default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
	 * 自定义SimpleExpandableAdapter
	 */
	class ExpandListViewSelectPersionAdapter extends SimpleExpandableListAdapter implements
			ExpandListView.QQHeaderAdapter {
		private Context context;
		private ExpandListView listView;
		/**
		 * Per-group click status set by callers; a group that was never set reads as 0.
		 */
		private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
		List<Map<String, Object>> child; 
		/**
		 * Same child lists as childs, read in getChildView to find each row's image URL.
		 */
		private List list;

		public ExpandListViewSelectPersionAdapter(
				Context context,
				ExpandListView listView,
				List<? extends Map<String, ?>> groupData, 
				int expandedGroupLayout,
				String[] groupFrom, 
				int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, 
				String[] childFrom, 
				int[] childTo) {

			super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			this.context = context;
			this.listView = listView;
			this.list=childData;
		}

		// 2: header pushed up, 0: header gone, 1: header visible
		public int getQQHeaderState(int groupPosition, int childPosition) {
			// For example, a group with 4 children gives state 2 for child 3, its last row. The
			// group row itself (childPosition -1) gives 0 only while the group is collapsed.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !listView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}
		

		public void configureQQHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// The group maps come from groups, so this cast matches and "titel" holds the group
			// name.
			Map<String, String> groupData = (Map<String, String>) getGroup(groupPosition);
			TextView textView = (TextView) header.findViewById(R.id.text_header);
			textView.setText(groupData.get("titel"));
		}

		
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}
		
		public int getGroupClickStatus(int groupPosition) {
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.selectpersion_header, null);
			}
			ImageView fangxiang=(ImageView) convertView.findViewById(R.id.fangxiang);
			ImageView header_tiao=(ImageView) convertView.findViewById(R.id.header_tiao);
			// Only the arrow icon and the strip are set here. super then binds the "titel" text
			// into this same view, because it reuses a non-null convertView.
			if (isExpanded) {  
				fangxiang.setBackgroundResource(R.drawable.expander_ic_maximized);	
				header_tiao.setVisibility(View.INVISIBLE);
	         } else {  
	        	 fangxiang.setBackgroundResource(R.drawable.expander_ic_minimized);	
	        	 header_tiao.setVisibility(View.VISIBLE);
	         }  
			return super.getGroupView(groupPosition, isExpanded,
					convertView, parent);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView= LayoutInflater.from(context).inflate(R.layout.selectperson_child, null);
			}
			// Writes the adapter's own child field, not the activity's, so the lists built in the
			// handler are not replaced.
			child=(ArrayList<Map<String, Object>>)list.get(groupPosition);
			
			String url=(String) child.get(childPosition).get("profileimngurl");
			// Creates a new loader on each bind to load the person's image URL into the row's
			// ImageView.
			ImageLoader loader = new ImageLoader(context);
			
			ImageView image=(ImageView) convertView.findViewById(R.id.selectperson_image);
			loader.DisplayImage(url, image);
			
			final ImageButton selectperson_btn=(ImageButton) convertView.findViewById(R.id.selectperson_btn);
			// A row is ticked when everyone is selected or when its own "group,child" string is
			// the stored pick; for example, "0,2" ticks only child 2 of group 0.
			if(maps.containsValue("100") || maps.containsValue(groupPosition + "," + childPosition)){
				selectperson_btn.setBackgroundResource(R.drawable.dui);	
			}else{
				selectperson_btn.setBackgroundResource(R.drawable.weixuanzhong);
			}
			selectperson_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks are compared as "group,child" strings, the form in which they are stored
					// in maps.
					if (maps.containsValue(groupPosition + "," + childPosition)) {
						maps.clear();
						v.setBackgroundResource(R.drawable.weixuanzhong);
					} else {
						// Any stored value, including the select-all "100", blocks a second pick,
						// so only a toast appears and the tick stays off.
						if (maps.containsKey("position")) {
							Toast.makeText(context, "只能选择一人", Toast.LENGTH_LONG)
									.show();
						} else {
							maps.put("position", groupPosition + "," + childPosition);
							// Sets the tick directly on the pressed button instead of redrawing
							// the list.
							v.setBackgroundResource(R.drawable.dui);
						}
					}
				}
			});
			
			return super.getChildView(groupPosition, childPosition, isLastChild, convertView,
					parent);
		}	
		
	}
}
