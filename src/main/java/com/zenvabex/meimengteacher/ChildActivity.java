/*
 * Shows the detail of one notice whose type and id arrive as intent extras. onStart picks a title
 * from the type. Type 11 fills time and content from the "time" and "content" extras, and type 6
 * sets only the title. Every other type POSTs type and msgid to the notice-detail endpoint and
 * fills time and content from the reply's data object. The back button finishes the activity.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selrelio.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildActivity extends Activity implements View.OnClickListener{
	
	private ImageButton button;
	private TextView tiltle,texttime,textcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childnotice);
		button = (ImageButton) findViewById(R.id.back);
		button.setOnClickListener(this);
		tiltle = (TextView) findViewById(R.id.text);
		texttime = (TextView) findViewById(R.id.texttime);
		textcontent = (TextView) findViewById(R.id.textcontent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart, so the lookup and the request run again each time the screen becomes
		// visible, not only on creation.
		final String id = getIntent().getStringExtra("id");
		// A missing type becomes 0, which sets no title but still falls through to the server
		// request.
		int type = getIntent().getIntExtra("type", 0);
	
		switch (type) { 
		case 2:
			tiltle.setText("全园通知");
			break;
		case 6:
			tiltle.setText("服药提醒");
			break;
		case 8:
			tiltle.setText("发送记录");
			break;
		case 10:
			tiltle.setText("活动通知");
			break;
		case 11:
			tiltle.setText("未到原因");
			String createtime = getIntent().getStringExtra("time");
			String content = getIntent().getStringExtra("content");
			texttime.setText(createtime);
			textcontent.setText(content);
			break;

		default:
			break;
		}
		// Types 6 and 11 send no request: 11 already has its text from the extras, and 6 shows
		// only its title.
		if (type == 6 || type ==11) {
			
		}else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("type", String.valueOf(type));
			params.addQueryStringParameter("msgid", id);

			http.send(HttpRequest.HttpMethod.POST, ConstantHelper.QUERY_NOTICE_DETIAL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								// A malformed reply is printed and shown as a system error; the
								// views keep their previous text.
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// Only code 0 together with msg exactly "success" counts; any
								// other reply shows the server's msg as a toast.
								if (code == 0 && msg.equals("success")) {
									JSONObject obj = jsonObject.getJSONObject("data");
									String content = obj.getString("content");
									String createtime = obj.getString("createtime");

									texttime.setText(createtime);
									textcontent.setText(content);

								} else {
									ToastUtil.show(ChildActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show(ChildActivity.this, "系统异常");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}  

}
