/*
 * Builds a thumbnail for the video named in the "path" extra and saves it as a PNG. The user then
 * enters a title, picks growth labels in a multi-choice dialog, and picks a recipient in
 * SingleChoiceSelectContactsActivity. Publishing first checks those three inputs. It then posts
 * the video, the thumbnail and the form fields as one multipart request to
 * ConstantHelper.UPDATE_SERVICE on a new thread. The thread reports back through handler, which
 * dismisses the progress dialog and reads code and msg from the JSON reply. selectedItem and
 * selectedPosition hold the chosen labels and their indices as comma-joined text.
 */
package com.zenvabex.meimengteacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.BitmapUtil;
import com.selrelio.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GridViewVideoImageActivity extends Activity implements
		View.OnClickListener {
	private ImageButton back_btn, publish_growrecord;
	private TextView tvname;
	private EditText edittext_send;
	private ImageView imageview;
	/**
	 * videoPath comes from the intent, imagePath is where the thumbnail was saved, and username is
	 * set by the contact result and left empty when types is 1.
	 */
	private String videoPath, imagePath, username;
	/**
	 * Set from the contact screen's "types" extra and sent as the "type" part; 1 means everyone
	 * was chosen.
	 */
	private int types;
	private ProgressDialog progressDialog;
	private RelativeLayout relativeLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.videoimage);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		publish_growrecord = (ImageButton) this
				.findViewById(R.id.publish_growrecord);
		back_btn.setOnClickListener(this);
		publish_growrecord.setOnClickListener(this);

		imageview = (ImageView) this.findViewById(R.id.imageview);
		// getExtras is dereferenced directly, so this screen needs an intent that carries the
		// "path" extra.
		videoPath = this.getIntent().getExtras().getString("path");
		System.out.println(videoPath);
		edittext_send = (EditText) this.findViewById(R.id.edit_send);
		// The frame is scaled down to a 100 by 100 bitmap, which is both shown in imageview and
		// saved.
		Bitmap vbitmap = getVideoThumbnail(videoPath, 100, 100,
				Thumbnails.MINI_KIND);
		// The bitmap is saved under SAVEPATH with a fresh UUID file name. The returned path is
		// uploaded later as the "image" part.
		imagePath = BitmapUtil.saveBitmap2file(vbitmap, SAVEPATH, new StringBuilder(CameraTranscribeTest.getUUID())
		.append(".png").toString());
		imageview.setImageBitmap(vbitmap);
		tvname = (TextView) this.findViewById(R.id.textviewfasongshui);
		this.findViewById(R.id.fasongperson_relative).setOnClickListener(this);
		this.findViewById(R.id.biaoqian_relative).setOnClickListener(this);

		//标签
		growupLabel = (TextView)findViewById(R.id.growup_lable);
		growupLabel.setOnClickListener(this);
		relativeLayout = (RelativeLayout)findViewById(R.id.biaoqian_relative);
		relativeLayout.setOnClickListener(this);
		// There is one flag per entry in growupLableArray, and the dialog matches them by index,
		// so the array length must stay equal to the five labels.
		checkedItems = new boolean[5];
	}

	/**
	 * @param videoPath
	 * @param width
	 * @param height
	 * @param kind
	 * MINI_KIND: 512 x 384，
	 * MICRO_KIND: 96 x 96
	 */
	public Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		// createVideoThumbnail takes a frame at the requested kind. extractThumbnail then crops
		// and scales it to width by height, and OPTIONS_RECYCLE_INPUT frees the larger source
		// bitmap.
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.publish_growrecord:
			String textTitle = edittext_send.getText().toString();
			// The checks run in order: title, then label, then recipient. The first one that fails
			// shows a toast, and nothing is sent.
			if(StringUtil.getInstance().isEmpty(textTitle)){
				ToastUtil.show(this, "请说些什么");
			}else if(StringUtil.getInstance().isEmpty(selectedPosition)){
				ToastUtil.show(this, "请至少选择一个成长标签");
			}else if (StringUtil.getInstance().isEmpty(tvname.getText().toString().trim())
					|| tvname.getText().toString().trim().equals("发送给谁看")){
				// The recipient counts as missing when the text is blank or still shows its
				// initial prompt.
				ToastUtil.show(this, "请选择发送人");
			}else{
				setProgressDialog("提示", "正在提交...");
				progressDialog.show();
				// The "MAIN" preferences supply the creator name and class id; missing keys become
				// empty strings.
				SharedPreferences sharepreference = GridViewVideoImageActivity.this
						.getSharedPreferences("MAIN", MODE_PRIVATE);
				String create = sharepreference.getString("username", "");
				String classid = sharepreference.getString("classid", "");
				HttpClient httpclient = new DefaultHttpClient();
				final HttpPost post = new HttpPost(
						ConstantHelper.UPDATE_SERVICE);
				FileBody body = new FileBody(new File(videoPath), "video/mp4");
				FileBody imagebody = new FileBody(new File(imagePath),
						"image/png");
				try {
					// The parts are built on the UI thread, and only the request runs on the new
					// thread. StringBody's constructor declares UnsupportedEncodingException,
					// which is handled by the catch below.
					final MultipartEntity entity = new MultipartEntity();
					// 设置上传参数
					entity.addPart("video", body);// 发送文件
					entity.addPart("image", imagebody);// 发送文件
					// username comes from onActivityResult. Only the title part is given an
					// explicit UTF-8 charset.
					entity.addPart("username", new StringBody(username));// 发送参数
					entity.addPart("classid", new StringBody(classid));// 发送参数
					entity.addPart("title", new StringBody(textTitle, Charset.forName("UTF-8")));// 发送参数
					entity.addPart("type", new StringBody(String.valueOf(types)));// 发送参数
					entity.addPart("create", new StringBody(create));// 发送参数
					// catid carries the label indices, for example "0,3" when the first and fourth
					// labels are chosen.
					entity.addPart("catid", new StringBody(selectedPosition));//标签
					// 发送请求
					new Thread(new Runnable() {
						@Override
						public void run() {
							post.setEntity(entity);
							HttpResponse response;
							try {
								// Only a 200 status has its body read. Any other status, and any
								// protocol or I/O error, sends HTTP_REQUEST_FAILURE.
								response = httpclient.execute(post);
								if (HttpStatus.SC_OK == response
										.getStatusLine().getStatusCode()) {
									HttpEntity resp = response.getEntity();
									if (resp != null) {
										String charSet = "UTF-8";
										// When the response declares no charset, decoding falls
										// back to UTF-8.
										if (EntityUtils
												.getContentCharSet(resp) == null) {
											charSet = "UTF-8";
										} else {
											charSet = EntityUtils
													.getContentCharSet(resp);
										}
										byte[] result = EntityUtils
												.toByteArray(resp);
										String jsonString = new String(
												result, charSet);
										System.out.println(jsonString);
										// An empty body is treated as failure. Otherwise the raw
										// JSON text travels to handler in msg.obj.
										if (StringUtil.getInstance()
												.isEmpty(jsonString)) {
											handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
										} else {
											Message msg = Message.obtain();
											msg.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
											msg.obj = jsonString;
											handler.sendMessage(msg);
										}
									}
								} else {
									handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(ConstantHelper.HTTP_REQUEST_FAILURE);
							} finally {
								// The connection manager is shut down after every attempt, whether
								// it succeeded or not, so each publish uses a new client.
								httpclient.getConnectionManager().shutdown();
							}

						}
					}).start();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.fasongperson_relative:
			Intent intent = new Intent(GridViewVideoImageActivity.this,
					SingleChoiceSelectContactsActivity.class);
			// The result comes back with request code 10; onActivityResult reads it without
			// checking the code.
			startActivityForResult(intent, 10);
			break;
		case R.id.biaoqian_relative:
			final AlertDialog dialog = new AlertDialog.Builder(GridViewVideoImageActivity.this).setTitle("选择成长标签").setIcon(
					R.drawable.biaoqian).setMultiChoiceItems(growupLableArray,
					checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1,
								boolean arg2) {
							// arg1 is the label index and arg2 the new checked state. A check
							// appends ",label" and ",index" unless the label is already present,
							// or starts both strings when they are empty.
							if(arg2){
								if(!"".equals(selectedItem)){
									if(!selectedItem.contains(growupLableArray[arg1])){
										selectedItem = selectedItem+","+growupLableArray[arg1];
										selectedPosition = selectedPosition+","+arg1;
									}
								}else{
									selectedItem = growupLableArray[arg1];
									selectedPosition = String.valueOf(arg1);
								}
							}else{
								// An uncheck removes ",label" when the label is not first, or
								// "label," when it leads a longer list, or else clears both
								// strings. For example, "0,3" becomes "0" when 3 is unchecked and
								// "3" when 0 is unchecked.
								if(selectedItem.contains(","+growupLableArray[arg1])){
									selectedItem = selectedItem.replace(","+growupLableArray[arg1], "");
									selectedPosition = selectedPosition.replace(","+arg1, "");
								}else if(selectedItem.contains(growupLableArray[arg1]+",")){
									selectedItem = selectedItem.replace(growupLableArray[arg1]+",", "");
									selectedPosition = selectedPosition.replace(arg1+",", "");
								}else if(selectedItem.contains(growupLableArray[arg1])){
									selectedItem = "";
									selectedPosition = "";
								}
							}
							System.out.println(selectedPosition);
						}
					}).setPositiveButton("确定", listener).setNegativeButton("取消", listener)
					.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			break;
		}
	}

	private String selectedItem = "";
	private String selectedPosition = "";
	private TextView growupLabel;//成长标签
	private boolean[] checkedItems;
	private String[] growupLableArray = { "健康成长", "学习语言", "科学教育", "艺术表演", "社会实践" };
	private String SAVEPATH = "/meimeng/zone/image";
	/**
	 * Only the confirm button acts, copying selectedItem into growupLabel. The selection strings
	 * were already changed on each tap, so the publish check sees them whichever button closes the
	 * dialog.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// 确定按钮
				growupLabel.setText(selectedItem);
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key opens TakePhotoActivity only once; super still
		// receives the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			startActivity(new Intent(this, TakePhotoActivity.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the contact screen closes without a result, and the previous recipient
		// is then kept.
		if (data != null) {
			types = data.getIntExtra("types", 0);
			String nickname = "";
			// For types 1 the username is cleared, and the label shows a fixed "all" nickname.
			if (types == 1) {
				username = "";
				nickname = "全选中";
				tvname.setText("发送给         " + "：" + "       " + nickname);
			} else {
				nickname = data.getStringExtra("nickname");
				username = data.getStringExtra("name");
				tvname.setText("发送给         " + "：" + "       " + nickname);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, for every message, success or failure.
			progressDialog.dismiss();
			switch (msg.what) {
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				try {
					String msgcode = (String) msg.obj;
					JSONObject json = new JSONObject(msgcode);
					int code = json.getInt("code");
					String msgstate = json.getString("msg");
					// Success requires both code 0 and msg equal to "success". In that case
					// GrowRecordActivity opens without finishing this screen; otherwise the
					// server's msg is shown, and a malformed reply is only printed.
					if (code == 0 && msgstate.equals("success")) {
						Toast.makeText(GridViewVideoImageActivity.this, "成长记录发布成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								GridViewVideoImageActivity.this,
								GrowRecordActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(GridViewVideoImageActivity.this, msgstate, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				Toast.makeText(GridViewVideoImageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A new dialog is built for each publish. It is cancelable, so the back key can hide it while
	 * the upload thread keeps running.
	 */
	private void setProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
