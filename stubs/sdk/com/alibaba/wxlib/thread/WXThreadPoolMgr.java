// Stands in for the Alibaba IM SDK: the IM's background threads.
package com.alibaba.wxlib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WXThreadPoolMgr {
    private static final WXThreadPoolMgr sInstance = new WXThreadPoolMgr();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WXThreadPoolMgr");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static WXThreadPoolMgr getInstance() {
        return sInstance;
    }

    public void doAsyncRun(Runnable runnable) {
        executor.execute(runnable);
    }
}
