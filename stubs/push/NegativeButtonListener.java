/*
 * Stand-in for the Getui SDK's internal listener of a popup's third button (see PositiveButtonListener).
 */
package push;

import com.igexin.sdk.GexinSdkActivity;

public class NegativeButtonListener extends PositiveButtonListener {
	public NegativeButtonListener(GexinSdkActivity activity, PopupAction bean) {
		super(activity, bean, 2);
	}
}
