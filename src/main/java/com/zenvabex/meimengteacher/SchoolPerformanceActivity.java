/*
 * Shows a form of 24 rows, one for each label in the biaoxianxian array, and returns the values
 * picked for those rows to the activity that started it. Tapping row n launches BiaoXianActivity
 * with label n-1 and request code n. When that activity returns, the "name" extra is written into
 * TextView n, so the TextViews are the only store of picked values. The add button reads all 24
 * TextViews into one result Intent, sets result code 12 and finishes. onCreate must bind every
 * view before any click or result arrives, because the handlers use the fields without null
 * checks.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;

public class SchoolPerformanceActivity extends Activity implements View.OnClickListener {
	/**
	 * Header controls: back_btn closes the screen without setting a result, and
	 * add_schoolperformance returns the collected values.
	 */
	private ImageButton back_btn, add_schoolperformance;
	/**
	 * Tappable rows. relativeNN opens the picker for biaoxianxian[NN-1] with request code NN, so
	 * the row number, array index and request code must stay aligned.
	 */
	private RelativeLayout relative01, relative02, relative03, relative04,
			relative05, relative06, relative07, relative08, relative09,
			relative10, relative11, relative12, relative13, relative14,
			relative15, relative16, relative17, relative18, relative19,
			relative20, relative21, relative22, relative23, relative24;
	/**
	 * Value displays. text_biaoxianNN shows the value returned for request code NN and is read
	 * back by the add button, so each view's text is the current value of its item.
	 */
	private TextView text_biaoxian01, text_biaoxian02, text_biaoxian03,
			text_biaoxian04, text_biaoxian05, text_biaoxian06, text_biaoxian07,
			text_biaoxian08, text_biaoxian09, text_biaoxian10, text_biaoxian11,
			text_biaoxian12, text_biaoxian13, text_biaoxian14, text_biaoxian15,
			text_biaoxian16, text_biaoxian17, text_biaoxian18, text_biaoxian19,
			text_biaoxian20, text_biaoxian21, text_biaoxian22, text_biaoxian23,
			text_biaoxian24;
	/**
	 * Labels sent to the picker, indexed 0 to 23 to match rows 01 to 24. Reordering this array
	 * changes which label each row sends but not which TextView receives the answer.
	 */
	private String biaoxianxian[] = { "进餐", "饮水", "穿衣", "如厕", "个人卫生", "安全意识",
			"大肌肉动作", "小肌肉动作", "注意力", "学习兴趣", "自信心", "坚持性", "情绪情感", "合作",
			"同伴交往", "语言表达", "阅读理解", "英语学习", "观察力", "探究能力", "数学思维", "音乐欣赏",
			"艺术表现", "任务意识" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated first, because every findViewById below looks up ids inside
		// it and would return null otherwise.
		setContentView(R.layout.schoolperformance);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		add_schoolperformance = (ImageButton) findViewById(R.id.add_schoolperformance);
		// One listener, this activity, serves both buttons and all 24 rows, and onClick tells them
		// apart by view id.
		back_btn.setOnClickListener(this);
		add_schoolperformance.setOnClickListener(this);

		// Each row id must exist in the layout, or the setOnClickListener calls below fail with a
		// NullPointerException.
		relative01 = (RelativeLayout) findViewById(R.id.relative01);
		relative02 = (RelativeLayout) findViewById(R.id.relative02);
		relative03 = (RelativeLayout) findViewById(R.id.relative03);
		relative04 = (RelativeLayout) findViewById(R.id.relative04);
		relative05 = (RelativeLayout) findViewById(R.id.relative05);
		relative06 = (RelativeLayout) findViewById(R.id.relative06);
		relative07 = (RelativeLayout) findViewById(R.id.relative07);
		relative08 = (RelativeLayout) findViewById(R.id.relative08);
		relative09 = (RelativeLayout) findViewById(R.id.relative09);
		relative10 = (RelativeLayout) findViewById(R.id.relative10);
		relative11 = (RelativeLayout) findViewById(R.id.relative11);
		relative12 = (RelativeLayout) findViewById(R.id.relative12);
		relative13 = (RelativeLayout) findViewById(R.id.relative13);
		relative14 = (RelativeLayout) findViewById(R.id.relative14);
		relative15 = (RelativeLayout) findViewById(R.id.relative15);
		relative16 = (RelativeLayout) findViewById(R.id.relative16);
		relative17 = (RelativeLayout) findViewById(R.id.relative17);
		relative18 = (RelativeLayout) findViewById(R.id.relative18);
		relative19 = (RelativeLayout) findViewById(R.id.relative19);
		relative20 = (RelativeLayout) findViewById(R.id.relative20);
		relative21 = (RelativeLayout) findViewById(R.id.relative21);
		relative22 = (RelativeLayout) findViewById(R.id.relative22);
		relative23 = (RelativeLayout) findViewById(R.id.relative23);
		relative24 = (RelativeLayout) findViewById(R.id.relative24);
		relative01.setOnClickListener(this);
		relative02.setOnClickListener(this);
		relative03.setOnClickListener(this);
		relative04.setOnClickListener(this);
		relative05.setOnClickListener(this);
		relative06.setOnClickListener(this);
		relative07.setOnClickListener(this);
		relative08.setOnClickListener(this);
		relative09.setOnClickListener(this);
		relative10.setOnClickListener(this);
		relative11.setOnClickListener(this);
		relative12.setOnClickListener(this);
		relative13.setOnClickListener(this);
		relative14.setOnClickListener(this);
		relative15.setOnClickListener(this);
		relative16.setOnClickListener(this);
		relative17.setOnClickListener(this);
		relative18.setOnClickListener(this);
		relative19.setOnClickListener(this);
		relative20.setOnClickListener(this);
		relative21.setOnClickListener(this);
		relative22.setOnClickListener(this);
		relative23.setOnClickListener(this);
		relative24.setOnClickListener(this);

		// These views are never given a listener. They are only written in onActivityResult and
		// read when the add button is pressed.
		text_biaoxian01 = (TextView) findViewById(R.id.text_biaoxian01);
		text_biaoxian02 = (TextView) findViewById(R.id.text_biaoxian02);
		text_biaoxian03 = (TextView) findViewById(R.id.text_biaoxian03);
		text_biaoxian04 = (TextView) findViewById(R.id.text_biaoxian04);
		text_biaoxian05 = (TextView) findViewById(R.id.text_biaoxian05);
		text_biaoxian06 = (TextView) findViewById(R.id.text_biaoxian06);
		text_biaoxian07 = (TextView) findViewById(R.id.text_biaoxian07);
		text_biaoxian08 = (TextView) findViewById(R.id.text_biaoxian08);
		text_biaoxian09 = (TextView) findViewById(R.id.text_biaoxian09);
		text_biaoxian10 = (TextView) findViewById(R.id.text_biaoxian10);
		text_biaoxian11 = (TextView) findViewById(R.id.text_biaoxian11);
		text_biaoxian12 = (TextView) findViewById(R.id.text_biaoxian12);
		text_biaoxian13 = (TextView) findViewById(R.id.text_biaoxian13);
		text_biaoxian14 = (TextView) findViewById(R.id.text_biaoxian14);
		text_biaoxian15 = (TextView) findViewById(R.id.text_biaoxian15);
		text_biaoxian16 = (TextView) findViewById(R.id.text_biaoxian16);
		text_biaoxian17 = (TextView) findViewById(R.id.text_biaoxian17);
		text_biaoxian18 = (TextView) findViewById(R.id.text_biaoxian18);
		text_biaoxian19 = (TextView) findViewById(R.id.text_biaoxian19);
		text_biaoxian20 = (TextView) findViewById(R.id.text_biaoxian20);
		text_biaoxian21 = (TextView) findViewById(R.id.text_biaoxian21);
		text_biaoxian22 = (TextView) findViewById(R.id.text_biaoxian22);
		text_biaoxian23 = (TextView) findViewById(R.id.text_biaoxian23);
		text_biaoxian24 = (TextView) findViewById(R.id.text_biaoxian24);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that finishes without setting an Intent returns null data, and that row keeps
		// its previous text.
		if (data != null) {
			// Read once before the branch. If the returned Intent has no "name" extra,
			// getStringExtra gives null and that null is what gets set.
			String name = data.getStringExtra("name");
			// Only codes 1 to 24 match. Any other code, such as one from another launch, falls
			// through all branches and changes nothing.
			if (requestCode == 1) {
				text_biaoxian01.setText(name);
			} else if (requestCode == 2) {
				text_biaoxian02.setText(name);
			} else if (requestCode == 3) {
				text_biaoxian03.setText(name);
			} else if (requestCode == 4) {
				text_biaoxian04.setText(name);
			} else if (requestCode == 5) {
				text_biaoxian05.setText(name);
			} else if (requestCode == 6) {
				text_biaoxian06.setText(name);
			} else if (requestCode == 7) {
				text_biaoxian07.setText(name);
			} else if (requestCode == 8) {
				text_biaoxian08.setText(name);
			} else if (requestCode == 9) {
				text_biaoxian09.setText(name);
			} else if (requestCode == 10) {
				text_biaoxian10.setText(name);
			} else if (requestCode == 11) {
				text_biaoxian11.setText(name);
			} else if (requestCode == 12) {
				text_biaoxian12.setText(name);
			} else if (requestCode == 13) {
				text_biaoxian13.setText(name);
			} else if (requestCode == 14) {
				text_biaoxian14.setText(name);
			} else if (requestCode == 15) {
				text_biaoxian15.setText(name);
			} else if (requestCode == 16) {
				text_biaoxian16.setText(name);
			} else if (requestCode == 17) {
				text_biaoxian17.setText(name);
			} else if (requestCode == 18) {
				text_biaoxian18.setText(name);
			} else if (requestCode == 19) {
				text_biaoxian19.setText(name);
			} else if (requestCode == 20) {
				text_biaoxian20.setText(name);
			} else if (requestCode == 21) {
				text_biaoxian21.setText(name);
			} else if (requestCode == 22) {
				text_biaoxian22.setText(name);
			} else if (requestCode == 23) {
				text_biaoxian23.setText(name);
			} else if (requestCode == 24) {
				text_biaoxian24.setText(name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Finishing here sets no result, so the launching activity gets its result with no
			// data Intent.
			finish();
			break;
		case R.id.add_schoolperformance:
			// Values are taken from what the TextViews show at press time. A row never picked
			// yields whatever text the layout gives it.
			String jincan_text = text_biaoxian01.getText().toString();
			String yinshui_text = text_biaoxian02.getText().toString();
			String chuanyi_text = text_biaoxian03.getText().toString();
			String ruce_text = text_biaoxian04.getText().toString();
			String gerenweisheng_text = text_biaoxian05.getText().toString();
			String anquanyishi_text = text_biaoxian06.getText().toString();
			String dajirou_text = text_biaoxian07.getText().toString();
			String xiaojirou_text = text_biaoxian08.getText().toString();
			String zhuyili_text = text_biaoxian09.getText().toString();
			String xuexixingqu_text = text_biaoxian10.getText().toString();
			String zixinxin_text = text_biaoxian11.getText().toString();
			String Jianchixing_text = text_biaoxian12.getText().toString();
			String qingxu_text = text_biaoxian13.getText().toString();
			String hezuo_text = text_biaoxian14.getText().toString();
			String tongban_text = text_biaoxian15.getText().toString();
			String yuyan_text = text_biaoxian16.getText().toString();
			String yuedu_text = text_biaoxian17.getText().toString();
			String yinyu_text = text_biaoxian18.getText().toString();
			String guanchali_text = text_biaoxian19.getText().toString();
			String tanjiu_text = text_biaoxian20.getText().toString();
			String shuxuesi_text = text_biaoxian21.getText().toString();
			String yinyue_text = text_biaoxian22.getText().toString();
			String yishu_text = text_biaoxian23.getText().toString();
			String renwu_text = text_biaoxian24.getText().toString();
			// This Intent names no component. It only carries the result data back to the activity
			// that launched this one.
			Intent intent01 = new Intent();
			// Each extra key is tied to a row by the variable it reads. For example, "dajirou"
			// comes from text_biaoxian07 and "xiaojirou" from text_biaoxian08, even though the put
			// order differs from the row order.
			intent01.putExtra("jincan", jincan_text);
			intent01.putExtra("yinshui", yinshui_text);
			intent01.putExtra("chuanyi", chuanyi_text);
			intent01.putExtra("ruce", ruce_text);
			intent01.putExtra("gerenweisheng", gerenweisheng_text);
			intent01.putExtra("anquanyishi", anquanyishi_text);
			intent01.putExtra("xiaojirou", xiaojirou_text);
			intent01.putExtra("dajirou", dajirou_text);
			intent01.putExtra("zhuyili", zhuyili_text);
			intent01.putExtra("xuexixingqu", xuexixingqu_text);
			intent01.putExtra("zixinxin", zixinxin_text);
			intent01.putExtra("jianchixing", Jianchixing_text);
			intent01.putExtra("qingxu", qingxu_text);
			intent01.putExtra("hezuo", hezuo_text);
			intent01.putExtra("tongban", tongban_text);
			intent01.putExtra("yuedu", yuedu_text);
			intent01.putExtra("yuyan", yuyan_text);
			intent01.putExtra("yinyu", yinyu_text);
			intent01.putExtra("guanchali", guanchali_text);
			intent01.putExtra("tanjiu", tanjiu_text);
			intent01.putExtra("shuxuesi", shuxuesi_text);
			intent01.putExtra("yinyue", yinyue_text);
			intent01.putExtra("yishu", yishu_text);
			intent01.putExtra("renwu", renwu_text);
			// A constant count of 2 goes with every submission, whatever was picked.
			intent01.putExtra("count", 2);
			// The launching activity receives 12 as resultCode in its own onActivityResult, and
			// this Intent as its data.
			setResult(12, intent01);
			// The result must be set before finish, because it is delivered when this activity
			// finishes.
			finish();
			break;
		case R.id.relative01:
			// Row 1 pattern, repeated for every row: send label index n-1 under "xianmu" and use n
			// as the request code, which onActivityResult maps back to text_biaoxian n.
			Intent intent_01 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_01.putExtra("xianmu", biaoxianxian[0]);
			// A request code of 1 makes the answer land in text_biaoxian01.
			startActivityForResult(intent_01, 1);
			break;
		case R.id.relative02:
			Intent intent_02 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_02.putExtra("xianmu", biaoxianxian[1]);
			// Tracing row 2: biaoxianxian[1] goes out with code 2, and a returned "name" is
			// written to text_biaoxian02.
			startActivityForResult(intent_02, 2);
			break;
		case R.id.relative03:
			Intent intent_03 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_03.putExtra("xianmu", biaoxianxian[2]);
			startActivityForResult(intent_03, 3);
			break;
		case R.id.relative04:
			Intent intent_04 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_04.putExtra("xianmu", biaoxianxian[3]);
			startActivityForResult(intent_04, 4);
			break;
		case R.id.relative05:
			Intent intent_05 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_05.putExtra("xianmu", biaoxianxian[4]);
			startActivityForResult(intent_05, 5);
			break;
		case R.id.relative06:
			Intent intent_06 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_06.putExtra("xianmu", biaoxianxian[5]);
			// Row 6 sends index 5 with code 6. The off-by-one between index and code is kept in
			// every case below.
			startActivityForResult(intent_06, 6);
			break;
		case R.id.relative07:
			Intent intent_07 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_07.putExtra("xianmu", biaoxianxian[6]);
			startActivityForResult(intent_07, 7);
			break;
		case R.id.relative08:
			Intent intent_08 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_08.putExtra("xianmu", biaoxianxian[7]);
			startActivityForResult(intent_08, 8);
			break;
		case R.id.relative09:
			Intent intent_09 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_09.putExtra("xianmu", biaoxianxian[8]);
			startActivityForResult(intent_09, 9);
			break;
		case R.id.relative10:
			Intent intent_10 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_10.putExtra("xianmu", biaoxianxian[9]);
			startActivityForResult(intent_10, 10);
			break;
		case R.id.relative11:
			Intent intent_11 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_11.putExtra("xianmu", biaoxianxian[10]);
			startActivityForResult(intent_11, 11);
			break;
		case R.id.relative12:
			Intent intent_12 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_12.putExtra("xianmu", biaoxianxian[11]);
			// Request code 12 here is the code for starting the picker. It is a separate number
			// from the result code 12 that the add button sets.
			startActivityForResult(intent_12, 12);
			break;
		case R.id.relative13:
			Intent intent_13 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_13.putExtra("xianmu", biaoxianxian[12]);
			// Row 13 sends biaoxianxian[12] with code 13, and the answer fills text_biaoxian13.
			startActivityForResult(intent_13, 13);
			break;
		case R.id.relative14:
			Intent intent_14 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_14.putExtra("xianmu", biaoxianxian[13]);
			startActivityForResult(intent_14, 14);
			break;
		case R.id.relative15:
			Intent intent_15 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_15.putExtra("xianmu", biaoxianxian[14]);
			startActivityForResult(intent_15, 15);
			break;
		case R.id.relative16:
			Intent intent_16 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_16.putExtra("xianmu", biaoxianxian[15]);
			startActivityForResult(intent_16, 16);
			break;
		case R.id.relative17:
			Intent intent_17 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_17.putExtra("xianmu", biaoxianxian[16]);
			startActivityForResult(intent_17, 17);
			break;
		case R.id.relative18:
			Intent intent_18 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_18.putExtra("xianmu", biaoxianxian[17]);
			// Row 18 sends biaoxianxian[17] with code 18, and the answer fills text_biaoxian18.
			startActivityForResult(intent_18, 18);
			break;
		case R.id.relative19:
			Intent intent_19 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_19.putExtra("xianmu", biaoxianxian[18]);
			startActivityForResult(intent_19, 19);
			break;
		case R.id.relative20:
			Intent intent_20 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_20.putExtra("xianmu", biaoxianxian[19]);
			startActivityForResult(intent_20, 20);
			break;
		case R.id.relative21:
			Intent intent_21 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_21.putExtra("xianmu", biaoxianxian[20]);
			startActivityForResult(intent_21, 21);
			break;
		case R.id.relative22:
			Intent intent_22 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_22.putExtra("xianmu", biaoxianxian[21]);
			startActivityForResult(intent_22, 22);
			break;
		case R.id.relative23:
			Intent intent_23 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_23.putExtra("xianmu", biaoxianxian[22]);
			startActivityForResult(intent_23, 23);
			break;
		case R.id.relative24:
			Intent intent_24 = new Intent(SchoolPerformanceActivity.this,
					BiaoXianActivity.class);
			intent_24.putExtra("xianmu", biaoxianxian[23]);
			// The last row sends biaoxianxian[23], the final array index, with code 24, the
			// highest code onActivityResult handles.
			startActivityForResult(intent_24, 24);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// The event is still passed to the default handler, which also handles the back key. That
		// call returns its own answer, so this method never consumes the key itself.
		return super.onKeyDown(keyCode, event);
	}
}
