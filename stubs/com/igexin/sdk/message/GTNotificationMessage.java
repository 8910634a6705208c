/*
 * Stand-in for the Getui push SDK's (GTSDK) GTNotificationMessage: a notification message, handed
 * to GTIntentService's notification callbacks. The app reads none of its members.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
