/*
 * Only requests implementing MultiPartRequest take the custom path: a POST with the merged
 * headers, a body of string parts followed by file parts, then the HttpURLConnection reply rebuilt
 * as an Apache HttpResponse, the form Volley's network layer reads from performRequest.
 */
package com.briratec.bang.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HurlStack that posts a MultiPartRequest as multipart/form-data: each string and each file under
 * its map key as the field name. Other requests go through HurlStack unchanged.
 */
public class MultiPartStack extends HurlStack {

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartRequest multiPart = (MultiPartRequest) request;
		// The same boundary goes in the Content-Type header and before every part, so no part's
		// content may contain it.
		String boundary = "----BangBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = createConnection(new URL(request.getUrl()));
		conn.setConnectTimeout(request.getTimeoutMs());
		conn.setReadTimeout(request.getTimeoutMs());
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// A copy, so putAll leaves the request's map alone; additional headers win over request
		// headers of the same name.
		Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
		headers.putAll(additionalHeaders);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			conn.addRequestProperty(h.getKey(), h.getValue());
		}
		// Set after the loop, this replaces any Content-Type from either header map.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> e : multiPart.getStringUploads().entrySet()) {
				// For a key title and value hi the part reads --boundary, CRLF, the
				// Content-Disposition line naming title, a blank line, then hi and CRLF.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			byte[] buffer = new byte[8192];
			for (Map.Entry<String, File> e : multiPart.getFileUploads().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(e.getValue());
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				// Ends the file's bytes before the next delimiter.
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing two dashes mark the last boundary.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}

		int code = conn.getResponseCode();
		if (code == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(
				new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), code, conn.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream body;
		try {
			// HttpURLConnection throws here for error statuses such as 404, so the error stream is
			// used and Volley still gets the server's error body.
			body = conn.getInputStream();
		} catch (IOException e) {
			body = conn.getErrorStream();
		}
		entity.setContent(body);
		entity.setContentLength(conn.getContentLength());
		entity.setContentEncoding(conn.getContentEncoding());
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			// The null key holds the status line; each header keeps only its first value.
			if (h.getKey() != null) {
				response.addHeader(h.getKey(), h.getValue().get(0));
			}
		}
		return response;
	}
}
