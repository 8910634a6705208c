/*
 * Stand-in for the WeChat OpenSDK's WXMediaMessage: the message to share (title, description,
 * thumbnail bytes and the media object).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries, e.g. a WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
