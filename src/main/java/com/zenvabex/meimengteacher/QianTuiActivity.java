/*
 * Marks parents as having left, reusing the arrival screen's layout with its title changed to 签退.
 * onCreate binds an empty list to the adapter, and a worker thread GETs the contact groups using
 * the stored username and role, posting message 100 or 101 to the handler. The handler parses the
 * parents group into rows. A tap on a row whose qtstatus is 2 POSTs the choice, and message 110
 * writes it back into qtstatus. Progress dialogs go through the ProgressDialogUtil singleton: one
 * is started before each request and stopped when any message arrives.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.bean.ContactEntity;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.utils.URLWrapper;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签退页面
 */
public class QianTuiActivity extends Activity implements View.OnClickListener {
	/**
	 * The adapter holds this same list, so handler appends show up after notifyDataSetChanged.
	 */
	private List<ContactEntity> data;
	private QianTuiAdapter adapter;
	/**
	 * Last choice from a row button, 0 or 1, shared by all row listeners and captured per request
	 * in sendRequest.
	 */
	private int status;
	/**
	 * Codes: 100 carries the contact JSON, 101 means an empty reply or unreadable data, and 110
	 * carries the leave POST reply with arg1 the position and arg2 the sent status.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Stopping here, before the switch, closes the dialog for every message code,
			// including failures.
			ProgressDialogUtil.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 100:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg1 = jsonObject.getString("msg");
					// Any other code or msg is ignored silently and leaves the list unchanged.
					if (code.equals("0") && msg1.equals("success")) {
						JSONArray jsonArray_data = jsonObject
								.getJSONArray("data");
						for (int i = 0; i < jsonArray_data.length(); i++) {
							JSONObject jsonObject_tilte = (JSONObject) jsonArray_data
									.opt(i);
							String groupName = jsonObject_tilte
									.getString("groupName");
							// Only groups whose trimmed name is 家长 are read; matching groups are
							// appended one after another.
							if (groupName.trim().equals("家长")) {
								JSONArray jsonArray_userList = jsonObject_tilte
										.getJSONArray("userList");
								for (int j = 0; j < jsonArray_userList.length(); j++) {
									ContactEntity contact = new ContactEntity();
									JSONObject jsonObject_user = (JSONObject) jsonArray_userList
											.opt(j);
									String username = jsonObject_user
											.getString("username");
									String name = jsonObject_user
											.getString("name");
									String profileimngurl = jsonObject_user
											.getString("profileimngurl");
									// A missing or non-numeric qdstatus or qtstatus throws
									// JSONException and ends the parse, keeping rows added so far.
									int qdstatus = jsonObject_user
											.getInt("qdstatus");
									int qtstatus = jsonObject_user
											.getInt("qtstatus");
									contact.setUsername(username);
									contact.setName(name);
									contact.setQdstatus(qdstatus);
									contact.setQtstatus(qtstatus);
									contact.setProfileimngurl(profileimngurl);
									data.add(contact);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is shown with the same toast as a network failure.
					handler.obtainMessage(101).sendToTarget();
				}
				break;
			case 101:
				Toast.makeText(QianTuiActivity.this, "网络异常请稍候再试",
						Toast.LENGTH_LONG).show();
				break;
			// 发送消息返回
			case 110:
				ProgressDialogUtil.getInstance().stopProgressDialog();
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg1 = jsonObject.getString("msg");
					if (code.equals("0") && msg1.equals("success")) {
						// After this write qtstatus is 0 or 1, so the row's listener ignores
						// further taps.
						data.get(msg.arg1).setQtstatus(msg.arg2);
						adapter.notifyDataSetChanged();
					} else {
						// Unlike the arrival screen, the server's own msg text is shown when the
						// request is rejected.
						Toast.makeText(QianTuiActivity.this, msg1,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(101).sendToTarget();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		// The shared qiandao layout is reused, and only its title text changes here.
		title.setText("签退");
		ListView listView = (ListView) findViewById(R.id.home_expandableListView);

		data = new ArrayList<ContactEntity>();
		adapter = new QianTuiAdapter(this, data);
		listView.setAdapter(this.adapter);
		ThreadQiantui();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes a query value as UTF-8, so "a b" becomes "a+b"; a null value becomes the text null.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 动态获取通讯录
	 */
	private void ThreadQiantui() {
		ProgressDialogUtil.getInstance().startProgressDialog(this, "提示",
				"正在获取数据...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Reads role and username from the MAIN preferences; absent keys are sent as empty
				// strings.
				SharedPreferences shareperference = getSharedPreferences("MAIN",
						Context.MODE_PRIVATE);
				String role = shareperference.getString("role", "");
				String username = shareperference.getString("username", "");
				URLWrapper url = new URLWrapper(
						ConstantHelper.CONTACT);
				url.addParameter("username", username);
				url.addParameter("role", role);
				String returnString = new HttpHelper2()
						.connectGet(url.getRequestURL());
				// A null or empty body skips parsing and shows the failure toast.
				if (returnString == null || returnString.equals("")) {
					handler.obtainMessage(101).sendToTarget();
				} else {
					Message message = new Message();
					message.what = 100;
					message.obj = returnString;
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	/**
	 * 适配器
	 */
	private class QianTuiAdapter extends BaseAdapter {
		private Context context;
		private List<ContactEntity> data;

		public QianTuiAdapter(Context context, List<ContactEntity> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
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
			// Only inflates when no recycled view is supplied; all fields and listeners are reset
			// below for the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.qiantui_child, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.user_icon);
			TextView textView = (TextView) convertView
					.findViewById(R.id.user_name);
			ImageButton weitui = (ImageButton) convertView
					.findViewById(R.id.weitui_image);
			ImageButton yitui = (ImageButton) convertView
					.findViewById(R.id.yitui_iamge);
			ContactEntity contact = data.get(position);
			textView.setText(contact.getName());
			ImageLoader imageLoad = new ImageLoader(context);
			imageLoad.DisplayImage(contact.getProfileimngurl(), image);
			// 根据签退状态来确定图片
			if (contact.getQtstatus() == 1) {// 已归
				yitui.setBackgroundResource(R.drawable.yituixiao1);
				weitui.setBackgroundResource(R.drawable.weituixiao);
			} else if (contact.getQtstatus() == 0) {// 未归
				yitui.setBackgroundResource(R.drawable.yituixiao);
				weitui.setBackgroundResource(R.drawable.weituixiao1);
			} else {
				yitui.setBackgroundResource(R.drawable.yituixiao);
				weitui.setBackgroundResource(R.drawable.weituixiao);
			}
			// New listeners on every bind keep a recycled row from acting on its previous
			// position.
			yitui.setOnClickListener(new Listener(position));
			weitui.setOnClickListener(new Listener(position));
			return convertView;
		}

		/**
		 * item监听器
		 */
		private class Listener implements View.OnClickListener {
			private int position;

			public Listener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Checked at tap time, so only rows still at 2 send a request.
				int qtstatus = data.get(position).getQtstatus();
				if (qtstatus == 2) {
					switch (v.getId()) {
					case R.id.weitui_image:
						// 未归--->0
						status = 0;
						break;
					case R.id.yitui_iamge:
						// 已归--->1
						status = 1;
						break;
					default:
						break;
					}
					// Example: username "a b" with the left button pressed gives QIANTUI_NEWSPAPER
					// followed by ?username=a+b&qtstatus=1.
					String action = ConstantHelper.QIANTUI_NEWSPAPER + "?username="
							+ encodeParam(data.get(position).getUsername())
							+ "&qtstatus="
							+ String.valueOf(status);
					ProgressDialogUtil.getInstance().startProgressDialog(
							QianTuiActivity.this, "提示", "正在发送...");
					this.sendRequest(action);
				}
			}

			private void sendRequest(final String action) {
				// Captured before the thread runs, so later taps that change status cannot alter
				// this request's reply handling.
				final int sentStatus = status;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Parameters travel in the URL; the body argument is null.
						String returnString = HttpUtil.getInstance()
								.sendPostRequest(action, null);
						if (StringUtil.getInstance().isEmpty(returnString)) {
							handler.obtainMessage(101).sendToTarget();
						} else {
							Message message = new Message();
							message.what = 110;
							message.obj = returnString;
							message.arg1 = position;
							message.arg2 = sentStatus;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	}
}
