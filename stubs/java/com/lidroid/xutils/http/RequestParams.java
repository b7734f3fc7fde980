/* Stand-in for xUtils' RequestParams (not the real library): the body parameters of a POST, in the order added. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	/** Text parameters as {name, value} pairs. */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	/** File parameters by name (to be sent as multipart/form-data parts). */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
