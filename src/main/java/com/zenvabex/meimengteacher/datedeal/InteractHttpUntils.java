/*
 * Runs one of three server fetches off the UI thread (growth records, notice list or medication
 * list), chosen by the request code given at construction. Each constructor takes a callback that
 * is cast to Context, reads "role" from the "MAIN" shared preferences and stores the query values.
 * doInBackground checks the network, builds the URL, has DownloadJsonToLocal fetch it, and then
 * parses the file named after the URL's hash code into a CommonEntity. onPostExecute sends that
 * entity to the matching callback, chosen by the result string.
 */
package com.zenvabex.meimengteacher.datedeal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenvabex.meimengteacher.bean.CommonEntity;
import com.zenvabex.meimengteacher.utils.DownloadJsonToLocal;
import com.zenvabex.meimengteacher.utils.NetWorkState;

/**
 * 说明：
 * 调取接口的类，该类的功能1、判断网络是否可以连接2、网络允许调用网络，交互网络数据
 */
public class InteractHttpUntils extends AsyncTask<String, Integer, String> {
	private int code;
	// 成长记录回调
	private GroupRecordInface groupRecordInface;
	private int pageNo;
	private int classid;
	private String username;
	private MediacommInface mediacomminface;
	private NotiInface notiInface;
	private String type;
	private Context context;
	private String role;
	private SharedPreferences mySharedPreferences;
	// 获取数据
	private CommonEntity groupdate = new CommonEntity();
	private CommonEntity mediacommlists = new CommonEntity();
	private CommonEntity noticedate = new CommonEntity();

	private String page;
	private String kid;

	public InteractHttpUntils(GroupRecordInface groupinface, int code,
			int pageNo, int classid, String username, String type) {
		groupRecordInface = groupinface;
		// The callback must also be a Context, such as an Activity, or this cast throws
		// ClassCastException.
		context = (Context) groupinface;
		this.code = code;
		this.pageNo = pageNo;
		this.classid = classid;
		this.username = username;
		this.type = type;

		mySharedPreferences = context.getSharedPreferences("MAIN",
				context.MODE_PRIVATE);

		// An empty string when no role was stored; only the notice request sends it.
		role = mySharedPreferences.getString("role", "");
	}

	public InteractHttpUntils(MediacommInface mediaocomm, int code,
			String claaid, String page, String username, String kids) {
		context = (Context) mediaocomm;
		mediacomminface = mediaocomm;
		this.code = code;
		this.page = page;
		this.username = username;
		// Runs on the calling thread; a null or non-numeric claaid throws NumberFormatException
		// here.
		this.classid = Integer.parseInt(claaid);
		this.kid = kids;

		mySharedPreferences = context.getSharedPreferences("MAIN",
				context.MODE_PRIVATE);
		role = mySharedPreferences.getString("role", "");
	}

	public InteractHttpUntils(NotiInface noticejsonface, int code,
			String username, int page) {
		context = (Context) noticejsonface;
		notiInface = noticejsonface;
		this.code = code;
		this.username = username;
		this.page = page + "";

		mySharedPreferences = context.getSharedPreferences("MAIN",
				context.MODE_PRIVATE);

		role = mySharedPreferences.getString("role", "");
	}

	@Override
	protected String doInBackground(String... params) {
		String s;
		int netstate;
		netstate = NetWorkState.getState(context);

		// Any other code skips the network entirely and returns "yes".
		if (code == DateDealConfig.GROURECORD) {
			if (netstate != NetWorkState.NONE) {

				// Example: pageNo 2 and classid 5 give
				// "...potowall.action?username=u&page=2&classesid=5&type=t".
				String GroupSetMainInfor = DateDealConfig.GROUPRECORDURL
						+ "?username=" + username + "&page=" + pageNo
						+ "&classesid=" + classid + "&type=" + type;

				// The parser reads external storage plus jsonpath plus the URL's hashCode plus
				// ".txt", so this path depends on the exact URL string built above.
				String filepath = Environment.getExternalStorageDirectory()
						+ DateDealConfig.jsonpath
						+ String.valueOf(GroupSetMainInfor.hashCode())
						+ ".txt";

				int result_code = DownloadJsonToLocal
						.downloadJson(GroupSetMainInfor);
				// Only 1 counts as success; any other result yields "no" and no callback.
				if (result_code == 1) {
					groupdate = MainJsonParse.toParseGroupJson(filepath);
					s = "yes";
				} else {
					s = "no";
				}
			} else {
				s = "no";
			}
		} else if (code == DateDealConfig.NOTICE_CODE) {
			if (netstate != NetWorkState.NONE) {

				String GroupSetMainInfor = DateDealConfig.NotiCe_All
						+ "?username=" + username + "&page=" + page + "&role="
						+ role;

				String filepath = Environment.getExternalStorageDirectory()
						+ DateDealConfig.jsonpath
						+ String.valueOf(GroupSetMainInfor.hashCode())
						+ ".txt";
				int result_code = DownloadJsonToLocal
						.downloadJson(GroupSetMainInfor);
				if (result_code == 1) {
					noticedate = MainJsonParse.toParseNoticeJson(filepath);
					// Each branch returns its own result string so that onPostExecute can tell
					// which callback to call.
					s = "yesnoc";
				} else {
					s = "no";
				}
			} else {
				s = "no";
			}
		} else if (code == DateDealConfig.MediaComm) {
			if (netstate != NetWorkState.NONE) {
				String getMediacommdate = DateDealConfig.TAKING_DRUGS
						+ "?classid=" + classid + "&page=" + page
						+ "&username=" + username + "&type=1" + "&kid=" + kid;
				System.out.println("getMediacommdate" + getMediacommdate);

				String filepath = Environment.getExternalStorageDirectory()
						+ DateDealConfig.jsonpath
						+ String.valueOf(getMediacommdate.hashCode())
						+ ".txt";

				int result_code = DownloadJsonToLocal
						.downloadJson(getMediacommdate);
				if (result_code == 1) {
					mediacommlists = MainJsonParse
							.toParseMediaCommJson(filepath);
					s = "yesnoting";
				} else {
					s = "no";
				}
			} else {
				s = "no";
			}
		} else {
			s = "yes";
		}
		return s;
	}

	@Override
	//every time update ui
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result.equals("nodate")) {

		} else {
			// "no" matches none of the branches, so on a failed download or no network the caller
			// gets no callback at all.
			if (result.equals("yes")) {
				// Runs on the UI thread, so the callback may update views directly.
				groupRecordInface.setGroupRecord(groupdate,
						DateDealConfig.GROURECORD);
			} else if (result.equals("yesnoc")) {
				notiInface.setNotiPage(noticedate, DateDealConfig.NOTICE_CODE);
			} else if (result.equals("yesnoting")) {
				System.out.println("mediacomminface" + mediacomminface);
				System.out.println("mediacommlists" + mediacommlists);
				System.out.println("mediacommlists" + DateDealConfig.MediaComm);
				mediacomminface.setMediaComResult(mediacommlists,
						DateDealConfig.MediaComm);
			}
		}
	}

}
