/*
 * Shows a list of parent contacts, each row with two buttons for marking arrival, and sends the
 * chosen mark to the server. onCreate wires an empty list into the adapter and starts a background
 * GET for the contact groups. The worker thread reports back through the handler with message 100
 * (reply body) or 101 (empty reply), and the handler, on the main thread, fills the shared list
 * and refreshes the adapter. A tap on a row whose qdstatus is 2 stores the choice in the status
 * field, POSTs it, and message 110 writes the new qdstatus into that row.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到页面
 */
public class QianDaoActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	/**
	 * Same list instance the adapter holds, so appending here and calling notifyDataSetChanged is
	 * what makes rows appear.
	 */
	private List<ContactEntity> data;
	private QianDaoAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Last choice from a row button, 0 or 1, shared by every row listener and copied into each
	 * request before its thread starts.
	 */
	private int status;
	/**
	 * Message codes: 100 carries the contact JSON, 101 means an empty reply or unreadable data,
	 * and 110 carries the reply to an arrival POST with arg1 the row position and arg2 the status
	 * that was sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 100:
				// Dismissed before parsing, so the dialog closes whether the parse succeeds or
				// fails.
				if (QianDaoActivity.this.progressDialog != null
						&& QianDaoActivity.this.progressDialog.isShowing()) {
					QianDaoActivity.this.progressDialog.dismiss();
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg1 = jsonObject.getString("msg");
					// A reply with any other code or msg is dropped with no toast, and the list
					// stays as it was.
					if (code.equals("0") && msg1.equals("success")) {
						JSONArray jsonArray_data = jsonObject
								.getJSONArray("data");
						for (int i = 0; i < jsonArray_data.length(); i++) {
							JSONObject jsonObject_tilte = (JSONObject) jsonArray_data
									.opt(i);
							String groupName = jsonObject_tilte
									.getString("groupName");
							// Only groups whose trimmed name equals 家长 become rows; if several
							// match, all their users are appended in reply order.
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
									// getInt throws JSONException when the field is missing or
									// cannot be read as a number, which stops the whole parse;
									// rows already added stay in the list.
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
					// Any malformed field is reported with the same network-failure toast as an
					// empty reply.
					handler.obtainMessage(101).sendToTarget();
				}
				break;
			case 101:
				if (QianDaoActivity.this.progressDialog != null
						&& QianDaoActivity.this.progressDialog.isShowing()) {
					QianDaoActivity.this.progressDialog.dismiss();
				}
				Toast.makeText(QianDaoActivity.this, "网络异常请稍候再试",
						Toast.LENGTH_LONG).show();
				break;
			// 发送消息返回
			case 110:
				if (QianDaoActivity.this.progressDialog != null
						&& QianDaoActivity.this.progressDialog.isShowing()) {
					QianDaoActivity.this.progressDialog.dismiss();
				}
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg1 = jsonObject.getString("msg");
					if (code.equals("0") && msg1.equals("success")) {
						// Once qdstatus is 0 or 1 the row's listener stops sending, because it
						// acts only on qdstatus 2.
						data.get(msg.arg1).setQdstatus(msg.arg2);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(QianDaoActivity.this, "系统异常",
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

		this.back = (ImageButton) findViewById(R.id.back);
		this.back.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.home_expandableListView);

		data = new ArrayList<ContactEntity>();
		adapter = new QianDaoAdapter(this, data);
		listView.setAdapter(adapter);
		// The fetch runs once per screen creation; nothing else refills the list.
		ThreadQiandao();
	}

	/**
	 * 动态获取通讯录
	 */
	private void ThreadQiandao() {

		startProgressDialog("提示", "正在获取数据...");
		this.progressDialog.show();

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				URLWrapper url = new URLWrapper(
						ConstantHelper.CONTACT);
				// Reads the saved role and username from the MAIN preferences file; missing keys
				// become empty strings and are still sent as parameters.
				SharedPreferences shareperference = QianDaoActivity.this
						.getSharedPreferences("MAIN", Context.MODE_PRIVATE);
				String role = shareperference.getString("role", "");
				String username = shareperference.getString("username", "");
				url.addParameter("username", username);
				url.addParameter("role", role);
				String returnString = new HttpHelper2()
						.connectGet(url.getRequestURL());
				// A reply that StringUtil judges empty goes straight to the failure toast without
				// any parsing.
				if (StringUtil.getInstance().isEmpty(returnString)) {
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
	 * Builds a new cancelable spinner dialog on each call and replaces the field, so the handler
	 * only ever dismisses the most recent one.
	 */
	private void startProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * URL-encodes a query value as UTF-8, so "a b" becomes "a+b". A null value becomes the text
	 * null through String.valueOf.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on the platform, so this rethrow only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 适配器
	 */
	private class QianDaoAdapter extends BaseAdapter {
		private Context context;
		private List<ContactEntity> data;

		public QianDaoAdapter(Context context, List<ContactEntity> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered; every view below is rebound in full,
			// listeners included, so nothing from the previous row carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.qiandao_child, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.qiandao_image);
			ImageButton weidao = (ImageButton) convertView
					.findViewById(R.id.weidao);
			ImageButton yidao = (ImageButton) convertView
					.findViewById(R.id.yidao);
			TextView textView = (TextView) convertView
					.findViewById(R.id.qiandao_text);
			textView.setText(data.get(position).getName());
			// A new ImageLoader is created on each bind to load the avatar into this row's image.
			ImageLoader imageLoad = new ImageLoader(context);
			imageLoad.DisplayImage(data.get(position).getProfileimngurl(),
					image);
			// 根据签到状态来确定图片
			if (data.get(position).getQdstatus() == 1) {// 已签到
				yidao.setBackgroundResource(R.drawable.yidaoxiao1);
				weidao.setBackgroundResource(R.drawable.weidaoxiao);
			} else if (data.get(position).getQdstatus() == 0) {// 未到
				weidao.setBackgroundResource(R.drawable.weidaoxiao1);
				yidao.setBackgroundResource(R.drawable.yidaoxiao);
			} else {
				yidao.setBackgroundResource(R.drawable.yidaoxiao);
				weidao.setBackgroundResource(R.drawable.weidaoxiao);
			}
			// Fresh listeners tied to this position on every bind, so a recycled view never
			// reports an old row.
			yidao.setOnClickListener(new Listener(position));
			weidao.setOnClickListener(new Listener(position));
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
				// Status is read at tap time, so rows already marked 0 or 1 ignore further taps.
				int qdstatus = data.get(position).getQdstatus();
				if (qdstatus == 2) {
					switch (v.getId()) {
					case R.id.weidao:
						// 未到--->0
						status = 0;
						break;
					case R.id.yidao:
						// 已到--->1
						status = 1;
						break;
					default:
						break;
					}
					// Example: username "a b" with the absent button pressed gives
					// QIANDAO_NEWSPAPER followed by ?username=a+b&qdstatus=0.
					String action = ConstantHelper.QIANDAO_NEWSPAPER + "?username="
							+ encodeParam(data.get(position).getUsername())
							+ "&qdstatus="
							+ String.valueOf(status);
					startProgressDialog("提示", "正在发送...");
					this.sendRequest(action);
				}
			}

			/**
			 * status is copied before the thread starts, so a tap on another row during the
			 * request cannot change what this reply writes back.
			 */
			private void sendRequest(final String action) {
				final int sentStatus = status;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// All parameters travel in the URL; the body argument is null.
						String returnString = HttpUtil.getInstance()
								.sendPostRequest(action, null);
						if (StringUtil.getInstance().isEmpty(returnString)) {
							handler.obtainMessage(101).sendToTarget();
						} else {
							Message message = new Message();
							message.what = 110;
							message.obj = returnString;
							// The position lets the handler update the same row once the reply
							// arrives.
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
