/*
 * A dialog-sized screen where the user toggles three buttons and confirms, and the chosen labels
 * go back to the caller as one comma-joined string. Each toggle button flips its flag between 0
 * and 1 and swaps its image. add_btn reads the flags and either returns result 1 with the string
 * in "name", or shows an alert when no flag is set. Back, by button or key, returns result 100
 * with no extras.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zenvabex.meimengedu.R;

public class AddTimeActivity extends Activity implements OnClickListener {

	
    private ImageButton back_btn;
    private ImageButton add_btn;
    private ImageButton zao_btn;
    private ImageButton zhong_btn;
    private ImageButton wan_btn;
    /**
     * Each flag is 0 or 1 and starts at 0, so all three buttons begin unselected.
     */
    private int flag_zao;
    private int flag_zhong;
    private int flag_wan = 0;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtime);
	
		  WindowManager manger = getWindowManager();
		       Display display = manger.getDefaultDisplay();
	    ViewGroup.LayoutParams parms = getWindow().getAttributes();
	    // The window size comes from the display. On a 1080 by 1920 display, height is 1920 × 0.45
	    // = 864 and width is 1080 × 0.8 = 864.
	    parms.height = (int)(display.getHeight() * 0.45);
	    parms.width = (int)(display.getWidth()*0.8);
	    getWindow().setAttributes((WindowManager.LayoutParams) parms);
	    getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
	    add_btn = (ImageButton)findViewById(R.id.add_btn);
	    add_btn.setOnClickListener(this);
	    back_btn = (ImageButton)findViewById(R.id.back_btn);
	    zao_btn = (ImageButton)findViewById(R.id.zao_btn);
	    zhong_btn = (ImageButton)findViewById(R.id.zhong_btn);
	    wan_btn = (ImageButton)findViewById(R.id.wan_btn);
	    back_btn.setOnClickListener(this);
	    zao_btn.setOnClickListener(this);
	    zhong_btn.setOnClickListener(this);
	    wan_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回事件
		case R.id.back_btn:
			Intent intent = new Intent();
			setResult(100, intent);
			finish();
			break;
		//确定事件
		case R.id.add_btn:
			Intent intent_add = new Intent();
		StringBuffer buffer = new StringBuffer();
		// Labels are appended in fixed order, and a comma is added only when an earlier flag is
		// set; with zao and wan set, the result is "早,晚".
		if(flag_zao == 1){
			buffer.append("早");
		}
		if(flag_zhong == 1){
			if(flag_zao == 1){
			buffer.append(",中");}
			else
			{buffer.append("中");
			}
			
		}
		if(flag_wan == 1){
			if((flag_zhong == 1) || (flag_zao == 1)){
			buffer.append(",晚");}
			else
			{buffer.append("晚");
			}
		}
		// With no button selected the buffer stays empty, so the alert is shown and the screen
		// stays open for another try.
		if( (buffer.toString() == null) || (buffer.toString().equals("")))
		{
			 new AlertDialog.Builder(AddTimeActivity.this).setMessage("请填写服药时间").setPositiveButton("确定", null).create().show();
		}
		else{
		intent_add.putExtra("name", buffer.toString());
		setResult(1, intent_add);
		finish();}
			break;
		//早、中、晚的圆形按钮的点击事件。
		case R.id.zao_btn:
			// The image shows the selected state, but only the flag is read on confirm.
			if(flag_zao == 0){
				zao_btn.setBackgroundResource(R.drawable.zao1_07);
				flag_zao = 1;
			}else{
				zao_btn.setBackgroundResource(R.drawable.zao_07);
				flag_zao = 0;
			}
			
			break;
		case R.id.zhong_btn:
			if(flag_zhong == 0){
				zhong_btn.setBackgroundResource(R.drawable.zhong1_09);
				flag_zhong = 1;
			}else{
				zhong_btn.setBackgroundResource(R.drawable.zhong_09);
				flag_zhong = 0;
			}
			
			break;
			
		case R.id.wan_btn:
			if(flag_wan == 0){
				wan_btn.setBackgroundResource(R.drawable.wan1_11);
				flag_wan = 1;
			}else{
				wan_btn.setBackgroundResource(R.drawable.wan1);
				flag_wan = 0;
			}
			break;
		
		
		
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(); 
			setResult(100, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
}
