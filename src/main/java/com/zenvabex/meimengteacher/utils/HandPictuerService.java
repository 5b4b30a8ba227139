/*
 * Uploads one file plus six text fields as a multipart POST with Apache HttpClient, returning the
 * response body on status 200 and null otherwise. UpHandPic sends the file as video/mp4 in the
 * default multipart mode; UpHandPicImage sends only the first path as image/jpeg in
 * browser-compatible mode. Each call makes its own client and shuts down its connection manager in
 * finally.
 */
package com.zenvabex.meimengteacher.utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HandPictuerService {
	private static final int TIME_OUT = 6000;
	/**
	 * Encoding for most text fields; in UpHandPic, classid and type use StringBody's default
	 * charset instead.
	 */
	private static final String CHARSET = "GB2312";
	public static final String SUCCESS = "1";
	public static final String FAILURE = "0";

	public static String UpHandPic(String filepath,String address, String username,String classid, String title, String type, String create,
			String catid) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(address);
			System.out.println("address"+address);
			MultipartEntity mutiEntity = new MultipartEntity();

			File file = new File(filepath);
			// The file is labeled video/mp4 whatever its real content, and goes out as the part
			// named "bin".
			FileBody bin = new FileBody(file,"video/mp4");
			// 添加字符串参数
			 mutiEntity.addPart("username", new StringBody(username, Charset.forName(CHARSET)));
			 mutiEntity.addPart("classid", new StringBody(classid));
			 mutiEntity.addPart("title", new StringBody(title, Charset.forName(CHARSET)));
			 mutiEntity.addPart("type", new StringBody(type));
			 mutiEntity.addPart("create", new StringBody(create, Charset.forName(CHARSET)));
			 mutiEntity.addPart("catid", new StringBody(catid, Charset.forName(CHARSET)));
			 
			// 添加文件
			mutiEntity.addPart("bin", bin);
			// 为httpPost设置参数集
			httpPost.setEntity(mutiEntity);
			HttpResponse httpResponse = null;
			System.out.println("strResult"+httpPost.getURI());
			// 返回HttpClient用户发送请求和接受响应对象的方法
			httpResponse = httpClient.execute(httpPost);

			// 设置返回对象为httpEntity
			HttpEntity httpEntity = httpResponse.getEntity();

			// Any other status, like any exception, falls through to the final null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //httpEntity对象转换成string字符型
				String strResult = EntityUtils.toString(httpEntity);
				System.out.println("strResult"+strResult);
				System.out.println("strResult"+strResult);
				return strResult;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the body has already been read into strResult, so shutting down does not
			// cut off the returned text.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	public static String UpHandPicImage(ArrayList<String> filepath,String address, String username,String classid, String title, String type, String create,
			String catid) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(address);
			System.out.println("address"+address);
			// Browser-compatible mode writes part headers differently from the default mode used
			// by UpHandPic.
			MultipartEntity mutiEntity =new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			 mutiEntity.addPart("username", new StringBody(username, Charset.forName(CHARSET)));
			 mutiEntity.addPart("classid", new StringBody(classid, Charset.forName(CHARSET)));
			 mutiEntity.addPart("title", new StringBody(title, Charset.forName(CHARSET)));
			 mutiEntity.addPart("type", new StringBody(type, Charset.forName(CHARSET)));
			 mutiEntity.addPart("create", new StringBody(create, Charset.forName(CHARSET)));
			 mutiEntity.addPart("catid", new StringBody(catid, Charset.forName(CHARSET)));
			 
			 // Only the first path is sent; an empty list throws, which is caught and ends in
			 // null.
			 File file = new File(filepath.get(0));
			 FileBody bin = new FileBody(file,"image/jpeg");
			 mutiEntity.addPart("bin", bin);
			 
			
			// 为httpPost设置参数集
			httpPost.setEntity(mutiEntity);
			HttpResponse httpResponse = null;
			System.out.println("strResult"+httpPost.getURI());
			// 返回HttpClient用户发送请求和接受响应对象的方法
			httpResponse = httpClient.execute(httpPost);

			// 设置返回对象为httpEntity
			HttpEntity httpEntity = httpResponse.getEntity();

			// Non-200 statuses and exceptions both end in the null below, after the finally block
			// has shut the client down.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //httpEntity对象转换成string字符型
				String strResult = EntityUtils.toString(httpEntity);
				System.out.println("strResult"+strResult);
				return strResult;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

}
