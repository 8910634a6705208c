/*
 * Stand-in for the Getui push SDK's (GTSDK) GTCmdMessage: the result of a command, handed to
 * GTIntentService.onReceiveCommandResult. The app reads none of its members.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
