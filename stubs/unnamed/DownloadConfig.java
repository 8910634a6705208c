/*
 * Stand-in for the Getui increment-update SDK's download settings: the authority of its downloads.
 */
package unnamed;

public class DownloadConfig {
	public static String authority;

	public static void setAuthority(String authority) {
		DownloadConfig.authority = authority;
	}
}
