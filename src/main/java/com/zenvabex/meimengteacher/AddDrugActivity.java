/*
 * Collects one medication entry for the signed-in user and sends it to the server. onCreate fills
 * the student details from the "MAIN" preferences and shows today's date. Tapping a field row
 * opens AddinfoActivity or AddTimeActivity for a result, and onActivityResult writes the returned
 * text into the matching TextView. The send button starts a background thread that puts the four
 * field texts into a GET request and reports back through handler, with message 100 carrying the
 * response body and 101 meaning no response. When the server answers code "0", handler broadcasts
 * the entry with action "com.task.success".
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDrugActivity extends Activity implements OnClickListener {

		
		private ImageButton back_btn;
		private ImageButton send_btn;
		private RelativeLayout  relative_drugname;
		private RelativeLayout  relative_count;
		private RelativeLayout  relative_care;
		private RelativeLayout  relative_time;
		
		private TextView   date_text;
		private TextView   student_name;
		private TextView   student_class;
		private TextView   student_parent;
		private TextView   student_contect;
		private TextView   drug_name;
		private TextView   drug_time;
		private TextView   drink_count;
		private TextView   drug_care;
		/**
		 * setProgressDialog replaces this with a fresh dialog on each send; handler dismisses it
		 * on both message 100 and message 101.
		 */
		private ProgressDialog progressDialog;
		private String classes;
		private String name;
		private String tel;
		private String username;
		private String parentname;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			super.onCreate(savedInstanceState);
			setContentView(R.layout.adddurg_main);
			//获得班级。
			SharedPreferences sharedPreferences = getSharedPreferences("MAIN", MODE_PRIVATE);
		    // Each key falls back to "" when absent, so before preferences are saved the header
		    // fields show blank rather than null.
		    username = sharedPreferences.getString("username", "");
		    classes = sharedPreferences.getString("classes", "");
		    parentname = sharedPreferences.getString("parentname", "");
		    name = sharedPreferences.getString("name", "");
		    tel = sharedPreferences.getString("tel", "");
			back_btn = (ImageButton)findViewById(R.id.back);
			send_btn = (ImageButton)findViewById(R.id.send);
			back_btn.setOnClickListener(this);
			send_btn.setOnClickListener(this);
			
			relative_drugname = (RelativeLayout)findViewById(R.id.relative_drugname);
			relative_count = (RelativeLayout)findViewById(R.id.relative_count);
			relative_care = (RelativeLayout)findViewById(R.id.relative_care);
			relative_time = (RelativeLayout)findViewById(R.id.relative_time);
			relative_drugname.setOnClickListener(this);
			relative_count.setOnClickListener(this);
			relative_care.setOnClickListener(this);
			relative_time.setOnClickListener(this);
			
			date_text = (TextView)findViewById(R.id.date_text);
	        student_name = (TextView)findViewById(R.id.student_name);
	        student_class = (TextView)findViewById(R.id.student_class);
	        student_parent = (TextView)findViewById(R.id.student_parent);
	        student_contect = (TextView)findViewById(R.id.student_contect);
	        drug_name = (TextView)findViewById(R.id.drug_name);
	        drug_time = (TextView)findViewById(R.id.drug_time);
	        drink_count = (TextView)findViewById(R.id.drink_count);
	        drug_care = (TextView)findViewById(R.id.drug_care);
	       
	        // Set once when the screen is created, as year-month-day with zero-padded month and
	        // day, and not refreshed while the screen stays open.
	        Date   currentTime   =   new   Date(); 
	        SimpleDateFormat   formatter   =   new   SimpleDateFormat( "yyyy-MM-dd"); 
	        String   dateString   =   formatter.format(currentTime);
	        
	        date_text.setText(dateString);
	        student_name.setText(name);
	        student_class.setText(classes);
	        student_parent.setText(parentname);
	        student_contect.setText(tel);
	       	}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			//头部返回事件
			case R.id.back:
				Intent intent = new Intent(); 
				// Result code 10 goes back to the screen that started this one; the hardware back
				// key in onKeyDown returns the same code.
				setResult(10, intent);
				finish();
				break;
				
				//发送添加的服药单。
			case R.id.send:
				// setProgressDialog must run before show(), because it creates the dialog that
				// progressDialog refers to.
				setProgressDialog("提示", "正在获取数据...");
				progressDialog.show();
				Thread thread = new Thread() {
					public void run() {
						super.run();
						// The values are whatever the TextViews hold when the thread runs,
						// including empty text for rows never filled in.
						URLWrapper url = new URLWrapper(ConstantHelper.ADDDRUG);
						url.addParameter("username", username);
						url.addParameter("yaowuname", drug_name.getText().toString());
						url.addParameter("jiliang", drink_count.getText().toString());
						url.addParameter("fuyaotime", drug_time.getText().toString());
						url.addParameter("remark", drug_care.getText().toString());
						Log.d("hao", "url=====>" + url.getRequestURL());
						HttpHelper2 helper = new HttpHelper2();
						String result = helper.connectGet(url.getRequestURL());
						Log.d("hao", "发送以添加的服药单===>" + result);
						// A null or empty body counts as a network failure (101). Any other body,
						// even one that is not JSON, goes to handler as 100 and is parsed there.
						if ( result == null || result.equals("")) {
							handler.obtainMessage(101).sendToTarget();
						} else {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}
				};
				thread.start();
				
				break;
				
			
			case R.id.relative_drugname:
	        	// AddinfoActivity echoes the "type" extra back so onActivityResult can route the
	        	// text. No "bieming" extra is sent, so AddinfoActivity takes its local branch and
	        	// makes no request of its own.
	        	Intent intent_drugname = new Intent(AddDrugActivity.this,AddinfoActivity.class);
	        	intent_drugname.putExtra("type", "0");
	        	startActivityForResult(intent_drugname,0);
				break;

			case R.id.relative_count:
                Intent intent_count = new Intent(AddDrugActivity.this,AddinfoActivity.class);
                intent_count.putExtra("type", "1");
                startActivityForResult(intent_count,0);
                break;
                
			case R.id.relative_time:
                // Request code 1 is passed, but onActivityResult branches only on the result code.
                // AddTimeActivity answers with result 1 and the comma-joined labels in "name".
                Intent intent_time = new Intent(AddDrugActivity.this,AddTimeActivity.class);
                startActivityForResult(intent_time,1);
                break;
                
			case R.id.relative_care:
                Intent intent_care = new Intent(AddDrugActivity.this,AddinfoActivity.class);
                intent_care.putExtra("type", "2");
                startActivityForResult(intent_care,0);


				break;
				
			default:
				break;
			}
		
		}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Dispatch is by result code: 0 comes from AddinfoActivity with "name" and "type", and
	        // 1 comes from AddTimeActivity with "name". Their back actions return 100, which
	        // matches neither branch, so the fields keep their text.
	        if(resultCode == 0){
	        	String name = data.getStringExtra("name");
	            String type = data.getStringExtra("type");
	            
	            // A type other than "0", "1" or "2" leaves every field unchanged.
	            if(type.equals("0"))
	            {
	                  drug_name.setText(name);
	            }
	            else if(type.equals("1"))
	            {
	                  drink_count.setText(name);
	            }
	            else if(type.equals("2"))
	            {
	                  drug_care.setText(name);
	            }
	        }
	        else if(resultCode == 1){
	        	String name = data.getStringExtra("name");
	        	 drug_time.setText(name);
	        }
			  
		}
		
		private void setProgressDialog(String title, String message) {
			progressDialog = new ProgressDialog(AddDrugActivity.this);
			progressDialog.setMessage(message);
			progressDialog.setTitle(title);
			// The dialog is cancelable, so the user can close the spinner while the request thread
			// keeps running; handler still reports the outcome when it arrives.
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
				
	
	/**
	 * Built with the default constructor during activity construction on the main thread. Messages
	 * posted from the send thread are therefore handled on the UI thread, where views and toasts
	 * may be touched.
	 */
	private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 100: 
						progressDialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							String code = jsonObject.getString("code");
							String msg1 = jsonObject.getString("msg");
							// code is read with getString, which returns a numeric code in its
							// string form, so both "0" and 0 match here.
							if (code.equals("0")) {
								Toast.makeText(AddDrugActivity.this, "添加服药单成功", Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								intent.putExtra("drug_name", drug_name.getText().toString());
								intent.putExtra("drink_count", drink_count.getText().toString());
								intent.putExtra("drug_time", drug_time.getText().toString());
								intent.putExtra("drug_care", drug_care.getText().toString());
								// Receivers of "com.task.success" get the four field texts as
								// extras; the activity itself stays open.
								intent.setAction("com.task.success");
							    sendBroadcast(intent);
								
							} else {
								Toast.makeText(AddDrugActivity.this, msg1, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.obtainMessage(101).sendToTarget();
						}
						break;
					case 101:
						progressDialog.dismiss();
						Toast.makeText(AddDrugActivity.this, "网络异常请稍候再试",Toast.LENGTH_LONG).show();
						break;
					}
				}
			};
			
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

				// Only the first back event (repeat count 0) sets result 10 and finishes; the
				// event is still passed on to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					Intent intent = new Intent(); 
					setResult(10, intent);
					finish();
				}
				return super.onKeyDown(keyCode, event);

			}
}
