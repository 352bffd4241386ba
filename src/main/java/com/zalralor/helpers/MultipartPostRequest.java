/*
 * Builds a multipart/form-data body by hand and streams it over one HttpURLConnection. The body
 * holds one part per form field, then the file as an octet-stream part, then the closing boundary.
 * uploadPicture reports the outcome as a ReturnCode instead of throwing. It checks the file before
 * doing any network work.
 */
package com.zalralor.helpers;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * A multipart/form-data POST of some form fields and one file.
 */
public class MultipartPostRequest {
	public static final String TAG = MultipartPostRequest.class.getName();

	/**
	 * http201 stands for status 201 only. Any other status is httpError, and an exception on the
	 * way is failed.
	 */
	public enum ReturnCode { http201, httpError, fileNotFound, failed }

	private final String url;
	private final List<NameValuePair> params;
	private final String filePath;
	private final String fileField;

	public MultipartPostRequest(String url, List<NameValuePair> params, String filePath, String fileField) {
		this.url = url;
		this.params = params;
		this.filePath = filePath;
		this.fileField = fileField;
	}

	public ReturnCode uploadPicture() {
		File file = filePath == null ? null : new File(filePath);
		// A null path and a path that isn't a regular file both end here, before any connection is
		// opened.
		if (file == null || !file.isFile()) {
			return ReturnCode.fileNotFound;
		}
		// Taken from the clock and announced in the Content-Type header, it marks where each part
		// starts.
		String boundary = "----moro" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = HttpClient.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				for (NameValuePair p : params) {
					// Each part is --boundary, its headers, a blank line, then the value, e.g. the
					// field id=7 becomes a part named id holding 7.
					out.write(StringHelper.build("--", boundary, "\r\nContent-Disposition: form-data; name=\"", p.getName(),
							"\"\r\n\r\n", p.getValue() == null ? "" : p.getValue(), "\r\n").getBytes("UTF-8"));
				}
				out.write(StringHelper.build("--", boundary, "\r\nContent-Disposition: form-data; name=\"", fileField,
						"\"; filename=\"", file.getName(), "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// The last boundary ends with an extra "--", which marks the end of the body.
				out.write(StringHelper.build("\r\n--", boundary, "--\r\n").getBytes("UTF-8"));
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			conn.disconnect();
			// Reading the code sends the request and waits for the answer, so the body must
			// already be closed.
			return code == 201 ? ReturnCode.http201 : ReturnCode.httpError;
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			return ReturnCode.failed;
		}
	}
}
