/*
 * SQLiteOpenHelper over a single table whose columns mirror Reminder. Each public method opens the
 * database, runs one statement, closes the database again and returns, so no connection is held
 * between calls. getValues and the private getReminder(Cursor) convert between a Reminder and a
 * row. The fixed COLUMNS order is what lets rows be read back by position.
 */
package com.smart.drip.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders' own SQLite store, apart from the app's prebuilt database. A reminder's row id is
 * also the id of its alarm and notification.
 */
public class ReminderDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop the table, which deletes every stored reminder.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ReminderDatabase";
    private static final String TABLE_REMINDERS = "ReminderTable";

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_REPEAT_NO = "repeat_no";
    private static final String KEY_REPEAT_TYPE = "repeat_type";
    private static final String KEY_ACTIVE = "active";

    /**
     * getReminder(Cursor) reads columns 0 to 7 by index, so this order must match the Reminder
     * constructor's argument order.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_TITLE, KEY_DATE, KEY_TIME, KEY_REPEAT,
            KEY_REPEAT_NO, KEY_REPEAT_TYPE, KEY_ACTIVE};

    public ReminderDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite does not reuse the id of a deleted row. A new reminder
        // therefore never takes over the alarm and notification id of a removed one.
        db.execSQL("CREATE TABLE " + TABLE_REMINDERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TITLE + " TEXT,"
                + KEY_DATE + " TEXT,"
                + KEY_TIME + " TEXT,"
                + KEY_REPEAT + " TEXT,"
                + KEY_REPEAT_NO + " TEXT,"
                + KEY_REPEAT_TYPE + " TEXT,"
                + KEY_ACTIVE + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreates the table empty; no rows are carried over to the new version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        onCreate(db);
    }

    /**
     * Leaves the id out, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues getValues(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, reminder.getTitle());
        values.put(KEY_DATE, reminder.getDate());
        values.put(KEY_TIME, reminder.getTime());
        values.put(KEY_REPEAT, reminder.getRepeat());
        values.put(KEY_REPEAT_NO, reminder.getRepeatNo());
        values.put(KEY_REPEAT_TYPE, reminder.getRepeatType());
        values.put(KEY_ACTIVE, reminder.getActive());
        return values;
    }

    /**
     * Expects the cursor to be on a row and laid out as COLUMNS.
     */
    private Reminder getReminder(Cursor cursor) {
        return new Reminder(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7));
    }

    /**
     * Stores a new reminder and returns its id.
     */
    public int addReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns -1 when the row could not be written, and the cast keeps that as -1, so
        // callers can tell a failure from a real id, which is always at least 1.
        long ID = db.insert(TABLE_REMINDERS, null, getValues(reminder));
        db.close();
        return (int) ID;
    }

    /**
     * The reminder with this id, or null when there is none.
     */
    public Reminder getReminder(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_REMINDERS, COLUMNS, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        Reminder reminder = null;
        // moveToFirst is false when no row matched, and the result then stays null.
        if (cursor.moveToFirst()) {
            reminder = getReminder(cursor);
        }
        cursor.close();
        db.close();
        return reminder;
    }

    /**
     * Every reminder, in the order they were added.
     */
    public List<Reminder> getAllReminders() {
        List<Reminder> reminderList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by id ascending gives insertion order, because AUTOINCREMENT ids only ever
        // rise.
        Cursor cursor = db.query(TABLE_REMINDERS, COLUMNS, null, null, null, null, KEY_ID);
        // The cursor starts before the first row, so moveToNext reads every row. An empty table
        // gives an empty list, never null.
        while (cursor.moveToNext()) {
            reminderList.add(getReminder(cursor));
        }
        cursor.close();
        db.close();
        return reminderList;
    }

    /**
     * True when a reminder with exactly this title is stored already.
     */
    public boolean checkReminderDuplicate(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Uses SQLite's default case-sensitive comparison for TEXT, so "Water" and "water" count
        // as different titles.
        Cursor cursor = db.query(TABLE_REMINDERS, new String[]{KEY_ID}, KEY_TITLE + "=?",
                new String[]{title}, null, null, null);
        boolean duplicate = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return duplicate;
    }

    /**
     * Writes every value of the reminder to the row with its id; returns the number of rows
     * changed.
     */
    public int updateReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on id alone. A reminder built with the title-first constructor has id 0, which
        // matches no row because AUTOINCREMENT starts at 1, so 0 is returned.
        int rows = db.update(TABLE_REMINDERS, getValues(reminder), KEY_ID + "=?",
                new String[]{String.valueOf(reminder.getID())});
        db.close();
        return rows;
    }

    public void deleteReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not stored changes nothing and raises no error.
        db.delete(TABLE_REMINDERS, KEY_ID + "=?",
                new String[]{String.valueOf(reminder.getID())});
        db.close();
    }
}
