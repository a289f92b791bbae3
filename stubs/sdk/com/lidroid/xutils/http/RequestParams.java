package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's RequestParams: the file parts of a multipart body.
 */
public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	public void addBodyParameter(String name, File file) {
		names.add(name);
		files.add(file);
	}

	public List<String> getNames() {
		return names;
	}

	public List<File> getFiles() {
		return files;
	}
}
