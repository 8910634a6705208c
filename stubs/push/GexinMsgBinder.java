/*
 * Stand-in for the Getui SDK's internal binder of GexinMsgService: keeps messages in the service's
 * database (table_message2: key = message id, msgextra = its bytes) and reads them back through
 * GexinMsgService.getIGexinMsg.
 */
package push;

import android.content.ContentValues;
import android.content.Context;

import com.igexin.sdk.aidl.GexinMsgService;
import com.igexin.sdk.aidl.MsgBinderStub;

public class GexinMsgBinder extends MsgBinderStub {
	Context context;

	public GexinMsgBinder(Context context) {
		this.context = context;
	}

	@Override
	public boolean putMessage(String appId, String msgId, byte[] msg) {
		if (appId == null || msgId == null || msg == null) {
			return false;
		}
		if (GexinMsgService.dbHelper == null) {
			GexinMsgService.dbHelper = new Database(context);
		}
		ContentValues values = new ContentValues();
		values.put("key", msgId);
		values.put("msgextra", msg);
		return GexinMsgService.dbHelper.replace("table_message2", values) != -1;
	}

	@Override
	public byte[] getMessage(String appId, String msgId) {
		return GexinMsgService.getIGexinMsg(appId, msgId, context);
	}
}
