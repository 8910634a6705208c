/*
 * Stores a message through the service's binder and reads it back by app id and message id. A new
 * service instance, created after the first one is destroyed, must still return it.
 */
package com.igexin.sdk.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GexinMsgServiceTest {

    private MsgBinderStub bind(ServiceController<GexinMsgService> service) {
        // onBind's result is cast straight to MsgBinderStub, so any other binder type fails the
        // test with ClassCastException.
        return (MsgBinderStub) service.create().get().onBind(new Intent("com.igexin.sdk.aidl.GexinMsgService"));
    }

    @Test
    public void binderKeepsAndReturnsMessages() {
        byte[] msg = "{\"title\":\"地震预警\"}".getBytes();
        ServiceController<GexinMsgService> first = Robolectric.buildService(GexinMsgService.class);
        MsgBinderStub binder = bind(first);
        assertTrue(binder.putMessage("app1", "msg1", msg));
        assertArrayEquals(msg, binder.getMessage("app1", "msg1"));
        // An unknown message id under the same app yields null.
        assertNull(binder.getMessage("app1", "msg2"));

        // a later binding still finds it
        first.destroy();
        assertArrayEquals(msg, bind(Robolectric.buildService(GexinMsgService.class)).getMessage("app1", "msg1"));
    }
}
