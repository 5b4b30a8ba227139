/*
 * Shows a paged list of medication records for the class and account stored in the "MAIN"
 * preferences, fetched by POST from ConstantHelper.TAKING_DRUGS. onCreate loads page 1 behind a
 * progress dialog. The XListView's pull-to-refresh reloads page 1 and replaces the rows, while
 * load-more appends the next page, with currentPage tracking the paging position. getYiWu turns
 * each response into row maps that live in one shared list, which MedicAdapter renders without
 * copying. Each row's zao1, zhong1 and wan1 buttons start TianJiaYaoDanActivity for a result, and
 * onActivityResult writes the returned status back into that row's map and redraws.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.mylistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selrelio.util.WrapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicaCommActiviy extends Activity implements View.OnClickListener {
	private ImageButton back_btn;
	private ProgressDialog progressDialog;
	private MedicAdapter adapter;
	private String username;
	String date;
	private String kindergartenid;
	private String classid;
	private XListView listview;
	/**
	 * Number of the last page appended to the list. Load-more increments it before requesting and
	 * decrements it again on failure or an empty page, and a successful refresh resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * The same instance is passed to MedicAdapter, so every change here followed by
	 * notifyDataSetChanged is how the screen updates; replacing the reference would detach the
	 * adapter.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * Both gestures finish every outcome with onLoad, so the header or footer spinner stops even
	 * when the request fails or returns nothing.
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("username", username);
			params.addQueryStringParameter("classid", classid);
			// Refresh always asks for page 1, but currentPage is reset only on success, so a
			// failed refresh keeps the load-more position.
			params.addQueryStringParameter("page", "1");
			params.addQueryStringParameter("kid", kindergartenid);
			params.addQueryStringParameter("type", "1");
			http.send(HttpRequest.HttpMethod.POST,
					ConstantHelper.TAKING_DRUGS + "?",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(MedicaCommActiviy.this, "连接网络失败！",
									Toast.LENGTH_SHORT).show();
							onLoad();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A null result covers both an empty "data" array and unparsable JSON;
							// either way the rows already shown are left untouched.
							if (getYiWu(responseInfo.result) == null) {
								Toast.makeText(MedicaCommActiviy.this, "没有数据了！",
										Toast.LENGTH_LONG).show();
							} else {
								// Clearing first makes refresh replace the rows instead of
								// appending a second copy of page 1.
								list.clear();
								currentPage = 1;
								list.addAll(getYiWu(responseInfo.result));
								adapter.notifyDataSetChanged();
							}
							onLoad();
						}
					});
		}

		@Override
		public void onLoadMore() {
			// Incrementing before the request makes the page parameter name the next page, e.g.
			// with pages 1 and 2 shown, currentPage goes to 3 and page 3 is requested.
			currentPage++;
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("username", username);
			params.addQueryStringParameter("classid", classid);
			params.addQueryStringParameter("page", currentPage + "");
			params.addQueryStringParameter("kid", kindergartenid);
			params.addQueryStringParameter("type", "1");
			http.send(HttpRequest.HttpMethod.POST,
					ConstantHelper.TAKING_DRUGS + "?",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Undoing the increment lets the next load-more retry the same page
							// instead of skipping it.
							currentPage--;
							Toast.makeText(MedicaCommActiviy.this, "连接网络失败！",
									Toast.LENGTH_SHORT).show();
							onLoad();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getYiWu(responseInfo.result) == null) {
								// Same rollback for an empty page: a request for page 3 that
								// returns no rows sets currentPage back to 2.
								currentPage--;
								Toast.makeText(MedicaCommActiviy.this, "没有数据了！",
										Toast.LENGTH_LONG).show();
							} else {
								list.addAll(getYiWu(responseInfo.result));
								adapter.notifyDataSetChanged();
							}
							onLoad();
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yiwumain);
		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setOnClickListener(this);
		SharedPreferences sharedPreferences = getSharedPreferences("MAIN",
				MODE_PRIVATE);
		// Missing preferences fall back to "", and that empty value is still sent as a request
		// parameter.
		username = sharedPreferences.getString("username", "");
		kindergartenid = sharedPreferences.getString("kindergartenid", "");
		classid = sharedPreferences.getString("classid", "");
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		date = formatter.format(currentTime);
		username = getSharedPreferences("MAIN", MODE_PRIVATE).getString(
				"username", "");
		// setProgressDialog must run before show, because progressDialog is only assigned there.
		setProgressDialog("提示", "正在加载中...");
		progressDialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("classid", classid);
		params.addQueryStringParameter("page", currentPage + "");
		params.addQueryStringParameter("kid", kindergartenid);
		params.addQueryStringParameter("type", "1");
		// The adapter is created further down in this method, so this callback relies on being
		// delivered after onCreate has finished, when adapter is set.
		http.send(HttpRequest.HttpMethod.POST,
				ConstantHelper.TAKING_DRUGS + "?",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						Toast.makeText(MedicaCommActiviy.this, "连接网络失败！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Parsing once here lets the same rows be both tested for null and
						// appended.
						List<Map<String, String>> rows = getYiWu(responseInfo.result);
						if (rows == null) {
							progressDialog.dismiss();
							Toast.makeText(MedicaCommActiviy.this, "没有数据了！",
									Toast.LENGTH_LONG).show();
						} else {
							list.addAll(rows);
							adapter.notifyDataSetChanged();
							progressDialog.dismiss();
						}
					}
				});
		listview = (XListView) findViewById(R.id.listview);
		adapter = new MedicAdapter(MedicaCommActiviy.this, list);
		listview.setAdapter(adapter);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);
		listview.setDividerHeight(5);
		// Enabling both gestures routes pull-down to onRefresh and pull-up to onLoadMore of
		// listViewListener.
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		// A transparent selector hides the list's press highlight on rows.
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setXListViewListener(listViewListener);
	}

	/**
	 * Expects an object whose "data" array holds records. Each record's 13 fields are read with
	 * getString and stored under the same key names. A missing "data" key, or a missing field in
	 * any single record, throws JSONException and discards the whole page as null, just as an
	 * empty array does.
	 */
	private List<Map<String, String>> getYiWu(String response) {
		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(response);
			JSONArray jsonarray = jsonObject.getJSONArray("data");
			if (jsonarray.length() > 0) {
				// This local list shadows the field, so the activity's rows change only when a
				// caller adds the result.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonarray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject onject_all = null;
					onject_all = jsonarray.getJSONObject(i);
					String evestatus = onject_all.getString("evestatus");
					String fuyaotime = onject_all.getString("fuyaotime");
					String jiliang = onject_all.getString("jiliang");
					String moringstatus = onject_all.getString("moringstatus");
					String noonstatus = onject_all.getString("noonstatus");
					String remark = onject_all.getString("remark");
					String fyid = onject_all.getString("fyid");
					String time = onject_all.getString("time");
					String uclasses = onject_all.getString("uclasses");
					String uname = onject_all.getString("uname");
					String uparentname = onject_all.getString("uparentname");
					String utel = onject_all.getString("utel");
					String yaowuname = onject_all.getString("yaowuname");
					map.put("evestatus", evestatus);
					map.put("fuyaotime", fuyaotime);
					map.put("jiliang", jiliang);
					map.put("moringstatus", moringstatus);
					map.put("noonstatus", noonstatus);
					map.put("remark", remark);
					map.put("time", time);
					map.put("uclasses", uclasses);
					map.put("uparentname", uparentname);
					map.put("uname", uname);
					map.put("utel", utel);
					map.put("yaowuname", yaowuname);
					map.put("fyid", fyid);
					list.add(map);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stops both indicators because either gesture may have started the request, then stamps the
	 * header with the current time.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}

	/**
	 * Holds a reference to the activity's list rather than a copy, so the activity's additions and
	 * status edits show up after notifyDataSetChanged.
	 */
	class MedicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, String>> list;
		private Context context;

		public MedicAdapter(Context context,
				List<Map<String, String>> arrayList) {
			this.context = context;
			this.list = arrayList;
			inflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id, so ids are not stable across refreshes.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHold myhold;
			// Recycled rows carry their ViewHold in the tag, which avoids repeating the
			// findViewById lookups on every bind.
			if (convertView == null) {
				myhold = new ViewHold();
				convertView = inflater.inflate(R.layout.adddurg_main, arg2,
						false);
				myhold.date_text = (TextView) convertView
						.findViewById(R.id.date_text);
				myhold.student_name = (TextView) convertView
						.findViewById(R.id.student_name);
				myhold.student_contect = (TextView) convertView
						.findViewById(R.id.student_contect);
				myhold.drug_name = (TextView) convertView
						.findViewById(R.id.drug_name);
				myhold.drink_count = (TextView) convertView
						.findViewById(R.id.drink_count);
				myhold.drug_time = (TextView) convertView
						.findViewById(R.id.drug_time);
				myhold.drug_care = (TextView) convertView
						.findViewById(R.id.drug_care);
				myhold.zao1 = (ImageButton) convertView.findViewById(R.id.zao1);
				myhold.zhong1 = (ImageButton) convertView
						.findViewById(R.id.zhong1);
				myhold.wan1 = (ImageButton) convertView
						.findViewById(R.id.wan1);
				convertView.setTag(myhold);
			} else {
				myhold = (ViewHold) convertView.getTag();
			}
			// Every key read here is present, because getYiWu writes all of them into each row
			// map.
			myhold.date_text.setText(list.get(position).get("time").toString());
			myhold.student_name
					.setText(list.get(position).get("uname").toString());
			myhold.student_contect.setText(list.get(position).get("utel")
					.toString());
			myhold.drug_name.setText(WrapUtil.handlerSpace(list.get(position)
					.get("yaowuname").toString()));
			myhold.drink_count.setText(WrapUtil.handlerSpace(list.get(position).get("jiliang")
					.toString()));
			myhold.drug_time.setText(list.get(position).get("fuyaotime")
					.toString());
			String remark=list.get(position).get("remark")
					.toString();
			myhold.drug_care.setText(WrapUtil.handlerSpace(remark));
			// Each button has three states: status "1" means done, so it is disabled with the
			// first image. Otherwise it is enabled only when fuyaotime contains its character, and
			// disabled with a third image when it does not. For fuyaotime "早中" with moringstatus
			// "0", noonstatus "1" and evestatus "0", zao1 is enabled, zhong1 shows the done image
			// and wan1 is disabled.
			if (list.get(position).get("moringstatus").equals("1")) {
				// Every branch sets enabled, clickable and the image together, because a recycled
				// row still holds the previous row's button state.
				myhold.zao1.setEnabled(false);
				myhold.zao1.setClickable(false);
				myhold.zao1.setImageResource(R.drawable.zao1_07);
			} else {
				if (list.get(position).get("fuyaotime").toString().contains("早")) {
					myhold.zao1.setEnabled(true);
					myhold.zao1.setClickable(true);
					myhold.zao1.setImageResource(R.drawable.zao_07);
				} else {
					myhold.zao1.setEnabled(false);
					myhold.zao1.setClickable(false);
					myhold.zao1.setImageResource(R.drawable.zao2_07);
				}
			}
			if (list.get(position).get("noonstatus").equals("1")) {
				myhold.zhong1.setEnabled(false);
				myhold.zhong1.setClickable(false);
				myhold.zhong1.setImageResource(R.drawable.zhong1_09);
			} else {
				if (list.get(position).get("fuyaotime").toString().contains("中")) {
					myhold.zhong1.setEnabled(true);
					myhold.zhong1.setClickable(true);
					myhold.zhong1.setImageResource(R.drawable.zhong_09);
				} else {
					myhold.zhong1.setEnabled(false);
					myhold.zhong1.setClickable(false);
					myhold.zhong1.setImageResource(R.drawable.zhong2_09);
				}
			}
			if (list.get(position).get("evestatus").equals("1")) {
				myhold.wan1.setEnabled(false);
				myhold.wan1.setClickable(false);
				myhold.wan1.setImageResource(R.drawable.wan1_11);
			} else {
				if (list.get(position).get("fuyaotime").toString().contains("晚")) {
					myhold.wan1.setEnabled(true);
					myhold.wan1.setClickable(true);
					myhold.wan1.setImageResource(R.drawable.wan1);
				} else {
					myhold.wan1.setEnabled(false);
					myhold.wan1.setClickable(false);
					myhold.wan1.setImageResource(R.drawable.wan2);
				}
			}
			// Listeners are set again on every bind so the captured position belongs to the row
			// now shown, not to the row the view was first inflated for.
			myhold.zao1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MedicaCommActiviy.this,
							TianJiaYaoDanActivity.class);
					Bundle bundle = new Bundle();
					// The tapped slot's status is sent as "1" and the other two as they are now,
					// together with the record's fyid and the row position.
					bundle.putString("moringstatus", "1");
					bundle.putString(
							"noonstatus",
							list.get(position).get("noonstatus")
									.toString());
					bundle.putString("evestatus", list
							.get(position).get("evestatus").toString());
					bundle.putString("fyid", list.get(position).get("fyid")
							.toString());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					// Request codes 1, 2 and 3 mark zao1, zhong1 and wan1, and onActivityResult
					// uses them to pick which status key to update.
					startActivityForResult(intent, 1);
				}
			});
			myhold.zhong1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MedicaCommActiviy.this,
							TianJiaYaoDanActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("moringstatus", list
							.get(position).get("moringstatus").toString());
					bundle.putString("noonstatus", "1");
					bundle.putString("evestatus", list
							.get(position).get("evestatus").toString());
					bundle.putString("fyid", list.get(position).get("fyid")
							.toString());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			});
			myhold.wan1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MedicaCommActiviy.this,
							TianJiaYaoDanActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("moringstatus", list
							.get(position).get("moringstatus").toString());
					bundle.putString(
							"noonstatus",
							list.get(position).get("noonstatus")
									.toString());
					bundle.putString("evestatus", "1");
					bundle.putString("fyid", list.get(position).get("fyid")
							.toString());
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivityForResult(intent, 3);
				}
			});
			return convertView;
		}

		class ViewHold {
			private TextView date_text;
			private TextView student_name;
			private TextView student_contect;
			private TextView drug_name;
			private TextView drink_count;
			private TextView drug_time;
			private TextView drug_care;
			private ImageButton zao1;
			private ImageButton zhong1;
			private ImageButton wan1;
		}
	}

	/**
	 * Only back_btn registers this activity as its click listener, so any click here closes the
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Builds and configures the dialog without showing it; being cancelable, it can be dismissed
	 * with back while the first load runs.
	 */
	private void setProgressDialog(String title, String message) {
		// 实例化
		progressDialog = new ProgressDialog(this);
		// 设置ProgressDialog 的标题
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(message);
		// 设置ProgressDialog 样式（水平风格、圆形风格）
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Maps the result back onto one row: the request code selects moringstatus, noonstatus or
	 * evestatus, and the result code sets it to "0" (code 1) or "1" (code 2). For example, tapping
	 * zhong1 on row 4 launches request 2 with position 4, and result code 2 sets row 4's
	 * noonstatus to "1", so the next redraw shows zhong1 disabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// returning without a result (e.g. back pressed) carries no position
		if (data == null || data.getExtras() == null) {
			return;
		}
		// The row index is only known if the launched activity returns the "position" extra it
		// received; Bundle.getInt yields 0 when that key is absent.
		int postion=data.getExtras().getInt("position");
		if (requestCode == 1) {
			// The old value is removed first and then rewritten for result codes 1 and 2.
			list.get(postion).remove("moringstatus");
			if (resultCode == 1) {
				list.get(postion).put("moringstatus", "0");
				adapter.notifyDataSetChanged();
			} else {
				if (resultCode == 2) {
					list.get(postion).put("moringstatus", "1");
					adapter.notifyDataSetChanged();
				}

			}
		} else {
			if (requestCode == 2) {
				list.get(postion).remove("noonstatus");
				if (resultCode == 1) {
					list.get(postion).put("noonstatus", "0");
					adapter.notifyDataSetChanged();
				} else {
					if (resultCode == 2) {
						list.get(postion).put("noonstatus", "1");
						adapter.notifyDataSetChanged();
					}

				}
			} else {
				if (requestCode == 3) {
					list.get(postion).remove("evestatus");
					if (resultCode == 1) {
						list.get(postion).put("evestatus", "0");
						adapter.notifyDataSetChanged();
					} else {
						if (resultCode == 2) {
							list.get(postion).put("evestatus", "1");
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
