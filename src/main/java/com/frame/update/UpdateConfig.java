/*
 * Process-wide holder for the update flow's current state, read and written through static
 * accessors. An unset state reads as 0, which is STATE_FREE.
 */
package com.frame.update;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UpdateConfig {
    public static final int STATE_FREE = 0x0;
    public static final int STATE_CHECK = 0x1;
    public static final int STATE_DOWNLOAD = 0x2;
    public static final int STATE_UPDATE = 0X3;
    private static int mState;

    public static int getState() {
        return mState;
    }

    public static void setState(int state) {
        mState = state;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE {
    }
}
