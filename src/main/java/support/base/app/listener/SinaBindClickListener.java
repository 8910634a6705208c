/*
 * Chooses the Weibo button's action from the activity's sinaName. Any value other than the empty
 * string opens the unbind dialog. The empty string starts the SSO flow, whose result handler
 * stores the access token and passes token and uid on with the activity's callback.
 */
package support.base.app.listener;

import android.os.Bundle;
import android.view.View;

import app.database.PropertyStore;
import b.d.b.a.l.g;
import b.d.b.a.m.c_2;

import com.sydavex.app.activity.BindAccountActivity;

/**
 * 新浪微博按钮：已绑定时询问解除绑定，未绑定时授权，授权后取用户昵称
 */
public class SinaBindClickListener implements View.OnClickListener {

    public final BindAccountActivity activity;
    public final boolean sinaIsLogged;

    public SinaBindClickListener(BindAccountActivity activity, boolean sinaIsLogged) {
        this.activity = activity;
        this.sinaIsLogged = sinaIsLogged;
    }

    @Override
    public void onClick(View v) {
        if (!"".equals(activity.sinaName)) {
            activity.showUnbindDialog();
            return;
        }
        // The anonymous handler is wrapped by setWeiboCallback before it reaches the SSO handler;
        // its no-argument a() does nothing, so the screen stays unbound in that case.
        BindAccountActivity.getSsoHandler(activity).a(BindAccountActivity.setWeiboCallback(activity, new c_2() {
            public void a(Bundle values) {
                // The token is kept both on the activity and under sinatoken, which
                // UnbindConfirmClickListener removes again.
                String token = values.getString("access_token");
                activity.sinaToken = token;
                PropertyStore.getInstance(activity).putProperty("sinatoken", token);
                new g(token).a(values.getString("uid"), BindAccountActivity.getCallback(activity));
            }

            public void a() {
            }
        }));
    }

}
