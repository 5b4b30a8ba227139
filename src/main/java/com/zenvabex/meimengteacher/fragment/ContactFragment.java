/*
 * Shows the signed-in user's contacts as an expandable list grouped by server-supplied group
 * names, and keeps those lists as a lookup for other screens. onCreateView reads role and username
 * from the "MAIN" preferences and calls ThreadContact, which shows a spinner and fetches the
 * contact list on a worker thread. The reply goes to the handler, which dismisses the spinner,
 * parses the JSON into groups and childs, builds the adapter and installs the child-click
 * listener. Tapping a contact opens ContactInfoActivity with request code 100, and
 * onActivityResult writes the returned follow state back into that contact's map.
 */
package com.zenvabex.meimengteacher.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.ContactInfoActivity;
import com.zenvabex.meimengteacher.MyInForMation;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.URLWrapper;
import com.zenvabex.meimengteacher.view.ExpandListView;
import com.zenvabex.meimengteacher.view.ExpandListViewAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.selrelio.fragment.RecentChatFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment{
	
	private ExpandListView listView;
	/**
	 * Null until the first successful reply; a new adapter replaces it on each later one.
	 */
	public ExpandListViewAdapter adapter;
	/**
	 * One map per group holding its name under the key "titel"; index i lines up with index i of
	 * childs.
	 */
	private List<Map<String,String>> groups;
	/**
	 * Per group, one map per contact with keys profileimngurl, name, username and isConcerns; null
	 * until the first reply, then replaced as a whole on every reply.
	 */
	public List<List<Map<String,Object>>> childs;
	private Context mcontext;
	private SharedPreferences shareperference;
	private String role;
	private String username;
	private ProgressDialog progressDialog;
	/**
	 * Points at the fragment whose view was created last; onActivityResult and outside callers of
	 * the lookup methods reach the lists through it.
	 */
	public static ContactFragment instance;
	private LinearLayout linearout_container;
	private ImageButton image_ziliao;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        instance = this;
        mcontext = inflater.getContext();
        view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_main, container,false);
		listView = (ExpandListView)view.findViewById(R.id.home_expandableListView);
		linearout_container = (LinearLayout)view.findViewById(R.id.linearout_container);
		// The username field is read at click time, so it holds the value loaded from preferences
		// below; request code 1 lets onActivityResult reload the avatar on return.
		linearout_container.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MyInForMation.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				intent.putExtras(bundle);
				startActivityForResult(intent,1);
			}
		});
		// These must be read before ThreadContact, because the worker thread puts role and
		// username into the request URL.
		shareperference = mcontext.getSharedPreferences("MAIN",Context.MODE_PRIVATE);
		role = shareperference.getString("role", "");
		username = shareperference.getString("username", "");
		ThreadContact();
		image_ziliao = (ImageButton)view.findViewById(R.id.image_ziliao);
		return view;
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent skips both branches, including the avatar reload for request
        // code 1; onResume still reloads it.
        if (data == null)
            return;
        // Request 100 is the contact detail screen opened from the child-click listener, which
        // also sends groupPosition and childPosition so the same row can be found here.
        if (requestCode == 100 && resultCode == 110) {
        	String isConcerns = data.getStringExtra("isConcerns");
        	int groupPosition = data.getIntExtra("groupPosition", 0);
        	int childPosition = data.getIntExtra("childPosition", 0);
        	if(ContactFragment.instance != null){
        		if(ContactFragment.instance.childs != null && ContactFragment.instance.groups != null){
        			// Only groups whose title contains 家长 get the flag rewritten; other groups
        			// keep the value set when the reply was parsed.
        			if(groups.get(groupPosition).get("titel").contains("家长")){
        				ContactFragment.instance.childs.get(groupPosition).get(childPosition).put("isConcerns", isConcerns);
            			ContactFragment.instance.adapter.notifyDataSetChanged();
        			}
        			
        		}
        	}
			return;
		}else{
			// The avatar URL is read from preferences when the result arrives, so it reflects what
			// the profile screen saved.
			String profileimngurl = shareperference.getString("profileimg", "");
			if(requestCode == 1 && resultCode == 0){
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				bitmapUtils.display(image_ziliao, profileimngurl);
			}
		}
    }
	/**
	 * Created without a Looper argument while the fragment is constructed on the main thread, so
	 * messages sent from the worker thread are handled there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case 100:
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg1 = jsonObject.getString("msg");
					
					// Both lists are replaced before the reply code is checked, so a reply that is
					// not a success leaves them empty while the old adapter stays on the list.
					groups = new ArrayList<Map<String,String>>();
					childs = new ArrayList<List<Map<String,Object>>>();
					
					// Both the code "0" and the message "success" are required before any data is
					// read.
					if(code.equals("0") && msg1.equals("success")){
						JSONArray jsonArray_data = jsonObject.getJSONArray("data");
						for(int i=0; i<jsonArray_data.length(); i++){
							JSONObject jsonObject_tilte = (JSONObject)jsonArray_data.opt(i);
							String groupName = jsonObject_tilte.getString("groupName");
							Map<String,String> group = new HashMap<String,String>();
							group.put("titel", groupName);
							groups.add(group);
							
							JSONArray jsonArray_userList = jsonObject_tilte.getJSONArray("userList");
							List<Map<String,Object>>  child = new ArrayList<Map<String,Object>>();
							for(int j=0; j<jsonArray_userList.length(); j++){
								JSONObject jsonObject_user = (JSONObject)jsonArray_userList.opt(j);
								String name = jsonObject_user.getString("name");
								String username = jsonObject_user.getString("username");
								String profileimngurl = jsonObject_user.getString("profileimngurl");
								// A missing or non-integer field throws JSONException, which stops
								// parsing and leaves the lists holding only the rows read so far.
								int isConcerns = jsonObject_user.getInt("isConcerns");
								Map<String,Object> map = new HashMap<String,Object>();
								map.put("profileimngurl", profileimngurl);
								// Stored upper-cased for display; the click listener lower-cases
								// it again before passing it on.
								map.put("name", name.toUpperCase());
								map.put("username", username);
								// Groups whose name contains 老师 never show a follow label; for
								// other groups 0 gives "" and 1 gives "已关注".
								if(groupName.contains("老师")){
									map.put("isConcerns", "");
								}else{
									if(isConcerns == 0){
										map.put("isConcerns", "");
									}else if(isConcerns == 1){
										map.put("isConcerns", "已关注");
									}
								}
								child.add(map);
							}
							childs.add(child);
						}
						// Lets RecentChatFragment, if one exists, redraw now that the lists are
						// filled.
						if(RecentChatFragment.instance != null){
							RecentChatFragment.instance.refresh();
						}
						// The listener reads the groups and childs fields at click time, so it
						// always sees the latest reply; returning false leaves the click
						// unconsumed.
						listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
								String groupName = groups.get(groupPosition).get("titel");
								String username = childs.get(groupPosition)
										.get(childPosition).get("username").toString()
										.toLowerCase();
								String name = childs.get(groupPosition)
										.get(childPosition).get("name").toString()
										.toLowerCase();
								String isConcerns = childs.get(groupPosition)
										.get(childPosition).get("isConcerns").toString();
								String profileimngurl = childs.get(groupPosition)
										.get(childPosition).get("profileimngurl").toString();
								startActivityForResult(new Intent(getActivity(),
										ContactInfoActivity.class)
										.putExtra("groupName", groupName)
										.putExtra("profileimngurl", profileimngurl)
										.putExtra("userId",username)
										.putExtra("isConcerns", isConcerns)
										.putExtra("name", name)
										.putExtra("groupPosition", groupPosition)
										.putExtra("childPosition", childPosition),100);
								return false;
							}
						});
						// Binds each group's "titel" to text_header and each contact's name and
						// isConcerns to name_text and isguanzhu.
						adapter = new ExpandListViewAdapter(mcontext, listView, groups, R.layout.contact_header,
								new String[] { "titel" }, new int[] { R.id.text_header }, childs, R.layout.contact_child, 
								new String[] { "name","isConcerns" }, new int[] { R.id.name_text,R.id.isguanzhu });
						listView.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 101:
				progressDialog.dismiss();
				Toast.makeText(mcontext, "网络异常请稍候再试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * The dialog is created and shown on the calling thread before the worker starts, so the
	 * handler always has one to dismiss.
	 */
	private void ThreadContact(){
		setProgressDialog("提示", "正在获取数据...");
		progressDialog.show();
		Thread mThread = new Thread() {
			@Override
			public void run() {
				super.run();
				URLWrapper urlWrapper = new URLWrapper(ConstantHelper.CONTACT);
				urlWrapper.addParameter("username", username);
				urlWrapper.addParameter("role", role);
				HttpHelper2 httpHelper2 = new HttpHelper2();
				String returnString = httpHelper2.connectGet(urlWrapper.getRequestURL());
				// A null or empty reply is reported as message 101; anything else is passed on raw
				// as message 100 for the handler to parse.
				if (returnString != null && !returnString.equals("")){
					Message message = new Message();
					message.what = 100;
					message.obj = returnString;
					handler.sendMessage(message);
				}else{
					handler.obtainMessage(101).sendToTarget();
				}
			}
		};
		mThread.start();
	}
	
	private void setProgressDialog(String title, String message){
		progressDialog = new ProgressDialog(mcontext);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		// Cancelable, so the user can close the spinner with back while the request keeps running
		// and its reply is still handled.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	/**
	 * Linear scan over every group; hx_id is compared as given against the lower-cased, trimmed
	 * username, so callers must pass it in that form. Must not run before the first reply, since
	 * childs is null until then; returns null when no contact matches.
	 */
	public String getUserAvatarPathByUserName(String hx_id) {
		for(int i=0; i<childs.size(); i++){
			List<Map<String,Object>> list = childs.get(i);
			for(int j=0; j<list.size(); j++){
				Map<String,Object> map = list.get(j);
				String userId = (String)map.get("username");
				if(userId.toLowerCase().trim().equals(hx_id)){
					return (String)map.get("profileimngurl");
				}
			}
		}
		return null;
	}
	/**
	 * Same scan as the avatar lookup; returns the name in its stored upper-case form, or null when
	 * no contact matches.
	 */
	public String getNiceNameByUserName(String hx_id) {
		for(int i=0; i<childs.size(); i++){
			List<Map<String,Object>> list = childs.get(i);
			for(int j=0; j<list.size(); j++){
				Map<String,Object> map = list.get(j);
				String userId = (String)map.get("username");
				if(userId.toLowerCase().trim().equals(hx_id)){
					return (String)map.get("name");
				}
			}
		}
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences share = getActivity().getSharedPreferences(
				"MAIN", Context.MODE_PRIVATE);
		String profileimg = share.getString("profileimg", "");
		ImageLoader imageLoader = new ImageLoader(mcontext);
		imageLoader.DisplayImage(profileimg, image_ziliao);
	}
}
