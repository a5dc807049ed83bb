// Stands in for the Alibaba IM SDK: the logged-in accounts and the one on top.
package com.alibaba.mobileim;

import java.util.HashMap;
import java.util.Map;

public class WXAPI {
    private static final WXAPI sInstance = new WXAPI();
    /** Logged-in cores by long user id. */
    private final Map<String, YWIMCore> accounts = new HashMap<String, YWIMCore>();
    private YWIMCore current;
    private YWAccountType topAccountType;
    /** Asked when a chat opens with nobody logged in; no part of the app registers one. */
    private ILoginStateListener loginStateListener;

    public static WXAPI getInstance() {
        return sInstance;
    }

    synchronized void onLogin(YWIMCore core) {
        accounts.put(core.getLongUserId(), core);
        current = core;
    }

    /** The core of the account on top, null before a login. */
    public synchronized YWIMCore getIMCore() {
        return current;
    }

    public synchronized String getLoginUserId() {
        return current == null ? null : current.getUserId();
    }

    public synchronized String getLongLoginUserId() {
        return current == null ? null : current.getLongUserId();
    }

    public void changeTopAccountType(YWAccountType type) {
        topAccountType = type;
    }

    public ILoginStateListener getLoginStateListener() {
        return loginStateListener;
    }

    /** Puts the logged-in account of that long id on top; an unknown id changes nothing. */
    public static void switchAccount(String longUserId) {
        synchronized (sInstance) {
            YWIMCore core = sInstance.accounts.get(longUserId);
            if (core != null) {
                sInstance.current = core;
            }
        }
    }
}
