/*
 * Stand-in for the Getui SDK's JavaScript object ("sdk") of the message web view. It keeps what it
 * is given; no page here calls it.
 */
package com.igexin.sdk;

import android.content.Context;

import push.PushMessage;

public class GexinSdkWebExtension {
	GexinSdkActivity activity;
	Context context;
	String groupId;
	String msgId;
	PushMessage pushMessage;

	public GexinSdkWebExtension(GexinSdkActivity activity, Context context, String groupId, String msgId, PushMessage pushMessage) {
		this.activity = activity;
		this.context = context;
		this.groupId = groupId;
		this.msgId = msgId;
		this.pushMessage = pushMessage;
	}
}
