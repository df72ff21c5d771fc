/*
 * Exercises reminders from end to end. Rows written through ReminderDatabase are listed on the
 * dashboard by date and time, and AddReminder and EditReminder check and store input.
 * AlarmReceiver sets and cancels alarms, while BOOT_COMPLETED re-arms them and BootReceiver's
 * enabled state follows whether reminders remain. Checks go through Robolectric's shadows of
 * AlarmManager, NotificationManager, PackageManager and PendingIntent, so no real time passes.
 * Each Reminder is built from seven strings: title, date as day/month/year, time, then four more,
 * of which the fifth and sixth are the repeat count and type. The id from addReminder travels as a
 * string in the Reminder_ID extra.
 */
package com.smart.drip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** J98 list reminders, J99 add a reminder, J100 the reminder fires, editing and re-arming after boot. */
public class ReminderJobsTest extends AppTestBase {

    private static AlarmManager alarms() {
        // Alarm checks read the application's AlarmManager, whose shadow records each
        // PendingIntent the code under test schedules.
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Taps a row of a RecyclerView by touch, as a finger would. */
    private static void tap(RecyclerView rv, int position) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        // The coordinates are the centre of the row in the RecyclerView's own frame, taken from
        // getLeft and getTop.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later reach listeners that react to touch events, just as a
        // real press would.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the work posted by the touch before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        // Throws if the row at that position is not laid out, so rows off screen must be scrolled
        // to first, as the listing test does for row 2.
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    // J98: the list is ordered by date and time; a tap opens EditReminder for that reminder
    @Test
    public void listShowsRemindersByDateAndOpensTheEditor() throws Exception {
        Dashboard dashboard = newUserSignedIn(1);
        ReminderDatabase db = new ReminderDatabase(dashboard);
        // The rows are inserted out of order. The second one's date is earliest, so it lists
        // first, and the other two share a date and sort by time, 9:00 before 12:30. late keeps
        // the id of the 9:00 row, which lands at position 1.
        int late = db.addReminder(new Reminder("Clean filter", "5/11/2031", "9:00", "false", "1", "Hour", "true"));
        db.addReminder(new Reminder("Check valves", "20/3/2031", "10:30", "true", "2", "Day", "true"));
        db.addReminder(new Reminder("Prune vines", "5/11/2031", "12:30", "false", "1", "Hour", "true"));
        BackgroundJobsTest.nav(dashboard, R.id.nav_reminder);
        RecyclerView rv = dashboard.findViewById(R.id.reminder_list);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Check valves", rowText(rv, 0, R.id.recycle_title));
        // Date and time are joined by " | ". Repeat count 2 with type Day reads "Every 2 Day(s)",
        // and a row whose fourth field is "false" reads "Repeat Off".
        assertEquals("20/3/2031 | 10:30", rowText(rv, 0, R.id.recycle_date_time));
        assertEquals("Every 2 Day(s)", rowText(rv, 0, R.id.recycle_repeat_info));
        assertEquals("Clean filter", rowText(rv, 1, R.id.recycle_title));
        assertEquals("Repeat Off", rowText(rv, 1, R.id.recycle_repeat_info));

        rv.getLayoutManager().findViewByPosition(1).performClick();
        EditReminder edit = next(dashboard, EditReminder.class);
        // The Reminder_ID extra must be the id addReminder returned, as a string.
        assertEquals(String.valueOf(late), edit.getIntent().getStringExtra("Reminder_ID"));
        assertEquals("Clean filter", text(edit, R.id.et_description));
        assertEquals("5/11/2031", text(edit, R.id.et_date));
        // Row 2 may not be laid out until it is scrolled to, and idling lets the layout run before
        // rowText reads it.
        rv.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Prune vines", rowText(rv, 2, R.id.recycle_title)); // 12:30 comes after 9:00
    }

    // J99: the new reminder is stored, its repeating alarm set, the boot receiver enabled, the list reloads
    @Test
    public void addReminderStoresItAndSetsTheAlarm() throws Exception {
        Dashboard dashboard = newUserSignedIn(1);
        BackgroundJobsTest.nav(dashboard, R.id.nav_reminder);
        click(dashboard, R.id.iv_new_reminder_add);
        AddReminder add = next(dashboard, AddReminder.class);
        type(add, R.id.et_description, "Open main valve");
        // Using tomorrow keeps the date in the future, so the date and time check passes whatever
        // hour the test runs. Calendar.MONTH is zero-based and is passed to pickDate as it is.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        pickDate(add, R.id.et_date, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        pickTime(add, R.id.et_time, 6, 5);
        // The minute is shown zero-padded, 5 as 05, while the hour is not.
        assertEquals("6:05", text(add, R.id.et_time));
        click(add, R.id.et_type);
        // The type picker is a dialog list; position 2 is the Day entry, which the field confirms
        // after save.
        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView list = types.findViewById(R.id.lv_menu);
        tap(list, 2);
        types.findViewById(R.id.tv_popup_save).performClick();
        assertEquals("Day", text(add, R.id.et_type));
        type(add, R.id.et_repeatno, "3");
        click(add, R.id.btn_submit);

        // Submit must finish the activity with RESULT_OK, and the stored row is then read back
        // through a new ReminderDatabase.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<Reminder> stored = new ReminderDatabase(add).getAllReminders();
        assertEquals(1, stored.size());
        Reminder r = stored.get(0);
        // The stored date is day/month/year without padding, and its month is Calendar.MONTH plus
        // one because Calendar counts months from zero.
        assertEquals("Open main valve " + when.get(Calendar.DATE) + "/" + (when.get(Calendar.MONTH) + 1) + "/" + when.get(Calendar.YEAR)
                + " 6:05 every 3 Day", r.getTitle() + " " + r.getDate() + " " + r.getTime() + " every " + r.getRepeatNo() + " " + r.getRepeatType());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Every 3 days gives a repeat interval of 3 × 86400000 ms, which is 259200000 ms.
        assertEquals(3 * 86400000L, alarm.getIntervalMs());
        // The alarm's PendingIntent carries the new row's id as Reminder_ID.
        assertEquals(String.valueOf(r.getID()), shadowOf(alarm.operation).getSavedIntent().getStringExtra("Reminder_ID"));
        // Adding a reminder also enables BootReceiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, add.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(add, BootReceiver.class)));

        // The dashboard started AddReminder for a result. Passing that result back makes the list
        // reload, and it then holds the single stored row.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        RecyclerView rv = dashboard.findViewById(R.id.reminder_list);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    // J99: the date and time picked before a rotation are the ones stored
    @Test
    public void pickedDateAndTimeSurviveRotation() {
        // recreate destroys and rebuilds the activity as a rotation does. The description is typed
        // only afterwards, so the date and time must come back from state kept across the rebuild.
        org.robolectric.android.controller.ActivityController<AddReminder> screen = Robolectric.buildActivity(AddReminder.class).setup();
        pickDate(screen.get(), R.id.et_date, 2031, 0, 2);
        pickTime(screen.get(), R.id.et_time, 6, 5);
        screen.recreate();
        type(screen.get(), R.id.et_description, "Flush lines");
        click(screen.get(), R.id.btn_submit);
        Reminder r = new ReminderDatabase(screen.get()).getAllReminders().get(0);
        // pickDate takes a zero-based month, so month index 0 is stored as month 1, with the day
        // first.
        assertEquals("2/1/2031 6:05", r.getDate() + " " + r.getTime());
    }

    // J99 field checks: empty description, a time not in the future, a duplicate, a zero repeat count
    @Test
    public void addReminderRejectsInvalidInput() {
        // A stored reminder titled Fertilise makes that title a duplicate for the third check
        // below.
        new ReminderDatabase(RuntimeEnvironment.getApplication())
                .addReminder(new Reminder("Fertilise", "1/1/2031", "8:00", "false", "1", "Hour", "true"));
        AddReminder add = Robolectric.buildActivity(AddReminder.class).setup().get();
        // Each submit stops at its first failing check. First an empty description fails, then the
        // unpicked date and time, then the duplicate title, then repeat count 0 once a later date
        // has been picked.
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.reminder_invalid_description), dialogMessage());
        type(add, R.id.et_description, "Flush lines");
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.reminder_invalid_date_time), dialogMessage());
        type(add, R.id.et_description, "Fertilise");
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.reminder_duplicate_description), dialogMessage());
        type(add, R.id.et_description, "Flush lines");
        pickDate(add, R.id.et_date, 2031, 0, 2);
        type(add, R.id.et_repeatno, "0");
        click(add, R.id.btn_submit);
        assertEquals(add.getString(R.string.reminder_invalid_repeat_no), dialogMessage());
        // No failed submit finishes the activity or schedules an alarm.
        assertFalse(add.isFinishing());
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    // J100: the alarm broadcast posts a notification with the reminder's title that opens EditReminder;
    // an edit sets the alarm again; BOOT_COMPLETED re-arms the active reminders
    @Test
    public void alarmNotifiesAndBootRearms() {
        Context app = RuntimeEnvironment.getApplication();
        // The row's own date is not used for the alarm; setAlarm is given a time two hours ahead
        // together with the row id.
        int id = new ReminderDatabase(app).addReminder(new Reminder("Drain tank", "2/2/2031", "7:15", "false", "1", "Hour", "true"));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR, 2);
        new AlarmReceiver().setAlarm(app, at, id);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        try {
            // send fires the PendingIntent as the alarm would. Its checked CanceledException is
            // wrapped, so the test method needs no throws clause.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the reminder's id, with the title as its content text.
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n);
        assertEquals("Drain tank", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
        // The notification's tap intent opens EditReminder with ReminderFrom set to Notification.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EditReminder.class.getName(), tap.getComponent().getClassName());
        assertEquals("Notification", tap.getStringExtra("ReminderFrom"));

        // EditReminder is built from the intent saved in the notification, so it loads the
        // reminder the way a tap would.
        EditReminder edit = Robolectric.buildActivity(EditReminder.class, tap).setup().get();
        type(edit, R.id.et_description, "Drain tank fully");
        pickDate(edit, R.id.et_date, 2031, 1, 3);
        pickTime(edit, R.id.et_time, 9, 45);
        // Month index 1 shows as 2 in the field, with the day first.
        assertEquals("3/2/2031", text(edit, R.id.et_date));
        click(edit, R.id.btn_submit);
        assertTrue(edit.isFinishing());
        Reminder r = new ReminderDatabase(app).getReminder(id);
        assertEquals("Drain tank fully", r.getTitle());
        assertEquals("3/2/2031 9:45", r.getDate() + " " + r.getTime());
        // After the edit exactly one alarm is scheduled, so the edit replaces the old alarm rather
        // than adding a second.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

        // a reboot loses the alarm; BOOT_COMPLETED sets it again
        alarms().cancel(shadowOf(alarms()).getNextScheduledAlarm().operation);
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        // With no alarm left, BOOT_COMPLETED sent to the application must schedule one again for
        // the stored id.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms()).getNextScheduledAlarm();
        assertNotNull(again);
        assertEquals(String.valueOf(id), shadowOf(again.operation).getSavedIntent().getStringExtra("Reminder_ID"));
    }

    // J100: cancelling one reminder's alarm keeps the boot receiver while another reminder remains;
    // the last cancel disables it (as sign-out deletes each row, then cancels its alarm)
    @Test
    public void bootReceiverStaysWhileRemindersRemain() {
        Context app = RuntimeEnvironment.getApplication();
        ReminderDatabase db = new ReminderDatabase(app);
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR, 2);
        for (String title : new String[]{"Drain tank", "Clean filter"}) {
            // Both rows get an alarm two hours ahead; nothing else in this test enables
            // BootReceiver.
            new AlarmReceiver().setAlarm(app, at, db.addReminder(new Reminder(title, "2/2/2031", "7:15", "false", "1", "Hour", "true")));
        }
        List<Reminder> stored = db.getAllReminders();
        // Each row is deleted before its alarm is cancelled. The receiver stays enabled after the
        // first cancel and turns disabled only after the second.
        db.deleteReminder(stored.get(0));
        new AlarmReceiver().cancelAlarm(app, stored.get(0).getID());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        db.deleteReminder(stored.get(1));
        new AlarmReceiver().cancelAlarm(app, stored.get(1).getID());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    // J100: a date picked in the editor before a rotation is the one stored
    @Test
    public void editedDateSurvivesRotation() {
        Context app = RuntimeEnvironment.getApplication();
        int id = new ReminderDatabase(app).addReminder(new Reminder("Drain tank", "2/2/2031", "7:15", "false", "1", "Hour", "true"));
        // The editor opens on the stored row through the Reminder_ID extra, given as a string.
        org.robolectric.android.controller.ActivityController<EditReminder> screen = Robolectric.buildActivity(EditReminder.class,
                new Intent(app, EditReminder.class).putExtra("Reminder_ID", String.valueOf(id))).setup();
        pickDate(screen.get(), R.id.et_date, 2031, 1, 3);
        screen.recreate();
        click(screen.get(), R.id.btn_submit);
        Reminder r = new ReminderDatabase(app).getReminder(id);
        // Only the date was changed before recreate, yet the stored time stays the row's 7:15, so
        // the unpicked field also keeps its loaded value.
        assertEquals("3/2/2031 7:15", r.getDate() + " " + r.getTime());
    }
}
