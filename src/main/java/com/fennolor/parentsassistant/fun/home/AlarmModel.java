/*
 * Turns a list of plans into the single next wake-up alarm. createAlarms takes every time range of
 * each plan whose status is "working", makes a start alarm and an end alarm for it, sorts them all
 * by time and hands only the earliest to setAlarm; when there are none it calls cancelAlarm
 * instead. setAlarm and cancelAlarm build the same broadcast action with request code 0, so each
 * call replaces or clears the one pending alarm that AlarmReceiver later picks up.
 */
package com.fennolor.parentsassistant.fun.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 对AlarmManager进行操作
 *
 */
public class AlarmModel {

    private static AlarmModel mAlarmModel;

    private AlarmModel() {
    }

    /**
     * Lazily builds the one shared instance; the second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static AlarmModel getInstance() {
        if (mAlarmModel == null) {
            synchronized (AlarmModel.class) {
                if (mAlarmModel == null) {
                    mAlarmModel = new AlarmModel();
                }
            }
        }
        return mAlarmModel;
    }

    /**
     * 创建闹钟
     * @param context
     * @param plans 集合中包含plan
     */
    public void createAlarms(Context context, List<Plan> plans) {

        Log.v("广播","createAlarms(Context context, List<Plan> plans)1"+plans);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        List<Alarm> mList = new ArrayList<Alarm>();

        for(int i = 0;i < plans.size();i++){
            Plan plan = plans.get(i);
            // Plans with a null status, or any status other than "working", add no alarms.
            if(plan.getPlan_status() != null){
                switch (plan.getPlan_status()) {
                    case "working":
                        for (int j = 0; j < plans.get(i).getControler_time().size(); j++) {

                            String str = plan.getControler_time().get(j);
                            // An empty entry ends the scan of this plan's remaining ranges; it
                            // does not just skip that one entry.
                            if(TextUtils.isEmpty(str))
                                break;
                            // The first and last five characters give the start and end, e.g.
                            // "08:00-09:30" yields "08:00" and "09:30"; a string shorter than five
                            // characters makes substring throw.
                            String start = str.substring(0,5);
                            String end = str.substring(str.length() - 5);

                            // The false/true flag marks start versus end; setAlarm sends it as the
                            // Alarm_Key extra so the receiver can tell which edge fired.
                            Alarm alarm1 = new Alarm(start, false, plan.getControler_day());
                            Alarm alarm2 = new Alarm(end, true, plan.getControler_day());

                            mList.add(alarm1);
                            mList.add(alarm2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        Log.v("广播","排序前：" + mList.size() + "个闹钟");
        for (Alarm alarm :mList){

            Log.v("广播",alarm.time+"--------"+sdf.format(new Date(alarm.time)));
        }
        Log.v("广播",sdf.format(new Date()));

        //直接使用一个比较器到sort()方法中
        Collections.sort(mList, new Comparator<Alarm>() {
            // Orders ascending by time, so after sorting index 0 holds the earliest alarm, e.g.
            // times 900 and 300 end up as [300, 900].
            @Override
            public int compare(Alarm lhs, Alarm rhs) {
                long lhsTime = lhs.time;
                long rhsTime = rhs.time;
                if (rhsTime < lhsTime) {
                    return 1;
                } else if (rhsTime == lhsTime) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        Log.v("广播","排序后：" +mList.size() +"个闹钟");
        for (Alarm alarm :mList){

            Log.v("广播",alarm.time + "----------" + sdf.format(new Date(alarm.time)));
        }
        //注册为alarm
        if (mList.size() > 0) {
            setAlarm(context, mList.get(0));
        } else {
            cancelAlarm(context);
        }
    }

    /**
     * 取消闹钟
     * @param context
     */
    private void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.apps.assistant.intent.action.alarm");
        // Matching the action and request code 0 used in setAlarm is what lets this PendingIntent
        // identify the alarm already set so it can be cancelled.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    /**
     * 设置闹钟到Alarm
     * @param context
     * @param alarm alarm闹钟模型
     */
    private void setAlarm(Context context,Alarm alarm) {
        Log.v("广播","setAlarm(Context context, Alarm alarm)");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.apps.assistant.intent.action.alarm");
        intent.putExtra("Alarm_Key", alarm.isEnd);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this action and code so the new
        // isEnd extra takes effect; RTC_WAKEUP treats alarm.time as wall-clock milliseconds and
        // wakes the device.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
        Log.v("PRETTYLOGGER","lll"+alarm.isEnd);
        setLock(context,alarm.isEnd);
    }

    public void setLock(Context context, boolean lock){
    }

}
