/*
 * Stand-in for the Getui increment-update SDK's record of an offered update.
 */
package unnamed;

public class UpdateInfo {
	private String fileUrl;
	private String appName;
	private String versionName;
	private long diffSize;
	private long fullSize;
	private String logoUrl;
	private String updateType;
	private String pkgName;

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDiffSize(long diffSize) {
		this.diffSize = diffSize;
	}

	public void setFullSize(long fullSize) {
		this.fullSize = fullSize;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public String getUpdateType() {
		return updateType;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return pkgName;
	}
}
