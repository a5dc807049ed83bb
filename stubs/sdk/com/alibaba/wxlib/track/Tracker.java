// Stands in for the Alibaba IM SDK: timing of UI steps (a session, steps begun and ended), logged.
package com.alibaba.wxlib.track;

import android.os.SystemClock;

import com.alibaba.mobileim.channel.util.WxLog;

public class Tracker {
    private static final String TAG = "Tracker";
    private static String sSession;

    private static class Step {
        final String name;
        final String stage;
        final long start = SystemClock.elapsedRealtime();

        Step(String name, String stage) {
            this.name = name;
            this.stage = stage;
        }
    }

    public static void startSession(String session) {
        sSession = session;
    }

    public static Object beginStep(String name, String stage) {
        return new Step(name, stage);
    }

    public static void endStep(Object step, int code, String name) {
        Step s = (Step) step;
        WxLog.d(TAG, sSession + " " + s.name + "/" + s.stage + " -> " + name + " code=" + code + " "
                + (SystemClock.elapsedRealtime() - s.start) + "ms");
    }
}
