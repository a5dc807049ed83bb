/*
 * Receives the broadcast that AlarmModel schedules and, only for its action, reads whether the
 * alarm marks the end of a range (false when the extra is absent). It then calls setNetAlarm and,
 * after that, changeLockState with that flag.
 */
package com.fennolor.parentsassistant.fun.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.apps.assistant.intent.action.alarm".equals(intent.getAction())) {
            boolean isEnd = intent.getBooleanExtra("Alarm_Key", false);
            setNetAlarm();
            changeLockState(context, isEnd);
        }
    }


    private void changeLockState(Context context, boolean isEnd){
    }

    private void setNetAlarm() {

    }

    private void updateLock(Context context,String content) {
    }

}
