/*
 * Stand-in for the Getui SDK's internal "popupweb" action: a web page, with an optional address of
 * its own in place of the one the message carries.
 */
package push;

import java.io.Serializable;

public class PopupWebAction implements Serializable {
	private String customUrl;

	public PopupWebAction(String customUrl) {
		this.customUrl = customUrl;
	}

	public boolean hasCustomUrl() {
		return customUrl != null && customUrl.length() > 0;
	}

	public String getCustomUrl() {
		return customUrl;
	}
}
