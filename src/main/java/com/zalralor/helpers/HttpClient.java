/*
 * Wraps HttpURLConnection for the app's requests. open sets the timeouts, read turns a response
 * into bytes or into an IOException for error codes, and readAll drains and closes a stream. The
 * instance methods build on these and log their failures. Unlike them, readJsonFromUrl lets its
 * exceptions reach the caller. getInstance hands out one shared instance.
 */
package com.zalralor.helpers;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's HTTP calls: GET for a string, form POSTs, and following redirects to a final URL. Failures
 * are logged and answered with null, so callers test the result instead of catching.
 */
public class HttpClient {
	public static final String TAG = HttpClient.class.getName();
	/**
	 * In milliseconds, used for both connecting and reading, so a stalled request fails after 30
	 * seconds at either stage.
	 */
	private static final int TIMEOUT = 30000;
	private static HttpClient instance;

	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The body of a successful response, or throws for a failed one. */
	static byte[] read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Codes of 400 and up become an IOException naming the code and URL, e.g. "HTTP 404 for"
		// followed by the URL, so an error page is never returned as data.
		if (code >= 400) {
			throw new IOException(StringHelper.build("HTTP ", String.valueOf(code), " for ", conn.getURL().toString()));
		}
		try {
			return readAll(conn.getInputStream());
		} finally {
			// Disconnects even when reading fails, which releases the connection.
			conn.disconnect();
		}
	}

	/** All the stream's bytes; the stream is closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads up to 8192 bytes at a time and appends them until the stream ends.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public String makeHttpGetRequestGetString(String url) {
		try {
			// The response bytes are decoded as UTF-8 whatever charset the server declares.
			return new String(read(open(url)), "UTF-8");
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			return null;
		}
	}

	public String postRequest(String url, List<NameValuePair> params) {
		InputStream in = postRequestGetInputStream(url, params);
		try {
			if (in == null) {
				return null;
			}
			byte[] body = new byte[in.available()];
			in.read(body);
			return new String(body, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public InputStream postRequestGetInputStream(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : params) {
				// A '&' goes only between pairs, e.g. a=1 and b="x y" give a=1&b=x+y, and a null
				// value is sent as an empty one.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body must be written and closed before read asks for the response code, because
			// that call sends the request.
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The whole response is buffered, so the returned stream holds no open connection.
			return new ByteArrayInputStream(read(conn));
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Requests the URL and follows its redirects, returning the URL that finally answered, or the given
	 * URL when it can't be reached.
	 */
	public String executeHttpMethod(String url) {
		String current = url;
		try {
			for (int hops = 0; hops < 10; hops++) {
				HttpURLConnection conn = open(current);
				// Redirects are followed by hand so that each Location can be resolved against the
				// current URL and the hops counted, up to ten.
				conn.setInstanceFollowRedirects(false);
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				// The loop stops at the first status outside 3xx or at a 3xx without a Location,
				// and current then holds the URL that answered.
				if (code < 300 || code >= 400 || location == null) {
					break;
				}
				current = new URL(new URL(current), location).toString();
			}
		} catch (Exception e) {
			// After a failure the method returns the last URL it reached, which is the given one
			// only if the first request failed.
			Logger.loge(TAG, e.toString());
		}
		return current;
	}

	public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
		return new JSONObject(new String(read(open(url)), "UTF-8"));
	}
}
