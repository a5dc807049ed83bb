// Stands in for the Alibaba IM SDK: makes messages to send.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {
    public static YWMessage createTextMessage(String text) {
        return new YWMessage(0, new YWMessageBody(text));
    }

    public static YWMessage createShortVideoMessage(String videoPath, String framePicPath, int duration, int size,
                                                    int width, int height) {
        return new YWMessage(3, new YWVideoMessageBody(videoPath, framePicPath, duration, size, width, height));
    }
}
