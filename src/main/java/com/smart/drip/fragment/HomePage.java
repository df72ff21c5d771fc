/*
 * Shows the customer home screen with three tappable panels, each of which opens a different
 * activity. onClick stores a mode string for the tapped panel in MODE_VIEW, then callAction
 * switches on that string to start the matching activity, so the strings set in onClick must match
 * the cases in callAction exactly.
 */
package com.smart.drip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.smart.drip.MyDevices;
import com.smart.drip.NewNodes;
import com.smart.drip.R;
import com.smart.drip.SharedDevices;

public class HomePage extends Fragment implements View.OnClickListener {
    /**
     * Starts empty; callAction starts nothing while it holds a value that no case matches.
     */
    String MODE_VIEW = "";

    LinearLayout llMyDevices, llSharedDevices, llNewNodes;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root element are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_customer_home_page, null);
        getWidgetConfiguration(view);
        return view;
    }

    private void getWidgetConfiguration(View view) {
        llMyDevices = (LinearLayout) view.findViewById(R.id.ll_my_devices);
        llSharedDevices = (LinearLayout) view.findViewById(R.id.ll_shared_devices);
        llNewNodes = (LinearLayout) view.findViewById(R.id.ll_new_nodes);

        llMyDevices.setOnClickListener(this);
        llSharedDevices.setOnClickListener(this);
        llNewNodes.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // Clicks from views other than the three panels fall through with no action.
        switch (v.getId()) {

            case R.id.ll_my_devices:
                MODE_VIEW = "MY_DEVICE";
                callAction();
                break;

            case R.id.ll_shared_devices:
                MODE_VIEW = "SHARED_DEVICE";
                callAction();
                break;

            case R.id.ll_new_nodes:
                MODE_VIEW = "NEW_NODES";
                callAction();
                break;
        }
    }

    private void callAction() {

        // The same fixed message is logged on every call, whichever mode is set.
        Log.i("ProgressUtil :", "Finished");
        switch (MODE_VIEW) {
            case "MY_DEVICE":
                startActivity(new Intent(getActivity(), MyDevices.class));
                break;

            case "SHARED_DEVICE":
                startActivity(new Intent(getActivity(), SharedDevices.class));
                break;

            case "NEW_NODES":
                startActivity(new Intent(getActivity(), NewNodes.class));
                break;
        }
    }
}
