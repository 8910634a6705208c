/*
 * Stand-in for the Getui SDK's internal push settings: screen size and the folder of downloaded
 * message images.
 */
package push;

public class PushConfig {
	public static int screenHeight;
	public static int screenWidth;
	public static String imgDir = "/sdcard/libs/imgs";
}
