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
 * and disables it when it cancels one and no reminder is left.
 */
public class BootReceiver extends BroadcastReceiver {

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
                            AddReminder.getRepeatTime(rm.getRepeatType(), rm.getRepeatNo()));
                } else if (rm.getRepeat().equals("false")) {
                    mAlarmReceiver.setAlarm(context, mCalendar, rm.getID());
                }
            }
        }
    }
}
