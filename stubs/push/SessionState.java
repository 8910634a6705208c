/*
 * Stand-in for the Getui SDK's internal session state: keeps the app's files folder.
 */
package push;

import java.io.File;

public class SessionState {
	public static File filesDir;
}
