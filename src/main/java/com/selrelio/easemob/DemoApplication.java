package com.selrelio.easemob;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * The application: holds the instance that SharedPreferencesUtil opens the "MAIN" preferences
 * through, and the chat sign-in's user name and password for this process.
 */
public class DemoApplication extends Application {

	private static DemoApplication instance;
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/** 环信登录成功后保存用户名 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 环信登录成功后保存密码 */
	public void setPassword(String password) {
		this.password = password;
	}

	/** 清单文件中的版本名称 */
	public static String getVersionName() {
		try {
			return instance.getPackageManager().getPackageInfo(
					instance.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
