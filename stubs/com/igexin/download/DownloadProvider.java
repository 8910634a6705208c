/*
 * Stand-in for the Getui download SDK's provider settings: authority and database name of its
 * downloads (the stand-in DownloadManager keeps its downloads in memory).
 */
package com.igexin.download;

public class DownloadProvider {
	public static String authority;
	public static String databaseName;

	public static void setAuthority(String authority) {
		DownloadProvider.authority = authority;
	}

	public static void setDatabaseName(String databaseName) {
		DownloadProvider.databaseName = databaseName;
	}
}
