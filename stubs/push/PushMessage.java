/*
 * Stand-in for the Getui SDK's internal push message, kept in GexinMsgService.pushMessageMap under
 * "msgId:groupId". Nothing of it is read here.
 */
package push;

import java.io.Serializable;

public class PushMessage implements Serializable {
}
