/*
 * Collects app-wide constants: result codes for HTTP requests, type codes for push messages, and
 * the server endpoint URLs. Every endpoint is BASE_URL followed by an action name. Endpoints
 * follow three query conventions: some end with "?" so callers append parameters directly, some
 * already carry fixed parameters such as isParse=false or type=2&device=android so extra ones need
 * "&", and the rest are bare so callers add "?" themselves. A few entries are declared without
 * final and so can be reassigned at run time. DateDealConfig builds its own URLs on this BASE_URL.
 */
package com.zenvabex.meimengteacher.config;

/**
 * Only static constants; it is never instantiated.
 */
public class ConstantHelper {
	//http请求成功返回码
	public static final int HTTP_REQUEST_SUCCESS = 100;
	//http请求失败返回码
	public static final int HTTP_REQUEST_FAILURE = 200;
	//http请求取消返回码
	public static final int HTTP_REQUEST_CANCEL = 300;

	/**
	 * The push message type codes are not contiguous (2, 6, 8, 9, 10, 11, 13), so a new code must
	 * not reuse any listed value.
	 */
	public static final int JPUSH_KINDERGARTEN_MESSAGE = 2;
    /** 跳转到保健医的随机数 */
    public static final int JPUSH_INFIRMARY_MESSAGE = 6;
    /** 跳转到老师的随机数 */
    public static final int JPUSH_TEACHER_MESSAGE = 8;
    /** 跳转到儿童生日提醒的随机数 */
    public static final int JPUSH_BIRTHDAY_REMINDER_MESSAGE = 9;
    /** 跳转到精彩活动的随机数 */
    public static final int JPUSH_ACTIVITY_MESSAGE = 10;
    /** 新用户注册请求 */
    public static final int JPUSH_REGISTRATION_MESSAGE = 11;
    /** 未签到 */
    public static final int JPUSH_REASON_NOT_SIGN = 13;
	
	/**
	 * The host comes from the system property kindergarten.server, with the built-in default used
	 * when that property is unset. Since it is static final, it is read once when the class is
	 * first loaded, so the property must be set before then. The value ends in "app!", so
	 * appending "login.action" gives the full Struts-style action path.
	 */
	public final static String BASE_URL = System.getProperty("kindergarten.server", "http://203.0.113.10:8080") + "/kindergarten/service/app!";
	/**
	 * Same value as LOGIN below; DateDealConfig reads this one.
	 */
	public final static String LOGIN_URL = BASE_URL + "login.action";
	//登录
		public static final String LOGIN = BASE_URL + "login.action";
		//修改密码
		public static final String RECISE_PASSWORD = BASE_URL + "updatepwd.action";
		//主要页面
		public static final String MAIN_URL = BASE_URL+"getuserinfo.action";
		//主页面信息填充
		public static final String MAIN_LIST_URL = BASE_URL+"getnotifi.action";
		//退出登录的Url
		public static final String LOGINOUT = BASE_URL + "loginout.action?";
		//修改个人头像和真实姓名
		public static final String XIUGAITOUXIANG = BASE_URL + "updateuserinfo.action?";
		//取得个人的详细信息
		public static final String PERSONMESG = BASE_URL + "getuserinfo.action?";
		//取药单
		public static final String TAKING_DRUGS = BASE_URL + "fylist.action";
		//增加取药单
		public static final String ADDDRUG = BASE_URL + "addfuyao.action";
		//取药单状态改变之批准拒绝
		public static final String ADDYAODAN = BASE_URL + "upfwdstauus.action?";
		//所有的发布通知
		public static final String PUBLISH_NOTICE = BASE_URL + "publishmsg.action";
		//发表评论
		public static String toCommonet = BASE_URL + "comment.action";
		//给点赞
		public static String getZan = BASE_URL + "praise.action";
		//查看消息详情
		public static String QUERY_NOTICE_DETIAL = BASE_URL + "msgdetial.action?";
		//查看消息评论列表
		public static String QUERY_COMMMENT_LIST = BASE_URL + "commentlist.action";
		//查看照片墙数据
		public static String QUERY_GROWTH_RECORD = BASE_URL + "potowall.action";
		//每周食谱
		public static final String COOK_BOOK = BASE_URL + "recipe.action";
		//增加周报
		public static final String WEEK_NEWSPAPER = BASE_URL + "addweekreport.action";
		//每周课程
		public static final String WEEK_CURRICULUM = BASE_URL + "course.action";
		//个人资料
		public static final String GEREN_ZILIAO = BASE_URL + "updateuserinfo.action?isParse=false";
		//通讯录
		public static final String CONTACT = BASE_URL + "addressbook.action";
		//增加关注
		public static String CONCERN = BASE_URL + "concern.action";
		//增加日报
		public static final String DAY_NEWSPAPER = BASE_URL + "addtodayreport.action";
		//每日签到
		public static final String QIANDAO_NEWSPAPER = BASE_URL + "qiandao.action";
		//每日签退
		public static final String QIANTUI_NEWSPAPER = BASE_URL + "qiantui.action";
		//上传照片墙
		public static final String UPDATE_SERVICE = BASE_URL + "addwall.action?isParse=false";
		//光荣榜
		public static final String HONOR = BASE_URL + "honor.action";
		//查看药单详情
		public static String QUERY_FUYAODAN_DETIAL = BASE_URL + "fydetial.action?";
		//给光荣榜点赞
		public static final String HonorsBang = BASE_URL + "addpraise.action";
		// 获取版本信息地址
		public static final String versionReplace = BASE_URL + "newversion.action?type=2&device=android";
}
