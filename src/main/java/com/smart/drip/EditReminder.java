/*
 * Reuses AddReminder's form for a reminder that already exists. onCreate loads the row by the id
 * in the intent and fills the form from it only on a fresh start. The overridden hooks change only
 * what differs from adding a reminder. The pickers open at the values already on the form, and the
 * duplicate check lets the unchanged title through. storeReminder writes to the existing row
 * instead of inserting one.
 */
package com.smart.drip;

import android.os.Bundle;
import android.view.View;

import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Opens one stored reminder for editing, from ReminderList or from the reminder's notification.
 * The extras are "Reminder_ID" (the id as a String) and "ReminderFrom" ("List" or "Notification");
 * both ways behave the same. It is AddReminder's screen filled with the stored reminder; saving
 * updates the row and sets the reminder's alarm again under the same id, which replaces the old one.
 */
public class EditReminder extends AddReminder {
	/**
	 * Key of both the database row and its alarm, parsed once in onCreate.
	 */
	private int mReceivedID;
	private Reminder mReceivedReminder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id arrives as a string extra and is parsed to the int key used by getReminder and
		// updateReminder.
		mReceivedID = Integer.parseInt(getIntent().getStringExtra("Reminder_ID"));
		mReceivedReminder = new ReminderDatabase(this).getReminder(mReceivedID);
		// A reminder that no longer exists (e.g. deleted at sign-out) leaves nothing to edit.
		if (mReceivedReminder == null) {
			finish();
			return;
		}
		// After a rotation AddReminder has already restored the user's unsaved choices.
		if (savedInstanceState == null) {
			initFromReminder();
		}
	}

	/**
	 * Fills the fields from the stored reminder. Its date is "d/M/yyyy" (1-based month) and its
	 * time "H:mm"; they are set as if picked.
	 */
	//-----------------------Initialization of View---------------------------//
	private void initFromReminder() {
		String[] mDateSplit = mReceivedReminder.getDate().split("/");
		String[] mTimeSplit = mReceivedReminder.getTime().split(":");
		// onDateSet takes a 0-based month, as a date picker reports it, so "5/3/yyyy" passes month
		// index 2. onTimeSet gets 0 seconds.
		onDateSet(null, Integer.parseInt(mDateSplit[2]), Integer.parseInt(mDateSplit[1]) - 1,
				Integer.parseInt(mDateSplit[0]));
		onTimeSet(null, Integer.parseInt(mTimeSplit[0]), Integer.parseInt(mTimeSplit[1]), 0);
		etDescription.setText(mReceivedReminder.getTitle());
		// With repeat off the type field shows "Select" and both repeat fields are disabled, as
		// onSwitchRepeat leaves them.
		tbRepeat.setChecked(!mReceivedReminder.getRepeat().equals("false"));
		onSwitchRepeat(tbRepeat);
		// These are assigned after onSwitchRepeat, so the stored repeat type and active flag are
		// the values the form keeps.
		mRepeatType = mReceivedReminder.getRepeatType();
		mActive = mReceivedReminder.getActive();
		etRepeatNo.setText(mReceivedReminder.getRepeatNo());
		// The type text is only shown when repeat is on; otherwise the field keeps what
		// onSwitchRepeat left in it.
		if (tbRepeat.isChecked()) {
			etType.setText(mRepeatType);
		}
	}

	/**
	 * The layout's et_time calls this. The picker opens at the reminder's time.
	 */
	@Override
	public void setTime(View v) {
		// mHour and mMinute hold the values last set through onTimeSet, so reopening the picker
		// shows the current choice, not the current clock. The false argument asks for the 12-hour
		// picker.
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, mHour,
				mMinute, false);
		tpd.setThemeDark(false);
		tpd.show(getFragmentManager(), "Timepickerdialog");
	}

	/**
	 * The layout's et_date calls this. The picker opens at the reminder's date; today is the
	 * earliest date that can be picked.
	 */
	@Override
	public void setDate(View v) {
		DatePickerDialog dpd = DatePickerDialog.newInstance(this,
				mYear, mMonth - 1, mDay);
		dpd.setMinDate(Calendar.getInstance());
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}

	/**
	 * Only a changed description is checked, so the reminder does not count as its own duplicate.
	 */
	@Override
	boolean isDuplicate(ReminderDatabase rb, String description) {
		// The description is compared as given with the trimmed stored title. When they are equal
		// the database is not consulted and the result is false.
		return !description.equals(mReceivedReminder.getTitle().trim())
				&& super.isDuplicate(rb, description);
	}

	/**
	 * Writes the edited values to the reminder's row; its alarm is set under the same id.
	 */
	@Override
	int storeReminder(ReminderDatabase rb, Reminder reminder) {
		// Every field of the built reminder is copied except its id, which is replaced by the
		// received one so that updateReminder targets this row.
		rb.updateReminder(new Reminder(mReceivedID, reminder.getTitle(), reminder.getDate(),
				reminder.getTime(), reminder.getRepeat(), reminder.getRepeatNo(),
				reminder.getRepeatType(), reminder.getActive()));
		// Returning the received id instead of a new row's id is what makes the caller reuse the
		// old alarm slot.
		return mReceivedID;
	}
}
