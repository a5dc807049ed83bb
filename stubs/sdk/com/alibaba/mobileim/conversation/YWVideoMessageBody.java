// Stands in for the Alibaba IM SDK: a short video message's content.
package com.alibaba.mobileim.conversation;

public class YWVideoMessageBody extends YWMessageBody {
    private final String framePic;
    private final int duration;
    private final int fileSize;
    private final int width;
    private final int height;

    YWVideoMessageBody(String videoPath, String framePic, int duration, int fileSize, int width, int height) {
        super(videoPath);
        this.framePic = framePic;
        this.duration = duration;
        this.fileSize = fileSize;
        this.width = width;
        this.height = height;
    }

    public String getFramePic() {
        return framePic;
    }

    public int getFileSize() {
        return fileSize;
    }
}
