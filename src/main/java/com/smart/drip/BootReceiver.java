package com.smart.drip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;

import java.util.Calendar;
import java.util.List;

/**
 * Alarms are lost when the device restarts. On BOOT_COMPLETED this sets the alarm of every active
 * reminder again, as AddReminder set it. AlarmReceiver enables this receiver when it sets an alarm
 * and disables it when it cancels one.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final long milMinute = 60000L;
    private static final long milHour = 3600000L;
    private static final long milDay = 86400000L;
    private static final long milWeek = 604800000L;
    private static final long milMonth = 2592000000L;
    private static final long milBiWeek = 1209600000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ReminderDatabase rb = new ReminderDatabase(context);
            AlarmReceiver mAlarmReceiver = new AlarmReceiver();
            List<Reminder> reminders = rb.getAllReminders();

            for (Reminder rm : reminders) {
                if (!"true".equals(rm.getActive())) {
                    continue;
                }
                // Date is "d/M/yyyy" with a 1-based month and time is "H:mm", as AddReminder
                // stores them.
                String[] mDateSplit = rm.getDate().split("/");
                String[] mTimeSplit = rm.getTime().split(":");
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.set(Calendar.MONTH, Integer.parseInt(mDateSplit[1]) - 1);
                mCalendar.set(Calendar.YEAR, Integer.parseInt(mDateSplit[2]));
                mCalendar.set(Calendar.DATE, Integer.parseInt(mDateSplit[0]));
                mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeSplit[0]));
                mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeSplit[1]));
                mCalendar.set(Calendar.SECOND, 0);

                if (rm.getRepeat().equals("true")) {
                    mAlarmReceiver.setRepeatAlarm(context, mCalendar, rm.getID(),
                            getRepeatTime(rm.getRepeatType(), rm.getRepeatNo()));
                } else if (rm.getRepeat().equals("false")) {
                    mAlarmReceiver.setAlarm(context, mCalendar, rm.getID());
                }
            }
        }
    }

    /**
     * The repeat interval in milliseconds, e.g. 3 "Hour" gives 10800000.
     */
    private long getRepeatTime(String mRepeatType, String mRepeatNo) {
        long mRepeatTime = 0;
        if (mRepeatType.equals("Minute")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milMinute;
        } else if (mRepeatType.equals("Hour")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milHour;
        } else if (mRepeatType.equals("Day")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milDay;
        } else if (mRepeatType.equals("Week")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milWeek;
        } else if (mRepeatType.equals("Month")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milMonth;
        } else if (mRepeatType.equals("Biweekly")) {
            mRepeatTime = Integer.parseInt(mRepeatNo) * milBiWeek;
        }
        return mRepeatTime;
    }
}
