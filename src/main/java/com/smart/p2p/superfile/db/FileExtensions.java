/*
 * Groups file-suffix lists by kind and holds the parsed doc provider URI.
 */
package com.smart.p2p.superfile.db;

import android.net.Uri;

public final class FileExtensions {
	/**
	 * Equals textExtensions plus .apk plus archiveExtensions, so the scan service's type checks
	 * cover every match.
	 */
	public static final String[] docExtensions = { ".txt", ".html", ".doc",
			".xls", ".pdf", ".csv", ".apk", ".zip", ".jar", ".rar" };
	public static final String[] textExtensions = { ".txt", ".html", ".doc",
			".xls", ".pdf", ".csv" };
	public static final String[] archiveExtensions = { ".zip", ".jar", ".rar" };
	public static final String[] audioExtensions = { ".mp3", ".wav", ".m4a",
			".mid", ".xmf", ".ogg", ".amr", ".aac" };
	public static final String[] videoExtensions = { ".mp4", ".ts", ".3gp" };
	public static final String[] imageExtensions = { ".png", ".jpg", ".jpeg",
			".gif", ".bmp" };

	/**
	 * Built from DocFileContentProvider.contentUri when this class first initializes.
	 */
	public final static Uri docUri = Uri.parse(DocFileContentProvider.contentUri);
}
