/* STAND-IN for the Testin crash-report SDK, which no registry serves: only the members the app calls. */
package com.testin.agent.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;

public class RequestSender {

	/** Posts body to url with the query as the "q" parameter. */
	public HttpResponse post(String url, String body, String query, int timeout) throws Exception {
		HttpPost post = new HttpPost(url + "?q=" + query);
		post.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
		return HttpClients.createDefault().execute(post);
	}
}
