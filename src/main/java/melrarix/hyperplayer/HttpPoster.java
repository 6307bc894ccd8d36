/*
 * Sends a map of fields as a UTF-8 form-encoded HTTP POST with Apache HttpClient and returns the
 * response body as a string. postForm builds a fresh client for each request and shuts its
 * connection manager down afterwards. post wraps it and turns an empty or failed result into a
 * fixed code string.
 */
package melrarix.hyperplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPoster {

	private boolean verbose = false;
	/**
	 * Static and shared by all instances; when true, every request gets a 20 s connect timeout and
	 * a 30 s socket read timeout.
	 */
	private static boolean TimeOutEnable = true;

	public HttpPoster(Class<?> cls) {
		this(cls, false);
	}

	public HttpPoster(Class<?> cls, boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Returns the body text, or null if building, sending or reading the request throws. On
	 * failure the request is aborted, and the client is shut down in every case.
	 */
	private String postForm(String url, Map<String, String> form) {
		HttpParams myHttpParams = new BasicHttpParams();
		if (TimeOutEnable) {
			HttpConnectionParams.setConnectionTimeout(myHttpParams, 20 * 1000);
			HttpConnectionParams.setSoTimeout(myHttpParams, 30 * 1000);
		}
		String body = null;
		DefaultHttpClient client = new DefaultHttpClient(myHttpParams);
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null form sends an empty body.
		if (form != null) {
			Iterator<String> iter = form.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = form.get(key);
				params.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			body = EntityUtils.toString(entity);
		} catch (Exception e) {
			e.printStackTrace();
			post.abort();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return body;
	}

	/**
	 * postForm catches its own exceptions and returns null, so a network error usually ends up
	 * here as "2", the same as an empty body. Otherwise the body itself is returned.
	 */
	public String post(String path, Map<String, String> body) {
		String r = "";
		try {
			r = postForm(path, body);
			if (r == null || "".equals(r))
				r = "2";
		} catch (Exception e) {
			e.printStackTrace();
			r = "";
		}
		return r;
	}
}
