/*
 * Sends the user's feedback text to the server and reports the outcome. onClick rejects empty
 * input, then builds a FEEDBACK URL carrying username and role from SharedPreferencesUtil plus the
 * URL-encoded text as query parameters, and posts it on a background thread. The reply is routed
 * through the handler on the main thread, which closes the screen on code "0" with msg "success".
 * Otherwise it toasts the server's msg or a network-failure notice.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.datedeal.DateDealConfig;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class SuggestionActivity extends Activity implements View.OnClickListener{
	private EditText edit_suggestion;
	private ImageButton back,send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		edit_suggestion = (EditText) findViewById(R.id.edit_suggestion);
		back = (ImageButton) findViewById(R.id.back);
		send = (ImageButton) findViewById(R.id.send_btn);
		
		back.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_btn:
			String suggest = edit_suggestion.getText().toString().trim();
			// Whitespace-only input is trimmed to empty and rejected before any request is made.
			if(StringUtil.getInstance().isEmpty(suggest)){
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				final String role = SharedPreferencesUtil.getInstance().getString("role");
				final String username = SharedPreferencesUtil.getInstance().getString("username");
				
				// the feedback text is user input and must not alter the query string
				String encodedSuggest = suggest;
				try {
					// UTF-8 is a charset every Java platform must support, so the catch keeps the
					// raw text only as a formal fallback.
					encodedSuggest = URLEncoder.encode(suggest, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// All parameters travel in the query string; the POST is sent with a null second
				// argument.
				final String action = DateDealConfig.FEEDBACK+"?username="+username+"&role="+role+"&suggest="+encodedSuggest;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String returnString = HttpUtil.getInstance().sendPostRequest(action, null);
						// An empty reply is treated as a network failure; otherwise the raw string
						// goes to the handler for parsing.
						if(StringUtil.getInstance().isEmpty(returnString)){
							handler.obtainMessage(ConstantHelper.HTTP_REQUEST_FAILURE).sendToTarget();
						}else{
							Message message = new Message();
							message.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
							message.obj = returnString;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
			
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("msg");
					// Success closes the activity; any other reply shows the server's msg text and
					// keeps the typed input for another try.
					if (code.equals("0") && message.equals("success")) {
						Toast.makeText(SuggestionActivity.this, "发送成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(SuggestionActivity.this, message, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					// An unparsable reply is shown as a failure (message 200).
					e.printStackTrace();
					handler.obtainMessage(ConstantHelper.HTTP_REQUEST_FAILURE).sendToTarget();
				}
				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				Toast.makeText(SuggestionActivity.this, "发送失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		};
	};
}
