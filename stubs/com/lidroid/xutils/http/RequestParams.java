// Stand-in for xUtils 2's RequestParams: query-string parameters, and body parameters (UTF-8
// text and files, sent as multipart/form-data).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/** multipart/form-data, null when empty. */
	public HttpEntity getEntity() {
		// Text-only bodies are sent as multipart here, whereas xUtils 2 form-urlencodes them and
		// uses multipart only when files are added.
		if (!fileParams.isEmpty() || !bodyParams.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
			for (NameValuePair pair : bodyParams) {
				builder.addTextBody(pair.getName(), pair.getValue(), text);
			}
			for (Map.Entry<String, File> entry : fileParams.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue());
			}
			return builder.build();
		}
		return null;
	}
}
