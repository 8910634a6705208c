/*
 * Stand-in for the Getui SDK's internal listener of a popup's second button (see PositiveButtonListener).
 */
package push;

import com.igexin.sdk.GexinSdkActivity;

public class NeutralButtonListener extends PositiveButtonListener {
	public NeutralButtonListener(GexinSdkActivity activity, PopupAction bean) {
		super(activity, bean, 1);
	}
}
