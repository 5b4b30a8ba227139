/*
 * Displays the signed-in user's profile, first from values cached in the "MAIN" preferences and
 * then refreshed from the server. onCreate fills the text views and avatar from preferences and
 * starts a background POST to ConstantHelper.PERSONMESG for the stored username. The reply comes
 * back through the handler, which runs on the main thread. A reply counts only when code is 0 and
 * msg is "success"; the handler then reads the points value for a HTTP_REQUEST_SUCCESS message or
 * the avatar URL for a 300 message. Taps open the avatar and nickname editors for a result, and
 * the password screen without one.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.ImageLoader;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInForMation extends Activity implements View.OnClickListener
{
	private ImageButton back_btn, myinformation_touxiang;
	private RelativeLayout relative_modify, nickname_relayout;
	private TextView nickname_text, name_text, phone_text, xueshengclass_text, jifen_text, school_text;
	private SharedPreferences preference;
	private String username;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may
	 * update views; both request threads post their replies here, told apart by msg.what.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				String json = (String) msg.obj;

				try
				{
					// A malformed reply throws JSONException, which is only printed, leaving the
					// views as they were.
					JSONObject obj = new JSONObject(json);
					int code = obj.getInt("code");
					String status = obj.getString("msg");

					// Any other code or msg shows the server's msg text as a toast.
					if (code == 0 && status.equals("success"))
					{
						// data is read as a string and parsed a second time; an empty data field
						// skips the update.
						if (!StringUtil.getInstance().isEmpty(obj.getString("data")))
						{
							JSONObject data_obj = new JSONObject(obj.getString("data"));
							String jifen = data_obj.getString("jifen");
							jifen_text.setText(jifen);
						}
					} else
					{
						ToastUtil.show(MyInForMation.this, status);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;

			// Tag 300 comes only from queryUserUrlByUserName after the avatar editor returns; it
			// reads profileimg from the same profile reply.
			case 300:
				String result = (String) msg.obj;

				try
				{
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					String status = obj.getString("msg");

					if (code == 0 && status.equals("success"))
					{
						if (!StringUtil.getInstance().isEmpty(obj.getString("data")))
						{
							JSONObject data_obj = new JSONObject(obj.getString("data"));
							String profileimg = data_obj.getString("profileimg");

							// Caching the URL lets the next onCreate show the new avatar before
							// any request finishes.
							preference.edit().putString("profileimg", profileimg).commit();
							ImageLoader loader = new ImageLoader(MyInForMation.this);
							loader.DisplayImage(profileimg, myinformation_touxiang);
						}
					} else
					{
						ToastUtil.show(MyInForMation.this, status);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformation);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		ImageButton modifypass = (ImageButton) findViewById(R.id.modifypass);
		modifypass.setOnClickListener(this);
		myinformation_touxiang = (ImageButton) this.findViewById(R.id.myinformation_touxiang);
		relative_modify = (RelativeLayout) this.findViewById(R.id.relative_modify);
		nickname_relayout = (RelativeLayout) this.findViewById(R.id.nickname_relayout);

		back_btn.setOnClickListener(this);
		relative_modify.setOnClickListener(this);
		myinformation_touxiang.setOnClickListener(this);
		nickname_relayout.setOnClickListener(this);

		nickname_text = (TextView) this.findViewById(R.id.nickname_text);
		name_text = (TextView) this.findViewById(R.id.name_text);
		phone_text = (TextView) this.findViewById(R.id.phone_text);
		xueshengclass_text = (TextView) this.findViewById(R.id.xueshengclass_text);
		school_text = (TextView) this.findViewById(R.id.school_text);
		jifen_text = (TextView) this.findViewById(R.id.jifen_text);
		// Everything shown here, including the username used for the request, comes from the
		// "MAIN" preferences; missing keys show as empty text.
		preference = getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		String profileimg = preference.getString("profileimg", "");
		ImageLoader loader = new ImageLoader(MyInForMation.this);

		loader.DisplayImage(profileimg, myinformation_touxiang);
		username = preference.getString("username", "");
		nickname_text.setText(preference.getString("nickname", ""));
		name_text.setText(preference.getString("name", ""));
		phone_text.setText(preference.getString("tel", ""));
		xueshengclass_text.setText(preference.getString("classes", ""));
		school_text.setText(preference.getString("kindergarten", ""));

		// Only the points value is refreshed from the server; the other fields keep their cached
		// values.
		queryUserInfoByUserName(username);
	}

	private void queryUserInfoByUserName(final String username)
	{
		// The request runs on its own thread so the UI thread is not blocked; its result goes back
		// through handler.
		new Thread(new Runnable()
		{
			public void run()
			{
				// The username is appended to the URL as a query parameter, and the POST body
				// parameters are null.
				String action = ConstantHelper.PERSONMESG + "username="
						+ username;
				String json = HttpUtil.getInstance().sendPostRequest(action, null);

				if (StringUtil.getInstance().isEmpty(json))
				{
					handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
				} else
				{
					Message msg = Message.obtain();
					msg.obj = json;
					msg.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:
			finish();
			break;
		case R.id.myinformation_touxiang:
			Intent intent = new Intent(this, EditorPicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("username", username);
			intent.putExtras(bundle);
			// Request code 1 makes onActivityResult refetch the avatar when the editor returns.
			startActivityForResult(intent, 1);
			break;
		case R.id.nickname_relayout:
			Intent intent2 = new Intent(this, AddinfoActivity.class);
			Bundle bundle2 = new Bundle();
			// The current nickname is passed as "bieming" along with a title for the editor;
			// request code 2 routes its reply back.
			bundle2.putString("bieming", nickname_text.getText().toString());
			bundle2.putString("title", "修改昵称");
			intent2.putExtras(bundle2);
			startActivityForResult(intent2, 2);
			break;
		case R.id.relative_modify:
		case R.id.modifypass:
			Intent intent3 = new Intent(this, ModifyPassActivity.class);
			startActivity(intent3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 0 equals Activity.RESULT_CANCELED, so this refetch also runs when the editor
		// is simply backed out of; setResult(0) then hands the same code to this screen's own
		// caller.
		if (requestCode == 1 && resultCode == 0)
		{
			queryUserUrlByUserName(username);
			setResult(0);
		}

		// data must be non-null because the new nickname is read from its "name" extra.
		if (requestCode == 2 && data != null)
		{
			if (resultCode == 0)
			{
				nickname_text.setText(data.getStringExtra("name").toString());
				// The new nickname is written to preferences so the next onCreate shows it.
				preference.edit().remove("nickname").commit();
				preference.edit().putString("nickname", nickname_text.getText().toString()).commit();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the same profile request as queryUserInfoByUserName but tags the reply 300, so the
	 * handler updates the avatar instead of the points.
	 */
	private void queryUserUrlByUserName(final String username)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				String action = ConstantHelper.PERSONMESG + "username="
						+ username;
				String json = HttpUtil.getInstance().sendPostRequest(action, null);

				if (StringUtil.getInstance().isEmpty(json))
				{
					handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
				} else
				{
					Message msg = Message.obtain();
					msg.obj = json;
					msg.what = 300;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
