/*
 * Shows a paged, pull-to-refresh list of notices for the username stored in the "MAIN"
 * preferences. Each page is fetched by an InteractHttpUntils task, which hands its result to
 * setNotiPage. That method appends every entry of every group on the page to listall and posts
 * message 0 so the handler refreshes the adapter, or message 10 for a toast when the page is
 * empty. Pull-to-refresh clears listall and refetches page 1, while load-more advances currentPage
 * and fetches the next page. Tapping a row opens a screen chosen by the notice's type.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.adpater.CommonAdapter;
import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.CommNoticeList;
import com.zenvabex.meimengteacher.bean.CommonEntity;
import com.zenvabex.meimengteacher.bean.CommonNoticeEntity;
import com.zenvabex.meimengteacher.datedeal.DateDealConfig;
import com.zenvabex.meimengteacher.datedeal.InteractHttpUntils;
import com.zenvabex.meimengteacher.datedeal.NotiInface;
import com.zenvabex.meimengteacher.mylistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 通知公告
public class NoticeActivity extends Activity implements NotiInface, View.OnClickListener
{
	/** 当前界面加载的页数 */
	private int currentPage = 1;
	/**
	 * Holds the most recent successful page reply; listall collects the rows of every page loaded
	 * since the last refresh and is the adapter's backing list.
	 */
	private CommonEntity entity_list = new CommonEntity();
	private List<CommonNoticeEntity> listall = new ArrayList<CommonNoticeEntity>();
	private CommonAdapter adapter;
	private String username;
	private XListView listview;
	/**
	 * Bound to the main looper, so adapter.notifyDataSetChanged runs there whichever thread called
	 * setNotiPage.
	 */
	private Handler handler = new Handler()
	{
		public void dispatchMessage(android.os.Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 10:
				Toast.makeText(NoticeActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			// Clearing and notifying first empties the list on screen, so page 1 is not appended
			// after rows already shown.
			listall.clear();
			adapter.notifyDataSetChanged();
			currentPage = 1;
			new InteractHttpUntils(NoticeActivity.this, DateDealConfig.NOTICE_CODE, username, 1).execute("");
			// onLoad runs as soon as the request is started, so the refresh header closes without
			// waiting for the reply.
			onLoad();

		}

		@Override
		public void onLoadMore()
		{
			// currentPage is advanced before the thread starts and read inside it, so successive
			// pulls request pages 2, 3 and so on.
			currentPage++;
			Thread thread = new Thread()
			{
				public void run()
				{
					super.run();
					InteractHttpUntils httpUntils = new InteractHttpUntils(NoticeActivity.this, DateDealConfig.NOTICE_CODE, username, currentPage);
					httpUntils.execute("");
				};
			};
			thread.start();
			onLoad();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout);
		ImageButton back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setOnClickListener(this);
		ImageButton sendNotice = (ImageButton) findViewById(R.id.send_notice);
		sendNotice.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("通知公告");
		SharedPreferences mySharedPreferences = getSharedPreferences("MAIN", Context.MODE_PRIVATE);

		username = mySharedPreferences.getString("username", "");

		// Users whose role is "3" get no send-notice button.
		if (mySharedPreferences.getString("role", "").equals("3"))
		{
			sendNotice.setVisibility(View.GONE);
		}

		InteractHttpUntils httpUntils = new InteractHttpUntils(this, DateDealConfig.NOTICE_CODE, username, 1);
		httpUntils.execute("");
		listview = (XListView) findViewById(R.id.listview);
		adapter = new CommonAdapter(getApplicationContext(), listall);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent();
				// Positions are shifted by one to index listall, so the first data row is at
				// position 1.
				int type = listall.get(position - 1).getType();
				// Type 6 opens MedicaCommActiviy with no extras; type 11 passes the notice's time
				// and content directly; every other type passes only its id and type.
				if (type == 6)
				{
					intent.setClass(NoticeActivity.this, MedicaCommActiviy.class);
					startActivity(intent);
				} else if (type == 11)
				{
					intent.setClass(NoticeActivity.this, ChildActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("time", listall.get(position - 1).getTime());
					intent.putExtra("content", listall.get(position - 1).getContent());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else
				{
					intent.setClass(NoticeActivity.this, ChildActivity.class);
					intent.putExtra("id", listall.get(position - 1).getId());
					intent.putExtra("type", type);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		intitVIew();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.send_notice:
			Intent intent = new Intent(this, TeacherSendNoticeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void setNotiPage(CommonEntity list, int code)
	{
		// A null result is ignored; a result for another request code posts message 101.
		if (list != null)
		{
			if (code == DateDealConfig.NOTICE_CODE)
			{
				if (list.getCode() == 0)
				{
					// Each page is appended, not replaced: a page with two groups of 3 and 2
					// notices adds 5 rows to listall.
					entity_list = list;

					ArrayList<Object> connot = entity_list.getList();

					if (connot.size() != 0)
					{
						for (int i = 0; i < connot.size(); i++)
						{
							CommNoticeList entitys = (CommNoticeList) connot.get(i);
							List<CommonNoticeEntity> listnotice = entitys.getArraylist();

							for (int k = 0; k < listnotice.size(); k++)
							{
								listall.add(listnotice.get(k));
							}
						}
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					} else
					{
						Message message = new Message();
						message.what = 10;
						handler.sendMessage(message);
					}
				}
			} else
			{
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
			}
		}
	}

	private void intitVIew()
	{
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		// setDividerHeight takes pixels, so rows are 25 px apart.
		listview.setDividerHeight(25);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(listViewListener);
	}

	protected void onLoad()
	{
		// Stops both the refresh header and the load-more footer and labels the header with the
		// current local time in this pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}
}
