/*
 * Shows the controller settings menu as a list of ControllerSettingsMenu entries, each with its
 * menu text and, for a fixed set of settings ids, an edit icon. Tapping the icon calls
 * CallBackEdit.showEditProgram with the row position, leaving the host to look up the entry in its
 * own list. Rows are recycled when the list passes one in.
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
import com.smart.drip.model.ControllerSettingsMenu;

import java.util.ArrayList;

public class ProgramEditAdapter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater mLayoutInflater;
    private ArrayList<ControllerSettingsMenu> menuItems;
    private CallBackEdit callBackEdit;

    public interface CallBackEdit {
        void showEditProgram(int position);
    }

    public ProgramEditAdapter(Activity mActivity, CallBackEdit callBackEdit,
                              ArrayList<ControllerSettingsMenu> menuItems) {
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
    public ControllerSettingsMenu getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Recycled rows skip inflation; visibility, text and listener are all set again below, so
        // nothing shows through from the row's earlier entry.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_controller_settings_menu, parent,
                    false);
        }

        ControllerSettingsMenu controllerSettingsMenu = getItem(position);

        TextView tvMenu = (TextView) view.findViewById(R.id.tv_menu_item);

        ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_edit_program);

        // Only the program settings entries (ids 53-58) are editable
        String programId=controllerSettingsMenu.getmMainSettingsId();
        // A recycled row that showed the icon must have it hidden again for other ids, hence the
        // explicit GONE branch; a null id would throw here.
        if (programId.equals("56")||programId.equals("57")||
                programId.equals("58")||programId.equals("53")||
                programId.equals("54")||programId.equals("55")) {
            ivMenu.setVisibility(View.VISIBLE);
        } else {
            ivMenu.setVisibility(View.GONE);

        }
        tvMenu.setText(controllerSettingsMenu.getmMenuItem());

        // The listener is attached even when the icon is hidden; a GONE view takes no taps, so
        // only the listed ids can reach the callback.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackEdit.showEditProgram(position);
            }
        });

        return view;
    }

}
