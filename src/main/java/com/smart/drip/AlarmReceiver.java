package com.smart.drip;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.smart.drip.reminder.ReminderDatabase;

import java.util.Calendar;

/**
 * Shows the notification for a reminder when its alarm fires. It also schedules and cancels those
 * alarms, keyed by reminder id.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    AlarmManager mAlarmManager;
    PendingIntent mPendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        //use an alarm receiver to receive a notification for the reminder when it starts
        int id = Integer.parseInt(intent.getStringExtra("Reminder_ID"));

        //open a database reminder
        ReminderDatabase db = new ReminderDatabase(context);
        //get reminder details
        String name = db.getReminder(id).getTitle();

        //intent for edit reminder
        Intent intent_detele = new Intent(context, EditReminder.class);
        intent_detele.putExtra("Reminder_ID", Integer.toString(id));
        intent_detele.putExtra("ReminderFrom", "Notification");
        // Using the reminder id as the request code keeps one pending intent per reminder.
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pending_intent = PendingIntent.getActivity(
                context, id, intent_detele,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon_agritel))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setTicker(name)
                .setContentText(name)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pending_intent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        //show notification
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the reminder id replaces any notification still shown for the same reminder.
        nm.notify(id, builder.build());
    }

    //Setup a new alarm
    public void setAlarm(Context context, Calendar calendar, int ID) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("Reminder_ID", Integer.toString(ID));
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for this id, so the new extras take
        // effect.
        mPendingIntent = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar_received = Calendar.getInstance();
        // ELAPSED_REALTIME counts from boot, so the wall-clock target is turned into an offset.
        // Example: 90,000 ms ahead with uptime 1,000,000 fires at 1,090,000. A past target gives a
        // negative offset and fires at once. This alarm type wakes the device.
        long diff = calendar.getTimeInMillis() - calendar_received.getTimeInMillis();
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + diff, mPendingIntent);

        //Enable {@link BootReceiver} to re-set your alarm on reboot
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The boot receiver is enabled so alarms, which are lost on reboot, can be set again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    //setup a new repeating alarm
    public void setRepeatAlarm(Context context, Calendar calendar, int ID, long RepeatTime) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //create a new intent to fire and alarm
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("Reminder_ID", Integer.toString(ID));
        mPendingIntent = PendingIntent.getBroadcast(context, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar_received = Calendar.getInstance();
        long diff = calendar.getTimeInMillis() - calendar_received.getTimeInMillis();
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + diff, RepeatTime, mPendingIntent);

        //Enable {@link BootReceiver} to re-set your alarm on reboot
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    //Cancel existing alarm
    public void cancelAlarm(Context context, int ID) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Cancelling matches on request code and target class; extras are not compared, so none
        // are set here.
        mPendingIntent = PendingIntent.getBroadcast(context, ID, intent, 0);
        mAlarmManager.cancel(mPendingIntent);

        //disable receiver
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The boot receiver is disabled only when no reminder is left for it to set again.
        if (new ReminderDatabase(context).getAllReminders().isEmpty()) {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
