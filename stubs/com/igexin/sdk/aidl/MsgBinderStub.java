/*
 * Stand-in for the Getui SDK's message service binder (the stub of its AIDL interface): a client
 * in this process hands it messages and asks for them back by id.
 */
package com.igexin.sdk.aidl;

import android.os.Binder;

public abstract class MsgBinderStub extends Binder {

	/** Keeps the message (its bytes) under its id; true when kept. */
	public abstract boolean putMessage(String appId, String msgId, byte[] msg);

	/** The message kept under this id, or null. */
	public abstract byte[] getMessage(String appId, String msgId);
}
