/*
 * Entry screen. It shows a privacy dialog until the user agrees, then starts the background
 * notifier thread and opens MainActivity after one second. The needprivacy flag, which defaults to
 * true, decides between the dialog and startMain. Agreeing stores false and calls startMain.
 * Rejecting stores true and shows a second confirmation dialog, whose buttons are handled by
 * listeners given this activity and that dialog.
 */
package com.sydavex.app.activity;

import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.ui.listener.PrivacyLinkSpan;
import app.ui.listener.RejectAgainListener;
import app.ui.listener.ConsumeAgainListener;
import app.earthquake.model.AppState;
import app.notify.EarthquakeNotifier;
import app.notify.LooperThread;

import com.sydavex.app.MyApplication;
import com.sydavex.app.R;

public class SplashActivity extends Activity {
    public static final int DEFAULT_OFF = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //是否需要弹出隐私协议框
        boolean needPrivacy = MyApplication.context.getSharedPreferences("earthquake_sp", Context.MODE_MULTI_PROCESS)
                .getBoolean("needprivacy", true);
        if (needPrivacy) {
            showPrivacyDialog();
        } else {
            startMain();
        }

    }

    public final void startMain() {
        // start the background thread once
        EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
        Context ctx = getApplicationContext();
        // The thread is created only when the notifier holds none, so coming back to this screen
        // does not start a second one. appContext is assigned before start, so it is in place once
        // the thread runs.
        if (notifier.looperThread == null) {
            AppState.appContext = ctx;
            (notifier.looperThread = new LooperThread()).start();
        }
        // A Handler made here posts to this thread's looper. After 1000 ms it opens MainActivity
        // and finishes this screen so Back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }, 1000);
    }

    public final void showPrivacyDialog() {
        final Dialog dialog = new Dialog(SplashActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_privac);
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
        setupPrivacyText((TextView) dialog.findViewById(R.id.tv_dialog_content));
        dialog.findViewById(R.id.bt_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.putBoolean("needprivacy", true);//true的时候还是会每次重启会执行弹框
                showAgainPrivacyDialog();
            }
        });
        dialog.findViewById(R.id.bt_consume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.putBoolean("needprivacy", false);//false只会弹一次
                startMain();
            }
        });
    }

    /**
     * Builds the agreement text from plain and clickable parts. LinkMovementMethod is needed for
     * the spans to receive taps.
     */
    public final void setupPrivacyText(TextView content) {
        content.setLineSpacing(8, 1);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText("");
        content.append("感谢您信任并使用地震速报App！\n为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读：\n");
        SpannableString spannableString = new SpannableString("《地震速报隐私政策》");
        // The span covers indices 0 to 10, the whole ten-character title. If the title text
        // changes, the end index must change with it.
        spannableString.setSpan(new PrivacyLinkSpan(this, "file:///android_asset/privacy.html"),
                0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(spannableString);
        content.append("以帮助您了解我们对您的个人信息的收集/保存/使用/对外提供/保护等情况以及您享有的相关权利；以及");
        spannableString = new SpannableString("《第三方sdk目录及共享信息清单》");
        // 17 is the length of this title, so the whole bracketed text is clickable.
        spannableString.setSpan(new PrivacyLinkSpan(this, "file:///android_asset/thirdparties.html"),
                0, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(spannableString);
        content.append("以帮助您了解本软件接入的第三方SDK服务上的具体信息。");
        content.append("\n如您同意《地震速报隐私政策》，请点击“同意”，开始使用我们的产品和服务！");
    }

    /**
     * 展示隐私再次确认弹出框
     */
    private void showAgainPrivacyDialog() {
        // Also not cancelable. Its two listeners receive the dialog so they can dismiss it.
        final Dialog againdialog = new Dialog(SplashActivity.this, R.style.CustomDialog);
        againdialog.setContentView(R.layout.dialog_privac_again);
        againdialog.setCancelable(false);
        againdialog.show();
        againdialog.findViewById(R.id.bt_reject).setOnClickListener(new RejectAgainListener(this, againdialog));
        againdialog.findViewById(R.id.bt_consume).setOnClickListener(new ConsumeAgainListener(this, againdialog));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
