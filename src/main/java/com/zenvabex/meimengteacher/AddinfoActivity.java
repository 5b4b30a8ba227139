/*
 * Single-line text entry shown as a dialog-sized window, titled from the "title" extra. When the
 * starting Intent has a "bieming" extra, confirming posts the text as nickname in a multipart
 * request, together with the saved username and role. In that case handler finishes with result 0
 * only after the server answers code 0 with msg "success". Without that extra, confirming returns
 * result 0 at once, with the text in "name" and the caller's "type" extra echoed back. Back, by
 * button or key, returns result 100.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.ToastUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddinfoActivity extends Activity implements OnClickListener {

	
	private ImageButton back_btn;
	private ImageButton add_btn;
	private TextView textView_title_addinfo;
	private EditText  edittext;
	private SharedPreferences preferences;
	private String username;
	private String role;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addinfo);
	
		  WindowManager manger = getWindowManager();
		       Display display = manger.getDefaultDisplay();
	    ViewGroup.LayoutParams parms = getWindow().getAttributes();
	    parms.height = (int)(display.getHeight() * 0.5);
	    parms.width = (int)(display.getWidth()*0.8);
	    getWindow().setAttributes((WindowManager.LayoutParams) parms);
	    getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
	    preferences = getSharedPreferences("MAIN", MODE_PRIVATE);
	    // role defaults to "1" when not stored; username defaults to "".
	    role = preferences.getString("role", "1");
	    username = preferences.getString("username", "");
	    title = getIntent().getStringExtra("title");
	    textView_title_addinfo = (TextView)findViewById(R.id.title_addinfo);
	    textView_title_addinfo.setText(title);
	    back_btn = (ImageButton)findViewById(R.id.back_btn);
	    add_btn = (ImageButton)findViewById(R.id.add_btn);
	    back_btn.setOnClickListener(this);
	    add_btn.setOnClickListener(this);
	    edittext = (EditText)findViewById(R.id.edittext);
	}
	/**
	 * Runs on the UI thread and sees only what the worker thread posts. A non-200 status or an
	 * IOException posts nothing, so the window just stays open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code;
			String state;
			switch (msg.what) {
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				String json = (String) msg.obj;
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					code = obj.getInt("code");
					state = obj.getString("msg");
					// Both conditions must hold. For any other code or msg, msg is shown as a
					// toast and the window finishes without setting a result here.
					if (code == 0 && state.equals("success")) {
						Intent intent = new Intent();
						intent.putExtra("name", edittext.getText().toString());
						setResult(0, intent);
					} else {
						ToastUtil.show(AddinfoActivity.this, state);
					}
					finish();
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks "code" or "msg", is only logged; the
					// window stays open and no result is set.
					e.printStackTrace();
				}
				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				ToastUtil.show(AddinfoActivity.this, "修改资料失败");
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回事件
		case R.id.back_btn:
			Intent intent = new Intent();
			setResult(100, intent);
			finish();
			break;	
		case R.id.add_btn:
			// getExtras() must be non-null here, so callers start this screen with at least one
			// extra; AddDrugActivity passes "type".
			if(getIntent().getExtras().getString("bieming") != null){
			new Thread(new Runnable() {

				@Override
				public void run() {
					 HttpPost httpRequest = new HttpPost(ConstantHelper.GEREN_ZILIAO);
						
					 try {
							//设置httpRequest要发送的数据   
							MultipartEntity paramEntity = null;   
							//创建代表请求体的对象（注意，是请求体）
							paramEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
		
							paramEntity.addPart("username", new StringBody(username));
							paramEntity.addPart("role", new StringBody(role));
							// Only nickname is given an explicit UTF-8 charset; username and role
							// use StringBody's default charset.
							paramEntity.addPart("nickname", new StringBody(edittext.getText().toString(), Charset.forName("UTF-8")));
							
							httpRequest.setEntity(paramEntity);
							
							// 使用HttpClient对象执行httpRequest请求，并返回HttpResponse对象
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);
							// Only HTTP 200 leads to a message. The body is decoded as UTF-8
							// before the emptiness check, and an empty body is posted as a
							// failure.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");//将响应内容转换为字符串
								
								if (StringUtil.getInstance().isEmpty(strResult)) {
									handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
								} else {
									Message msg = Message.obtain();
									msg.obj = strResult;
									msg.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
									handler.sendMessage(msg);
								}
								
								
								
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					
				}
			}).start();

		}else{
			Intent reportDayIntent = new Intent();
			
			reportDayIntent.putExtra("name", edittext.getText().toString());
			// 回传调用方给出的字段类型
			reportDayIntent.putExtra("type", getIntent().getStringExtra("type"));
			
			setResult(0, reportDayIntent);
			finish();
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
