package cn.net.fendario.xrbridge.util;

import java.io.File;

/**
 * One file part of a multipart form: the form field name, the file and its content type.
 */
public class FormFile {

	private String fieldName;
	private File file;
	private String contentType;

	public FormFile(String fieldName, File file, String contentType) {
		this.fieldName = fieldName;
		this.file = file;
		this.contentType = contentType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return file.getName();
	}

	public String getContentType() {
		return contentType;
	}
}
