/*
 * Shows controller menu entries, each with a checkbox that reflects the entry's hidden flag, and
 * reports taps to a MenuConfigCallBack with the row position. The adapter never changes the
 * ControllerSettingsMenu items itself. Each bind resets the checkbox from getmHiddenFlag, so the
 * receiver of menuSelection must update that flag for a tap to survive rebinding.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.smart.drip.R;
import com.smart.drip.model.ControllerSettingsMenu;

import java.util.ArrayList;

public class MenuConfigAdapter extends BaseAdapter {
    boolean mHiddenMenu;
    Activity mActivity;
    LayoutInflater mLayoutInflater;
    ArrayList<ControllerSettingsMenu> menuItems;
    MenuConfigCallBack callBack;

    public MenuConfigAdapter(Activity mActivity, ArrayList<ControllerSettingsMenu> menuItems, MenuConfigCallBack callBack, boolean mHiddenMenu) {
        this.mActivity = mActivity;
        this.menuItems = menuItems;
        this.callBack = callBack;
        this.mHiddenMenu = mHiddenMenu;
        mLayoutInflater = LayoutInflater.from(this.mActivity);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public ControllerSettingsMenu getItem(int position) {
        return this.menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible, but the views are looked up again on every bind because
        // no holder is stored.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_config_menu, parent, false);
        }

        final ControllerSettingsMenu  dto = getItem(position);
        final TextView tvMenuItem = convertView.findViewById(R.id.tv_menu_item);
        final CheckBox cbMenu = convertView.findViewById(R.id.cb_menus);

        tvMenuItem.setText(dto.getmMenuItem());

        // Only "0" means unticked; any other flag value ticks the box.
        if(dto.getmHiddenFlag().equals("0")){
            cbMenu.setChecked(false);
        }else{
            cbMenu.setChecked(true);
        }

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // during binding never reach the callback. isChecked already holds the new state when
        // onClick runs.
        cbMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.menuSelection(cbMenu.isChecked(),position);
            }
        });

        return convertView;
    }

    public interface MenuConfigCallBack {
        void menuSelection(boolean status, int postion);
    }
}
