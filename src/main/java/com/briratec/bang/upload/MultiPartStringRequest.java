/*
 * A StringRequest that also carries two maps keyed by form field name, file parts and string
 * parts, which MultiPartStack reads while writing the body. Both are HashMaps, so adding a name
 * twice replaces the earlier value and the parts go out in hash order, not in the order they were
 * added.
 */
package com.briratec.bang.upload;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose files and strings MultiPartStack posts as multipart/form-data; the reply is a string.
 */
public class MultiPartStringRequest extends StringRequest implements MultiPartRequest {

	private final Map<String, File> mFileUploads = new HashMap<String, File>();
	private final Map<String, String> mStringUploads = new HashMap<String, String>();

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	public void addFileUpload(String name, File file) {
		getFileUploads().put(name, file);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return mStringUploads;
	}

	@Override
	public void addStringUpload(String name, String value) {
		getStringUploads().put(name, value);
	}
}
