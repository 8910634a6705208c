/*
 * Stand-in for the Getui increment-update SDK's download request: file address, package, icon.
 */
package unnamed;

public class DownloadRequest {
	private String url;
	private String packageName;
	private String iconUrl;

	public DownloadRequest(String url, String packageName, String iconUrl) {
		this.url = url;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
