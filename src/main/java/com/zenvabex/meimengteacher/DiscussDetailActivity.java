/*
 * Shows the comments on one photo-wall post, identified by the "id" extra, in a paged XListView
 * and lets the user post a new comment. queryCommentList fetches a page on a worker thread and
 * tags the 101 message with the requested page in arg1. The handler ignores replies whose page no
 * longer matches currentPage, appends the parsed entries and advances the page. A sent comment is
 * built locally from stored profile data and is inserted at the top only after the server returns
 * code "0". count tracks accepted comments and is returned to the caller with result code 10.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenvabex.adpater.DicussDetailAdapter;
import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.PhotoWallCommentEntity;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.mylistview.XListView;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.zenvabex.meimengteacher.utils.URLWrapper;
import com.selrelio.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussDetailActivity extends Activity implements
		View.OnClickListener {
	private ImageButton back;
	private ImageButton send;
	private EditText edit_send;
	private XListView listview;
	private ArrayList<PhotoWallCommentEntity> data;
	private DicussDetailAdapter adapter;
	private String id;
	/**
	 * Next page to request; it starts at 1 and advances only when a matching page reply is
	 * accepted.
	 */
	private int currentPage = 1;
	private PhotoWallCommentEntity entity;
	/**
	 * Number of comments posted successfully on this screen, returned to the caller in the "count"
	 * extra.
	 */
	private int count;
	private String username;
	private String nickname;
	private String name;
	/**
	 * dispatchMessage calls super first and then handles the codes itself: 1 and 2 for posting,
	 * 101 and 102 for page loads.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// A confirmed comment goes in at index 0 so it appears first, and the input box is
			// cleared.
			case 1:
				data.add(0, (PhotoWallCommentEntity) msg.obj);
				edit_send.setText("");
				adapter.notifyDataSetChanged();
				count++;
				break;
			case 2:
				Toast.makeText(DiscussDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				// Drops stale or duplicate replies. After a refresh resets currentPage to 1, a
				// late page-3 reply carries arg1 3 and is ignored. If two load-mores both request
				// page 2, the first moves currentPage to 3 and the second is dropped.
				if (msg.arg1 != currentPage) {
					break;
				}
				String json = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(json);
					int code = obj.getInt("code");
					String status = obj.getString("msg");
					if (code == 0 && status.equals("success")) {
						// The page advances on any successful reply, even an empty one, so the
						// next load asks for the page after it.
						currentPage++;
						JSONArray array = obj.getJSONArray("data");
						// A missing "data" key makes getJSONArray throw, so that case reaches the
						// catch block and its failure toast.
						if (array != null) {
							int length = array.length();
							if (length>0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									PhotoWallCommentEntity entity = new PhotoWallCommentEntity();
									entity.setId(object.getString("id"));
									entity.setCmnickname(object
											.getString("cmnickname"));
									entity.setCmuid(object.getInt("cmuid"));
									entity.setCmtime(object.getString("cmtime"));
									entity.setContent(object.getString("content"));
									entity.setCmuimgurl(object
											.getString("cmuimgurl"));
									data.add(entity);
								}
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(DiscussDetailActivity.this, "没有更多数据了",Toast.LENGTH_LONG).show();
							}
						}
					}else{
						Toast.makeText(DiscussDetailActivity.this, "获取评论列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DiscussDetailActivity.this, "获取评论列表失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 102:
				Toast.makeText(DiscussDetailActivity.this, "获取评论列表失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss);
		// The "id" extra is required; missing extras throw here.
		id = getIntent().getExtras().getString("id");
		SharedPreferences sharedPreferences = getSharedPreferences("MAIN",
				MODE_PRIVATE);
		username = sharedPreferences.getString("username", "");
		nickname = sharedPreferences.getString("nickname", "");
		name = sharedPreferences.getString("name", "");
		back = (ImageButton) findViewById(R.id.back);
		send = (ImageButton) findViewById(R.id.send);
		edit_send = (EditText) findViewById(R.id.edit_send);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		listview = (XListView) findViewById(R.id.listview);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setDividerHeight(0);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(listViewListener);
		data = new ArrayList<PhotoWallCommentEntity>();
		adapter = new DicussDetailAdapter(this,data);
		listview.setAdapter(adapter);
		queryCommentList(id,currentPage);
	}

	/**
	 * A refresh clears the list and restarts from page 1. onLoad stops both indicators right away
	 * without waiting for the reply.
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			currentPage = 1;
			data.clear();
			adapter.notifyDataSetChanged();
			queryCommentList(id,currentPage);
			onLoad();
		}

		@Override
		public void onLoadMore() {
			queryCommentList(id,currentPage);
			onLoad();
		}
	};

	/**
	 * Stops the pull indicators and stamps the header with the current local time.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(refreshTime);
	}

	/**
	 * The page number is captured per request and returned in arg1 so the handler can match
	 * replies to currentPage.
	 */
	private void queryCommentList(final String id, final int currentPage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URLWrapper url = new URLWrapper(
						ConstantHelper.QUERY_COMMMENT_LIST);
				url.addParameter("pwallid", id);
				url.addParameter("page", String.valueOf(currentPage));
				HttpHelper2 helper = new HttpHelper2();
				String returnString = helper.connectGet(url.getRequestURL());
				if (returnString != null && !returnString.equals("")) {
					Message msg = Message.obtain();
					msg.what = 101;
					msg.obj = returnString;
					msg.arg1 = currentPage;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(102);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back returns the comment count with result code 10, the same result as the back
			// button.
			Intent intent = new Intent(this, GrowRecordActivity.class);
			intent.putExtra("count", count);
			setResult(10, intent);
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// Blank or whitespace-only input shows a dialog. Otherwise the untrimmed text is used
			// as the comment content.
			if (edit_send.getText().toString().trim().equals("")) {
				AlertDialog.Builder builder4add = new AlertDialog.Builder(this)
						.setMessage("请填写发送内容").setPositiveButton("确定", null);
				AlertDialog dialog = builder4add.create();
				dialog.show();
			} else {
				entity = new PhotoWallCommentEntity();
				entity.setContent(edit_send.getText().toString());
				entity.setCmnickname(StringUtil.getInstance().isEmpty(nickname)?name:nickname);
				// The avatar comes from "urlpath" in "touxiangimgs", falling back to "profileimg"
				// in "MAIN" when it is absent.
				SharedPreferences perferences = getSharedPreferences("touxiangimgs", MODE_PRIVATE);
				String urlpath = perferences.getString("urlpath", null);
				if (urlpath==null) {
					urlpath = getSharedPreferences("MAIN", MODE_PRIVATE).getString("profileimg", null);
				}
				entity.setCmuimgurl(urlpath);
				comments();
			}
			break;

		case R.id.back:
			Intent intent = new Intent(this, GrowRecordActivity.class);
			intent.putExtra("count", count);
			setResult(10, intent);
			finish();
			break;
		}
	}

	private void comments() {
		// Captures the current entity so a later send cannot change which entity this request
		// inserts.
		final PhotoWallCommentEntity sent = entity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The content is read from the input box when the thread runs, and each value is
				// URL-encoded.
				String action = ConstantHelper.toCommonet + "?pwallid=" + encodeParam(id)
						+ "&content=" + encodeParam(edit_send.getText().toString())
						+ "&username=" + encodeParam(username);
				String returnString = HttpUtil.getInstance().sendPostRequest(
						action, null);
				if (returnString != null && !returnString.equals("")) {
				String code = null;
				try {
					code = new JSONObject(returnString).getString("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success requires code "0". A reply that cannot be parsed leaves code null and is
				// reported as message 2, the same as an empty reply.
				if ("0".equals(code)) {
					Message message = new Message();
					message.what = 1;
					message.obj = sent;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
			}
		}).start();
	}

	/**
	 * UTF-8 URL encoding for query values. Null is returned unchanged, and the raw value is used
	 * if the encoding is unsupported.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
