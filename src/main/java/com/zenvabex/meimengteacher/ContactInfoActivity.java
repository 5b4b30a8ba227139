/*
 * Shows one contact's profile and lets the user follow or unfollow them, call them or open a chat.
 * onCreate reads the name, userId, avatar URL, follow state, group name and list positions from
 * the Intent. It sets labels and row visibility from whether the group name contains "家长" and from
 * the current user's stored role, then starts a background profile request. Worker threads report
 * back through handler codes: HTTP_REQUEST_SUCCESS or HTTP_REQUEST_FAILURE for the profile, and
 * 400 or 300 for the follow toggle. The type field holds the follow state that back() returns to
 * the caller with result code 110.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.activity.ChatActivity;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.ProgressDialogUtil;
import com.selrelio.util.SharedPreferencesUtil;
import com.selrelio.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 联系人信息详情页面
 */
public class ContactInfoActivity extends Activity {

	private String username;
	/**
	 * Follow state: "0" means followed (yesattention icon, and back() reports "已关注") and "1" means
	 * not followed. It is sent as the type parameter of the toggle request and flipped after each
	 * successful toggle.
	 */
	private String type = "0";
	private ImageView imageView;
	private String groupName;
	/**
	 * Current user's role, read from SharedPreferences in onCreate before the profile request
	 * starts, so it is set by the time the handler reads it.
	 */
	private String myRole;
	/**
	 * Filled only when a profile response is parsed; until then the call buttons show the
	 * "联系电话不正确" toast instead of dialing.
	 */
	private String tel;
	/**
	 * Runs on the main thread and first stops the progress dialog for every message, including the
	 * 300 and 400 results of the follow toggle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().stopProgressDialog();
			switch (msg.what) {
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				JSONObject obj;
				try {
					String json = (String) msg.obj;
					obj = new JSONObject(json);
					int code = obj.getInt("code");
					String status = obj.getString("msg");
					// A reply counts as success only when code is 0 and msg is "success";
					// otherwise the server's msg is shown as a toast.
					if (status.equals("success") && code == 0) {
						String data = obj.getString("data");
						if (!StringUtil.getInstance().isEmpty(data)) {
							obj = new JSONObject(data);
							TextView remarkView = (TextView) findViewById(R.id.remark);
							TextView guominshiView = (TextView) findViewById(R.id.activity_allergys);
							TextView addressView = (TextView) findViewById(R.id.address);
							TextView telView = (TextView) findViewById(R.id.activity_phone);
							TextView nicenameView = (TextView) findViewById(R.id.activity_name);
							TextView parentView = (TextView) findViewById(R.id.activity_parent_name);
							
							String role = obj.getString("role");
							String nickname = obj.getString("nickname");
							tel = obj.getString("tel");
							// Role "0" contacts fill the parent-style rows: remark, allergy
							// history, home address and parent name.
							if (role.equals("0")) {
								String address = obj.getString("address");
								String guominshi = obj.getString("guominshi");
								String remark = obj.getString("remark");
								String parentName = obj.getString("parentname");
								remarkView.setText(remark);
								guominshiView.setText(guominshi);
								addressView.setText(address);
								parentView.setText(parentName);
							}else{
								// When both the viewer and the contact have role 2 or 3, the
								// address and extra rows are hidden. For other contacts, a role
								// 2/3 viewer sees classes in the address row and jifen in the
								// remark row, matching the 班级 and 积分 labels set in onCreate.
								if (myRole.equals("2") || myRole.equals("3")) {
									if (role.equals("2") || role.equals("3")) {
										findViewById(R.id.relative_address).setVisibility(View.GONE);
										findViewById(R.id.teacher_addinfo).setVisibility(View.GONE);
									}else{
										String jifen = obj.getString("jifen");
										String classes = obj.getString("classes");
										addressView.setText(classes);
										TextView remark = (TextView) findViewById(R.id.remark);
										remark.setText(jifen);
									}
								}
								// For every non-"0" contact the allergy row shows the
								// kindergarten; onCreate relabels that row 幼儿园 for non-parent
								// groups.
								TextView allergys = (TextView) findViewById(R.id.activity_allergys);
								String	kindergarten = obj.getString("kindergarten");
								allergys.setText(kindergarten);
							}
							telView.setText(tel);
							// Falls back to the userId when the nickname is empty.
							nicenameView.setText(StringUtil.getInstance().isEmpty(nickname) ? username : nickname);
						}else{
							ToastUtil.show(ContactInfoActivity.this, status);
						}
					}else{
						ToastUtil.show(ContactInfoActivity.this, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
				}
				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				ToastUtil.show(ContactInfoActivity.this, "获取用户信息失败，请检查网络连接");
				break;
			// Follow request returned an empty body, or its reply failed to parse.
			case 300:
				ToastUtil.show(ContactInfoActivity.this, "获取用户信息失败，请检查网络连接");
				break;
			case 400:
				JSONObject obj1;
				try {
					String result = (String) msg.obj;
					obj1 = new JSONObject(result);
					int statusCode = obj1.getInt("code");
					String statusMsg = obj1.getString("msg");
					if (statusMsg.equals("success") && statusCode == 0) {
						// The request was sent with the old type, so type "1" means a follow was
						// requested and success now shows the followed icon. For example, "1"
						// becomes "0" with yesattention, and "0" becomes "1" with
						// guangzhuattention_no.
						if (type.equals("1")) {
							type = "0";
							imageView.setBackgroundResource(R.drawable.yesattention);
						}else{
							type = "1";
							imageView.setBackgroundResource(R.drawable.guangzhuattention_no);
						}
					ToastUtil.show(ContactInfoActivity.this, "操作成功");
					}else{
						ToastUtil.show(ContactInfoActivity.this, statusMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(300);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Echoed back in the result so the caller can locate the list row this contact came from.
	 */
	private int groupPosition;
	private int childPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info);
		imageView = (ImageView) findViewById(R.id.isConcerns);
		Intent intent = getIntent();
		groupPosition = intent.getIntExtra("groupPosition", 0);
		childPosition = intent.getIntExtra("childPosition", 0);
		// The name and groupName extras are dereferenced directly, so a missing one throws a
		// NullPointerException.
		String name = intent.getStringExtra("name").toUpperCase();
		username = intent.getStringExtra("userId");
		String isConcerns = intent.getStringExtra("isConcerns");
		TextView student_name = (TextView) findViewById(R.id.student_name);
		TextView family_address = (TextView) findViewById(R.id.family_address);
		TextView suozaibanji = (TextView) findViewById(R.id.suozaibanji);
		TextView guominshi = (TextView) findViewById(R.id.guominshi);
		TextView remark = (TextView) findViewById(R.id.remark_msg);
		groupName = intent.getStringExtra("groupName");
		// Only parent groups keep the follow icon; its initial state comes from the isConcerns
		// extra being exactly "已关注".
		if (groupName.contains("家长")) {
			if ("已关注".equals(isConcerns)) {
				type = "0";
				imageView.setBackgroundResource(R.drawable.yesattention);
			}else{
			type = "1";
				imageView.setBackgroundResource(R.drawable.guangzhuattention_no);
			}
			suozaibanji.setText("家长姓名");
			student_name.setText("学生姓名");
			family_address.setText("家庭地址");
		}
		else{
			imageView.setVisibility(View.GONE);
			findViewById(R.id.contanct_person).setVisibility(View.GONE);
			findViewById(R.id.relative_address).setVisibility(View.GONE);
			student_name.setText("姓        名");
			guominshi.setText("幼  儿  园");
			guominshi.setVisibility(View.VISIBLE);
			findViewById(R.id.teacher_addinfo).setVisibility(View.GONE);
		}
		// 当前用户角色为2或3时，显示班级和积分信息
		 myRole = SharedPreferencesUtil.getInstance().getString("role");
		// Roles 2 and 3 override the group-based layout: the follow icon is hidden even for parent
		// groups, and the class, allergy and extra rows are shown again.
		if (myRole.equals("2") || myRole.equals("3")) {
			imageView.setVisibility(View.GONE);
			family_address.setText("班        级");
			remark.setText("积        分");
			findViewById(R.id.relative_address).setVisibility(View.VISIBLE);
			findViewById(R.id.teacher_guomingshi).setVisibility(View.VISIBLE);
			findViewById(R.id.teacher_addinfo).setVisibility(View.VISIBLE);
		}
		String profileimngurl = intent.getStringExtra("profileimngurl");
		TextView title = (TextView) findViewById(R.id.title_head_name);
		title.setText(name);
		TextView nameView = (TextView) findViewById(R.id.activity_student_name);
		nameView.setText(name);
		ImageButton imageButton = (ImageButton) findViewById(R.id.activity_head_ib);
		ImageLoader loader = new ImageLoader(this);
		loader.DisplayImage(profileimngurl, imageButton);
		// The handler stops this dialog when either profile result arrives.
		queryUserInfoByUserName(username);
		ProgressDialogUtil.getInstance().startProgressDialog(this, "提示",
				"正在获取用户信息...");
	}

	/**
	 * Appends the URL-encoded username to PERSONMESG and posts with a null body on a worker
	 * thread. An empty reply is reported as HTTP_REQUEST_FAILURE, and anything else is handed to
	 * the handler unparsed.
	 */
	private void queryUserInfoByUserName(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String action = ConstantHelper.PERSONMESG + "username="
						+ encodeParam(username);
				String json = HttpUtil.getInstance().sendPostRequest(action,
						null);
				if (StringUtil.getInstance().isEmpty(json)) {
					handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
				}else{
					Message msg = Message.obtain();
					msg.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
					msg.obj = json;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Posts the prepared follow URL on a worker thread: an empty reply maps to 300, and any other
	 * reply goes to the handler as 400 for parsing.
	 */
	private void attention(final String action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = HttpUtil.getInstance().sendPostRequest(action,
						null);
				if (StringUtil.getInstance().isEmpty(json)) {
					handler.sendEmptyMessage(300);
				}else{
					Message msg = Message.obtain();
					msg.what = 400;
					msg.obj = json;
					handler.sendMessage(msg);
				}
			}
		}).start();

		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_head_imageview:
			back();
			break;
		case R.id.isConcerns:
			// Sends the current type; the handler flips it only after the server confirms.
			String action = ConstantHelper.CONCERN + "?xsname=" + encodeParam(username)
					+ "&type=" + type;
			attention(action);
			ProgressDialogUtil.getInstance().startProgressDialog(this, "提示", "操作进行中...");
			break;
		case R.id.activity_message:
			startActivity(new Intent(this, ChatActivity.class).putExtra(
					"userId", username));
			break;
		case R.id.activity_call:
		// Both call buttons use ACTION_DIAL, which opens the dialer with the number filled in
		// rather than placing the call.
		case R.id.yz_phone_call:
			if ( StringUtil.getInstance().isEmpty(tel)) {
				ToastUtil.show(this, "联系电话不正确！");
			}else{
				Uri uri = Uri
						.parse(new StringBuilder().append("tel:").append(tel).toString());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// back() finishes the activity, and the key event is still passed on to super.
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * UTF-8 URL encoding for query values. Null is returned unchanged, which string concatenation
	 * then writes as "null"; if the encoding is unsupported, the raw value is used.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void back() {
		String concernState = "";
		// Only "0" maps to "已关注"; "1" is returned as an empty string.
		if (type.equals("0") ) {
			concernState = "已关注";
		}
		setResult(
				110,
				new Intent(this, MainActivity.class).putExtra("isConcerns",
						concernState).putExtra("groupPosition", groupPosition).putExtra("childPosition", childPosition));
		finish();
	}
}
