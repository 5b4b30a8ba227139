/*
 * Lets the user pick a picture, copies it into the app's cache as touxiang.jpg, shows a
 * scaled-down preview, and uploads the copy as a multipart POST with the username and role. The
 * username comes from the "username" extra and the role from the "MAIN" preferences. picFile is
 * set only after a successful copy, and the upload button does nothing else until it is set, so
 * upload always has a file. A progress dialog covers the request and is stopped in both callbacks.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selrelio.util.ProgressDialogUtil;
import com.selrelio.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's avatar: picks a picture from the gallery and uploads it to updateuserinfo
 * with the username and role. On success it returns result code 0, on which MyInForMation
 * reloads the avatar.
 */
public class EditorPicActivity extends Activity implements OnClickListener {

	/**
	 * Request code checked in onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;
	private ImageView editorpic_image;
	private String username;
	private String role;
	/** 选中的图片，复制到缓存目录后上传 */
	private File picFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorpic);
		username = getIntent().getStringExtra("username");
		SharedPreferences preferences = getSharedPreferences("MAIN", MODE_PRIVATE);
		// Falls back to "1" when no role has been stored.
		role = preferences.getString("role", "1");
		editorpic_image = (ImageView) findViewById(R.id.editorpic_image);
		findViewById(R.id.editorpic_back).setOnClickListener(this);
		findViewById(R.id.editorpic_choose).setOnClickListener(this);
		findViewById(R.id.editorpic_upload).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editorpic_back:
			finish();
			break;
		case R.id.editorpic_choose:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PICTURE);
			break;
		case R.id.editorpic_upload:
			if (picFile == null) {
				ToastUtil.show(this, "请先选择图片");
				// Nothing follows the switch, so return has the same effect as break.
				return;
			}
			upload();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker, or a result without a URI, leaves the earlier choice and preview
		// unchanged.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			// Each pick overwrites the same cache file, so only the latest choice is uploaded.
			File file = new File(getCacheDir(), "touxiang.jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.show(this, "读取图片失败");
				return;
			}
			// Set only after the copy has completed without an exception.
			picFile = file;
			// 按比例缩小后预览
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode reads only the width and height and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Aims for about 400 pixels on the longer side. A 1600x1200 picture gives 4 and
			// decodes at 400x300, and anything under 800 gives 1. The decoder rounds other values
			// down to a power of two, so 1200 gives 3, which is used as 2.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 400);
			options.inJustDecodeBounds = false;
			editorpic_image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
		}
	}

	/** 上传头像 */
	private void upload() {
		ProgressDialogUtil.getInstance().startProgressDialog(this, "提示", "正在上传头像...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("role", role);
		params.addBodyParameter("profileimg", picFile);
		http.send(HttpMethod.POST, ConstantHelper.XIUGAITOUXIANG, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialogUtil.getInstance().stopProgressDialog();
						try {
							// Success needs both code 0 and a msg of exactly "success"; any other
							// reply shows the server's msg.
							JSONObject obj = new JSONObject(responseInfo.result);
							int code = obj.getInt("code");
							String msg = obj.getString("msg");
							if (code == 0 && msg.equals("success")) {
								ToastUtil.show(EditorPicActivity.this, "头像修改成功");
								setResult(0);
								finish();
							} else {
								ToastUtil.show(EditorPicActivity.this, msg);
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks code or msg, is only logged, and
							// the screen stays open with no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows a fixed message; the error text passed in is not
						// shown.
						ProgressDialogUtil.getInstance().stopProgressDialog();
						ToastUtil.show(EditorPicActivity.this, "网络异常！");
					}
				});
	}
}
