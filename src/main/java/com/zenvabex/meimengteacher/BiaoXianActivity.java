/*
 * A picker window that offers four fixed rating texts; tapping one returns result 0 with that text
 * in "name" and closes the window. The title comes from the "xianmu" extra, which must be present
 * or the toString call in onCreate throws. The back key closes the window without setting a
 * result.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;

public class BiaoXianActivity extends Activity implements OnClickListener {
	private LinearLayout lianghao;
	private LinearLayout yiban;
	private LinearLayout nvli;
	private LinearLayout help;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaoxian);
		 WindowManager manger = getWindowManager();
	     Display display = manger.getDefaultDisplay();
		ViewGroup.LayoutParams parms = getWindow().getAttributes();
	    // Height is 40% and width is 80% of the display. On a 1080 by 1920 display that gives 1920
	    // × 0.4 = 768 and 1080 × 0.8 = 864.
	    parms.height = (int)(display.getHeight() * 0.4);
	    parms.width = (int)(display.getWidth()*0.8);
	    getWindow().setAttributes((WindowManager.LayoutParams) parms);
	    getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    lianghao = (LinearLayout)findViewById(R.id.lianghao);
	    title = (TextView)findViewById(R.id.title);
	    yiban = (LinearLayout)findViewById(R.id.yiban);
	    nvli = (LinearLayout)findViewById(R.id.nvli);
	    help = (LinearLayout)findViewById(R.id.help);
	    title.setText(getIntent().getStringExtra("xianmu").toString());
	    lianghao.setOnClickListener(this);
	    yiban.setOnClickListener(this);
	    nvli.setOnClickListener(this);
	    help.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Because setResult is not called here, the caller receives RESULT_CANCELED and no
			// "name" extra.
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.lianghao:
			// The component set on this Intent plays no part in delivery: setResult hands it to
			// whichever activity started this one, which reads only the "name" extra.
			Intent intent_lianghao = new Intent(BiaoXianActivity.this,SchoolPerformanceActivity.class);
			intent_lianghao.putExtra("name", "良好");
			setResult(0, intent_lianghao);
			finish();
			break;
		case R.id.yiban:
			Intent intent_yiban = new Intent(BiaoXianActivity.this,SchoolPerformanceActivity.class);
			intent_yiban.putExtra("name", "一般");
			setResult(0, intent_yiban);
			finish();
			break;
		case R.id.nvli:
			Intent intent_nvli = new Intent(BiaoXianActivity.this,SchoolPerformanceActivity.class);
			intent_nvli.putExtra("name", "希望努力");
			setResult(0, intent_nvli);
			finish();
			break;
		case R.id.help:
			Intent intent_help = new Intent(BiaoXianActivity.this,SchoolPerformanceActivity.class);
			intent_help.putExtra("name", "希望家长帮助");
			setResult(0, intent_help);
			finish();
			break;
		}
		
	}
}
