/*
 * Shows the dealer home screen with six tappable panels and opens the matching screen for each. A
 * tap opens it at once; the public animation methods open it 800 ms after an icon animation
 * begins. onCreateView inflates the layout, getWidgetConfiguration binds panels and icons and
 * registers the fragment as click listener, onClick stores a mode string, and callAction maps that
 * string to an activity. Each animation method animates one icon and calls startClass, which posts
 * the launch on a Handler so the animation plays first; the icon fields they use exist only after
 * onCreateView has run.
 */
package com.smart.drip.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smart.drip.CustomerDevice;
import com.smart.drip.MyDevices;
import com.smart.drip.NewNodes;
import com.smart.drip.R;
import com.smart.drip.SellingDevice;
import com.smart.drip.ServiceRequest;
import com.smart.drip.SharedDevices;

public class HomePageDealer extends android.support.v4.app.Fragment implements View.OnClickListener {
    /**
     * Mode key from the most recent panel tap; it is empty until the first tap, and any key not
     * tested in callAction starts nothing.
     */
    String MODE_VIEW = "";

    LinearLayout llMyDevices;
    LinearLayout llSharedDevices;
    LinearLayout llServiceRequest;
    LinearLayout llCustomerDevices;
    LinearLayout llsellingDevices;
    LinearLayout llNewNodes;

    ImageView ivMydevice;
    ImageView ivServiceRequest;
    ImageView ivSellingDevice;
    ImageView ivCustomerDevice;
    ImageView ivSharedDevice;

    boolean dirX = true;
    boolean dirY = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealer_home_page, null);

        getWidgetConfiguration(view);

        return view;
    }
    /**
     * Only the panels get click listeners; the icons get none here and serve only as animation
     * targets for the public methods below.
     */
    private void getWidgetConfiguration(View view) {
        llMyDevices = (LinearLayout) view.findViewById(R.id.ll_my_devices);
        llSharedDevices = (LinearLayout) view.findViewById(R.id.ll_shared_devices);
        llServiceRequest = (LinearLayout) view.findViewById(R.id.ll_servicereq_lay);
        llCustomerDevices = (LinearLayout) view.findViewById(R.id.ll_customer_devices);
        llsellingDevices = (LinearLayout) view.findViewById(R.id.ll_selling_devices);
        llNewNodes = (LinearLayout) view.findViewById(R.id.ll_new_nodes);

        ivMydevice = (ImageView) view.findViewById(R.id.iv_my_device);
        ivServiceRequest = (ImageView) view.findViewById(R.id.iv_service_request);
        ivSellingDevice = (ImageView) view.findViewById(R.id.iv_selling_device);
        ivCustomerDevice = (ImageView) view.findViewById(R.id.iv_customer_devices);
        ivSharedDevice = (ImageView) view.findViewById(R.id.iv_shared_device);

        llMyDevices.setOnClickListener(this);
        llSharedDevices.setOnClickListener(this);
        llServiceRequest.setOnClickListener(this);
        llCustomerDevices.setOnClickListener(this);
        llsellingDevices.setOnClickListener(this);
        llNewNodes.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // These taps start the activity immediately, with none of the 800 ms delay used by the
        // animation methods.
        switch (view.getId()) {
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

            case R.id.ll_servicereq_lay:
                MODE_VIEW = "SERVICE_NODES";
                callAction();
                break;

            case R.id.ll_selling_devices:
                MODE_VIEW = "SELLING_DEVICES";
                callAction();
                break;

            case R.id.ll_customer_devices:
                MODE_VIEW = "CUSTOMER_DEVICES";
                callAction();
                break;
        }
    }

    private void callAction() {
        // The tests run in order and stop at the first match; calling equals on the field is fine
        // because it starts as an empty string and is only ever assigned literals.
        if(MODE_VIEW.equals("MY_DEVICE")){
            startActivity(new Intent(getActivity(), MyDevices.class));
        } else
        if(MODE_VIEW.equals("SHARED_DEVICE")){
            startActivity(new Intent(getActivity(), SharedDevices.class));
        } else
        if(MODE_VIEW.equals("NEW_NODES")){
            startActivity(new Intent(getActivity(), NewNodes.class));
        } else
        if(MODE_VIEW.equals("SERVICE_NODES")){
            startActivity(new Intent(getActivity(), ServiceRequest.class));
        } else
        if(MODE_VIEW.equals("SELLING_DEVICES")){
            startActivity(new Intent(getActivity(), SellingDevice.class));
        } else
        if(MODE_VIEW.equals("CUSTOMER_DEVICES")){
            startActivity(new Intent(getActivity(), CustomerDevice.class));
        }
    }

    /**
     * The launch is scheduled before the rotation starts, but startClass holds it for 800 ms, so
     * the animation stays visible until then.
     */
    public void startRotatingImage() {
        Animation startRotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.android_rotate_animation);
        startClass(MyDevices.class);
        ivMydevice.startAnimation(startRotateAnimation);
    }
    public void startShakeImage() {
        Animation startShakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.android_shake);
        startClass(CustomerDevice.class);
        ivCustomerDevice.startAnimation(startShakeAnimation);
    }
    public void actionServiceRequest(){
        // Turns the icon one full turn about its horizontal axis, 0 to 360 degrees, over 800 ms,
        // the same span startClass waits before launching.
        ObjectAnimator a = ObjectAnimator.ofFloat(ivServiceRequest, "rotationX", 0, 360);
        a.setDuration(800);
        a.start();
        startClass(ServiceRequest.class);
    }
    public void actionSellingDevice(){
        ObjectAnimator a = ObjectAnimator.ofFloat(ivSellingDevice, "rotationY", 0, 360);
        a.setDuration(800);
        a.start();
        startClass(SellingDevice.class);
    }
    /**
     * Zooms the shared-device icon in and, through the listener, back out again, while the
     * activity launch waits 800 ms.
     */
    public void actionShaerdDevice(){
        Animation zoomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        zoomInAnimation.setAnimationListener(new ZoomInAnimationListener());
        ivSharedDevice.startAnimation(zoomInAnimation);

        startClass(SharedDevices.class);
    }
    private class ZoomInAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /**
         * Chains the zoom-out onto the end of the zoom-in so the icon returns to its size; the
         * other two callbacks do nothing.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            Animation zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
            ivSharedDevice.startAnimation(zoomOutAnimation);
        }
    }
    public void startClass(final Class activity){
        // A Handler made with no arguments binds to the calling thread's Looper, so this must run
        // on a thread that has one, such as the UI thread; the Intent is built when the delay
        // ends, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(getActivity(), activity);
                startActivity(in);
            }
        }, 800);
    }
}
