/*
 * Shows the admin home screen, a layout of four tappable panels, and opens a different screen for
 * whichever panel is tapped. onCreateView inflates the layout, and getWidgetConfiguration finds
 * the panels and makes the fragment their click listener. onClick then records a mode string for
 * the tapped panel, and callAction reads that string to pick the activity to start. The mode field
 * is the only state the two click steps share, and it must be set before callAction runs.
 */
package com.smart.drip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smart.drip.MyDevices;
import com.smart.drip.NewNodes;
import com.smart.drip.R;
import com.smart.drip.ServiceRequest;
import com.smart.drip.SharedDevices;

public class HomePageAdmin extends android.support.v4.app.Fragment implements View.OnClickListener {
    /**
     * Holds the mode key chosen by the latest tap; it starts empty, and an empty or unknown key
     * makes callAction start nothing.
     */
    String MODE_VIEW = "";

    LinearLayout llMyDevices;
    LinearLayout llSharedDevices;
    LinearLayout llServiceRequest;
    LinearLayout llNewNodes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_home_page, null);

        getWidgetConfiguration(view);

        return view;
    }

    /**
     * Each cast expects the layout to hold a LinearLayout under that id; a missing id gives null,
     * and the setOnClickListener call below then throws.
     */
    private void getWidgetConfiguration(View view) {
        llMyDevices = (LinearLayout) view.findViewById(R.id.ll_my_devices);
        llSharedDevices = (LinearLayout) view.findViewById(R.id.ll_shared_devices);
        llServiceRequest = (LinearLayout) view.findViewById(R.id.ll_servicereq_lay);
        llNewNodes = (LinearLayout) view.findViewById(R.id.ll_new_nodes);

        llMyDevices.setOnClickListener(this);
        llSharedDevices.setOnClickListener(this);
        llServiceRequest.setOnClickListener(this);
        llNewNodes.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap from any view not listed here leaves the mode unchanged and opens no screen.
        switch (view.getId()) {
            case R.id.ll_my_devices:
                MODE_VIEW = "MY_DEVICE";
                callAction();
                break;

            case R.id.ll_shared_devices:
                MODE_VIEW = "SHARED_DEVICE";
                callAction();
                break;

            case R.id.ll_servicereq_lay:
                MODE_VIEW = "SERVICE_NODES";
                callAction();
                break;

            case R.id.ll_new_nodes:
                MODE_VIEW = "NEW_NODES";
                callAction();
                break;
        }
    }

    private void callAction() {
        // A string switch compares with equals, so the key must match exactly, case included.
        switch (MODE_VIEW) {
            case "MY_DEVICE":
                startActivity(new Intent(getActivity(), MyDevices.class));
                break;

            case "SHARED_DEVICE":
                startActivity(new Intent(getActivity(), SharedDevices.class));
                break;

            case "SERVICE_NODES":
                startActivity(new Intent(getActivity(), ServiceRequest.class));
                break;

            case "NEW_NODES":
                startActivity(new Intent(getActivity(), NewNodes.class));
                break;
        }
    }
}
