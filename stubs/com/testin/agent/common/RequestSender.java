/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class RequestSender {

	/** Posts body to url with the query as the "q" parameter. */
	public HttpResponse post(String url, String body, String query, int timeout) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
		HttpPost post = new HttpPost(url + "?q=" + query);
		post.setEntity(new StringEntity(body, "UTF-8"));
		post.setHeader("Content-Type", "application/json; charset=utf-8");
		return client.execute(post);
	}
}
