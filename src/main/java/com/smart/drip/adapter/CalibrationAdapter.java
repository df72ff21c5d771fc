/*
 * Binds a list of calibration rows, each a string map, to list items showing a node label, a
 * serial number and an editable numeric value. getView fills the row and attaches send and view
 * click handlers, which pass the row position, the parsed node id, the typed text and the serial
 * number to the CalibrationAdapterCallBack. It also installs a numeric input filter on the value
 * field. The filter is removed before the stored value is written and added back afterwards, so
 * that order within getView has to be kept.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.dialog.AlertDialogView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"deprecation", "unchecked"})
public class CalibrationAdapter extends BaseAdapter {

	// Each row must hold "nodeName", "nodeValue" and a numeric "nodeId"; "qrCode" and "serialNo"
	// are only displayed.
	ArrayList<HashMap<String, String>> hashMapArrayList;
	private Activity activity;
	private LayoutInflater inflater;
	CalibrationAdapterCallBack adapterCallBack;

	public CalibrationAdapter(Activity activity, CalibrationAdapterCallBack adapterCallBack, ArrayList<HashMap<String, String>> hashMapArrayList) {
		this.activity = activity;
		this.hashMapArrayList = hashMapArrayList;
		this.adapterCallBack = adapterCallBack;
	}

	@Override
	public int getCount() {
		return hashMapArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return hashMapArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		final EditText etValue;
		TextView nodeName;
		LinearLayout smsViewLayout, sendLayout;
		TextView serialNo = null;

		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final HashMap<String, String> eachList = hashMapArrayList.get(position);
		// A recycled row is rebound in place, and its views are looked up again on every call
		// because no holder is kept.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_calibration, null);

		nodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
		serialNo = (TextView) convertView.findViewById(R.id.tv_serial_no);
		etValue = (EditText) convertView.findViewById(R.id.et_value);
		smsViewLayout = (LinearLayout) convertView.findViewById(R.id.ll_view_sms);
		sendLayout = (LinearLayout) convertView.findViewById(R.id.ll_send_sms);

		String nodeNamevalue = eachList.get("nodeName");
		String serialNoValue = eachList.get("serialNo");

		// An empty node name falls back to the row's "qrCode" value.
		nodeName.setText(nodeNamevalue.equals("") ? eachList.get("qrCode") : nodeNamevalue);
		serialNo.setText(serialNoValue);

		// Filters are cleared first so that setText below writes the stored value unchecked. The
		// filter added later reads the field's current text, which in a recycled row still belongs
		// to the previous item.
		etValue.setFilters(new InputFilter[0]);
		// A stored "0" is shown as an empty field, so the user must type a value before sending.
		if (eachList.get("nodeValue").equals("0")) {
			etValue.setText("");
		} else {
			etValue.setText(eachList.get("nodeValue"));
		}

		// The listeners capture this id and this call's position, so a recycled row reports its
		// new item when tapped.
		final int nodeId = Integer.valueOf(eachList.get("nodeId"));

		sendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text and values below 0.0001, such as "0.000", get the same warning. Text
				// that does not parse as a number ends the click with neither a dialog nor a
				// callback.
				try {
					if (etValue.getText().toString().trim().equals("")) {
						new AlertDialogView(activity, activity.getString(R.string.warning), activity.getString(R.string.smsEmpty)).show();
					} else if (Double.valueOf(etValue.getText().toString()) < 0.0001) {
						new AlertDialogView(activity, activity.getString(R.string.warning), activity.getString(R.string.smsEmpty)).show();
					} else
						adapterCallBack.doCallSend(v, position, nodeId, etValue.getText().toString(), serialNoValue);
				} catch (NumberFormatException e) {
				}

			}
		});

		smsViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike send, view passes the text on unchecked, even when it is empty.
				adapterCallBack.doCallView(v, position, nodeId, etValue.getText().toString(), serialNoValue);
			}
		});


		// Limits input to one digit before the decimal point and three after it
		etValue.setFilters(new InputFilter[]{new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
			int beforeDecimal = 1, afterDecimal = 3;

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// This reads the field's current text, not dest. While the field is empty, the
				// first character is not checked here, except a lone dot, which becomes "0." below.
				String temp = etValue.getText().toString();
				if (temp.isEmpty() && !source.toString().equals(".")) {
					return null;
				}

				String temp1 = etValue.getText() + source.toString();
				if (temp1.equals(".")) {
					return "0.";
				} else if (temp1.toString().indexOf(".") == -1) {
					// With no dot present, anything longer than one character is refused: field
					// "5" plus typed "6" gives "56", whose length 2 is over 1, so the "6" is
					// dropped.
					if (temp1.length() > beforeDecimal) {
						return "";
					}

				} else {
					// temp1 always appends at the end, so the cursor decides which side of the dot
					// is being edited. idx is the dot in the current text, or in temp1 when the
					// dot is the character being typed.
					int postion = etValue.getSelectionStart();
					int idx = (temp.indexOf(".") == -1) ? temp1.indexOf(".") : temp.indexOf(".");
					if (postion <= idx) {
						int len = temp.substring(0, idx).length();
						if (len >= beforeDecimal) {
							if (source.toString().equalsIgnoreCase(".")) {
								return source;
							}
							return "";
						}
						// A character accepted left of the dot is returned directly and skips the
						// digit check in super.filter.
						return source;
					} else {
						Log.i("cursor position", "in right");
						// Counts the digits after the dot in temp1: "1.23" plus "4" gives 3 and
						// passes, while "1.234" plus "5" gives 4, which is over 3, so it is
						// refused.
						int len = temp1.substring(temp1.indexOf(".") + 1).length();
						if (len > afterDecimal)
							return "";
					}
				}

				// The unsigned, decimal-allowing DigitsKeyListener base strips anything that is
				// not a digit or a dot.
				return super.filter(source, start, end, dest, dstart, dend);

			}
		}});


		return convertView;
	}

	// Both methods receive the tapped layout, the row position, the node id, the raw field text
	// and the serial number.
	public interface CalibrationAdapterCallBack {
		void doCallSend(View view, int position, int deviceId, String input, String serialNo);

		void doCallView(View view, int position, int deviceId, String input, String serialNo);
	}
}
