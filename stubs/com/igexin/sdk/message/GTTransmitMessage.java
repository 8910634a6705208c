/*
 * Stand-in for the Getui push SDK's (GTSDK) GTTransmitMessage: a pass-through message, carrying
 * the payload bytes that the sender pushed.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
