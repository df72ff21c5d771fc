/*
 * Lists stored reminders in a scrolling list ordered by date and time, and lets the user add one
 * or open one for editing. getWidgetConfiguration opens the reminder database, sets up the
 * RecyclerView with SimpleAdapter and wires the add button. The adapter rebuilds its rows from the
 * database through generateData, which sorts them by parsed date and time and records each row's
 * database ID in IDmap. A tap on a row looks up that ID and starts the editor. When the add or
 * edit screen returns, onActivityResult rebuilds the rows and updates the empty-list text, and
 * onResume repeats that rebuild.
 */
package com.smart.drip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.smart.drip.AddReminder;
import com.smart.drip.AlarmReceiver;
import com.smart.drip.EditReminder;
import com.smart.drip.R;
import com.smart.drip.reminder.DateTimeSorter;
import com.smart.drip.reminder.Reminder;
import com.smart.drip.reminder.ReminderDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class ReminderList extends Fragment{

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * screen returned.
     */
    private static final int ADD_REMINDER = 1;
    private static final int UPDATE_REMINDER = 2;

    TextView tvHeaderName;
    TextView tvEmpty;

    ImageView ivReminderAdd;

    private RecyclerView mList;
    private TextView mNoReminderView;
    /**
     * Maps a row position to the database ID of the reminder shown there; generateData fills it
     * and row taps read it.
     */
    private LinkedHashMap<Integer, Integer> IDmap = new LinkedHashMap<>();
    private MultiSelector mMultiSelector = new MultiSelector();
    private SimpleAdapter mAdapter;
    private ReminderDatabase reminderDatabase;
    int mTempPost;
    AlarmReceiver mAlarmReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder, null);

        getWidgetConfiguration(view);
        return view;
    }

    private void getWidgetConfiguration(View view) {
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty_txt);
        tvHeaderName = (TextView) view.findViewById(R.id.tv_home_page_header_name);
        ivReminderAdd = (ImageView) view.findViewById(R.id.iv_new_reminder_add);

        reminderDatabase = new ReminderDatabase(getActivity());
        mList = (RecyclerView) view.findViewById(R.id.reminder_list);
        mNoReminderView = (TextView) view.findViewById(R.id.no_reminder_text);
        // This only shows the empty-list text; hiding it when reminders exist is left to the
        // layout default, onResume and refreshReminder.
        if (reminderDatabase.getAllReminders().isEmpty()) {
            mNoReminderView.setVisibility(View.VISIBLE);
        }
        mList.setLayoutManager(getLayoutManager());
        registerForContextMenu(mList);
        mAdapter = new SimpleAdapter();
        // Rows are built from the database at once, so the list is filled before the fragment
        // first resumes.
        mAdapter.setItemCount(getDefaultItemCount());
        mList.setAdapter(mAdapter);

        tvHeaderName.setText(R.string.reminder);
        ivReminderAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addReminder = new Intent(view.getContext(), AddReminder.class);
                startActivityForResult(addReminder, ADD_REMINDER);
            }
        });

        mAlarmReceiver = new AlarmReceiver();
    }

    /**
     * The editor gets the ID as a string extra, plus a second extra saying the request came from
     * this list; its result returns under UPDATE_REMINDER.
     */
    private void selectReminder(int ID) {
        String iD = Integer.toString(ID);
        Intent editReminder = new Intent(getActivity(), EditReminder.class);
        editReminder.putExtra("Reminder_ID", iD);
        editReminder.putExtra("ReminderFrom","List");
        startActivityForResult(editReminder, UPDATE_REMINDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This runs for every result, whatever the request or result code, even a cancelled
        // screen, so the rows reflect the database after any returning activity.
        mAdapter.setItemCount(getDefaultItemCount());
        if(requestCode == ADD_REMINDER){
            refreshReminder();
        } else if(requestCode == UPDATE_REMINDER){
            refreshReminder();
        }
    }
    private void refreshReminder(){
        // Clearing selections first keeps a selection made before the other screen opened from
        // outliving the rebuild. onDeleteItem rebuilds without notifying the RecyclerView; the
        // notifying rebuild in onActivityResult runs just before this.
        mMultiSelector.clearSelections();
        mAdapter.onDeleteItem(getDefaultItemCount());
        if (reminderDatabase.getAllReminders().isEmpty()) {
            mNoReminderView.setVisibility(View.VISIBLE);
        } else {
            mNoReminderView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if(reminderDatabase.getAllReminders().isEmpty()){
            mNoReminderView.setVisibility(View.VISIBLE);
        } else {
            mNoReminderView.setVisibility(View.GONE);
        }
        mAdapter.setItemCount(getDefaultItemCount());
    }

    /**
     * Keeps one ReminderItem per row, rebuilt in full from the database rather than patched, and
     * binds each row to a holder tied to the fragment's shared MultiSelector.
     */
    public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.VerticalItemHolder> {
    private ArrayList<ReminderItem> mItems;
        public class VerticalItemHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView mTitleText;
            private TextView mDateAndTimeText;
            private TextView mRepeatInfoText;
            private SimpleAdapter mAdapter;

        VerticalItemHolder(View itemView, SimpleAdapter adapter) {
            super(itemView, mMultiSelector);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setLongClickable(true);

            mAdapter = adapter;
            mTitleText = (TextView) itemView.findViewById(R.id.recycle_title);
            mDateAndTimeText = (TextView) itemView.findViewById(R.id.recycle_date_time);
            mRepeatInfoText = (TextView) itemView.findViewById(R.id.recycle_repeat_info);
        }

            @Override
            public void onClick(View view) {

            // tapSelection returns true when the selector is in selection mode, and then toggles
            // this row instead; only otherwise does the tap open the editor. When a toggle leaves
            // nothing selected, the rows are rebuilt.
            if (!mMultiSelector.tapSelection(this)) {
                mTempPost = mList.getChildAdapterPosition(view);
                // A position of -1, or one with no key, gives null here, and the tap is then
                // ignored.
                Integer getPos = IDmap.get(mTempPost);
                if (getPos != null) {
                    selectReminder(getPos);
                }
            } else if (mMultiSelector.getSelectedPositions().isEmpty()) {
                mAdapter.setItemCount(getDefaultItemCount());
               }
            }

            @Override
            public boolean onLongClick(View view) {
            // A long press marks this row selected and returns true to consume the event.
            mMultiSelector.setSelected(this, true);
            return true;
            }

            void setReminderTitle(String name) {
            mTitleText.setText(name);
            }

            void setReminderDateTime(String DateTime) {
            mDateAndTimeText.setText(DateTime);
            }

            void setReminderRepeatInfo(String repeat, String repeatNo, String repeatType) {
            // Example: repeat "true", number "2" and type "Day" give "Every 2 Day(s)". Any value
            // other than "true" or "false" leaves the text as it was, and a null repeat throws.
            if (repeat.equals("true")) {
                mRepeatInfoText.setText("Every " + repeatNo + " " + repeatType + "(s)");
            } else if (repeat.equals("false")) {
                mRepeatInfoText.setText("Repeat Off");
                }
            }
    }

        SimpleAdapter() {
        mItems = new ArrayList<>();
        }

        /**
         * Both setItemCount and onDeleteItem replace every row from the database, but only this
         * one calls notifyDataSetChanged to redraw the views.
         */
        public void setItemCount(int count) {
        mItems.clear();
        mItems.addAll(generateData(count));
        notifyDataSetChanged();
        }

        public void onDeleteItem(int count) {
        mItems.clear();
        mItems.addAll(generateData(count));
        }

        /**
         * An empty list returns early, but otherwise the position must be a valid index, or remove
         * throws.
         */
        public void removeItemSelected(int position) {
        if (mItems.isEmpty()) {
            return;
        }
        mItems.remove(position);
        notifyItemRemoved(position);
        }

        @Override
        public VerticalItemHolder onCreateViewHolder(ViewGroup container, int viewType) {
        LayoutInflater inflator = LayoutInflater.from(container.getContext());
        View v = inflator.inflate(R.layout.recycle_items, container, false);
        VerticalItemHolder holder = new VerticalItemHolder(v, this);
        return holder;
        }

        @Override
        public void onBindViewHolder(VerticalItemHolder holder, int position) {
        ReminderItem item = mItems.get(position);
        holder.setReminderTitle(item.mTitle);
        holder.setReminderDateTime(item.mDateTime);
        holder.setReminderRepeatInfo(item.mRepeat, item.mRepeatNo, item.mRepeatType);
        }

        @Override
        public int getItemCount() {
        return mItems.size();
        }

        /**
         * The result holds one item per stored reminder, ordered by date and time. Fields go into
         * parallel lists at matching indexes, and each index is wrapped with its "date | time"
         * text in a DateTimeSorter. After the wrappers are sorted, rows are built by reading every
         * list at the sorted indexes. Example: if A is later than B, the wrappers start as 0 and 1
         * and sort to 1 then 0, so row 0 shows B and IDmap stores B's ID under key 0.
         */
        List<ReminderItem> generateData(int count) {

        final ArrayList<ReminderItem> list = new ArrayList<>();

        String mTitle;
        String mDateAndTime;
        String mRepeat;
        String mRepeatNo;
        String mRepeatType;
        int mID;


        List<Reminder> mReminder = reminderDatabase.getAllReminders();

        List<String> TitleArray = new ArrayList<>();
        List<String> RepeatArray = new ArrayList<>();
        List<String> RepeatNoArray = new ArrayList<>();
        List<String> RepeatTypeArray = new ArrayList<>();
        List<String> DateAndTimeArray = new ArrayList<>();
        List<Integer> IDArray = new ArrayList<>();
        List<DateTimeSorter> dateTimeSorter = new ArrayList<>();

        int mArraySorter = 0;

        for (Reminder rm : mReminder) {
            TitleArray.add(rm.getTitle());
            DateAndTimeArray.add(rm.getDate() + " | " + rm.getTime());
            RepeatArray.add(rm.getRepeat());
            RepeatNoArray.add(rm.getRepeatNo());
            RepeatTypeArray.add(rm.getRepeatType());
            IDArray.add(rm.getID());
        }

        for (int i = 0; i < TitleArray.size(); i++) {
            DateTimeSorter st = new DateTimeSorter(mArraySorter, DateAndTimeArray.get(i));
            dateTimeSorter.add(st);
            mArraySorter = mArraySorter + 1;
        }

        Collections.sort(dateTimeSorter, new DateTimeComparator());

        int c = 0;
        for (DateTimeSorter dt : dateTimeSorter) {
            int index = dt.getIndex();
            mTitle = TitleArray.get(index);
            mDateAndTime = DateAndTimeArray.get(index);
            mRepeat = RepeatArray.get(index);
            mRepeatNo = RepeatNoArray.get(index);
            mRepeatType = RepeatTypeArray.get(index);
            mID = IDArray.get(index);

            ReminderItem item = new ReminderItem(mTitle, mDateAndTime, mRepeat, mRepeatNo, mRepeatType);
            list.add(item);
            // put overwrites any entry from an earlier build, so keys 0 to n-1 name the rows just
            // built.
            IDmap.put(c, mID);
            c = c + 1;
        }
        return list;
        }

        class ReminderItem {
            String mTitle;
            String mDateTime;
            String mRepeat;
            String mRepeatNo;
            String mRepeatType;

            ReminderItem(String Title, String DateTime, String Repeat, String RepeatNo, String RepeatType) {
                mTitle = Title;
                mDateTime = DateTime;
                mRepeat = Repeat;
                mRepeatNo = RepeatNo;
                mRepeatType = RepeatType;
            }
        }
        /**
         * Orders wrappers by the instant their text parses to, so they sort by time and not as
         * strings, which in day/month/year form would compare the day first.
         */
        public class DateTimeComparator implements Comparator {

            /** The stored time is 24-hour, hence HH. */
            DateFormat f = new SimpleDateFormat("dd/MM/yyyy | HH:mm");

            @Override
            public int compare(Object a, Object b) {
                String one = ((DateTimeSorter) a).getDateTime();
                String two = ((DateTimeSorter) b).getDateTime();

                try {
                    // Text that does not match the pattern makes the sort throw
                    // IllegalArgumentException out of generateData, so no rows are built.
                    return f.parse(one).compareTo(f.parse(two));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }

        }

    }
    /**
     * A vertical list drawn top to bottom, so the earliest reminder comes first.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    protected int getDefaultItemCount() {
        return 100;
    }
}
