/*
 * Collects a teacher's note on a child's medication and posts it with three status values to the
 * server. onCreate reads the record id, a list position and the morning, noon and evening statuses
 * from the intent extras. The send button rejects an empty note, shows a spinner and posts the
 * data through xUtils HttpUtils. Every way out returns the original position to the caller: result
 * code 1 when leaving through the back key or back button, and 2 after a successful send. A failed
 * send keeps the screen open.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

//此页面是用于老师对患儿用药情况的。
public class TianJiaYaoDanActivity extends Activity {
	private EditText edittext_yiwu;
	private Intent intent;
	private Bundle bundle;
	private String fyid;
	/**
	 * These "0" defaults are overwritten in onCreate with the extras, which Bundle.getString gives
	 * as null when a key is absent.
	 */
	private String moringstatus="0";
	private String noonstatus="0";
	private String evestatus="0";
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tian_jia_yao_dan);
		edittext_yiwu = (EditText)findViewById(R.id.edittext_yiwu);
		//处理传过来的数据
		intent = getIntent();
		// The bundle is kept as a field because every exit path reads "position" from it again.
		bundle = intent.getExtras();
		fyid = bundle.getString("fyid");
		System.out.println("---position--"+bundle.getInt("position"));
		moringstatus=bundle.getString("moringstatus");
		noonstatus=bundle.getString("noonstatus");
		evestatus=bundle.getString("evestatus");
		System.out.println("");

	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
        // Only the first back press (repeat count 0) is handled; true consumes it, and every other
        // key goes to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){               
            Intent intent=new Intent();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("position", bundle.getInt("position"));
            intent.putExtras(bundle2); 
            // Result code 1 tells the caller the user left without sending; 2 is used after a
            // successful send.
            setResult(1,intent);             
            this.finish();      
        }else{ 
        	return super.onKeyDown(keyCode, event);
        }
		return true; 
    }    
	//返回键的设置
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.back: {
			Intent intent=new Intent();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("position", bundle.getInt("position"));
            intent.putExtras(bundle1); 
            setResult(1,intent);   
            this.finish();  
			break;
		}
		//发送键设置
		case R.id.send: {
			// The check is an exact match with the empty string, so text made only of spaces
			// passes.
			if(edittext_yiwu.getText().toString().equals("")){
				Toast.makeText(this, "请填写服药情况！", Toast.LENGTH_SHORT).show();
				break;
			}
			this.setProgressDialog("提示", "正在发送中...");
			progressDialog.show();
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			//数据参数请求
			params.addQueryStringParameter("moringstatus", moringstatus);
			params.addQueryStringParameter("noonstatus", noonstatus);
			params.addQueryStringParameter("evestatus", evestatus);
			// The record id read as "fyid" is sent under the key "fydid".
			params.addQueryStringParameter("fydid", fyid);
			params.addQueryStringParameter("content", edittext_yiwu.getText().toString());
			//建立网络连接，发送数据，请求回调
			http.send(HttpRequest.HttpMethod.POST,
					ConstantHelper.ADDYAODAN,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.dismiss();
							Intent intent=new Intent();
				            Bundle bundle1 = new Bundle();
				            bundle1.putInt("position", bundle.getInt("position"));
				            intent.putExtras(bundle1); 
				            // Result code 2 with the same position lets the caller tell which row
				            // was updated.
				            setResult(2,intent);   
				            finish();  
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							Toast.makeText(TianJiaYaoDanActivity.this, "网络异常请稍候再试", Toast.LENGTH_SHORT).show();
						}
					});
			break;
		}
		}
	}
	private void setProgressDialog(String title, String message) {
		// 创建进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tian_jia_yao_dan, menu);
		return true;
	}

}
