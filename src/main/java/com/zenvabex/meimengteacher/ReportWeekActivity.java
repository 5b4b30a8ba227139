/*
 * Collects a teacher's weekly report, made of per-subject notes and an in-school performance
 * summary, and submits it as query parameters of one GET request. Each row opens a picker or
 * editor screen with its own request code, and onActivityResult maps that code back to the
 * matching TextView or to the recipient fields. The send button needs a recipient label first. It
 * then shows a spinner and runs a background thread that builds the URL from the TextViews,
 * `types` and `selectPerson`, calls HttpHelper2, and posts the reply to `handler` as what 100
 * (non-empty) or 101 (null or empty). The handler runs on the main thread, where it parses the
 * JSON reply, shows a toast and, for 100, closes the screen.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import org.json.JSONObject;

/*
 * 
 * 周报表：教师每周反馈信息
 * 
 */
public class ReportWeekActivity extends Activity implements View.OnClickListener {
	/**
	 * Accumulates "label:value," pairs from the performance screen; this buffer, not the text of
	 * `biaoxian`, is what gets sent as the "biaoxian" parameter. It is reset only when a result
	 * carries count == 2, so other results append onto earlier content.
	 */
	private StringBuffer zaiyuanPerforments2 = new StringBuffer();
	/**
	 * Holds the last "count" extra from the performance screen (0 when the extra is absent); it is
	 * only compared against 2.
	 */
	private int count = 1;
	private SharedPreferences sharepreference;
	/**
	 * 1 when the picked recipient means the whole class, otherwise 0 or the parsed "type" extra;
	 * it is sent as "type" and chooses which username is sent. Stays 0 until a result sets it.
	 */
	private int types;
	private String nickname;
	private LinearLayout health_linear, sports_linear, english_linear,
			chinese_linear, math_linear, sincence_linear, music_linear,
			paint_linear, shehui_linear, chuqin_linear, biaoxian_linear,
			jiayuan_linear, fasong_linear;
	private ImageButton back_btn, send_reportweek;
	private TextView Healthy, sports, English, Chinese, math, Science, Music,
			Fine_Arts, Sociology, Attendance, biaoxian, home_Education,
			fasong_persion;
	/**
	 * Raw "name" extra from the contact picker; it is sent as username when `types` is not 1, and
	 * handed back to the picker as "selected".
	 */
	private String selectPerson;
	private ProgressDialog progressDialog;
	/**
	 * A no-arg Handler binds to the looper of the thread that builds it, which is the main thread
	 * during activity construction, so the toasts and dialog calls below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// what 100 carries the non-empty server reply in obj.
			case 100:
				progressDialog.dismiss();

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					System.out.println("msg.obj.toString()" + msg.obj.toString());
					// A reply like {"code":"0","msg":"success"} gives the success toast, and
					// {"code":"1","msg":"fail"} gives the error toast. A missing key or non-JSON
					// text makes getString or the constructor throw JSONException, which lands in
					// the same error toast.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg2 = jsonObject.getString("msg");
					if (code != null && code.equals("0") && msg2 != null
							&& msg2.equals("success")) {
						Toast.makeText(ReportWeekActivity.this, "提交成功", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ReportWeekActivity.this, "系统异常", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(ReportWeekActivity.this, "系统异常", Toast.LENGTH_LONG).show();
				}
				// Runs after every non-empty reply, success or not, so the screen closes and its
				// entered data is dropped.
				finish();

				break;
			// what 101 means the GET returned null or an empty string; the screen stays open with
			// its data kept, so the user can press send again.
			case 101:
				progressDialog.dismiss();
				Toast.makeText(ReportWeekActivity.this, "网络异常请稍候再试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Read from the "MAIN" preferences, falling back to an empty string if no value is stored; it
	 * is always sent as createuname, and also as username for whole-class sends.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportweek);
		sharepreference = getSharedPreferences("MAIN", MODE_PRIVATE);
		username = sharepreference.getString("username", "");

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		send_reportweek = (ImageButton) findViewById(R.id.send_reportweek);
		back_btn.setOnClickListener(this);
		send_reportweek.setOnClickListener(this);

		biaoxian_linear = (LinearLayout) findViewById(R.id.biaoxian_linear);
		biaoxian_linear.setOnClickListener(this);
		health_linear = (LinearLayout) findViewById(R.id.health_linear);
		sports_linear = (LinearLayout) findViewById(R.id.sports_linear);
		english_linear = (LinearLayout) findViewById(R.id.english_linear);
		chinese_linear = (LinearLayout) findViewById(R.id.chinese_linear);
		math_linear = (LinearLayout) findViewById(R.id.math_linear);
		sincence_linear = (LinearLayout) findViewById(R.id.sincence_linear);
		music_linear = (LinearLayout) findViewById(R.id.music_linear);
		paint_linear = (LinearLayout) findViewById(R.id.paint_linear);
		shehui_linear = (LinearLayout) findViewById(R.id.shehui_linear);
		chuqin_linear = (LinearLayout) findViewById(R.id.chuqin_linear);
		jiayuan_linear = (LinearLayout) findViewById(R.id.jiayuan_linear);
		fasong_linear = (LinearLayout) findViewById(R.id.fasong_linear);
		fasong_persion = (TextView) findViewById(R.id.fasong_persion);

		health_linear.setOnClickListener(this);
		sports_linear.setOnClickListener(this);
		english_linear.setOnClickListener(this);
		chinese_linear.setOnClickListener(this);
		math_linear.setOnClickListener(this);
		sincence_linear.setOnClickListener(this);
		music_linear.setOnClickListener(this);
		paint_linear.setOnClickListener(this);
		shehui_linear.setOnClickListener(this);
		chuqin_linear.setOnClickListener(this);
		jiayuan_linear.setOnClickListener(this);
		fasong_linear.setOnClickListener(this);

		Healthy = (TextView) findViewById(R.id.Healthy);
		sports = (TextView) findViewById(R.id.sports);
		English = (TextView) findViewById(R.id.English);
		Chinese = (TextView) findViewById(R.id.Chinese);
		Science = (TextView) findViewById(R.id.Science);
		math = (TextView) findViewById(R.id.math);
		Fine_Arts = (TextView) findViewById(R.id.Fine_Arts);
		Music = (TextView) findViewById(R.id.Music);
		Sociology = (TextView) findViewById(R.id.Sociology);
		Attendance = (TextView) findViewById(R.id.Attendance);
		biaoxian = (TextView) findViewById(R.id.biaoxian);
		home_Education = (TextView) findViewById(R.id.home_Education);
		fasong_persion = (TextView) findViewById(R.id.fasong_persion);

	}

	@Override
	public void onClick(View v) {
		// Request codes tie each row to its branch in onActivityResult: 1–10 for the subject rows,
		// 12 for performance, 13 for home-school notes, and 0 for the recipient picker. Changing a
		// code here needs the matching branch changed there.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_reportweek:
			// fasong_persion is filled only by onActivityResult, so empty text means no recipient
			// has been picked yet.
			if (StringUtil.getInstance().isEmpty(
					fasong_persion.getText().toString())) {
				Toast.makeText(ReportWeekActivity.this, "请选择发送人", Toast.LENGTH_SHORT).show();
			} else {
				// setProgressDialog builds a new dialog on each send; since it is cancelable, back
				// hides it while the thread keeps running.
				setProgressDialog("提示", "正在发送...");
				progressDialog.show();
				// The thread reads the TextViews and fields when it runs, not when the button was
				// clicked.
				new Thread() {
					public void run() {
						super.run();
						URLWrapper url = new URLWrapper(
								ConstantHelper.WEEK_NEWSPAPER);
						url.addParameter("createuname", username);
						// An empty subject field is replaced by the "未填写" placeholder so the
						// server gets a non-empty value. kaoqin and biaoxian below send an empty
						// string instead.
						url.addParameter(						"sport",
								StringUtil.getInstance().isEmpty(
										sports.getText().toString()) ? "未填写"
										: sports.getText().toString());
						url.addParameter(
								"health",
								StringUtil.getInstance().isEmpty(
										Healthy.getText().toString()) ? "未填写"
										: Healthy.getText().toString());
						url.addParameter("english", StringUtil.getInstance()
								.isEmpty(English.getText().toString()) ? "未填写"
								: English.getText().toString());
						url.addParameter("yuwen", StringUtil.getInstance()
								.isEmpty(Chinese.getText().toString()) ? "未填写"
								: Chinese.getText().toString());
						url.addParameter("math", StringUtil.getInstance()
								.isEmpty(math.getText().toString()) ? "未填写" : math
								.getText().toString());
						url.addParameter("kexue", StringUtil.getInstance()
								.isEmpty(Science.getText().toString()) ? "未填写"
								: Science.getText().toString());
						url.addParameter("music", StringUtil.getInstance()
								.isEmpty(Music.getText().toString()) ? "未填写"
								: Music.getText().toString());
						url.addParameter("paint", StringUtil.getInstance()
								.isEmpty(Fine_Arts.getText().toString()) ? "未填写"
								: Fine_Arts.getText().toString());
						url.addParameter("shehui", StringUtil.getInstance()
								.isEmpty(Sociology.getText().toString()) ? "未填写"
								: Sociology.getText().toString());
						url.addParameter(
								"kaoqin",
								StringUtil.getInstance().isEmpty(
										Attendance.getText().toString()) ? ""
										: Attendance.getText().toString());
						// The TextView only decides empty versus filled; the value sent is the
						// buffer, whose text onActivityResult also put into that TextView.
						url.addParameter(
								"biaoxian",
								StringUtil.getInstance().isEmpty(
										biaoxian.getText().toString()) ? ""
										: zaiyuanPerforments2.toString());
						url.addParameter("jiayuangongyu", StringUtil
								.getInstance().isEmpty(
										home_Education.getText().toString()) ? "未填写"
										: home_Education.getText().toString());
						// For a whole-class send (types 1) the teacher's own username goes out;
						// otherwise the picker's raw selection string does.
						if (types == 1) {

							url.addParameter("username", username);
						} else {
							url.addParameter("username", selectPerson);

						}
						url.addParameter("type", String.valueOf(types));
						HttpHelper2 help2 = new HttpHelper2();
						// A null or empty reply is treated as a network failure and becomes what
						// 101.
						String returnString = help2
								.connectGet(url.getRequestURL());

						if (returnString == null || returnString.equals("")) {
							handler.obtainMessage(101).sendToTarget();
						} else {
							// A non-empty reply is passed through as obj, and its JSON is checked
							// on the main thread.
							Message message = new Message();
							message.what = 100;
							message.obj = returnString;
							handler.sendMessage(message);

						}

					};

				}.start();
			}
			

			break;

		case R.id.health_linear:
			// AddinfoActivity gets the field's display title, and its "name" result lands in the
			// TextView for request code 1.
			Intent intent_health = new Intent(this, AddinfoActivity.class);
			intent_health.putExtra("title", "健康");
			startActivityForResult(intent_health, 1);
			break;
		case R.id.sports_linear:
			Intent intent_sports = new Intent(this, AddinfoActivity.class);
			intent_sports.putExtra("title", "体育");
			startActivityForResult(intent_sports, 2);
			break;
		case R.id.english_linear:
			Intent intent_english = new Intent(this, AddinfoActivity.class);
			intent_english.putExtra("title", "英语");
			startActivityForResult(intent_english, 3);
			break;
		case R.id.chinese_linear:
			Intent intent_chinese = new Intent(this, AddinfoActivity.class);
			intent_chinese.putExtra("title", "汉语");
			startActivityForResult(intent_chinese, 4);
			break;
		case R.id.math_linear:
			Intent intent_math = new Intent(this, AddinfoActivity.class);
			intent_math.putExtra("title", "数学");
			startActivityForResult(intent_math, 5);
			break;
		case R.id.sincence_linear:
			Intent intent_sincence = new Intent(this, AddinfoActivity.class);
			intent_sincence.putExtra("title", "科学");
			startActivityForResult(intent_sincence, 6);
			break;
		case R.id.music_linear:
			Intent intent_music = new Intent(this, AddinfoActivity.class);
			intent_music.putExtra("title", "音乐");
			startActivityForResult(intent_music, 7);
			break;

		case R.id.paint_linear:
			Intent intent_paint = new Intent(this, AddinfoActivity.class);
			intent_paint.putExtra("title", "美术");
			startActivityForResult(intent_paint, 8);
			break;

		case R.id.shehui_linear:
			Intent intent_shehui = new Intent(this, AddinfoActivity.class);
			intent_shehui.putExtra("title", "社会");
			startActivityForResult(intent_shehui, 9);
			break;

		case R.id.chuqin_linear:
			Intent intent_chuqin = new Intent(this, AddinfoActivity.class);
			intent_chuqin.putExtra("title", "出勤");
			startActivityForResult(intent_chuqin, 10);
			break;
		case R.id.biaoxian_linear:
			// The performance screen gets no extras; it returns one extra per aspect plus "count".
			Intent intent_Addinfo = new Intent(this,
					SchoolPerformanceActivity.class);
			startActivityForResult(intent_Addinfo, 12);
			break;
		case R.id.jiayuan_linear:
			Intent intent_jiayuan = new Intent(this, AddinfoActivity.class);
			intent_jiayuan.putExtra("title", "家园共育");
			startActivityForResult(intent_jiayuan, 13);
			break;
		case R.id.fasong_linear:
			Intent intent_selectperson = new Intent(this,
					MultipleChoiceSelectContactsActivity.class);
			// Passing the current selection and nickname lets the picker show the earlier choice.
			intent_selectperson.putExtra("selected", selectPerson);
			intent_selectperson.putExtra("nickname", nickname);
			startActivityForResult(intent_selectperson, 0);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key (repeat count 0) finishes; super still gets the
		// event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data, or with resultCode 100, are ignored. The request-code branches do
		// not check resultCode, and the RESULT_OK and 120 branches are reached only for request
		// codes other than 0–10, 12 and 13.
		if (data != null && resultCode != 100) {
			String name = data.getStringExtra("name");
			if (requestCode == 0) {
				selectPerson = data.getStringExtra("name");
				nickname = data.getStringExtra("nickname");
				// A name containing "sendAll" sets types 1 and the whole-class label; any other
				// name sets types 0 and shows the nickname.
				if (selectPerson.contains("sendAll")) {
					types = 1;
					fasong_persion.setText("全班级");
				} else {
					types = 0;
					fasong_persion.setText(nickname);
				}
			} else if (requestCode == 1) {
				Healthy.setText(name);
			} else if (requestCode == 2) {
				sports.setText(name);
			} else if (requestCode == 3) {
				English.setText(name);
			} else if (requestCode == 4) {
				Chinese.setText(name);
			} else if (requestCode == 5) {
				math.setText(name);
			} else if (requestCode == 6) {
				Science.setText(name);
			} else if (requestCode == 7) {
				Music.setText(name);
			} else if (requestCode == 8) {
				Fine_Arts.setText(name);
			} else if (requestCode == 9) {
				Sociology.setText(name);
			} else if (requestCode == 10) {
				Attendance.setText(name);
			} else if (requestCode == 13) {
				home_Education.setText(name);
			} else if (requestCode == 12) {
				String jincan = data.getStringExtra("jincan");
				String yinshui = data.getStringExtra("yinshui");
				String chuanyi = data.getStringExtra("chuanyi");
				String ruce = data.getStringExtra("ruce");
				String gerenweisheng = data.getStringExtra("gerenweisheng");
				String anquanyishi = data.getStringExtra("anquanyishi");
				String xiaojirou = data.getStringExtra("xiaojirou");
				String dajirou = data.getStringExtra("dajirou");
				String zhuyili = data.getStringExtra("zhuyili");
				String xuexixingqu = data.getStringExtra("xuexixingqu");
				String zixinxin = data.getStringExtra("zixinxin");
				String jianchixing = data.getStringExtra("jianchixing");
				String qingxu = data.getStringExtra("qingxu");
				String hezuo = data.getStringExtra("hezuo");
				String tongban = data.getStringExtra("tongban");
				String yuedu = data.getStringExtra("yuedu");
				String yuyan = data.getStringExtra("yuyan");
				String yinyu = data.getStringExtra("yinyu");
				String guanchali = data.getStringExtra("guanchali");
				String tanjiu = data.getStringExtra("tanjiu");
				String shuxuesi = data.getStringExtra("shuxuesi");
				String yinyue = data.getStringExtra("yinyue");
				String yishu = data.getStringExtra("yishu");
				String renwu = data.getStringExtra("renwu");
				// If the extra is absent the default 0 is stored, which keeps the existing buffer.
				count = data.getIntExtra("count", 0);
				if (count == 2) {
					zaiyuanPerforments2 = new StringBuffer();
				}
				// Each aspect is added only when its value is non-empty. For example, jincan "好"
				// with all others "" appends "进餐:好," and keeps the trailing comma.
				if (!"".equals(data.getStringExtra("jincan").toString())) {
					zaiyuanPerforments2.append("进餐" + ":" + jincan + ",");
				}
				if (!"".equals(data.getStringExtra("yinshui").toString())) {
					zaiyuanPerforments2.append("饮水" + ":" + yinshui + ",");
				}
				if (!"".equals(data.getStringExtra("chuanyi").toString())) {
					zaiyuanPerforments2.append("穿衣" + ":" + chuanyi + ",");
				}
				if (!"".equals(data.getStringExtra("ruce").toString())) {
					zaiyuanPerforments2.append("如厕" + ":" + ruce + ",");
				}
				if (!"".equals(data.getStringExtra("gerenweisheng").toString())) {
					zaiyuanPerforments2.append("个人卫生" + ":" + gerenweisheng + ",");
				}
				if (!"".equals(anquanyishi.toString())) {
					zaiyuanPerforments2.append("安全意识" + ":" + anquanyishi + ",");
				}
				if (!"".equals(xiaojirou.toString())) {
					zaiyuanPerforments2.append("小肌肉动作" + ":" + xiaojirou + ",");
				}
				if (!"".equals(dajirou.toString())) {
					zaiyuanPerforments2.append("大肌肉动作" + ":" + dajirou + ",");
				}
				if (!"".equals(zhuyili.toString())) {
					zaiyuanPerforments2.append("注意力" + ":" + zhuyili + ",");
				}
				if (!"".equals(xuexixingqu.toString())) {
					zaiyuanPerforments2.append("学习兴趣" + ":" + xuexixingqu + ",");
				}
				if (!"".equals(zixinxin.toString())) {
					zaiyuanPerforments2.append("自信心" + ":" + zixinxin + ",");
				}
				if (!"".equals(jianchixing.toString())) {
					zaiyuanPerforments2
							.append("坚持性" + ":" + jianchixing + ",");
				}
				if (!"".equals(qingxu.toString())) {
					zaiyuanPerforments2.append("情绪情感" + ":" + qingxu + ",");
				}
				if (!"".equals(hezuo.toString())) {
					zaiyuanPerforments2.append("合作" + ":" + hezuo + ",");
				}
				if (!"".equals(tongban.toString())) {
					zaiyuanPerforments2.append("同伴交往" + ":" + tongban + ",");
				}
				if (!"".equals(yuyan.toString())) {
					zaiyuanPerforments2.append("语言表达" + ":" + yuyan + ",");
				}
				if (!"".equals(yuedu.toString())) {
					zaiyuanPerforments2.append("阅读理解" + ":" + yuedu + ",");
				}
				if (!"".equals(yinyu.toString())) {
					zaiyuanPerforments2.append("英语学习" + ":" + yinyu + ",");
				}
				if (!"".equals(guanchali.toString())) {
					zaiyuanPerforments2.append("观察力" + ":" + guanchali + ",");
				}
				if (!"".equals(tanjiu.toString())) {
					zaiyuanPerforments2.append("探究力" + ":" + tanjiu + ",");
				}
				if (!"".equals(shuxuesi.toString())) {
					zaiyuanPerforments2.append("数学思维" + ":" + shuxuesi + ",");
				}
				if (!"".equals(yinyue.toString())) {
					zaiyuanPerforments2.append("音乐欣赏" + ":" + yinyue + ",");
				}
				if (!"".equals(yishu.toString())) {
					zaiyuanPerforments2.append("艺术表现" + ":" + yishu + ",");
				}
				if (!"".equals(renwu.toString())) {
					zaiyuanPerforments2.append("任务意识" + ":" + renwu + ",");
				}
				// The label shows exactly the text that send will submit.
				biaoxian.setText(zaiyuanPerforments2.toString());
			} else if (resultCode == RESULT_OK) {
				String type = data.getStringExtra("type");
				// The "type" extra must be a numeric string, because Integer.parseInt throws on
				// null or non-numeric text.
				types = Integer.parseInt(type);
				selectPerson = data.getStringExtra("name");
				fasong_persion.setText(selectPerson);
			} else if (resultCode == 120) {
				String type = data.getStringExtra("type");
				types = Integer.parseInt(type);
				fasong_persion.setText("全选中");
			}
		}
	
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing dialog from outliving its window when the activity
		// is destroyed mid-send.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		zaiyuanPerforments2 = null;
		super.onDestroy();
	}

	/**
	 * Only builds and configures the dialog, replacing any earlier one; callers must call show()
	 * themselves.
	 */
	private void setProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
