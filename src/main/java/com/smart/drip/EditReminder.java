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
import com.smart.drip.model.RepeatType;
import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Opens one stored reminder for editing, from ReminderList or from the reminder's notification.
 * The extras are "Reminder_ID" (the id as a String) and "ReminderFrom" ("List" or "Notification");
 * both ways behave the same. It uses AddReminder's layout; saving updates the row and sets the
 * reminder's alarm again.
 */
public class EditReminder extends AppBaseActivity
		implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener {
	private Calendar mCalendar;
	private final static long milMinute = 60000L;
	private final static long milHour = 3600000L;
	private final static long milDay = 86400000L;
	private final static long milWeek = 604800000L;
	private final static long milMonth = 2592000000L;
	private final static long milBiWeek = 1209600000L;

	private int mReceivedID;
	private Reminder mReceivedReminder;

	private int mHour;
	private int mMinute;
	private int mYear;
	private int mMonth;
	private int mDay;
	private long mRepeatTime;
	private String mTitle;
	private String mTime;
	private String mDate;
	private String mRepeat;
	private String mRepeatNo;
	private String mRepeatType;
	private String mActive;

	EditText etDescription, etDate, etTime, etType, etRepeatNo;
	ToggleButton tbRepeat;
	Button btnSubmit, btnCancel;
	ImageView ivBack, ivClearDescription;
	CommonMethods mCommonMethods;
	InputMethodManager mInputMethodManager;
	ReminderDatabase mReminderDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reminder);
		getObjectCreation();
		getWidgetConfiguration();
		// A reminder that no longer exists (e.g. deleted at sign-out) leaves nothing to edit.
		if (mReceivedReminder == null) {
			finish();
			return;
		}
		initView();
		getTextFocusListener();
		registerBaseActivityReceiver();
	}

	//-----------------------Initialize Object-----------------------------//
	private void getObjectCreation() {
		mCommonMethods = new CommonMethods();
		mInputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mReminderDatabase = new ReminderDatabase(this);
		mReceivedID = Integer.parseInt(getIntent().getStringExtra("Reminder_ID"));
		mReceivedReminder = mReminderDatabase.getReminder(mReceivedID);
	}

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

	/**
	 * Fills the fields from the stored reminder. Its date is "d/M/yyyy" (1-based month, kept so in
	 * mMonth as AddReminder does) and its time "H:mm".
	 */
	//-----------------------Initialization of View---------------------------//
	private void initView() {
		mTitle = mReceivedReminder.getTitle();
		mDate = mReceivedReminder.getDate();
		mTime = mReceivedReminder.getTime();
		mRepeat = mReceivedReminder.getRepeat();
		mRepeatNo = mReceivedReminder.getRepeatNo();
		mRepeatType = mReceivedReminder.getRepeatType();
		mActive = mReceivedReminder.getActive();

		String[] mDateSplit = mDate.split("/");
		String[] mTimeSplit = mTime.split(":");
		mDay = Integer.parseInt(mDateSplit[0]);
		mMonth = Integer.parseInt(mDateSplit[1]);
		mYear = Integer.parseInt(mDateSplit[2]);
		mHour = Integer.parseInt(mTimeSplit[0]);
		mMinute = Integer.parseInt(mTimeSplit[1]);
		mCalendar = Calendar.getInstance();

		etDescription.setText(mTitle);
		etDate.setText(mDate);
		etTime.setText(mTime);
		etRepeatNo.setText(mRepeatNo);
		// With repeat off the type field shows "Select" and both repeat fields are disabled, as
		// onSwitchRepeat leaves them.
		if (mRepeat.equals("false")) {
			tbRepeat.setChecked(false);
			etRepeatNo.setEnabled(false);
			etType.setEnabled(false);
			etType.setText("Select");
		} else {
			tbRepeat.setChecked(true);
			etType.setText(mRepeatType);
		}
	}

	//------------------Clear button on Off-----------------------------------//
	private void getTextFocusListener() {
		etDescription.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				ivClearDescription.setVisibility(View.GONE);
				if (etDescription.getText().toString().length() > 0) {
					ivClearDescription.setVisibility(View.VISIBLE);
				}
			}
		});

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
	 * The layout's et_time calls this. The picker opens at the reminder's time.
	 */
	//--------------------------Show Time Picker------------------------//
	public void setTime(View v) {
		TimePickerDialog tpd = TimePickerDialog.newInstance(this, mHour,
				mMinute, false);
		tpd.setThemeDark(false);
		tpd.show(getFragmentManager(), "Timepickerdialog");
	}

	/**
	 * The layout's et_date calls this. The picker opens at the reminder's date; today is the
	 * earliest date that can be picked.
	 */
	//--------------------------------Show Date Picker------------------------//
	public void setDate(View v) {
		DatePickerDialog dpd = DatePickerDialog.newInstance(this,
				mYear, mMonth - 1, mDay);
		dpd.setMinDate(Calendar.getInstance());
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}

	//----------------------------Date Set----------------------------------//
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
						  int dayOfMonth) {
		++monthOfYear;
		mDay = dayOfMonth;
		mMonth = monthOfYear;
		mYear = year;
		mDate = dayOfMonth + "/" + monthOfYear + "/" + year;
		etDate.setText(mDate);
	}

	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute,
						  int second) {
		mHour = hourOfDay;
		mMinute = minute;
		if (minute < 10) {
			mTime = hourOfDay + ":" + "0" + minute;
		} else {
			mTime = hourOfDay + ":" + minute;
		}
		etTime.setText(mTime);
	}

	//---------------------------------OnClick Event Handling--------------------//
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back_icon:
				mCommonMethods.keyboardDisable(this, view);
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;

			case R.id.iv_description_clear:
				etDescription.setText("");
				ivClearDescription.setVisibility(View.GONE);
				break;

			case R.id.et_type:
				setRepeatType(getCurrentType(etType.getText().toString().trim()));
				break;

			case R.id.btn_submit:
				inputValidation();
				break;

			case R.id.btn_cancel:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
		}
	}

	/**
	 * The 1-based number of the repeat type in the dialog list; unknown types give "Hour".
	 */
	private int getCurrentType(String type) {
		if (type.equals("Minute")) {
			return 1;
		} else if (type.equals("Hour")) {
			return 2;
		} else if (type.equals("Day")) {
			return 3;
		} else if (type.equals("Week")) {
			return 4;
		} else if (type.equals("Month") || type.equals("Biweekly")) {
			return 5;
		}
		return 2;
	}

	/**
	 * The same checks as AddReminder. The duplicate check is made only when the description was
	 * changed, so the reminder does not count as its own duplicate.
	 */
	//-----------------------------Input Validation-------------------------//
	private void inputValidation() {
		String description = etDescription.getText().toString().trim();
		if (description.length() == 0) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_description)).show();
		} else if (!description.equals(mReceivedReminder.getTitle().trim())
				&& mReminderDatabase.checkReminderDuplicate(description)) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_duplicate_description)).show();
		} else if (checkDateValidation()) {
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_date_time)).show();
		} else if (etRepeatNo.getText().toString().trim().length() == 0
				&& tbRepeat.isChecked()) {
			etRepeatNo.setText("0");
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_repeat_no)).show();
		} else if (Integer.valueOf(etRepeatNo.getText().toString().trim()) == 0
				&& tbRepeat.isChecked()) {
			etRepeatNo.setText("0");
			new AlertDialogView(this, getString(R.string.warning),
					getString(R.string.reminder_invalid_repeat_no)).show();
		} else {
			updateReminder();
		}
	}

	/**
	 * True (invalid) when the chosen date and time is not after now.
	 */
	//---------------------------Date Validation--------------------------//
	private boolean checkDateValidation() {
		Calendar calendarsetDate = Calendar.getInstance();
		calendarsetDate.set(Calendar.MONTH, mMonth - 1);
		calendarsetDate.set(Calendar.YEAR, mYear);
		calendarsetDate.set(Calendar.DATE, mDay);
		calendarsetDate.set(Calendar.HOUR_OF_DAY, mHour);
		calendarsetDate.set(Calendar.MINUTE, mMinute);
		calendarsetDate.set(Calendar.SECOND, 0);
		return !calendarsetDate.getTime().after(Calendar.getInstance().getTime());
	}

	/**
	 * The layout's tb_repeat calls this; the same states as in AddReminder.
	 */
	//-------------------------Put Switch on/off Reminder Repeat-------------------//
	public void onSwitchRepeat(View v) {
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

	//----------------Show Dialog Set Repeat Type---------------------------------//
	private void setRepeatType(int selectedType) {
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00));
		mDialog.setContentView(R.layout.dialog_repeat_type);
		mDialog.setCancelable(false);

		Button btnSave = (Button) mDialog.findViewById(R.id.tv_popup_save);
		RecyclerView rvRepeatList = (RecyclerView) mDialog.findViewById(R.id.lv_menu);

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
	 * Writes the edited values to the reminder's row and sets its alarm again under the same id;
	 * the new alarm replaces the old one.
	 */
	//-------------------------Update Reminder--------------------------------//
	public void updateReminder() {
		mTitle = etDescription.getText().toString();
		mRepeatNo = etRepeatNo.getText().toString();

		Reminder reminder = new Reminder(mReceivedID, mTitle, mDate, mTime, mRepeat,
				mRepeatNo, mRepeatType, mActive);
		mReminderDatabase.updateReminder(reminder);

		mCalendar.set(Calendar.MONTH, mMonth - 1);
		mCalendar.set(Calendar.YEAR, mYear);
		mCalendar.set(Calendar.DATE, mDay);
		mCalendar.set(Calendar.HOUR_OF_DAY, mHour);
		mCalendar.set(Calendar.MINUTE, mMinute);
		mCalendar.set(Calendar.SECOND, 0);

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

		if (mActive.equals("true")) {
			AlarmReceiver alarm = new AlarmReceiver();
			if (mRepeat.equals("true")) {
				alarm.setRepeatAlarm(getApplicationContext(), mCalendar, mReceivedID,
						mRepeatTime);
			} else if (mRepeat.equals("false")) {
				alarm.setAlarm(getApplicationContext(), mCalendar, mReceivedID);
			}
		}

		Intent intent = new Intent();
		intent.putExtra("result", "Alarm Updated");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered only once the reminder was found in onCreate.
		if (mReceivedReminder != null) {
			unRegisterBaseActivityReceiver();
		}
	}
}
