/*
 * Shows a paged list of growth-record posts, each with a cover image or video, like and comment
 * counts, up to two comments and up to five labels. Pages are fetched on background threads and
 * handed to a main-thread Handler, which parses the rows into the shared data list that the inner
 * adapter draws. Row buttons store the tapped entity and its like or comment state in activity
 * fields. The like reply (message 100) and the comment screen's result then update that same
 * entity and redraw the list. Pull to refresh restarts at page 1, and loading more asks for the
 * next page.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.PhotoWallCommentEntity;
import com.zenvabex.meimengteacher.bean.PhotoWallEntity;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.mylistview.XListView;
import com.zenvabex.meimengteacher.mylistview.XListView.IXListViewListener;
import com.zenvabex.meimengteacher.utils.ImageLoader4bg;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.DateUtil;
import com.selrelio.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowRecordActivity extends Activity implements OnClickListener {

	/**
	 * Request code for the comment screen; onActivityResult acts only on results that carry it
	 * together with result code 10.
	 */
	private static final int REQUESTCODE = 123;
	private PhotoWallAdapter adapter;
	private XListView moving_content_list;
	private SharedPreferences preferences;
	private String kid;
	private String username;
	/**
	 * Next page to request, starting at 1; it is raised only by a successful page reply and reset
	 * to 1 on refresh.
	 */
	private int currentPage = 1;
	/**
	 * Rows shown by the adapter, each a PhotoWallEntity; pages are appended in the order their
	 * replies arrive.
	 */
	private ArrayList<Object> data;
	/**
	 * Entity of the row whose like, image, comment or video control was tapped last; the like
	 * reply and the comment result update this object.
	 */
	private PhotoWallEntity photoWallEntity;
	/**
	 * Comment count of that row as a decimal string, saved when the comment screen is opened.
	 */
	private String currentCmcount;
	private int currentIspraise;// 当前条目的点赞状态
	/**
	 * Like count saved together with currentIspraise at the tap, so the reply sets the new count
	 * relative to it.
	 */
	private int currentPraisecount;
	private ImageButton photo_btn;// role 为 2 的用户,此按钮将被禁用并隐藏

	/**
	 * Created on the main thread without a looper argument, so messages sent from the worker
	 * threads are handled on the UI thread, where the list and adapter may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Like toggle reply: on code 0 with msg success the saved state is flipped, e.g. liked
			// with 5 likes becomes not liked with 4. Any other reply, including an empty one or
			// bad JSON, shows a failure toast and leaves the row as it was.
			case 100:
				String returnString = (String) msg.obj;
				if (!StringUtil.getInstance().isEmpty(returnString)) {
					try {
						JSONObject object = new JSONObject(returnString);
						String code = object.getString("code");
						String state = object.getString("msg");
						if (code.equals("0") && state.equals("success")) {
							if (currentIspraise == 1) {
								photoWallEntity.setIspraise(0);
								photoWallEntity
										.setPraisecount(currentPraisecount - 1);
							} else {
								photoWallEntity.setIspraise(1);
								photoWallEntity
										.setPraisecount(currentPraisecount + 1);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(GrowRecordActivity.this, "点赞失败！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(GrowRecordActivity.this, "点赞失败！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(GrowRecordActivity.this, "点赞失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;

			// Page response. Rows are appended to data, so a refresh must clear data before it
			// asks for page 1. A reply for another page than currentPage (asked before a refresh,
			// or by a second tap) is dropped; a good reply moves currentPage on.
			case 101:
				if (msg.arg1 != currentPage) {
					break;
				}
				String json = (String) msg.obj;
				if (!StringUtil.getInstance().isEmpty(json)) {
					try {
						JSONObject object = new JSONObject(json);
						String code = object.getString("code");
						String state = object.getString("msg");

						if (code.equals("0") && state.equals("success")) {
							String data = object.getString("data");
							// parseJson catches its own JSON errors, so rows read before a bad
							// element stay in data and the page counter still advances.
							parseJson(data);
							currentPage++;
							adapter.notifyDataSetChanged();

						} else {
							// A server-side failure shows the reply's msg text unchanged.
							Toast.makeText(GrowRecordActivity.this, state,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(GrowRecordActivity.this, "获取成长记录失败",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(GrowRecordActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Wires both header buttons, turns on pull-refresh and load-more, hides list dividers, and
	 * binds the adapter to a new empty data list. It must run before queryGrowthRecordList, which
	 * touches photo_btn and the list.
	 */
	private void intitVIew() {
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		photo_btn = (ImageButton) findViewById(R.id.photo_btn);
		photo_btn.setOnClickListener(this);

		moving_content_list = (XListView) findViewById(R.id.moving_content_list);
		moving_content_list.setHeaderDividersEnabled(false);// 设置 false 使第一条目分隔线不被绘制
		moving_content_list.setFooterDividersEnabled(false);
		moving_content_list.setDividerHeight(0);
		moving_content_list.setPullRefreshEnable(true);
		moving_content_list.setPullLoadEnable(true);
		moving_content_list.setXListViewListener(listViewListener);
		data = new ArrayList<Object>();
		adapter = new PhotoWallAdapter(this, data);
		moving_content_list.setAdapter(adapter);
	}

	/**
	 * Appends one PhotoWallEntity per array element to data. Every element needs all the keys read
	 * here, including the images and comment arrays, or a JSONException ends the loop with the
	 * earlier rows kept.
	 */
	protected void parseJson(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int k = 0; k < jsonArray.length(); k++) {
				JSONObject object_two = (JSONObject) jsonArray.opt(k);
				PhotoWallEntity photoentity = new PhotoWallEntity();

				int id = object_two.getInt("id");
				String title = object_two.getString("title");
				String createtime = object_two.getString("createtime");
				int ispraise = object_two.getInt("ispraise");
				int praisecount = object_two.getInt("praisecount");
				String comcount = object_two.getString("comcount");
				String videourl = object_two.getString("videourl");

				String labolstring = object_two.getString("labels");
				// Comma-split label codes, e.g. "0,3" gives {"0","3"}; an empty string gives one
				// empty element, which getView treats as no label.
				String[] labele = labolstring.split(",");
				photoentity.setLabels(labele);

				photoentity.setCmcount(comcount);
				photoentity.setCreatetime(createtime);
				photoentity.setPraisecount(praisecount);
				photoentity.setPwallid(id);
				photoentity.setTitle(title);
				photoentity.setVideourl(videourl);
				photoentity.setIspraise(ispraise);

				// Image URLs in server order; getView uses the first as the cover.
				ArrayList<String> imageurllist = new ArrayList<String>();
				JSONArray imagearray = object_two.getJSONArray("images");
				for (int t = 0; t < imagearray.length(); t++) {
					String imageurl = imagearray.getString(t);
					imageurllist.add(imageurl);
				}
				photoentity.setImages(imageurllist);

				// All comments are kept here, but a row displays at most the first two.
				JSONArray commarray = object_two.getJSONArray("comment");
				ArrayList<PhotoWallCommentEntity> commarrlist = new ArrayList<PhotoWallCommentEntity>();
				for (int i = 0; i < commarray.length(); i++) {
					PhotoWallCommentEntity photoWallCommentEntity = new PhotoWallCommentEntity();
					JSONObject jsonobject_comm = (JSONObject) commarray.get(i);
					String cmnickname = jsonobject_comm.getString("cmnickname");
					int cmuid = jsonobject_comm.getInt("cmuid");
					String cmcontent = jsonobject_comm.getString("cmcontent");
					photoWallCommentEntity.setCmuid(cmuid);
					photoWallCommentEntity.setContent(cmcontent);
					photoWallCommentEntity.setCmnickname(cmnickname);
					commarrlist.add(photoWallCommentEntity);
				}
				photoentity.setPhotowallcomment(commarrlist);
				data.add(photoentity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growrecord);

		// kid is read once here and reused by every page request.
		preferences = getSharedPreferences("MAIN", MODE_PRIVATE);
		kid = preferences.getString("kindergartenid", "");
		// intitVIew must come first because it creates data, the adapter and photo_btn, which the
		// first request uses.
		intitVIew();
		queryGrowthRecordList();
	}

	/**
	 * Builds the URL from the page at call time, e.g. page=1 first and page=2 on the next load.
	 * The reply carries that page; the handler raises the page counter when the page came.
	 */
	private void queryGrowthRecordList() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAIN", Context.MODE_PRIVATE);
		username = sharedPreferences.getString("username", "");
		String classesid = sharedPreferences.getString("classid", "");
		// Role is read again on every request, so photo_btn is hidden again each time when role is
		// "2".
		String role = sharedPreferences.getString("role", "");
		int type = 1; // 1 是老师,2是家长
		if (role.equals("2")) {
			type = 2;
			photo_btn.setClickable(false);
			photo_btn.setVisibility(View.INVISIBLE);
		}
		final String action = ConstantHelper.QUERY_GROWTH_RECORD
				+ "?classesid=" + classesid + "&page=" + currentPage
				+ "&username=" + username + "&type=" + type + "&kid=" + kid;
		// Copied into a final local because currentPage may change before the worker thread
		// finishes.
		final int page = currentPage;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = HttpUtil.getInstance().sendPostRequest(action,
						null);
				Message msg = Message.obtain();
				msg.what = 101;
				msg.obj = json;
				msg.arg1 = page;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private IXListViewListener listViewListener = new IXListViewListener() {

		@Override
		public void onRefresh() {
			currentPage = 1;
			data.clear();
			// The adapter is told right after clearing so the list never draws positions that no
			// longer exist.
			adapter.notifyDataSetChanged();
			queryGrowthRecordList();
			// Indicators are stopped as soon as the request starts, while the reply may still be
			// on its way.
			onLoad();
		}

		@Override
		public void onLoadMore() {
			queryGrowthRecordList();
			onLoad();
		}
	};

	/**
	 * Stops both the refresh header and the load-more footer and stamps the header with the
	 * current local time.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		moving_content_list.stopRefresh();
		moving_content_list.stopLoadMore();
		moving_content_list.setRefreshTime(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.photo_btn:
			// Started without a request code, so nothing here reacts when that screen closes.
			startActivity(new Intent(this, TakePhotoActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 carries the number of new comments in count (0 if absent), which is added
		// to the count saved at the tap, e.g. "3" plus 2 shows "5". currentCmcount must be an
		// integer string or parseInt throws.
		if (requestCode == REQUESTCODE && resultCode == 10) {
			int count = data.getIntExtra("count", 0);
			photoWallEntity.setCmcount(String.valueOf(Integer
					.parseInt(currentCmcount) + count));
			adapter.notifyDataSetChanged();
		}
	}

	/* 适配器 */
	public class PhotoWallAdapter extends BaseAdapter {
		/**
		 * Cover size is the full screen width by half the screen height, measured once when the
		 * adapter is built.
		 */
		private FrameLayout.LayoutParams params_image = null;
		private Context mcontext;
		private ImageLoader4bg imageLoader;
		private String username;

		/**
		 * Reads the enclosing activity's data field, and the list argument is not kept. The
		 * context must be an Activity for the window metrics cast.
		 */
		public PhotoWallAdapter(Context context, ArrayList<Object> data) {
			imageLoader = new ImageLoader4bg(context);
			mcontext = context;
			SharedPreferences preferences = mcontext.getSharedPreferences(
					"MAIN", MODE_PRIVATE);
			username = preferences.getString("username", "");
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mcontext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// 选择1张图的大小
			params_image = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels / 2);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each view state below is set in both branches to clear what
			// the previous row left behind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.grow_record, parent, false);
			}
			// 主题
			TextView title = (TextView) convertView.findViewById(R.id.tiltle);
			// 图片
			ImageView bg_image = (ImageView) convertView
					.findViewById(R.id.imagetitle);
			bg_image.setLayoutParams(params_image);
			bg_image.setMaxWidth(params_image.width);
			bg_image.setMaxHeight(params_image.height);

			TextView datetext = (TextView) convertView
					.findViewById(R.id.datetext);// 日期
			TextView messagetext = (TextView) convertView
					.findViewById(R.id.messagetext);// 留言数量
			messagetext.setText(String.valueOf(((PhotoWallEntity) data.get(position)).getCmcount()));
			TextView zantext = (TextView) convertView
					.findViewById(R.id.zantext);
			zantext.setText(String.valueOf(((PhotoWallEntity) data.get(position)).getPraisecount()));
			TextView commone = (TextView) convertView
					.findViewById(R.id.message01);
			TextView commtwo = (TextView) convertView
					.findViewById(R.id.message02);
			ImageButton imageButton_zan = (ImageButton) convertView
					.findViewById(R.id.zan_btn);
			// The background follows the stored like state, which the like reply changes before
			// notifyDataSetChanged redraws the row.
			if (((PhotoWallEntity) data.get(position)).getIspraise() == 1) { // 当前已经点赞
				imageButton_zan.setBackgroundResource(R.drawable.zan);
			} else {
				imageButton_zan.setBackgroundResource(R.drawable.zan_03);
			}
			imageButton_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the entity and its current state before the request, so handler case
					// 100 knows which row and which state to flip.
					photoWallEntity = (PhotoWallEntity) data.get(position);
					currentIspraise = ((PhotoWallEntity) data.get(position)).getIspraise();
					currentPraisecount = ((PhotoWallEntity) data.get(position)).getPraisecount();
					String action = ConstantHelper.getZan + "?pwallid="
							+ ((PhotoWallEntity) data.get(position)).getPwallid() + "&username="
							+ username + "&type=";
					// type=1 is sent when the row is currently liked, type=0 otherwise.
					if (currentIspraise == 1) { // 取消点赞
						action = action + "1";
					} else { // 点赞
						action = action + "0";
					}
					sendHttpRequest(action);
				}

				// Posts the server reply as message 100 from a new thread; the handler parses it
				// on the UI thread.
				private void sendHttpRequest(final String action) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String returnString = HttpUtil.getInstance()
									.sendPostRequest(action, null);
							Message msg = Message.obtain();
							msg.obj = returnString;
							msg.what = 100;
							handler.sendMessage(msg);
						}
					}).start();
				}
			});
			ArrayList<PhotoWallCommentEntity> photowallcomm = ((PhotoWallEntity) data.get(position))
					.getPhotowallcomment();
			// The first comment shows as nickname : content; the divider textline is shown only
			// when there is a second comment.
			if (photowallcomm.size() > 0) {
				commone.setVisibility(View.VISIBLE);
				commone.setText(photowallcomm.get(0).getCmnickname() + "   :  "
						+ photowallcomm.get(0).getContent());
			} else {
				commone.setVisibility(View.INVISIBLE);
			}
			if (photowallcomm.size() > 1) {
				commtwo.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.textline).setVisibility(
						View.VISIBLE);
				commtwo.setText(photowallcomm.get(1).getCmnickname()
						+ "   :  " + photowallcomm.get(1).getContent());
			} else {
				commtwo.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.textline).setVisibility(
						View.INVISIBLE);
			}

			bg_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					photoWallEntity = (PhotoWallEntity) data.get(position);
					String videoPath = ((PhotoWallEntity) data.get(position)).getVideourl();
					// A row with no video URL opens the photo screen with its full image list, and
					// does nothing if it has no images. A row with a video opens it through
					// ACTION_VIEW as video/mp4.
					if (StringUtil.getInstance().isEmpty(videoPath)) {
						if (((PhotoWallEntity) data.get(position)).getImages() != null
								&& ((PhotoWallEntity) data.get(position)).getImages().size() >= 1) { // 图片
							Intent inent = new Intent(mcontext,
									GrowthRecordPhotosActiviy.class);
							inent.putStringArrayListExtra("imglist", ((PhotoWallEntity) data
									.get(position)).getImages());
							mcontext.startActivity(inent);
						}
					} else { // 视频
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(videoPath);
						it.setDataAndType(uri, "video/mp4");
						startActivity(it);
					}
				}
			});

			ImageButton message_btn = (ImageButton) convertView
					.findViewById(R.id.message_btn);
			message_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved so onActivityResult can add new comments to this row's count.
					photoWallEntity = (PhotoWallEntity) data.get(position);
					currentCmcount = ((PhotoWallEntity) data.get(position)).getCmcount();
					Intent intent = new Intent(mcontext,
							DiscussDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", ((PhotoWallEntity) data.get(position)).getPwallid()
							+ "");
					intent.putExtras(bundle);
					// The post id is passed as a string under the key id.
					startActivityForResult(intent, REQUESTCODE);
				}
			});

			title.setText(((PhotoWallEntity) data.get(position)).getTitle().trim());

			// The cover image and video icon are bound when the item has images. For an item
			// without images, the cover is emptied and the video icon hidden.
			if (((PhotoWallEntity) data.get(position)).getImages().size() > 0) { // 图片
				if (((PhotoWallEntity) data.get(position)).getImages().get(0)
						.trim() != null) {
					imageLoader
							.DisplayImage(((PhotoWallEntity) data.get(position))
									.getImages().get(0)
									.trim(), bg_image);
				}
				if (!StringUtil.getInstance().isEmpty(
						((PhotoWallEntity) data.get(position)).getVideourl())) { // 有视频
					// The video icon is shown, and opens the video, only on rows that have both
					// images and a video URL.
					convertView.findViewById(R.id.video_image).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.video_image)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									photoWallEntity = (PhotoWallEntity) data
											.get(position);
									Intent it = new Intent(Intent.ACTION_VIEW);
									Uri uri = Uri.parse(((PhotoWallEntity) data.get(position))
											.getVideourl());
									it.setDataAndType(uri, "video/mp4");
									startActivity(it);
								}
							});
				} else {
					convertView.findViewById(R.id.video_image).setVisibility(
							View.GONE);
				}
			} else { // 没有图片
				imageLoader.DisplayImage("", bg_image);
				// Clears the cover so a recycled row does not keep the previous item's image.
				bg_image.setImageDrawable(null);
				convertView.findViewById(R.id.video_image).setVisibility(View.GONE);
			}
			datetext.setText(DateUtil.dataTimeFormat1(((PhotoWallEntity) data.get(position))
					.getCreatetime().trim()));

			/* 标签 */
			String[] lables = ((PhotoWallEntity) data.get(position)).getLabels();
			Button btn01 = (Button) convertView.findViewById(R.id.btn01); // 第1个标签
			Button btn02 = (Button) convertView.findViewById(R.id.btn02); // 第2个标签
			Button btn03 = (Button) convertView.findViewById(R.id.btn03); // 第3个标签
			Button btn04 = (Button) convertView.findViewById(R.id.btn04); // 第4个标签
			Button btn05 = (Button) convertView.findViewById(R.id.btn05); // 第5个标签
			int biaoshi;
			// Handles one to five labels. Every part must be an integer string, or parseInt
			// throws; an empty labels string (no label) hides all buttons. Buttons after the last
			// label are hidden.
			if (lables.length == 1) {
				if (lables[0].length() > 0) {
					biaoshi = Integer.parseInt(lables[0]);
					switchLabel(btn01, biaoshi);
				} else { // 没有标签
					btn01.setVisibility(View.INVISIBLE);
				}
				btn02.setVisibility(View.INVISIBLE);
				btn03.setVisibility(View.INVISIBLE);
				btn04.setVisibility(View.INVISIBLE);
				btn05.setVisibility(View.INVISIBLE);
			} else if (lables.length == 2) {
				biaoshi = Integer.parseInt(lables[0]);
				switchLabel(btn01, biaoshi);
				int biaoshi1 = Integer.parseInt(lables[1]);
				switchLabel(btn02, biaoshi1);
				btn03.setVisibility(View.INVISIBLE);
				btn04.setVisibility(View.INVISIBLE);
				btn05.setVisibility(View.INVISIBLE);
			} else if (lables.length == 3) {
				biaoshi = Integer.parseInt(lables[0]);
				switchLabel(btn01, biaoshi);
				int biaoshi1 = Integer.parseInt(lables[1]);
				switchLabel(btn02, biaoshi1);
				int biaoshi2 = Integer.parseInt(lables[2]);
				switchLabel(btn03, biaoshi2);
				btn04.setVisibility(View.INVISIBLE);
				btn05.setVisibility(View.INVISIBLE);
			} else if (lables.length == 4) {
				biaoshi = Integer.parseInt(lables[0]);
				switchLabel(btn01, biaoshi);
				int biaoshi1 = Integer.parseInt(lables[1]);
				switchLabel(btn02, biaoshi1);
				int biaoshi2 = Integer.parseInt(lables[2]);
				switchLabel(btn03, biaoshi2);
				int biaoshi3 = Integer.parseInt(lables[3]);
				switchLabel(btn04, biaoshi3);
				btn05.setVisibility(View.INVISIBLE);
			} else if (lables.length == 5) {
				biaoshi = Integer.parseInt(lables[0]);
				switchLabel(btn01, biaoshi);
				int biaoshi1 = Integer.parseInt(lables[1]);
				switchLabel(btn02, biaoshi1);
				int biaoshi2 = Integer.parseInt(lables[2]);
				switchLabel(btn03, biaoshi2);
				int biaoshi3 = Integer.parseInt(lables[3]);
				switchLabel(btn04, biaoshi3);
				int biaoshi4 = Integer.parseInt(lables[4]);
				switchLabel(btn05, biaoshi4);
			}
			return convertView;
		}

		/**
		 * Values 0 to 4 each pick one of five texts. Any other value leaves the button's old text
		 * but still makes it visible.
		 */
		private void switchLabel(Button button, int label) {
			switch (label) {
			case 0:
				button.setText("健康");
				break;
			case 1:
				button.setText("语言");
				break;
			case 2:
				button.setText("科学");
				break;
			case 3:
				button.setText("艺术");
				break;
			case 4:
				button.setText("社会");
				break;
			default:
				break;
			}
			button.setVisibility(View.VISIBLE);
		}
	}
}
