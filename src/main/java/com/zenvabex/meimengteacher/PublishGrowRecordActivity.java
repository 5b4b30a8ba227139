/*
 * Screen where a teacher composes a growth record: image paths arrive through the launching intent
 * and are shown in a grid, tags are chosen in a multi-choice dialog, and a recipient is picked in
 * a contact activity started for a result. The tag dialog builds two parallel comma-separated
 * strings (tag names for display, indices for upload), and onActivityResult fills in the recipient
 * fields. Publishing checks the text, images, tags and recipient in that order. It then posts them
 * with the stored class id as a multipart request and handles the JSON reply.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.bean.ImageAndText;
import com.zenvabex.meimengteacher.utils.Max;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.view.ImageAndTextListAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selrelio.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishGrowRecordActivity extends Activity implements View.OnClickListener{
	private ImageButton back_btn,publish_growrecord;
	private RelativeLayout biaoqian_relative,fasongperson_relative;
	private GridView gridview;
	private EditText edittext_send;
	private TextView tvname,growupLabel;
	private ProgressDialog progressDialog;
	private String username;
	/**
	 * One flag per entry of growupLableArray; the dialog writes toggles back into this array, so
	 * reopening it shows the earlier choices.
	 */
	private boolean[] checkedItems;
	/**
	 * Recipient mode from the contact picker; it stays 0 until a result arrives, and 1 means
	 * everyone was chosen.
	 */
	private int types;
	/**
	 * Image paths from the previous screen; the final entry is the camera entry, not an upload.
	 */
	private ArrayList<String> list_name;
	/**
	 * Comma-separated tag names in the order they were checked, shown in growupLabel when the
	 * dialog is confirmed.
	 */
	private String selectedItem = "";
	/**
	 * Comma-separated tag indices kept in step with selectedItem and sent as catid; e.g. checking
	 * 0 then 2 gives "0,2".
	 */
	private String selectedPosition = "";
	/**
	 * A tag's index in this array is the value that goes into selectedPosition.
	 */
	private String[] growupLableArray = {"健康成长","学习语言","科学教育","艺术表演","社会实践"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishgrowrecord);
		
		// May be null when the launcher passed no list; getGridview and publishing both guard for
		// that.
		list_name = this.getIntent().getStringArrayListExtra("image_name");
		
		back_btn =(ImageButton) this.findViewById(R.id.back_btn);
		publish_growrecord =(ImageButton) this.findViewById(R.id.publish_growrecord);
		back_btn.setOnClickListener(this);
		publish_growrecord.setOnClickListener(this);
		biaoqian_relative = (RelativeLayout) findViewById(R.id.biaoqian_relative);
		fasongperson_relative = (RelativeLayout) findViewById(R.id.fasongperson_relative);
		biaoqian_relative.setOnClickListener(this);
		fasongperson_relative.setOnClickListener(this);
		
		gridview = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the default highlight when a grid cell is pressed.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		findViewById(R.id.fasongperson_relative).setOnClickListener(this);
		findViewById(R.id.biaoqian_relative).setOnClickListener(this);
		
		edittext_send = (EditText) findViewById(R.id.edit_send);
		tvname = (TextView) findViewById(R.id.textviewfasongshui);
		growupLabel = (TextView) findViewById(R.id.growup_lable);
		
		// Sized to match the five tags; an all-false start means the dialog opens with nothing
		// checked.
		checkedItems = new boolean[5];
		Arrays.fill(checkedItems, false);
		
		getGridview();
	}

	/**
	 * 从上个Acivity中获取传来的图片名字list 展示在Gridview中
	 */
	private void getGridview() {
		// 首先设置好gridview的数据(小图标 文字）
		List<ImageAndText> list = new ArrayList<ImageAndText>();
		
		// With no paths the grid gets no adapter and only a toast is shown.
		if(list_name==null||list_name.size() ==0){
			Toast.makeText(this, "设备中没有要显示的图片", Toast.LENGTH_SHORT).show();
		}else {
			for (int i = 0; i < list_name.size(); i++){
				list.add(new ImageAndText(list_name.get(i)));
			}

			gridview.setAdapter(new ImageAndTextListAdapter(this, list, gridview, 1));
		}
		
		// Set even when no adapter was attached.
		gridview.setOnItemClickListener(new ItemListener());
		
	}

	class ItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the last cell reacts: it opens the camera screen and closes this one, so the
			// current draft is dropped.
			if (position == list_name.size()-1) {
				//如果点击的是最后一张图片的话 走拍照路线
				Intent intent = new Intent(PublishGrowRecordActivity.this,TakePhotoActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			Intent i = new Intent(PublishGrowRecordActivity.this,GridViewImageActivity.class);
			startActivity(i);
			finish();
			break;
		}
		case R.id.publish_growrecord:
			String title = edittext_send.getText().toString();
			//需要提交：描述信息title 图片集合 发送人username 标签
				
			if(!StringUtil.getInstance().isEmpty(title)){
				// More than one entry is needed because the last entry is the camera entry, so at
				// least one real image must exist.
				if(list_name != null && list_name.size()>1){
					if(!StringUtil.getInstance().isEmpty(selectedPosition)){
						if(!StringUtil.getInstance().isEmpty(tvname.getText().toString().trim())){
							// The picker's default prompt still showing means no recipient has
							// been chosen yet.
							if(!tvname.getText().toString().trim().equals("发送给谁看")){
								//往网络上发送各种信息
								setProgressDialog("提示", "正在提交...");
								progressDialog.show();
								//这里从sharedpreferences获取各种个人信息 姓名 班级id等等 
								
								SharedPreferences sharepreference = getSharedPreferences("MAIN",MODE_PRIVATE);
								String create = sharepreference.getString("username", "");
								
								String classid = sharepreference.getString("classid", "");
								
							    HttpUtils http = new HttpUtils();
							    RequestParams params = new RequestParams(); 
								// username is set by onActivityResult; it is empty when everyone
								// was selected (types 1).
								params.addBodyParameter("username", username); 
								params.addBodyParameter("classid", classid); 
								params.addBodyParameter("title", title); 
								params.addBodyParameter("type", String.valueOf(types)); 
								params.addBodyParameter("create", create); 
								params.addBodyParameter("catid", selectedPosition); 
								// 最后一项是拍照入口，不上传
								for (int i = 0; i < list_name.size() - 1; i++) {
									File file = new File(list_name.get(i));
									//图片参数
									params.addBodyParameter("image"+i, file); 
								}
								// The progress dialog is dismissed at the start of both callbacks,
								// before the reply is handled.
								http.send(HttpRequest.HttpMethod.POST, ConstantHelper.UPDATE_SERVICE, params, new RequestCallBack<String>() { 
								    @Override 
								    public void onSuccess(ResponseInfo<String> responseInfo) { 
								    	if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
				        				}
								    	try {  
								    		String result = responseInfo.result;  
								    		JSONObject json=new JSONObject(result); 
								    		int code = json.getInt("code");
								    		String msg = json.getString("msg");
								    		// Only code 0 together with msg "success" counts as
								    		// success; any other reply shows the server's msg as a
								    		// toast, and unparseable JSON shows the network error
								    		// toast.
								    		if (code == 0 && msg.equals("success")) {
												Toast.makeText(PublishGrowRecordActivity.this, "图片上传成功！", Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(PublishGrowRecordActivity.this,GrowRecordActivity.class);
												startActivity(intent);
											} else {
												Toast.makeText(PublishGrowRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
								    	} catch (JSONException e) { 
								    		e.printStackTrace(); 
								    		Toast.makeText(PublishGrowRecordActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
								    	} 
								    	
								    } 

									@Override 
								    public void onFailure(HttpException error, String msg) { 
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
				        				}
									    Toast.makeText(PublishGrowRecordActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
								    } 
								}); 
							}else{
								ToastUtil.show(PublishGrowRecordActivity.this, "请选择发送人");
							}
						}else{
							ToastUtil.show(PublishGrowRecordActivity.this, "请选择发送人");
						}
					}else{
						ToastUtil.show(PublishGrowRecordActivity.this, "请至少选择一个成长标签");
					}
				}else{
					ToastUtil.show(PublishGrowRecordActivity.this, "请至少选择一张图片");
				}
				
			}else{
				ToastUtil.show(PublishGrowRecordActivity.this, "请说些什么");
			}
			break;
		case R.id.biaoqian_relative:
			// Each toggle updates the two selection strings right away, while the shared listener
			// only copies them to the label on "确定". Cancelling keeps the toggles already made.
			AlertDialog dialog = new AlertDialog.Builder(PublishGrowRecordActivity.this).setTitle("选择成长标签").setIcon(R.drawable.biaoqian).setMultiChoiceItems(growupLableArray, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
								
								if(isChecked){
									// The first tag is stored without a leading comma.
									if ("".equals(selectedItem)) {
										selectedItem = growupLableArray[position];
										selectedPosition = String.valueOf(position);
									}else{
										// The contains check stops a tag from being appended
										// twice.
										if (!selectedItem.contains(growupLableArray[position])) {
											selectedItem += ","+growupLableArray[position];
											selectedPosition += ","+position;
										}
									}
								}else{
									// Removal tries ",tag" first, then "tag,", then the tag alone;
									// e.g. with positions "0,2", unchecking 2 removes ",2" to give
									// "0", while unchecking 0 removes "0," to give "2".
									if (selectedItem.contains(","+growupLableArray[position])) {
										selectedItem = selectedItem.replace(","+growupLableArray[position], "");
										selectedPosition = selectedPosition.replace(","+position, "");
									}else if (selectedItem.contains(growupLableArray[position]+",")) {
										selectedItem = selectedItem.replace(growupLableArray[position]+",", "");
										selectedPosition = selectedPosition.replace(position+",", "");
									}else if (selectedItem.contains(growupLableArray[position])) {
										selectedItem = "";
										selectedPosition = "";
									}
								}
								System.out.println(selectedPosition);
								
							}
		}).setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();
			// The dialog can only be closed with its buttons, not by touching outside it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			break;
		case R.id.fasongperson_relative:
			Intent intents=new Intent(PublishGrowRecordActivity.this,SingleChoiceSelectContactsActivity.class);
			startActivityForResult(intents, 10);
			break;
		}
		
	}
	/**
	 * Shared by both dialog buttons; only the positive button shows the current selection, and the
	 * negative button just lets the dialog close.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确定"按钮显示所选标签
				growupLabel.setText(selectedItem);
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮取消对话框
				break;
			default:
				break;
			}

		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first back press, so holding the key does not
		// open the grid screen over and over.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent(PublishGrowRecordActivity.this,GridViewImageActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked; any returned data is treated as the contact
		// picker's result.
		if (data !=null) {
			types = data.getIntExtra("types",0);
			// For types 1 the username is cleared and the label reads "全选中"; otherwise both the
			// nickname shown and the name sent come from the extras.
			if (types == 1){
				username = "";
				tvname.setText("发送给         ：       全选中");
			}else{
				String nickname = data.getStringExtra("nickname");
				username = data.getStringExtra("name");
				tvname.setText("发送给         ：       "+nickname);
			}
		}
	}
	
	/**
	 * 进度对话框
	 * @param title
	 * @param message
	 */
	private void setProgressDialog(String title, String message) {
		// A new dialog is built on each call and stored in progressDialog, which the request
		// callbacks dismiss.
		progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(message);
		progressDialog.setTitle(title);  
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	public Bitmap loadImageFromUrl(String url) {
		// 缩小图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image bounds, which Max uses to pick a sample size (called
		// with -1 and 1024*64 = 65536). The second pass then decodes the image at that reduced
		// scale.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);
		opts.inSampleSize = new Max().computeSampleSize(opts, -1,1024 * 64);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(url, opts);
	}
}
