/*
 * Stand-in for the Getui SDK's internal "popup" action of a push message: title, text, image and
 * buttons (PopupButton).
 */
package push;

import java.io.Serializable;
import java.util.List;

public class PopupAction implements Serializable {
	private String title;
	private String message;
	private String imgSrc;
	private List buttons;

	public PopupAction(String title, String message, String imgSrc, List buttons) {
		this.title = title;
		this.message = message;
		this.imgSrc = imgSrc;
		this.buttons = buttons;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public List getButtons() {
		return buttons;
	}
}
