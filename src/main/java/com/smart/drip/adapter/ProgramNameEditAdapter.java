/*
 * Lists Program entries by name, each row with an edit icon that calls
 * CallBackEdit.showEditProgram with the row position. Rows are recycled when offered, and the name
 * and listener are rebound each time so a reused row always reports its current position.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.Program;

import java.util.ArrayList;

public class ProgramNameEditAdapter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater mLayoutInflater;
    private ArrayList<Program> menuItems;
    private CallBackEdit callBackEdit;

    public interface CallBackEdit {
        void showEditProgram(int position);
    }

    public ProgramNameEditAdapter(Activity mActivity, CallBackEdit callBackEdit,
            ArrayList<Program> menuItems) {
        this.mActivity = mActivity;
        this.callBackEdit = callBackEdit;
        this.menuItems = menuItems;
        mLayoutInflater = LayoutInflater.from(this.mActivity);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Program getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_program_name_menu, parent,
                    false);
        }

        // getItem indexes the list held by reference, so the row follows any change the caller
        // made before the redraw.
        Program program = getItem(position);

        TextView tvProgram = (TextView) view.findViewById(R.id.tv_menu_item);

        ImageView ivProgram = (ImageView) view.findViewById(R.id.iv_edit_program);

        tvProgram.setText(program.getProgramName());

        // The position is passed, not the Program; it matches an index of the list given to the
        // constructor.
        ivProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackEdit.showEditProgram(position);
            }
        });

        return view;
    }

}
