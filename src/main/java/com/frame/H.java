/*
 * Holds framework-wide singletons in static fields: the Application, the server IP manager and the
 * update manager. Ext.init sets the first two and registers the update implementation;
 * setUpdateManger fills the third. Each getter returns null until the matching setup call has run.
 */
package com.frame;

import android.app.Application;

import com.frame.ip.IPManger;
import com.frame.update.SCBCUpdateMangerImpl;

import java.util.List;

/**
 * 框架入口：全局的Application、服务器(IP)管理和升级管理
 */
public final class H {
    private static Application mApp;
    private static IPManger mIPManger;
    private static UpdateManger mUpdateManger;

    private H() {
    }

    public static Application app() {
        return mApp;
    }

    public static IPManger getIPManger() {
        return mIPManger;
    }

    public static UpdateManger getUpdateManger() {
        return mUpdateManger;
    }

    /**
     * 初始化及注册
     */
    public static class Ext {

        /**
         * @param app 应用
         * @param ips 服务器地址列表，每个以"/"结尾
         */
        public static void init(Application app, List<String> ips) {
            mApp = app;
            // The IP list is handed to IPManger, which keeps its own copy.
            mIPManger = new IPManger(ips);
            SCBCUpdateMangerImpl.registerInstance();
        }

        public static void setUpdateManger(UpdateManger updateManger) {
            mUpdateManger = updateManger;
        }
    }
}
