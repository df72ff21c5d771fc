/*
 * Static helpers that the screens call directly; the only shared values are two regex strings and
 * an input filter. The formatting helpers all build on addEmpty, which left-pads text.
 * addDecimalFormat splits at the first point, pads the whole part with addEmpty, then pads the
 * fraction or keeps it, so each wrapper only chooses widths. The list-height helpers measure each
 * row and pass the total to setListHeight, which adds the dividers.
 */
package com.smart.drip.methods;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.smart.drip.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: colors, keyboard, list heights, input checks, the zero-padded
 * number formats that go into controller messages, and the voice call to a controller. Every member
 * is static; the screens call them both through the class and through an instance.
 */
public class CommonMethods {

    /**
     * The domain must end in a dot and two or more letters. The part before @ may hold letters,
     * digits, underscores, hyphens and plus signs, in dot-separated pieces.
     */
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Each of the four parts is 250–255, 200–249, or one to three digits up to 199 with leading
     * zeros allowed, so a part of 256 or a fifth part fails.
     */
    private static final String IP_ADDRESS_PATTERN = "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)"
            + "(\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)){3}$";

    /**
     * Keeps emoji and other symbol characters out of the sign-in and account fields. Letters,
     * digits, punctuation and spaces pass.
     */
    public static InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Surrogate halves mark characters outside the basic plane, where most emoji live;
            // OTHER_SYMBOL covers the rest, such as dingbats.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    // Returning "" drops the whole inserted chunk, so pasting text that holds one
                    // emoji inserts nothing at all.
                    return "";
                }
            }
            // Null tells the EditText to keep the input unchanged.
            return null;
        }
    };

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Voice call mode: dials the controller's SIM number. Without the CALL_PHONE permission it
     * only asks for it (request code 123, as the screens' own callPhone does), and the user sends
     * again after granting.
     */
    public static void voiceCallOperationMode(Activity activity, String number) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 123 comes back in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            // ACTION_CALL starts the call at once instead of opening the dialer, which is why the
            // permission check comes first.
            activity.startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number)));
        }
    }

    /**
     * Hides the soft keyboard that the given view's window shows.
     */
    public static void keyboardDisable(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token; with a null view or no input service the call does
        // nothing.
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True while the soft keyboard is open: the window's visible frame is more than 200dp shorter
     * than the root view, the same measure the screens use before opening a spinner.
     */
    public static boolean getKeyboardState(Activity activity, View view) {
        Rect visibleFrame = new Rect();
        view.getWindowVisibleDisplayFrame(visibleFrame);
        // For example, a root of 1920px and a visible frame of 1000px differ by 920. At density 3,
        // 200dp is 600px, so the keyboard counts as open.
        int heightDiff = view.getRootView().getHeight() - visibleFrame.height();
        return heightDiff > dpToPx(activity, 200);
    }

    public static float dpToPx(Context context, float valueInDp) {
        // Scales by the screen density: at density 2.0, 200dp gives 400px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Sets a list's height to the sum of its rows, so a list inside a scroll view shows every row.
     * For an ExpandableListView the rows are its groups plus the children of expanded groups.
     */
    public static void setDynamicHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // UNSPECIFIED lets each row take its natural width, so the list's own width does not limit
        // the measurement.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null asks the adapter for a new row view, which is used only for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            height += listItem.getMeasuredHeight();
        }
        setListHeight(listView, height, listAdapter.getCount());
    }

    /**
     * The sub-user controller rows wrap their text, so each row is measured at the list's width.
     */
    public static void setDynamicHeightSubUser(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // AT_MOST caps each row at the list's width, so long text wraps onto more lines and the
        // measured height grows to match.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Rows built without layout params get match-parent width and wrap-content height
            // before they are measured.
            if (listItem.getLayoutParams() == null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            height += listItem.getMeasuredHeight();
        }
        setListHeight(listView, height, listAdapter.getCount());
    }

    /**
     * Height of every group of the expandable list, plus the children of the groups that are
     * expanded.
     */
    public static void setDynamicHeightExpandable(ExpandableListView listView) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        int rows = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // The group view is built in its current expanded state, which may change its height.
            View groupItem = listAdapter.getGroupView(i, listView.isGroupExpanded(i), null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            height += groupItem.getMeasuredHeight();
            rows++;
            // Collapsed groups add only their header; their children are neither measured nor
            // counted as rows.
            if (listView.isGroupExpanded(i)) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View childItem = listAdapter.getChildView(i, j,
                            j == listAdapter.getChildrenCount(i) - 1, null, listView);
                    childItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    height += childItem.getMeasuredHeight();
                    rows++;
                }
            }
        }
        setListHeight(listView, height, rows);
    }

    private static void setListHeight(ListView listView, int rowsHeight, int rows) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list that has no layout params yet keeps its current height.
        if (params == null) {
            return;
        }
        // Dividers sit between rows, so n rows add n − 1 of them. For example, 4 rows of 100px
        // with 2px dividers give 406, and 0 rows give a height of 0.
        params.height = rowsHeight + (listView.getDividerHeight() * Math.max(rows - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Left-pads a value with the given character up to the given width, e.g. ("7", 3, "0") gives
     * "007" and an empty value gives "000". A longer value is returned as it is.
     */
    public static String addEmpty(String value, int width, String padding) {
        StringBuilder builder = new StringBuilder();
        for (int i = value.length(); i < width; i++) {
            builder.append(padding);
        }
        return builder.append(value).toString();
    }

    /**
     * A program number as two digits: "5" gives "05".
     */
    public static String addNumberFormat(String value) {
        // The value is trimmed first, so surrounding spaces are not counted: " 5 " gives "05".
        return addEmpty(value.trim(), 2, "0");
    }

    /**
     * A one- or two-digit number as two digits: "3" gives "03".
     */
    public static String addDigitFormat(String value) {
        // Same padding as addNumberFormat; a value that already has three digits, such as "123",
        // is left unchanged.
        return addEmpty(value.trim(), 2, "0");
    }

    /**
     * A zone number or other value up to 999 as three digits: "7" gives "007".
     */
    public static String addZoneFormat(String value) {
        // A value of more than three digits, such as "1000", stays as it is.
        return addEmpty(value.trim(), 3, "0");
    }

    /**
     * Controller codes and levels as three digits: "5" gives "005". A decimal keeps its fraction
     * and only the whole part is padded, so "12.5" gives "012.5".
     */
    public static String getMessageCode(String value) {
        // −1 keeps whatever fraction was typed, even an empty one: "12." gives "012.".
        return addDecimalFormat(value, 3, -1);
    }

    /**
     * Fertilizer flow as "d.ddd": "1.2" gives "1.200" and "" gives "0.000".
     */
    public static String addFertFlowFormat(String value) {
        // A fraction longer than three digits is kept in full: "1.23456" gives "1.23456".
        return addDecimalFormat(value, 1, 3);
    }

    /**
     * Calibration values as "d.dddd": "1.25" gives "1.2500".
     */
    public static String addCalibrationFormat(String value) {
        // An empty value gives "0.0000".
        return addDecimalFormat(value, 1, 4);
    }

    /**
     * Latitude and longitude as "dd.dd": "9.5" gives "09.50" and "" gives "00.00".
     */
    public static String addDigitLatLongFormat(String value) {
        // A minus sign counts as part of the whole digits: "-9.5" gives "-9.50".
        return addDecimalFormat(value, 2, 2);
    }

    /**
     * Phase voltage as "ddd.d": "230" gives "230.0" and "45.5" gives "045.5".
     */
    public static String addVoltageFormat(String value) {
        // More than three whole digits are not cut: "1000" gives "1000.0".
        return addDecimalFormat(value, 3, 1);
    }

    /**
     * Pads the whole part on the left to wholeDigits and the fraction on the right to
     * fractionDigits. A negative fractionDigits keeps the fraction (and its point) as typed.
     */
    private static String addDecimalFormat(String value, int wholeDigits, int fractionDigits) {
        String text = value.trim();
        String whole = text;
        String fraction = "";
        // Only the first point splits the text, so "1.2.3" gives whole part "1" and fraction
        // "2.3".
        int dot = text.indexOf('.');
        if (dot >= 0) {
            whole = text.substring(0, dot);
            fraction = text.substring(dot + 1);
        }
        whole = addEmpty(whole, wholeDigits, "0");
        if (fractionDigits < 0) {
            // Without a point in the input none is added, so getMessageCode turns "5" into "005",
            // not "005.0".
            return dot >= 0 ? whole + "." + fraction : whole;
        }
        StringBuilder builder = new StringBuilder(fraction);
        while (builder.length() < fractionDigits) {
            builder.append("0");
        }
        // The point is always written when a fraction width is given: "2" with widths 2 and 2
        // gives "02.00".
        return whole + "." + builder.toString();
    }

    /**
     * Checks a mobile number against the numbering plan of the country whose dialing code is given
     * (e.g. "91"), using libphonenumber. An unknown code or an unparsable number is invalid.
     */
    public static boolean validateUsing_libphonenumber(String countryCode, String phNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // Non-digits are stripped, so "+91" becomes "91". An empty or null code makes parseInt
            // throw NumberFormatException, which ends in false.
            String code = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
            // For a code no country uses, libphonenumber returns its unknown region, and a number
            // without its own + prefix then fails to parse.
            String region = phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(code));
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phNumber, region);
            // isValidNumber checks the number's length and prefix for that region, not whether the
            // number is in service.
            return phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            Log.i("NumberParseException", "" + e.getMessage());
        } catch (NumberFormatException e) {
            Log.i("NumberFormatException", "" + e.getMessage());
        }
        return false;
    }

    /**
     * A phone number typed without a country code: 10 to 12 digits.
     */
    public static boolean checkValidMobileNumber(String number) {
        // Pattern.matches requires the whole string to match, so spaces, a leading + or 13 digits
        // all fail.
        return Pattern.matches("[0-9]{10,12}", number);
    }

    public static boolean emailValidator(String email) {
        // The pattern is compiled again on each call.
        return Pattern.compile(EMAIL_PATTERN).matcher(email).matches();
    }

    /**
     * An IPv4 address in dotted form, each part 0 to 255.
     */
    public static boolean ipAddressValidator(String ipAddress) {
        return Pattern.compile(IP_ADDRESS_PATTERN).matcher(ipAddress).matches();
    }

    /**
     * The passwords go to the server as the lower-case hex MD5 of the typed text.
     */
    public static String md5Format(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0–255, and %02x writes it as two lower-case
                // hex digits. A 16-byte digest therefore gives 32 characters, and a byte of 10
                // becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("md5Format", "" + e.getMessage());
        } catch (IOException e) {
            Log.e("md5Format", "" + e.getMessage());
        }
        return "";
    }

    /**
     * The country name for a location, from Geocoder, or "" when none is found (the callers then
     * use "India").
     */
    public static String getCountryName(Context context, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // At most one result is requested. Geocoder throws IOException when its service cannot
            // be reached and IllegalArgumentException for out-of-range coordinates; both end in
            // "".
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
                return addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            Log.i("getCountryName", "" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.i("getCountryName", "" + e.getMessage());
        }
        return "";
    }

    /**
     * A run time "hh:mm:ss" shown as "hh:mm". Any other text is shown as it is.
     */
    public static String getTimeFormat(String time) {
        if (time == null) {
            return "";
        }
        String[] parts = time.split(":");
        // Only text with exactly three parts is shortened: "06:30:00" gives "06:30", while "06:30"
        // or "1:2:3:4" stay as they are.
        if (parts.length == 3) {
            return parts[0] + ":" + parts[1];
        }
        return time;
    }

    /**
     * A date "yyyy/M/d" as "yyyy-MM-dd", the form the report dates are checked and sent in. Text in
     * another form is returned as it is.
     */
    public static String getDateForamt(Context context, String date) {
        try {
            // Locale.US keeps the digits ASCII whatever the device language. M and d accept one or
            // two digits, and the output pads them, so month 3 and day 7 become "03" and "07".
            SimpleDateFormat input = new SimpleDateFormat("yyyy/M/d", Locale.US);
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // into the next month or year instead of failing.
            return output.format(input.parse(date));
        } catch (ParseException e) {
            Log.i("getDateForamt", "" + e.getMessage());
        }
        return date;
    }

    /**
     * The icon for a node type (the node category names, e.g. "Valves", "Moisture sensors").
     */
    public static int getNodeIcon(String typeOfNode) {
        // Lower-casing makes the checks case-insensitive; null is treated as empty and gets the
        // default icon.
        String type = typeOfNode == null ? "" : typeOfNode.toLowerCase(Locale.US);
        // The order of checks decides overlaps: a type containing both "valve" and "sensor" gets
        // the valve icon, and "Flow meters" matches "meter" and gets the sensor icon.
        if (type.contains("valve")) {
            return R.drawable.valve1;
        } else if (type.contains("light")) {
            return R.drawable.on_light;
        } else if (type.contains("pump") || type.contains("motor")) {
            return R.drawable.ui_motor;
        } else if (type.contains("sensor") || type.contains("meter")) {
            return R.drawable.ic_node_sensor;
        }
        return R.drawable.ic_node_default;
    }
}
