/*
 * Holds the local storage paths, the request codes and the endpoint URLs used by the data-loading
 * task. The int codes are mutable statics that InteractHttpUntils compares by equality both to
 * pick which request to make and to tag the result it hands to a callback, so every code must stay
 * distinct. Downloaded JSON is stored under external storage plus jsonpath. The URLs reuse
 * ConstantHelper.BASE_URL, so the server address is set in one place. Some action names here
 * differ from ConstantHelper's for similar screens, such as todayreport against addtodayreport.
 */
package com.zenvabex.meimengteacher.datedeal;

import com.zenvabex.meimengteacher.config.ConstantHelper;

public class DateDealConfig {
	// 根目录
	public static String SDCARD_PATH = "/sdcard/yuanbao";
	// 保存下载的json文档
	public static String jsonpath = "/yuanbao/json/";
	// 保存下载的图片
	public static String imagepath = "/yuanbao/images/";
	// 新版本更新
	public static int NewProgramCode = 1000;
	/**
	 * Has no comment of its own; 1001 must not collide with any other code here.
	 */
	public static int NewsStory = 1001;
	// 用户登录数据
	public static int LoginCode = 100;
	// 药单界面
	public static int MediaComm = 200;
	// 个人资料界面
	public static int MyInforMation = 300;
	// 改变个人地址
	public static int MyInforAddress = 400;
	/**
	 * These two codes have no comment of their own; they continue the steps of 100 used above.
	 */
	public static int MYGuoMinshi = 500;
	public static int My_Remark = 600;
	// 食谱
	public static int BENZHOU_ShiPu = 700;
	// 主界面
	public static int MAINPAGE = 800;
	// 幼儿成长记录
	public static int GROURECORD = 900;
	/**
	 * 1012 and 1016 break the steps of 100, so check for collisions before adding codes nearby.
	 */
	public static int GETCHITCHAT = 1012;
	// 园长通知列表界面
	public static int NOTICE_CODE = 1016;

	/**
	 * Copied from ConstantHelper when the class initializes, so it carries the same
	 * kindergarten.server host.
	 */
	public final static String BASE_URL = ConstantHelper.BASE_URL;

	/**
	 * Same value as ConstantHelper.LOGIN_URL.
	 */
	public final static String LOGIN_URL = ConstantHelper.LOGIN_URL;
	// 读取主页面数据
	public final static String MAIN_URL = BASE_URL + "getuserinfo.action";
	// 取药单
	public final static String TAKING_DRUGS = BASE_URL + "fylist.action";
	// 通知界面
	public final static String NotiCe_All = BASE_URL + "ntfilist.action";
	// 食谱
	public final static String COOK_BOOK = BASE_URL + "recipe.action";
	// 成长记录按班级区分显示
	public final static String GROUPRECORDURL = BASE_URL + "potowall.action";
	// 光荣榜
	public final static String HONOR = BASE_URL + "honor.action";
	// 日报
	public final static String DAY_NEWSPAPER = BASE_URL + "todayreport.action";
	// 修改个人头像和真实姓名
	public final static String My_INFORMA_URL = BASE_URL
			+ "updateuserinfo.action";
	// 通讯录
	public final static String CHAT_CHIT = BASE_URL + "addressbook.action";
	// 周报
	public final static String WEEK_REPORT = BASE_URL + "weekreport.action";
	// 意见反馈
	public final static String FEEDBACK = BASE_URL + "suggest.action";
	// 修改密码
	public final static String RECISE_PASSWORD = BASE_URL + "updatepwd.action";

}
