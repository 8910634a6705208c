/*
 * Turns a JSON response into the bound state of BindAccountActivity: a(String) reads screen_name
 * and updates the property store, the activity's sinaName field and two of its views, while
 * b(Exception) only logs.
 */
package support.base.app.listener;

import android.app.Activity;

import app.database.PropertyStore;
import b.d.b.a.l.h;

import com.sydavex.app.R;
import com.sydavex.app.activity.BindAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪用户信息的回调：保存昵称（sinaname，以及旧版读取的sina_account），界面显示为已绑定
 */
public class BindAccountRequestListener implements h {

    public final BindAccountActivity activity;

    public BindAccountRequestListener(BindAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String response) {
        try {
            // getString throws JSONException when screen_name is absent, so nothing below runs and
            // the store keeps its old values.
            String name = new JSONObject(response).getString("screen_name");
            PropertyStore store = PropertyStore.getInstance(activity);
            store.putProperty("sinaname", name);
            // Stored as the bytes of a JSON object {"nick": name}, unlike the plain string kept
            // under sinaname.
            store.putProperty("sina_account", new JSONObject().put("nick", name).toString().getBytes());
            activity.sinaName = name;
            BindAccountActivity.getSinaNameView(activity).setText(name);
            BindAccountActivity.getSinaButton(activity).setText(activity.getString(R.string.bind_unbinding_text));
            // 分享前打开的绑定界面，返回时继续分享
            activity.setResult(Activity.RESULT_OK);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(Exception e) {
        e.printStackTrace();
    }

}
