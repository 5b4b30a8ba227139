/*
 * Builds the class-page menu for the stored role and sends taps to activities. onCreateView reads
 * the role string from the "MAIN" shared preferences and fills list with one ClassEntity per title
 * of that role's array. It sets dian only on the first row and hands the list to a ClassAdapter.
 * It then attaches the click listener for the same role, whose switch maps row positions to
 * activities, so each title array and its listener's cases must keep the same order. A role other
 * than "1", "2" or "3" yields an empty list and no listener.
 */
package com.zenvabex.meimengteacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.GrowRecordActivity;
import com.zenvabex.meimengteacher.HonorActivity;
import com.zenvabex.meimengteacher.MedicaCommActiviy;
import com.zenvabex.meimengteacher.NoticeActivity;
import com.zenvabex.meimengteacher.QianDaoActivity;
import com.zenvabex.meimengteacher.QianTuiActivity;
import com.zenvabex.meimengteacher.ReportDayActivity;
import com.zenvabex.meimengteacher.ReportWeekActivity;
import com.zenvabex.meimengteacher.SendNoticeActivity;
import com.zenvabex.meimengteacher.YiWuHuTongActivity;
import com.zenvabex.meimengteacher.bean.ClassEntity;
import com.zenvabex.meimengteacher.view.ClassAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class ClassFragment extends Fragment {
	private View view;
	private Context context;
	private ListView listview;
	private String role;
	private SharedPreferences sharepreference;
	// 图标
	private int icon[] = { R.drawable.growrecord, R.drawable.reportday,
			R.drawable.reportweek, R.drawable.yiwuhutong, R.drawable.honor,
			R.drawable.notice, R.drawable.qiandao, R.drawable.qiandao };
	/**
	 * icon is indexed by title_teacher's row position. Roles "2" and "3" take the icon of the
	 * teacher's row with the same title.
	 */
	private String title_teacher[] = { "成长记录", "每日一报", "每周一报", "医务互通", "荣誉榜",
			"通知", "签到","签退" };
	/**
	 * Every title here and in title_baojianyi must also appear in title_teacher, otherwise indexOf
	 * returns -1 and the icon lookup throws.
	 */
	private String title_yuanzhang[] = { "成长记录", "通知"};
	private String title_baojianyi[] = { "医务互通","通知"};
	
	private ClassEntity entity;
	/**
	 * list is a field reused across view rebuilds, while entity serves only as a per-row
	 * temporary.
	 */
	private ArrayList<ClassEntity> list = new ArrayList<ClassEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context=inflater.getContext();
		sharepreference = context.getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		// A missing key yields the empty string, which skips all row building below.
		role = sharepreference.getString("role", "");
		// The view is inflated without attaching it to container, because the fragment framework
		// attaches the returned view itself.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.class_main, container,false);
		listview = (ListView) view.findViewById(R.id.listview);
		// 视图重建时重新填充，不在已有的行后追加
		list.clear();
		if (role != null && !role.equals("")) {
			if (role.equals("1")) {
				for (int i = 0; i < title_teacher.length; i++) {
					entity = new ClassEntity();
					entity.setImage_id(icon[i]);
					entity.setTitle(title_teacher[i]);
					if (i == 0) {
						entity.setDian(true);
					} else {
						entity.setDian(false);
					}
					list.add(entity);
				}
			} else if (role.equals("2")) {
				for (int i = 0; i < title_yuanzhang.length; i++) {
					entity = new ClassEntity();
					// The icon is looked up by title: "通知" sits at index 5 of title_teacher, so
					// this row gets icon[5], R.drawable.notice.
					entity.setImage_id(icon[Arrays.asList(title_teacher).indexOf(title_yuanzhang[i])]);
					entity.setTitle(title_yuanzhang[i]);
					if (i == 0) {
						entity.setDian(true);
					} else {
						entity.setDian(false);
					}
					list.add(entity);
				}
			} else if (role.equals("3")) {
				for (int i = 0; i < title_baojianyi.length; i++) {
					entity = new ClassEntity();
					// "医务互通" is at index 3 of title_teacher, giving R.drawable.yiwuhutong.
					entity.setImage_id(icon[Arrays.asList(title_teacher).indexOf(title_baojianyi[i])]);
					entity.setTitle(title_baojianyi[i]);
					if (i == 0) {
						entity.setDian(true);
					} else {
						entity.setDian(false);
					}
					list.add(entity);
				}
			}
		}
		ClassAdapter adapter = new ClassAdapter(context, list);
		listview.setAdapter(adapter);
		// The listener choice repeats the role test above, so the click handler matches the rows
		// built for the same role.
		if(role.equals("1")){
		listview.setOnItemClickListener(new ItemClickListenerTeacher());
		}else if(role.equals("2")){
			listview.setOnItemClickListener(new ItemClickListenerYuanzhang());	
		}else if(role.equals("3")){
			listview.setOnItemClickListener(new ItemClickListenerBaojianyi());
		}
		return view;
	}

	
	
	//教师页面
	class ItemClickListenerTeacher implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Positions follow title_teacher from 0 (成长记录) to 7 (签退); 签到 and 签退 share the qiandao
			// icon but open different activities.
			switch (position) {
			case 0:
				intent.setClass(context, GrowRecordActivity.class);
				
				startActivity(intent);
				break;
			case 1:
				intent.setClass(context, ReportDayActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(context, ReportWeekActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent.setClass(context, MedicaCommActiviy.class);
				startActivity(intent);
				break;
			case 4:
				intent.setClass(context, HonorActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent.setClass(context, NoticeActivity.class);
				startActivity(intent);
				break;
			case 6:
				intent.setClass(context, QianDaoActivity.class);
				startActivity(intent);
				break;
			case 7:
				intent.setClass(context, QianTuiActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	
	
	//园长
	class ItemClickListenerYuanzhang implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Position 1 is the 通知 row, which opens SendNoticeActivity for this role rather than
			// NoticeActivity.
			switch (position) {
			case 0:
				intent.setClass(context, GrowRecordActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(context, SendNoticeActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	
	
	//保健医
	class ItemClickListenerBaojianyi implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// Position 0 is 医务互通 and opens YiWuHuTongActivity, while the teacher's row with that
			// title opens MedicaCommActiviy.
			switch (position) {
			case 0:
				intent.setClass(context, YiWuHuTongActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(context, NoticeActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
}
