/*
 * Wraps an input stream and reports progress to an OSS callback, passing null as the request, as
 * bytes are read one at a time.
 */
package com.fennolor.aliuploadfileservice;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream{

    private InputStream stream;
    private OSSProgressCallback progressCallback;
    private long currentSize = 0L;
    private long totalSize;
    private long step = 1L;

    public ProgressInputStream(InputStream stream, OSSProgressCallback progressCallback,long totalSize){
        this.stream = stream;
        this.progressCallback = progressCallback;
        this.totalSize = totalSize;
        // The step is one percent of totalSize. For example, totalSize 1000 gives step 10, so
        // callbacks fire at 10, 20 and so on up to 1000. totalSize 80 keeps step 1 and reports
        // every byte.
        if(totalSize > 100L){
            step = totalSize/100L;
        }
    }

    @Override
    public int read() throws IOException {
        int single = stream.read();
        if(single == -1){
            return single;
        }
        currentSize += 1L;
        if(currentSize%step == 0L || currentSize == totalSize) {
            progressCallback.onProgress(null, currentSize, totalSize);
        }
        return single;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
