/*
 * Runs the screen for creating one reminder: it fills in the current date and time as defaults,
 * lets the user change them through date and time pickers and a repeat-type dialog, checks the
 * input, then stores the reminder and schedules its alarm. The pickers and the dialog write into
 * the m-prefixed fields and into the matching EditTexts, so those fields hold the state that is
 * validated and saved. onCreate must find the widgets before initView writes defaults into them,
 * and restoreState runs after initView so that saved values replace those defaults. Every exit
 * returns RESULT_CANCELED, except a successful save, which returns RESULT_OK with a "result"
 * extra.
 */
package com.smart.drip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.smart.drip.adapter.RecyclerTouchListener;
import com.smart.drip.adapter.ReminderTypeAdapter;
import com.smart.drip.dialog.AlertDialogView;
import com.smart.drip.methods.CommonMethods;
import com.smart.drip.model.GlobalData;
import com.smart.drip.model.RepeatType;
import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class AddReminder extends AppBaseActivity
		implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener {
	private Calendar mCalendar;
	private ArrayList<RepeatType> arrayListReminder;
	/**
	 * Bundle keys used by onSaveInstanceState and read back by restoreState.
	 */
	private final static String KEY_TITLE = "title_key";
	private final static String KEY_TIME = "time_key";
	private final static String KEY_DATE = "date_key";
	private final static String KEY_REPEAT = "repeat_key";
	private final static String KEY_REPEAT_NO = "repeat_no_key";
	private final static String KEY_REPEAT_TYPE = "repeat_type_key";
	private final static String KEY_ACTIVE = "active_key";

	/**
	 * Interval lengths in milliseconds for getRepeatTime; milMonth is a fixed 30 days (30 ×
	 * 86400000) and milBiWeek is 14 days.
	 */
	private final static long milMinute = 60000L;
	private final static long milHour = 3600000L;
	private final static long milDay = 86400000L;
	private final static long milWeek = 604800000L;
	private final static long milMonth = 2592000000L;
	private final static long milBiWeek = 1209600000L;

	int mHour;
	int mMinute;
	int mYear;
	/**
	 * Held 1-based (January is 1) everywhere except inside saveReminder, which decrements it
	 * before handing it to Calendar.
	 */
	int mMonth;
	int mDay;
	private long mRepeatTime;
	private String mTitle;
	private String mTime;
	private String mDate;
	/**
	 * Holds the strings "true" or "false", not a boolean, because it is stored in the Reminder and
	 * compared with equals.
	 */
	private String mRepeat;
	private String mRepeatNo;
	String mRepeatType;
	String mActive;

	EditText etDescription, etDate, etTime, etType, etRepeatNo;
	ToggleButton tbRepeat;
	Button btnSubmit, btnCancel;
	ImageView ivBack, ivClearDescription;
	GlobalData mGlobalData;
	CommonMethods mCommonMethods;
	InputMethodManager mInputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reminder);
		getObjectCreation();
		getWidgetConfiguration();
		initView();
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		getTextFocusListener();
		registerBaseActivityReceiver();
	}

	private void restoreState(Bundle state) {
		// Parses the "H:MM" and "D/M/Y" text written by onSaveInstanceState back into numbers, so
		// checkDateValidation and saveReminder see the restored values and not the defaults from
		// initView.
		mTime = String.valueOf(state.getCharSequence(KEY_TIME));
		String[] time = mTime.split(":");
		mHour = Integer.parseInt(time[0]);
		mMinute = Integer.parseInt(time[1]);
		mDate = String.valueOf(state.getCharSequence(KEY_DATE));
		String[] date = mDate.split("/");
		mDay = Integer.parseInt(date[0]);
		mMonth = Integer.parseInt(date[1]);
		mYear = Integer.parseInt(date[2]);
		mRepeat = String.valueOf(state.getCharSequence(KEY_REPEAT));
		mRepeatNo = String.valueOf(state.getCharSequence(KEY_REPEAT_NO));
		mActive = String.valueOf(state.getCharSequence(KEY_ACTIVE));
		etTime.setText(mTime);
		etDate.setText(mDate);
		etRepeatNo.setText(mRepeatNo);
		// The type field shows the saved text as it stands, so a disabled repeat brings back
		// "Select" while mRepeatType is reset to "Hour".
		etType.setText(state.getCharSequence(KEY_REPEAT_TYPE));
		if (mRepeat.equals("true")) {
			mRepeatType = String.valueOf(state.getCharSequence(KEY_REPEAT_TYPE));
		} else {
			mRepeatType = "Hour";
			tbRepeat.setChecked(false);
			etRepeatNo.setEnabled(false);
			etType.setEnabled(false);
		}
	}
	
	/**
	 * This method are used to declaration of global values
	 */
	//-----------------------Initialization of View---------------------------//
	private void initView() {
		// Defaults for a new reminder: active, repeating once every hour.
		mActive = "true";
		mRepeat = "true";
		mRepeatNo = Integer.toString(1);
		mRepeatType = "Hour";

		etRepeatNo.setText(mRepeatNo);
		etType.setText(mRepeatType);
 		tbRepeat.setChecked(true);

		mCalendar = Calendar.getInstance();
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);
		mYear = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so one is added to keep mMonth 1-based in the shown date
		// text.
		mMonth = mCalendar.get(Calendar.MONTH) + 1;
		mDay = mCalendar.get(Calendar.DATE);
		mDate = mDay + "/" + mMonth + "/" + mYear;
		// Pads single-digit minutes, so hour 9 and minute 5 show as "9:05", not "9:5";
		// restoreState later splits this text on ':'.
		if (mMinute < 10) {
			mTime = mHour + ":" + "0" + mMinute;
		} else {
			mTime = mHour + ":" + mMinute;
		}

		etDate.setText(mDate);
		etTime.setText(mTime);

		arrayListReminder = new ArrayList<>();
		arrayListReminder.add(new RepeatType("Minute", 1));
		arrayListReminder.add(new RepeatType("Hour", 2));
		arrayListReminder.add(new RepeatType("Day", 3));
		arrayListReminder.add(new RepeatType("Week", 4));
		arrayListReminder.add(new RepeatType("Biweekly", 5));
	}

	/**
	 * This method are used to Object Creation
	 * of global values
	 */
	//-----------------------Initialize Object-----------------------------//
	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();
		mGlobalData = GlobalData.getInstance();
		// Resets the reminder id held on the shared GlobalData instance to 0 each time this screen
		// is created.
		mGlobalData.setReminderId(0);
		mInputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Widget Configuration of Add Reminder Screen
	 */
	// ---------------------Widget Configuration----------------------------//
	private void getWidgetConfiguration() {
		ivBack = (ImageView) findViewById(R.id.iv_back_icon);
		etDescription = (EditText) findViewById(R.id.et_description);
		ivClearDescription = (ImageView) findViewById(R.id.iv_description_clear);
		etDate = (EditText) findViewById(R.id.et_date);
		etTime = (EditText) findViewById(R.id.et_time);
		etType = (EditText) findViewById(R.id.et_type);
		etRepeatNo = (EditText) findViewById(R.id.et_repeatno);
		tbRepeat = (ToggleButton) findViewById(R.id.tb_repeat);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		etType.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivClearDescription.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the displayed text instead of the numeric fields; restoreState parses it back, so
		// the formats must stay "H:MM" and "D/M/Y".
		outState.putCharSequence(KEY_TITLE, etDescription.getText());
		outState.putCharSequence(KEY_TIME, etTime.getText());
		outState.putCharSequence(KEY_DATE, etDate.getText());
		outState.putCharSequence(KEY_REPEAT, mRepeat);
		outState.putCharSequence(KEY_REPEAT_NO, etRepeatNo.getText());
		outState.putCharSequence(KEY_REPEAT_TYPE, etType.getText());
		outState.putCharSequence(KEY_ACTIVE, mActive);
	}

	/**
	 * This method are used to show the clear description
	 * text by X button.
	 */
	//------------------Clear button on Off-----------------------------------//
	private void getTextFocusListener() {
		etDescription.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			// Hides the clear icon first, then shows it again only when the description has text,
			// so emptying the field hides it.
			public void afterTextChanged(Editable s) {
				ivClearDescription.setVisibility(View.GONE);
				if (etDescription.getText().toString().length() > 0) {
					ivClearDescription.setVisibility(View.VISIBLE);
				}
			}
		});

		// Runs the same visibility check when focus changes, so the icon matches text that was set
		// while no typing took place.
		etDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ivClearDescription.setVisibility(View.GONE);
				if (etDescription.getText().toString().length() > 0) {
					ivClearDescription.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * This method are used to set the time from time picker.
	 */
	//--------------------------Show Time Picker------------------------//
	public void setTime(View v) {
		Calendar mCurrentTime = Calendar.getInstance();
		int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mCurrentTime.get(Calendar.MINUTE);
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, hour,
				minute, false);
		tpd.setThemeDark(false);
		tpd.show(getFragmentManager(), "Timepickerdialog");
	}

	/**
	 * This method are used to set the date from date picker
	 */
	//--------------------------------Show Date Picker------------------------//
	public void setDate(View v) {
		Calendar calender = Calendar.getInstance();
		DatePickerDialog dpd = DatePickerDialog.newInstance(this,
				calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
				calender.get(Calendar.DAY_OF_MONTH));
		dpd.setMinDate(calender);
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}

	/**
	 * This method are used to set Date Set from date Picker.
	 */
	//----------------------------Date Set----------------------------------//
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
						  int dayOfMonth) {
		// The picker's month is 0-based; incrementing it keeps mMonth 1-based to match initView
		// and the D/M/Y text.
		++monthOfYear;
		mDay = dayOfMonth;
		mMonth = monthOfYear;
		mYear = year;
		mDate = dayOfMonth + "/" + monthOfYear + "/" + year;
		etDate.setText(mDate);
	}

	/**
	 * This method are used to handle the following onClick Event
	 */
	//---------------------------------OnClick Event Handling--------------------//
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back_icon:
				mCommonMethods.keyboardDisable(this, view);
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				break;

			case R.id.iv_description_clear:
				etDescription.setText("");
				ivClearDescription.setVisibility(View.GONE);
				break;

			// Turns the shown type name into its 1-based id so the dialog can mark the current
			// choice.
			case R.id.et_type:
				String type2 = etType.getText().toString().trim();
				int mRepeatType = getCurrentType(type2);
				setRepeatType(mRepeatType);
				break;

			case R.id.btn_submit:
				inputValidation();
				break;

			case R.id.btn_cancel:
				Intent intentBack = new Intent();
				setResult(RESULT_CANCELED, intentBack);
				finish();
				break;
		}
	}

	/**
	 * This method are used to get the selection index for the repeat type dialog.
	 */
	//-----------------get current mRepeat type from String type ------------//
	private int getCurrentType(String type) {
		// First maps the name to a position, then to the id used by the RepeatType list, e.g.
		// "Day" gives 2 and then 3. Both "Month" and "Biweekly" give 5, and any other text, such
		// as "Select", falls to the default of 2 ("Hour").
		int selected = -1;
		if (type.equals("Minute")) {
			selected = 0;
		} else if (type.equals("Hour")) {
			selected = 1;
		} else if (type.equals("Day")) {
			selected = 2;
		} else if (type.equals("Week")) {
			selected = 3;
		} else if (type.equals("Month")) {
			selected = 4;
		} else if (type.equals("Biweekly")) {
			selected = 5;
		}

		int currentType = 0;
		switch (selected) {
			case 0:
				currentType = 1;
				break;
			case 1:
				currentType = 2;
				break;
			case 2:
				currentType = 3;
				break;
			case 3:
				currentType = 4;
				break;
			case 4:
			case 5:
				currentType = 5;
				break;
			default:
				// Unknown types fall back to "Hour"
				currentType = 2;
				break;
		}
		return currentType;
	}

	/**
	 * This method are used to validate the input validation
	 * that's enter by user or what's not.
	 */
	//-----------------------------Input Validation-------------------------//
	private void inputValidation() {
		// Checks run in order and stop at the first failure, each showing a warning dialog: empty
		// description, a description already stored, a date and time not in the future, then a
		// missing or zero repeat count while repeat is on. Only when all pass does saveReminder
		// run.
		ReminderDatabase rb = new ReminderDatabase(this);
		if (etDescription.getText().toString().trim().equals("")) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_description)).show();
		} else if (etDescription.getText().toString().trim().length() == 0) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_description)).show();
		} else if (isDuplicate(rb, etDescription.getText().
				toString().trim())) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_duplicate_description)).show();
		} else if (checkDateValidation()) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_date_time)).show();
		} else if (etRepeatNo.getText().toString().trim().length() == 0
				&& tbRepeat.isChecked()) {
			// An empty count is replaced by "0" before the warning, so the box shows a number the
			// user can correct.
			etRepeatNo.setText("0");
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_repeat_no)).show();
		} else if (Integer.valueOf(etRepeatNo.getText().toString().trim()) == 0
				&& tbRepeat.isChecked()) {
			etRepeatNo.setText("0");

			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_repeat_no)).show();
		} else {
			saveReminder();
		}
	}

	/**
	 * This method are used to check the date validation
	 * that's enter by user or what's not.
	 */
	//---------------------------Date Validation--------------------------//
	private boolean checkDateValidation() {
		// Builds the chosen moment from the fields, turning the 1-based mMonth back to 0-based and
		// setting seconds to 0. It returns true, meaning invalid, when that moment is not after
		// now; a time picked for the current minute is therefore rejected once that minute has
		// begun.
		Calendar calendarsetDate = Calendar.getInstance();
		calendarsetDate.set(Calendar.MONTH, mMonth-1);
		calendarsetDate.set(Calendar.YEAR, mYear);
		calendarsetDate.set(Calendar.DATE, mDay);
		calendarsetDate.set(Calendar.HOUR_OF_DAY, mHour);
		calendarsetDate.set(Calendar.MINUTE, mMinute);
		calendarsetDate.set(Calendar.SECOND, 0);
		Calendar calendar = Calendar.getInstance();
		return !calendarsetDate.getTime().after(calendar.getTime());
	}

	/**
	 * This method are used to set the repeat time from toggle button. if
	 * toggle button is verifies then set the Repeat Time.
	 */
	//-------------------------Put Switch on/off Reminder Repeat-------------------//
	public void onSwitchRepeat(View v) {
		// Both branches reset the count to 1 and the type to "Hour"; turning repeat off shows
		// "Select" in the disabled type box, while mRepeatType stays "Hour" for getRepeatTime.
		if (((ToggleButton) v).isChecked()) {
			mRepeat = "true";
			etRepeatNo.setEnabled(true);
			etType.setEnabled(true);

			etType.setText("Hour");
			etRepeatNo.setText("1");

			mRepeatNo = Integer.toString(1);
			mRepeatType = "Hour";
		} else {
			mRepeat = "false";
			etRepeatNo.setEnabled(false);
			etType.setEnabled(false);
			etRepeatNo.setText("1");

			etType.setText("Select");
			mRepeatNo = Integer.toString(1);
			mRepeatType = "Hour";
		}
	}

	/**
	 * This method are used to set the repeat time type from dialog dismiss.
	 * view the repeat time type.
	 */
	//----------------Show Dialog Set Repeat Type---------------------------------//
	private void setRepeatType(int selectedType) {
		// Builds a dialog that can't be cancelled, so the Save button is its only way out.
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00));
		mDialog.setContentView(R.layout.dialog_repeat_type);
		mDialog.setCancelable(false);

		Button btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
		RecyclerView rvRepeatList = (RecyclerView) mDialog.findViewById(R.id.lv_menu);

		// Lists five types; "Month", which getCurrentType and getRepeatTime accept, is not offered
		// here.
		final ArrayList<RepeatType> repeatTypeArrayList = new ArrayList<>();
		repeatTypeArrayList.add(new RepeatType("Minute", 1));
		repeatTypeArrayList.add(new RepeatType("Hour", 2));
		repeatTypeArrayList.add(new RepeatType("Day", 3));
		repeatTypeArrayList.add(new RepeatType("Week", 4));
		repeatTypeArrayList.add(new RepeatType("Biweekly", 5));

		rvRepeatList.setLayoutManager(new LinearLayoutManager(this));
		rvRepeatList.setAdapter(new ReminderTypeAdapter(this, repeatTypeArrayList,
				selectedType));
		rvRepeatList.addOnItemTouchListener(new RecyclerTouchListener(
				getApplicationContext(), rvRepeatList, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, final int position) {
				RepeatType repeatTypeObj = repeatTypeArrayList.get(position);
				mRepeatType = repeatTypeObj.getRepeatType();
				etType.setText(mRepeatType);
			}

			@Override
			public void onLongClick(View view, int position) {
			}
		}));

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * This method are used to save the reminder set by user on reminder list.
	 */
	//-------------------------Save Reminder--------------------------------//
	public void saveReminder() {
		// The reminder is stored first because its returned row id keys the alarm that is set
		// below.
		ReminderDatabase rb = new ReminderDatabase(this);
		// The title is stored untrimmed, although validation and the duplicate check used the
		// trimmed text.
		mTitle = etDescription.getText().toString();
		mRepeatNo = etRepeatNo.getText().toString();

		Reminder reminder = new Reminder(mTitle, mDate, mTime, mRepeat,
				mRepeatNo, mRepeatType, mActive);
		int ID = storeReminder(rb, reminder);

		// Pre-decrement turns mMonth into Calendar's 0-based month and leaves the field
		// decremented. This holds only because finish() follows and saveReminder is not run twice
		// on the same instance.
		mCalendar.set(Calendar.MONTH,--mMonth);
		mCalendar.set(Calendar.YEAR, mYear);
		mCalendar.set(Calendar.DATE, mDay);
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, 0);

		// A repeating alarm gets the interval from getRepeatTime, e.g. "Hour" with count "3" gives
		// 10800000 ms; a one-shot alarm ignores it.
		mRepeatTime = getRepeatTime(mRepeatType, mRepeatNo);
		if (mActive.equals("true")) {
			if (mRepeat.equals("true")) {
				AlarmReceiver alarm = new AlarmReceiver();
				alarm.setRepeatAlarm(getApplicationContext(), mCalendar, ID,
						mRepeatTime);
			} else if (mRepeat.equals("false")) {
				AlarmReceiver alarm = new AlarmReceiver();
				alarm.setAlarm(getApplicationContext(), mCalendar, ID);
			}
		}

		Intent intent = new Intent();
		intent.putExtra("result", "Alarm Saved");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * True when a stored reminder already has this description.
	 */
	boolean isDuplicate(ReminderDatabase rb, String description) {
		return rb.checkReminderDuplicate(description);
	}

	/**
	 * Stores the new reminder; returns the row ID its alarm is keyed by.
	 */
	int storeReminder(ReminderDatabase rb, Reminder reminder) {
		return rb.addReminder(reminder);
	}

	/**
	 * The repeat interval in milliseconds; 0 for an unknown type.
	 */
	static long getRepeatTime(String mRepeatType, String mRepeatNo) {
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
			mRepeatTime = (Integer.parseInt(mRepeatNo) * milBiWeek);
		}
		return mRepeatTime;
	}

	@Override
	public void onBackPressed() {
		Intent intentBack = new Intent();
		setResult(RESULT_CANCELED, intentBack);
		finish();
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
						  int second) {
		// The seconds the picker reports are ignored, and the minute is padded as in initView,
		// e.g. 14 and 7 give "14:07".
		mHour = hourOfDay;
		mMinute = minute;
		if (minute < 10) {
			mTime = hourOfDay + ":" + "0" + minute;
		} else {
			mTime = hourOfDay + ":" + minute;
		}
		etTime.setText(mTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerBaseActivityReceiver call made at the end of onCreate.
		unRegisterBaseActivityReceiver();
	}
}
