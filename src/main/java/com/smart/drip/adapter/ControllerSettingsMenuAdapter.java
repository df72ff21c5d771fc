/*
 * Shows each ControllerSettingsMenu entry as one text row, taking the label from getmMenuItem. The
 * inflater is built once from the activity in the constructor, and rows are recycled through the
 * view argument of getView.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.ControllerSettingsMenu;

import java.util.ArrayList;

public class ControllerSettingsMenuAdapter extends BaseAdapter {

    LayoutInflater mLayoutInflater;
    Activity mActivity;
    ArrayList<ControllerSettingsMenu> menuItems;

    public ControllerSettingsMenuAdapter(Activity activity, ArrayList<ControllerSettingsMenu> menuItems) {
        this.mActivity = activity;
        this.menuItems = menuItems;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public ControllerSettingsMenu getItem(int i) {
        return menuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Only a null view is inflated, against the parent but without attaching it, so the list
        // adds the row itself; a recycled row only has its text replaced.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_controller_settings_menu, viewGroup, false);
        }

        ControllerSettingsMenu controllerSettingsMenu = getItem(i);

        TextView mMenuItem = view.findViewById(R.id.tv_menu_item);

        mMenuItem.setText(controllerSettingsMenu.getmMenuItem());

        return view;
    }

}
