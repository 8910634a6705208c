/*
 * Makes a span of the privacy text clickable. A tap launches PrivacyActivity with the span's url
 * in the "url" extra.
 */
package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sydavex.app.activity.PrivacyActivity;

/**
 * 隐私协议文字中的链接，点击后在 PrivacyActivity 中打开 url
 */
public class PrivacyLinkSpan extends ClickableSpan {

    public final Context context;
    public final String url;

    public PrivacyLinkSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("url", url);
        // No new-task flag is added, so the stored context is expected to be an activity.
        context.startActivity(intent);
    }
}
