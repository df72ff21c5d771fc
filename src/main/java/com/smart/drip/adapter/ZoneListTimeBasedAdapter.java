/*
 * Lists zones as rows, each showing the zone number and two time fields that are filled from the
 * zone's stored time. Tapping a field opens a number-picker dialog. On save, the dialog zero-pads
 * the picked value and joins it with the other field's text into "first:second". It then passes
 * that string, the zone number, its liters and the row position to ZoneListCallBack. When
 * rootLevel is "FERT" the two fields mean minutes and seconds, otherwise hours and minutes.
 * mCurrentNumber and mMaximum are shared by every dialog and are reset each time one opens.
 * getView refills the fields from getmTime, so a saved time survives rebinding only if the
 * callback's receiver updates the Zones item.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;
import com.smart.drip.R;
import com.smart.drip.model.Zones;

import java.util.ArrayList;

public class ZoneListTimeBasedAdapter extends BaseAdapter {
    LayoutInflater mLayoutInflater;
    Activity mActivity;
    ArrayList<Zones> mZones;
    ZoneListCallBack mZoneListCallBack;
    /**
     * Upper bound of the picker, set to 23 or 59 each time a dialog opens; the lower bound
     * mMinimum stays 0.
     */
    int mMaximum = 59;
    int mMinimum = 0;
    /**
     * Value the open picker holds: parsed from the field when the dialog opens, overwritten on
     * every spin and read by Save.
     */
    int mCurrentNumber;
    /**
     * Only the exact string "FERT" switches the fields to minutes/seconds; any other value gives
     * hours/minutes.
     */
    String rootLevel;

    public interface ZoneListCallBack{
        /**
         * The adapter calls this with the zone number as heading, the joined "first:second" time
         * as msg and the zone's liters as curr_schedule.
         */
        public void setZoneData(String heading, String msg, String curr_schedule, int position);
    }

    public ZoneListTimeBasedAdapter(Activity activity, ArrayList<Zones> zones, ZoneListCallBack zoneListCallBack, String rootLevel){
        this.mActivity = activity;
        this.mZones = zones;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.mZoneListCallBack =zoneListCallBack;
        this.rootLevel=rootLevel;
    }

    @Override
    public int getCount() {
        return mZones.size();
    }

    @Override
    public Zones getItem(int position) {

        return mZones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows are reused, so every field and both click listeners are set again below;
        // otherwise a recycled row would keep the previous zone's text and position.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_zonelist, parent, false);
        }
        final Zones currentListData = getItem(position);

        TextView mTitle = (TextView) view.findViewById(R.id.tv_zonr_txt);
        final EditText tv_hours = (EditText) view.findViewById(R.id.et_hour_value);
        final EditText tv_minutes = (EditText) view.findViewById(R.id.et_minute_value);
        // Fertigation zones are timed in minutes/seconds, others in hours/minutes
        if(rootLevel.equals("FERT")){
            tv_hours.setHint(mActivity.getResources().getString(R.string.mminutes));
            tv_minutes.setHint(mActivity.getResources().getString(R.string.sseconds));
        } else {
            tv_hours.setHint(mActivity.getResources().getString(R.string.hhour));
            tv_minutes.setHint(mActivity.getResources().getString(R.string.mminutes));
        }

        mTitle.setText(currentListData.getmZoneNumber());

        tv_hours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootLevel.equals("FERT")){
                    // The tapped field's own trimmed text seeds the picker, and the other field's
                    // text, as it stands at tap time, becomes other_value for building the time.
                    showNumberPicker("Minutes", "FirstPostion", tv_hours.getText().toString().trim(), tv_hours, tv_minutes.getText().toString(), currentListData, position);

                }

                else
                    showNumberPicker("Hours", "FirstPostion", tv_hours.getText().toString().trim(), tv_hours, tv_minutes.getText().toString(), currentListData, position);

            }
        });

        tv_minutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rootLevel.equals("FERT")){
                        showNumberPicker("Seconds", "SecondPostion", tv_minutes.getText().toString().trim(), tv_minutes, tv_hours.getText().toString(), currentListData, position);

                }


                else
                showNumberPicker("Minutes", "SecondPostion", tv_minutes.getText().toString().trim(), tv_minutes, tv_hours.getText().toString(), currentListData, position);

            }
        });

        // A stored time of "0" means nothing is set, and both fields are cleared.
        // Otherwise the time is split on ':', so "05:30" puts "05" in the first field and "30" in
        // the second.
        if(!currentListData.getmTime().equals("0")){
            String[] curr_time = currentListData.getmTime().split(":");
            tv_hours.setText(curr_time[0]);
            tv_minutes.setText(curr_time[1]);
        } else {
            tv_hours.setText("");
            tv_minutes.setText("");
        }
        return view;
    }

    /**
     * Opens a picker for one of the two time fields; on Save it rewrites that field and reports
     * the combined time through the callback, and Cancel changes nothing. An empty current value
     * starts the picker at 0, and "07" starts it at 7; text that is not an integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    public void showNumberPicker(String title, String second_postion, String curr_valu, final EditText mEditText, final String other_value, final Zones currentListData, final int mPosition) {

        if (!curr_valu.equals("")) {
            mCurrentNumber = Integer.valueOf(curr_valu);
        } else {
            mCurrentNumber = 0;
        }

        // Only the title "Hours" gives a range of 0 to 23; "Minutes" and "Seconds" both give 0 to
        // 59.
        if(title.equals("Hours")){
            mMaximum=23;
        }else {
            mMaximum=59;
        }

        // "FirstPostion" marks the edited field as the left part of the time; any other key makes
        // it the right part.
        final String positionKey = second_postion;


        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);
        Button mPopup_save = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button mPopup_cancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView mTitlePopupTxt = (TextView) dialog.findViewById(R.id.tv_popup_header);

        mTitlePopupTxt.setText(title);

        final NumberPicker mNumberPickerSpin = (NumberPicker) dialog.findViewById(R.id.number_picker);
        mNumberPickerSpin.setMaxValue(mMaximum);
        mNumberPickerSpin.setMinValue(mMinimum);
        mNumberPickerSpin.setValue(mCurrentNumber);
        mNumberPickerSpin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // If the user saves without spinning, mCurrentNumber still holds the value parsed
                // when the dialog opened.
                mCurrentNumber = newVal;
            }
        });

        mPopup_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curr_time = "";
                mEditText.setText("" + mCurrentNumber);
                // Pads single digits so both parts have two characters: 5 becomes "05", while 12
                // stays "12".
                if (mEditText.length() == 1) {
                    mEditText.setText("0" + mCurrentNumber);
                }

                // Editing the first field to 05 gives "05:00" when the second field is empty and
                // "05:30" when it holds "30"; editing the second field to 30 gives "00:30" or,
                // with "05" in the first field, "05:30".
                if (positionKey.equals("FirstPostion")) {
                    if (other_value.length() == 0) {
                        curr_time = mEditText.getText().toString().trim() + ":00";
                    } else {
                        curr_time = mEditText.getText().toString().trim() + ":" + other_value.trim();
                    }

                } else {

                    if (other_value.toString().length() == 0) {
                        curr_time = "00" + ":" + mEditText.getText().toString();
                    } else {
                        curr_time = other_value.trim() + ":" + mEditText.getText().toString().trim();
                    }

                }

                Log.i("TIme--==",curr_time);

                String zNum = currentListData.getmZoneNumber();
                String liters = currentListData.getmLiters();

                // The dialog closes only after the callback returns.
                mZoneListCallBack.setZoneData(zNum, curr_time, liters, mPosition);
                dialog.dismiss();


            }
        });

        mPopup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
