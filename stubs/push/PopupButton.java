/*
 * Stand-in for the Getui SDK's internal popup button: its text, the id of the action it leads to,
 * and the page it opens (null: the button closes the popup).
 */
package push;

import java.io.Serializable;

public class PopupButton implements Serializable {
	private String text;
	private String actionId;
	private String url;

	public PopupButton(String text, String actionId, String url) {
		this.text = text;
		this.actionId = actionId;
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public String getActionId() {
		return actionId;
	}

	public String getUrl() {
		return url;
	}
}
