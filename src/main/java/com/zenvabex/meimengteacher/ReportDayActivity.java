/*
 * Collects a teacher's daily report on a child or a whole class and submits it to the server.
 * Tapping a row opens either a picker dialog built from one of the option arrays or another
 * activity, and the chosen text is kept in that row's TextView. Send checks the seven fields in a
 * fixed order, then builds a GET request on a background thread. The Handler reads the reply back
 * on the main thread. `types` and `selectPerson`, set in onActivityResult, decide which username
 * the request carries.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReportDayActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	private ImageButton btn_back, btn_send;
	private TextView content_wushui, content_jiucancishu, content_yinshui,
			content_dabiancishu, content_qingxu,content_qita,content_fasonggei,title_main;
	private RelativeLayout relative_wushui, relative_jiucancishu,
			relative_yinshui, relative_dabiancishu, relative_qingxu, relative_qita,
			relative_fasonggei;

	private SharedPreferences sharepreference;
	private String username;

	/**
	 * Holds the raw "name" extra returned by the contact picker, and is passed back to it as
	 * "selected" so the earlier choice can be reopened.
	 */
	private String selectPerson;// 勾选的人
	private String nickname;// 发送给谁
	/**
	 * Stays 0 until a picker result arrives, so a report is treated as personal by default.
	 */
	private int types;// 保存的状态0为个人1为全班

	// 提示框
	private DisplayMetrics dm;
	private AlertDialog alertdialog;
	private ListView listview;
	// 进程条
	private ProgressDialog progressDialog;

	/**
	 * Each string is shown as one dialog row, and the tapped row's text is copied unchanged into
	 * the matching TextView and later sent as the request value.
	 */
	private String[] wushui = { "1小时", "1.5小时", "2小时", "3小时", "没有睡觉" };
	private String[] jiucancishu = { "1次", "2次", "3次", "4次", "5次", "没有就餐" };
	private String[] yinshui = { "1杯-2杯", "2杯-4杯", "4杯-6杯", "6杯-8杯", "8杯以上",
			"没有饮水" };
	private String[] dabiancishu = { "1次", "2次", "3次", "没有大便" };
	private String[] qingxu = { "一般", "高兴", "低落", "烦躁" };

	/**
	 * Shared by every picker dialog; showAlertDialog clears it first, so only the current dialog's
	 * rows are ever listed.
	 */
	List<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();

	private HashMap<String, Object> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportday);

		// username is "" when none has been stored.
		sharepreference = getSharedPreferences("MAIN", MODE_PRIVATE);
		// 获取用户名
		username = sharepreference.getString("username", "");

		// 返回键
		btn_back = (ImageButton) findViewById(R.id.back);
		btn_send = (ImageButton) findViewById(R.id.send);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		// 修改内容的布局
		content_wushui = (TextView) findViewById(R.id.content_wushui);
		content_jiucancishu = (TextView) findViewById(R.id.content_jiucancishu);
		content_yinshui = (TextView) findViewById(R.id.content_yinshui);
		content_dabiancishu = (TextView) findViewById(R.id.content_dabiancishu);
		content_qingxu = (TextView) findViewById(R.id.content_qingxu);
		content_qita = (TextView) findViewById(R.id.content_qita);
		content_fasonggei = (TextView) findViewById(R.id.content_fasonggei);

		// layout的布局
		relative_wushui = (RelativeLayout) findViewById(R.id.relative_wushui);
		relative_jiucancishu = (RelativeLayout) findViewById(R.id.relative_jiucancishu);
		relative_yinshui = (RelativeLayout) findViewById(R.id.relative_yinshui);
		relative_dabiancishu = (RelativeLayout) findViewById(R.id.relative_dabiancishu);
		relative_qingxu = (RelativeLayout) findViewById(R.id.relative_qingxu);
		relative_qita = (RelativeLayout) findViewById(R.id.relative_qita);
		relative_fasonggei = (RelativeLayout) findViewById(R.id.relative_fasonggei);

		relative_wushui.setOnClickListener(this);
		relative_jiucancishu.setOnClickListener(this);
		relative_yinshui.setOnClickListener(this);
		relative_dabiancishu.setOnClickListener(this);
		relative_qingxu.setOnClickListener(this);
		relative_qita.setOnClickListener(this);
		relative_fasonggei.setOnClickListener(this);

	}

	/**
	 * Only shows the message and makes the view focusable; it does not request focus or move to
	 * the view.
	 */
	private void setFocusable(TextView textview, String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		textview.setFocusable(true);
		textview.setFocusableInTouchMode(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		// 内容发送
		case R.id.send:
			// Checks run top to bottom and stop at the first empty field, so only one toast
			// appears per tap. For example, with the nap time set but the meal count empty, the
			// user sees the meal-count message and nothing is sent.
			if (StringUtil.getInstance().isEmpty(
					content_wushui.getText().toString().trim())) {
				setFocusable(content_wushui, "午睡时间不能为空");
			} else if (StringUtil.getInstance().isEmpty(
					content_jiucancishu.getText().toString().trim())) {
				setFocusable(content_jiucancishu, "就餐次数不能为空");
			} else if (StringUtil.getInstance().isEmpty(
					content_yinshui.getText().toString().trim())) {
				setFocusable(content_yinshui, "饮水杯数不能为空");
			} else if (StringUtil.getInstance().isEmpty(
					content_dabiancishu.getText().toString().trim())) {
				setFocusable(content_dabiancishu, "大便次数不能为空");
			} else if (StringUtil.getInstance().isEmpty(
					content_qingxu.getText().toString().trim())) {
				setFocusable(content_qingxu, "情绪表达不能为空");
			}else if(StringUtil.getInstance().isEmpty(
					content_qita.getText().toString().trim())){
				setFocusable(content_qita, "其他表现不能为空");
			}else if(StringUtil.getInstance().isEmpty(
					content_fasonggei.getText().toString().trim())){
				setFocusable(content_fasonggei, "发送给谁看不能为空");
			}else {

				// The dialog is shown before the thread starts and is dismissed by the handler
				// when message 100 or 101 arrives.
				setProgressDialog("提示", "正在发送中...");
				progressDialog.show();

				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						String requestUrl = ConstantHelper.DAY_NEWSPAPER;
						URLWrapper url = new URLWrapper(requestUrl);
						
						// For a whole-class report the logged-in username is sent; otherwise the
						// picker's raw selection string is sent in its place.
						if(types == 1){
							url.addParameter("username", username);
						}else{
							url.addParameter("username", selectPerson);
						}
						
						
						url.addParameter("sleeptime", content_wushui.getText()
								.toString());// 获得午睡时间
						url.addParameter("eatnum",
								content_jiucancishu.getText().toString());
						url.addParameter("drinknum",
								content_yinshui.getText().toString());
						url.addParameter("shitnum",
								content_dabiancishu.getText().toString());
						url.addParameter("mood", content_qingxu.getText()
								.toString());
						url.addParameter("other", content_qita.getText()
								.toString());
						// The creator is always the stored login name, even when that is ""
						// because nothing was saved.
						url.addParameter("createuname", username);
						url.addParameter("type", String.valueOf(types));

						HttpHelper2 http = new HttpHelper2();
						String returnString = http.connectGet(url
								.getRequestURL());

						// A null or empty body is reported as 101; any other body is passed as
						// text in message 100 for the handler to parse.
						if (returnString != null
								&& !returnString.equals("")) {
							Message message = new Message();
							message.what = 100;
							message.obj = returnString;
							handler.sendMessage(message);
						} else {
							handler.obtainMessage(101).sendToTarget();
						}
					}
				};
				thread.start();

			}
			break;
		// 午休时间
		case R.id.relative_wushui:
			// The third argument tells the item listener which TextView receives the pick: 1 nap,
			// 2 meals, 3 drinks, 4 bowel movements, 5 mood.
			showAlertDialog("午休时间", wushui,1);
			break;

		// 就餐次数
		case R.id.relative_jiucancishu:
			showAlertDialog("就餐次数", jiucancishu,2);
			break;
		// 饮水量
		case R.id.relative_yinshui:
			showAlertDialog("饮水杯数", yinshui,3);
			break;
		// 大便次数
		case R.id.relative_dabiancishu:
			showAlertDialog("大便次数", dabiancishu,4);
			break;
		// 情绪表达
		case R.id.relative_qingxu:
			showAlertDialog("情绪表达", qingxu,5);
			break;
		// 其他表现
		case R.id.relative_qita:
			// The returned text is matched in onActivityResult by resultCode 0, not by this
			// request code 11.
			Intent intent_Addinfo = new Intent(this,
					AddinfoActivity.class);
			intent_Addinfo.putExtra("title", "其他表现");
			startActivityForResult(intent_Addinfo, 11);
			break;
		// 发送给谁看
		case R.id.relative_fasonggei:

			// Request code 120; the picker's reply is recognised by resultCode 120.
			Intent intent = new Intent();
			intent.setClass(this, MultipleChoiceSelectContactsActivity.class);
			intent.putExtra("selected", selectPerson);
			intent.putExtra("nickname", nickname);
			startActivityForResult(intent, 120);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a list dialog from `arr`, with one row per string shown in the report_detaildata
	 * layout.
	 */
	private void showAlertDialog(String title, final String[] arr,final int type) {
		list_data.clear();
		View view = LayoutInflater.from(ReportDayActivity.this).inflate(
				R.layout.reportday_detail, null);

		title_main = (TextView) view.findViewById(R.id.title_main);
		title_main.setText(title);

		listview = (ListView) view.findViewById(R.id.listivew_reportday);

		for (int i = 0; i < arr.length; i++) {
			map = new HashMap<String, Object>();
			map.put("title", arr[i]);
			list_data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(ReportDayActivity.this,
				list_data, R.layout.report_detaildata, new String[] { "title" },
				new int[] { R.id.content });
		listview.setAdapter(adapter);

		// The dialog must be shown first so that its window exists before it is resized.
		alertdialog = showAlertDialog(view);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Window window = alertdialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// The size scales with the screen: a 1080×1920 display gives (int)(1080/1.2)=900 by
		// (int)(1920/1.3)=1476 pixels.
		window.setLayout((int) (dm.widthPixels / 1.2),
				(int) (dm.heightPixels / 1.3));
		
		
		
		// On a tap it marks the row with the selected image, copies the row text into the field
		// chosen by `type`, then closes the dialog. A `type` outside 1–5 only marks the row and
		// closes.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text = (TextView) view.findViewById(R.id.content);
				String string = text.getText().toString();

				ImageView image = (ImageView) view
						.findViewById(R.id.report_isselect);
				image.setBackgroundResource(R.drawable.xuanzhehou);
				
				if(type==1){
					content_wushui.setText(string);
				}else if(type==2){
					content_jiucancishu.setText(string);
				}else if(type==3){
					content_yinshui.setText(string);
				}else if(type==4){
					content_dabiancishu.setText(string);
				}else if(type==5){
					content_qingxu.setText(string);
				}
				
				alertdialog.dismiss();

			}
		});

	}

	/**
	 * Builds the dialog around the inflated view and shows it at once, returning the shown
	 * instance.
	 */
	private AlertDialog showAlertDialog(View view) {
		return new AlertDialog.Builder(this).setView(view).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first (non-repeated) back press finishes the activity, and the event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Closes a showing picker dialog and returns false, so the touch is not consumed and
		// normal handling continues.
		if (alertdialog != null && alertdialog.isShowing()) {
			alertdialog.dismiss();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode, not requestCode, and a result with no Intent is
		// ignored.
		if (data != null) {
			// 0是其他表现
			if (resultCode == 0) {
				content_qita.setText(data.getStringExtra("name"));
				// 120是发送给谁
			} else if (resultCode == 120) {
				selectPerson = data.getStringExtra("name");
				nickname = data.getStringExtra("nickname");
				// A selection containing "sendAll" means the whole class: it sets types to 1 and
				// shows the class label instead of the nickname.
				if(selectPerson.contains("sendAll")){
					types = 1;
					content_fasonggei.setText("全班级");
				}else{
					types = 0;
					content_fasonggei.setText(nickname);
				}	
			}
		}

	}

	// 进程条
	private void setProgressDialog(String title, String msg) {
		// A new dialog is created for each send. Because it is cancelable, the user can close it
		// while the request runs, and the handler still handles the reply.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	}

	// 提交日报后的结果处理
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 100:

				progressDialog.dismiss();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					System.out.println("msg.obj.toString()" + msg.obj.toString());
					// The report counts as accepted only when "code" is "0" and "msg" is
					// "success". Any other pair shows the server's msg and leaves the form open. A
					// reply that is not JSON, or lacks either key, throws and falls into the
					// network-error toast.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msgString = jsonObject.getString("msg");
					if (code.equals("0") && msgString.equals("success")) {
						Toast.makeText(ReportDayActivity.this, "提交成功", Toast.LENGTH_LONG).show();
						ReportDayActivity.this.finish();
					} else {
						Toast.makeText(ReportDayActivity.this, msgString, Toast.LENGTH_LONG)
								.show();
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ReportDayActivity.this, "网络异常请稍候再试", Toast.LENGTH_LONG).show();
				}
				break;
			// Sent when the GET returned nothing; only the spinner is closed, so the form stays
			// filled in for another try.
			case 101:
				progressDialog.dismiss();
				Toast.makeText(ReportDayActivity.this, "网络异常请稍候再试", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

}
