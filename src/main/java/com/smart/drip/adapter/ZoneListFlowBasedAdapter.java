/*
 * Shows a list of zones, each with its zone number and an editable liters field, and writes every
 * edit straight into the matching Zones object. The zone list lives in a static field, so all
 * instances share it and each new adapter replaces it. showNumberPicker works apart from the list.
 * It opens a dialog to pick an hour or a minute and writes the padded value into one of two given
 * fields. It then builds an "HH:MM" time and passes it, with the zone's number and liters, to
 * ZoneListCallBack.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ZoneListFlowBasedAdapter extends BaseAdapter {

    Activity mActivity;
    public static ArrayList<Zones> mZones;
    LayoutInflater mLayoutInflater;
    ZoneListCallBack mZoneListCallBack;
    /**
     * mCurrentNumber and mMaximum are fields, so every picker dialog this adapter opens shares
     * them; mMaximum is set again for each dialog from its title.
     */
    int mCurrentNumber, mMaximum = 59, mMinimum = 0;

    public interface ZoneListCallBack {
        public void setZoneData(String No, String time, String liters, int position);
    }

    public ZoneListFlowBasedAdapter(Activity activity, ArrayList<Zones> zones, ZoneListCallBack mZoneListCallBack) {
        this.mActivity = activity;
        mZones = zones;
        mLayoutInflater = LayoutInflater.from(mActivity);
        this.mZoneListCallBack = mZoneListCallBack;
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

    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder is created and tagged only for newly inflated rows; reused rows keep the
        // holder already on their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_flow_zonelist, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_zonr_txt);
            holder.editText = (EditText) convertView.findViewById(R.id.et_liter_value);

            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // The EditText is reused across rows, so the previous watcher must come off first;
        // otherwise edits would also be written into the Zones object the row showed before.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }

        final Zones currentListData = getItem(position);

        // Every change writes the text into the current zone's liters. A leading zero clears the
        // field: typing "05" empties it, and the clearing fires onTextChanged again, which leaves
        // liters as an empty string.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentListData.setmLiters(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("0")) {
                    holder.editText.setText("");
                }
            }
        };

        // A liters value of "0" counts as unset, so the field is cleared.
        if (!currentListData.getmLiters().equals("0")) {
            holder.editText.setText(currentListData.getmLiters());
        } else {
            holder.editText.setText("");
        }

        // The watcher is added only after the text is set above, so filling the field from the
        // model does not write back into it.
        holder.editText.addTextChangedListener(holder.textWatcher);

        holder.textView.setText(currentListData.getmZoneNumber());

        return convertView;
    }

    public void showNumberPicker(final String mTittle, String mToValue, final EditText mEditTextHour, final EditText mEditTextMinute, Zones zones, final int mPosition) {

        // An empty value starts the picker at 0; any other value must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        if (!mToValue.equals("")) {
            mCurrentNumber = Integer.valueOf(mToValue);
        } else {
            mCurrentNumber = 0;
        }

        final EditText mEditText;

        // The title "Hour" limits the picker to 0 to 23 and targets the hour field; any other
        // title allows 0 to 59 and targets the minute field.
        if (mTittle.equals("Hour")) {
            mMaximum = 23;
            mEditText = mEditTextHour;
        } else {
            mMaximum = 59;
            mEditText = mEditTextMinute;
        }

        final Dialog dialog = new Dialog(mActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_number_picker);

        Button btnPopupSave = (Button) dialog.findViewById(R.id.btn_popup_save);
        Button btnPopupCancel = (Button) dialog.findViewById(R.id.btn_popup_cancel);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_popup_header);
        tvTitle.setText(mTittle);
        final com.shawnlin.numberpicker.NumberPicker mNumberPicker = (com.shawnlin.numberpicker.NumberPicker) dialog.findViewById(R.id.number_picker);

        mNumberPicker.setMaxValue(mMaximum);
        mNumberPicker.setMinValue(mMinimum);
        mNumberPicker.setValue(mCurrentNumber);

        // Zone number and liters are read once, when the dialog opens, so liters edited while it
        // is open are not the ones passed on save.
        final String mZoneNumber = zones.getmZoneNumber();
        final String mLiters = zones.getmLiters();

        mNumberPicker.setOnValueChangedListener(new com.shawnlin.numberpicker.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(com.shawnlin.numberpicker.NumberPicker numberPicker, int oldVal, int newVal) {
                mCurrentNumber = newVal;
            }
        });

        btnPopupSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mTime;

                // Single digits are padded to two: picking 7 writes "07", while 12 stays "12".
                mEditText.setText("" + mCurrentNumber);

                if (mEditText.length() == 1) {
                    mEditText.setText("0" + mCurrentNumber);
                }

                dialog.dismiss();

                // The other field counts as "00" when it is empty. Picking hour 7 with an empty
                // minute field gives "07:00", and picking minute 5 with hour "10" gives "10:05".
                if (mTittle.equals("Hour")) {
                    if (mEditTextMinute.getText().toString().length() == 0) {
                        mTime = mEditText.getText().toString() + ":" + "00";
                    } else {
                        mTime = mEditText.getText().toString() + ":" + mEditTextMinute.getText().toString();
                    }
                } else {
                    if (mEditTextHour.getText().toString().length() == 0) {
                        mTime = "00" + ":" + mEditText.getText().toString();
                    } else {
                        mTime = mEditTextHour.getText().toString() + ":" + mEditText.getText().toString();
                    }
                }
                mZoneListCallBack.setZoneData(mZoneNumber, mTime, mLiters, mPosition);
            }
        });

        btnPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    static class ViewHolder {
        public EditText editText;
        public TextView textView;
        public TextWatcher textWatcher;
    }

}
