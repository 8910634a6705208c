/*
 * Launches GexinSdkActivity with a popup extra, the way a push would. The tests then check the
 * dialog it shows, the URL its web view loads, the action ids it broadcasts back, and how it
 * reacts to returning and to a stop request.
 */
package com.igexin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import push.PopupAction;
import push.PopupButton;

@RunWith(RobolectricTestRunner.class)
public class GexinSdkActivityTest {
    static final String PAGE = "https://quake.example/notice/1.html";

    /** Starts the screen with a popup message, as the push SDK does. */
    private ActivityController<GexinSdkActivity> showPopup() {
        // Each button carries a title, the action id reported when it is pressed and an optional
        // page; the close button has no page.
        PopupAction popup = new PopupAction("地震预警", "四川雅安发生5.2级地震", null,
                Arrays.asList(new PopupButton("查看", "2", PAGE), new PopupButton("关闭", "3", null)));
        // msgid m1 is the key that reportedActions filters on, so only this popup's reports are
        // counted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GexinSdkActivity.class)
                .putExtra("msgid", "m1").putExtra("groupid", "g1").putExtra("action", "popup")
                .putExtra("doactionid", "1").putExtra("jsonobjstr", "{}").putExtra("img", "")
                .putExtra("popupBean", popup);
        return Robolectric.buildActivity(GexinSdkActivity.class, intent).setup();
    }

    /** The action ids this screen reported to the SDK. */
    private List<Integer> reportedActions() {
        List<Integer> ids = new ArrayList<Integer>();
        // Scans every broadcast recorded since the test began; those whose action is the package
        // name and whose msgId is m1 contribute their nextActionId, or -1 when it is missing.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sydavex.app".equals(i.getAction()) && "m1".equals(i.getStringExtra("msgId"))) {
                ids.add(i.getIntExtra("nextActionId", -1));
            }
        }
        return ids;
    }

    @Test
    public void popupShowsMessageAndFirstButtonOpensItsPage() {
        GexinSdkActivity activity = showPopup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("地震预警", shadowOf(dialog).getTitle());
        assertEquals("四川雅安发生5.2级地震", shadowOf(dialog).getMessage());
        // The first button maps to the positive slot and the second to the neutral one.
        assertEquals("查看", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(GexinSdkActivity.getWebView(activity)).getLastLoadedUrl());
        // A list of exactly [2] means the click reported its own id once and nothing else.
        assertEquals(Arrays.asList(2), reportedActions());
    }

    @Test
    public void closeButtonClosesAndReportsOnlyItsAction() {
        ActivityController<GexinSdkActivity> controller = showPopup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // 按钮已报告过动作, onPause 不再报告默认动作
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(3), reportedActions());
    }

    @Test
    public void returningKeepsOnePopupAndStopIntentCloses() {
        showPopup().pause().stop().restart().resume();
        // Counts every dialog shown during the test, so 1 means resuming did not raise the popup a
        // second time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Intent stop = new Intent(RuntimeEnvironment.getApplication(), GexinSdkActivity.class).putExtra("stop", true);
        // An intent carrying only the stop extra must leave the activity finishing as soon as
        // setup completes.
        assertTrue(Robolectric.buildActivity(GexinSdkActivity.class, stop).setup().get().isFinishing());
    }
}
