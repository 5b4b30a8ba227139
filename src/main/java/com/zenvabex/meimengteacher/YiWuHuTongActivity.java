/*
 * Shows a paged list of medicine-taking records for one class. The records are fetched by POST
 * from ConstantHelper.TAKING_DRUGS, using the username, class id and kindergarten id kept in the
 * "MAIN" preferences. onCreate opens a spinner and asks for page one. getYiWu turns each reply's
 * "data" array into string maps. MedicAdapter binds those maps into rows. Pull-to-refresh resets
 * to page one and reloads, while load-more asks for the next page and appends it. The currentPage
 * counter, the row list and the adapter are shared by all these callbacks, so the adapter must
 * always hold the same list object that gets appended to.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class YiWuHuTongActivity extends Activity implements View.OnClickListener{

	private ImageButton back_btn ;
	private XListView listview ;
	private MedicAdapter adapter ;
	private String username ;
	private String kindergartenid;
	private String classid;
	private ProgressDialog progressDialog;
	String date ;
	/**
	 * The page number sent as "page". Refresh sets it back to 1, load-more raises it first, and a
	 * failed or empty load-more lowers it again so the next pull asks for the same page.
	 */
	private int currentPage = 1;
	/**
	 * Rows on screen. A successful first page replaces it, and load-more appends to it in place;
	 * the adapter keeps this very reference, which is why notifyDataSetChanged is enough to show
	 * appended rows.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yiwuhutong);  

		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setOnClickListener(this);
		SharedPreferences sharedPreferences = getSharedPreferences("MAIN",
				Context.MODE_PRIVATE);
		username = sharedPreferences.getString("username", "");
		kindergartenid = sharedPreferences.getString("kindergartenid", "");
		classid = sharedPreferences.getString("classid", "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");      
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		date = formatter.format(curDate);

		username = getSharedPreferences("MAIN",Context.MODE_PRIVATE).getString("username", "");
		// The dialog is built and shown before the request, so each callback of loadFirstPage can
		// dismiss it. On a later refresh it is dismissed again even if it is not showing.
		setProgressDialog("提示", "正在加载中...");
		progressDialog.show(); 
		loadFirstPage();
		listview = (XListView) findViewById(R.id.listview);
		listview.setHeaderDividersEnabled(false);
		listview.setFooterDividersEnabled(false);  
		listview.setDividerHeight(5);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setXListViewListener(listViewListener);


	}

	/** Asks for the first page and shows it in a new adapter. */
	private void loadFirstPage() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", username);
		params.addQueryStringParameter("classid", classid);
		params.addQueryStringParameter("page", currentPage+"");
		params.addQueryStringParameter("kid", kindergartenid);
		// Type "2" is sent on every request, both here and in load-more.
		params.addQueryStringParameter("type", "2");
		http.send(HttpRequest.HttpMethod.POST, ConstantHelper.TAKING_DRUGS + "?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						Toast.makeText(YiWuHuTongActivity.this, "获取信息列表失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						List<Map<String, String>> result = getYiWu(arg0.result);
						// Null means an empty "data" array or an unparsable reply. Either way the
						// old list and adapter stay, so a refresh that finds nothing leaves the
						// previous rows shown.
						if (result == null) {
							progressDialog.dismiss();
							Toast.makeText(YiWuHuTongActivity.this, "没有数据了！", Toast.LENGTH_SHORT).show();
						}else{
							// The list field and the new adapter now share one list, which
							// load-more later extends.
							list = result;
							adapter = new MedicAdapter(
									YiWuHuTongActivity.this, list);
							listview.setAdapter(adapter);
							progressDialog.dismiss();
						}
					}
				});  
	}

	/**
	 * Converts the reply into one map per record with twelve fixed keys. It returns null instead
	 * of an empty list when there is nothing, and callers read null as "no more data". For
	 * example, {"data":[]} gives null, and a record missing any of the twelve keys makes getString
	 * throw, so the whole page becomes null too.
	 */
	private List<Map<String, String>> getYiWu(String jsonStr) {
		try {
			JSONObject onject = new JSONObject(jsonStr);
			JSONArray array = onject.getJSONArray("data");
			// A reply without a "data" array throws here and also ends up as null.
			if (array.length()>0) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for(int i = 0;i<array.length();i++) {
					Map<String,String> map = new HashMap<String, String>();
					JSONObject onject_all = array.getJSONObject(i);
					String evestatus = onject_all.getString("evestatus") ;
					String fuyaotime = onject_all.getString("fuyaotime") ;
					String jiliang = onject_all.getString("jiliang") ;
					String moringstatus =  onject_all.getString("moringstatus") ;
					String noonstatus =  onject_all.getString("noonstatus") ;
					String remark =  onject_all.getString("remark") ;
					String time =  onject_all.getString("time") ;
					String uclasses =  onject_all.getString("uclasses") ;
					String uname =  onject_all.getString("uname") ;
					String uparentname =  onject_all.getString("uparentname") ;
					String utel =  onject_all.getString("utel") ;
					String yaowuname =  onject_all.getString("yaowuname") ;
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
					list.add(map);
				}
				return list;
			}else {
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Refresh always starts again from page 1. loadFirstPage then swaps in a fresh list
			// and adapter, dropping appended pages.
			currentPage = 1;
			loadFirstPage();
			// The pull indicators stop as soon as the request is sent, while the reply arrives
			// later through loadFirstPage's callbacks.
			onLoad();
		}

		@Override
		public void onLoadMore() {
			// The page is raised before sending, so the request asks for the next page. For
			// example, with pages 1 and 2 shown, page 3 is requested.
			currentPage++;
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("username", username);
			params.addQueryStringParameter("classid", classid);
			params.addQueryStringParameter("page", currentPage+"");
			params.addQueryStringParameter("kid", kindergartenid);
			params.addQueryStringParameter("type", "2");
			http.send(HttpRequest.HttpMethod.POST, ConstantHelper.TAKING_DRUGS + "?", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The raise is undone so a retry asks for the same page. For example,
							// if page 3 fails, currentPage returns to 2 and the next pull asks for
							// 3 again.
							currentPage--;
							Toast.makeText(YiWuHuTongActivity.this, "获取信息列表失败", Toast.LENGTH_SHORT).show();
							onLoad();
						} 
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The reply is parsed here only to test for data, and parsed again
							// below to get the rows to append.
							if (getYiWu(arg0.result)==null) {
								currentPage--;
								Toast.makeText(YiWuHuTongActivity.this, "没有数据了！", Toast.LENGTH_SHORT).show();
							}else{
								list.addAll(getYiWu(arg0.result));
								// the first page may have brought no adapter yet
								if (adapter == null) {
									adapter = new MedicAdapter(YiWuHuTongActivity.this, list);
									listview.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
							// Runs after both outcomes of a successful reply, so the footer stops
							// spinning even when no rows were added.
							onLoad();
						}
					});  
		}
	};

	/**
	 * Adapter over the activity's shared list. It reads the list on every call, so rows appended
	 * elsewhere appear after notifyDataSetChanged.
	 */
	class MedicAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context context ;
		private LayoutInflater inflater;
		public MedicAdapter(Context context,
				List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as its id, so ids are not stable across refreshes.
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold myhold;
			// Views from a recycled row come back with their ViewHold in the tag, so the
			// findViewById lookups happen once per row view.
			if (convertView == null) {
				myhold = new ViewHold();
				convertView = inflater.inflate(R.layout.adddurg_main, parent, false);
				myhold.date_text = (TextView) convertView.findViewById(R.id.date_text);
				myhold.student_name = (TextView) convertView.findViewById(R.id.student_name);
				myhold.student_contect = (TextView) convertView.findViewById(R.id.student_contect);
				myhold.drug_name = (TextView) convertView.findViewById(R.id.drug_name);
				myhold.drink_count = (TextView) convertView.findViewById(R.id.drink_count);
				myhold.drug_time = (TextView) convertView.findViewById(R.id.drug_time);
				myhold.drug_care = (TextView) convertView.findViewById(R.id.drug_care);
				myhold.zao1 = (ImageView) convertView.findViewById(R.id.zao1);
				myhold.zhong1 = (ImageView) convertView.findViewById(R.id.zhong1);
				myhold.wan1 = (ImageView) convertView.findViewById(R.id.wan1);
				convertView.setTag(myhold);
			} else {
				myhold = (ViewHold) convertView.getTag();
			}
			// Every map built by getYiWu has all twelve keys, so these lookups find a value for
			// each row.
			myhold.date_text.setText(WrapUtil.handlerSpace(list.get(position).get("time").toString()));
			myhold.student_name.setText(WrapUtil.handlerSpace(list.get(position).get("uname").toString()));
			myhold.student_contect.setText(WrapUtil.handlerSpace(list.get(position).get("utel").toString()));
			myhold.drug_name.setText(WrapUtil.handlerSpace(list.get(position).get("yaowuname").toString()));
			myhold.drink_count.setText(WrapUtil.handlerSpace(list.get(position).get("jiliang").toString()));
			myhold.drug_time.setText(WrapUtil.handlerSpace(list.get(position).get("fuyaotime").toString()));
			myhold.drug_care.setText(WrapUtil.handlerSpace(list.get(position).get("remark").toString()));
			// Each slot icon has three states. A status of "1" picks the first drawable. Otherwise
			// the icon depends on whether the slot's character appears in fuyaotime. For example,
			// moringstatus "0" with fuyaotime "早晚" gives zao_07, a noon slot without 中 gives
			// zhong2_09, and evestatus "1" gives wan1_11.
			if (list.get(position).get("moringstatus").equals("1")) {
				myhold.zao1.setImageResource(R.drawable.zao1_07);
			}else{
				if (list.get(position).get("fuyaotime").toString().contains("早")) {
					myhold.zao1.setImageResource(R.drawable.zao_07);
				}else {
					myhold.zao1.setImageResource(R.drawable.zao2_07);
				}
			}
			if (list.get(position).get("noonstatus").equals("1")) {
				myhold.zhong1.setImageResource(R.drawable.zhong1_09);
			}else {
				if (list.get(position).get("fuyaotime").toString().contains("中")) {
					myhold.zhong1.setImageResource(R.drawable.zhong_09);
				}else {
					myhold.zhong1.setImageResource(R.drawable.zhong2_09);  
				}
			}
			// Recycled rows get every icon set again on each pass, so no image is left over from
			// an earlier position.
			if (list.get(position).get("evestatus").equals("1")) {
				myhold.wan1.setImageResource(R.drawable.wan1_11);
			}else {
				if (list.get(position).get("fuyaotime").toString().contains("晚")) {
					myhold.wan1.setImageResource(R.drawable.wan1);
				}else {
					myhold.wan1.setImageResource(R.drawable.wan2);  
				}
			}
			return convertView;
		}
		class ViewHold {
			private TextView date_text ;
			private TextView student_name ;
			private TextView student_contect ;
			private TextView drug_name ;
			private TextView drink_count ;
			private TextView drug_time ;
			private TextView drug_care ;
			private ImageView zao1 ;
			private ImageView zhong1 ;
			private ImageView wan1 ;
		}
	}
	/**
	 * Stops both the header and the footer indicators, whichever is running, and stamps the
	 * current time as the last refresh time.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");      
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = formatter.format(curDate);     
		listview.stopRefresh(); 
		listview.stopLoadMore();  
		listview.setRefreshTime(str);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener in the code shown, so a click
		// closes the screen.
		this.finish();
	}
	/**
	 * Builds a new dialog each time it is called and stores it in the field that both loading
	 * callbacks dismiss. Because it is cancelable, the user can close it with back while the
	 * request keeps running.
	 */
	private void setProgressDialog(String title, String content) {
		progressDialog = new ProgressDialog(YiWuHuTongActivity.this);
		progressDialog.setMessage(content);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
