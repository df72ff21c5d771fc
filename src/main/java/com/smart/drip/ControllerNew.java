/*
 * Animates a controller screen locally. A toggle swaps a static motor-off image for an animated
 * GIF view, and tapping the valve starts or stops a frame loop driven by a Handler. valveUpdater
 * reposts itself every 250 ms, so it keeps running until stopValveAnimation or onDestroy removes
 * it.
 */
package com.smart.drip;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.smart.drip.methods.GifImageView;

public class ControllerNew extends AppBaseActivity {
    ToggleButton toggleButton;
    ImageView motorOFF, ivValve;
    GifImageView motorOn;
    /**
     * True while the valve animation is stopped; each tap reads it to choose between start and
     * stop.
     */
    boolean isRunningValve = true;
    int valveStart = 0;
    /**
     * Created with the activity on the main thread, so it posts to that thread's looper and
     * valveUpdater may update views.
     */
    Handler handler = new Handler();
    // cycles through the valve frames every 250 ms
    public Runnable valveUpdater = new Runnable() {
        @Override
        public void run() {
            // Each run shows the next frame and advances valveStart from 0 to 4, wrapping to 0
            // after valve1_6. A start shows valve1_2 at once, valve1_3 after 250 ms and valve1_6
            // at 1000 ms, then repeats.
            if (valveStart == 0) {
                ivValve.setImageResource(R.drawable.valve1_2);
                valveStart = 1;
            } else if (valveStart == 1) {
                ivValve.setImageResource(R.drawable.valve1_3);
                valveStart = 2;
            } else if (valveStart == 2) {
                ivValve.setImageResource(R.drawable.valve1_4);
                valveStart = 3;
            } else if (valveStart == 3) {
                ivValve.setImageResource(R.drawable.valve1_5);
                valveStart = 4;
            } else if (valveStart == 4) {
                valveStart = 0;
                ivValve.setImageResource(R.drawable.valve1_6);
            }
            handler.postDelayed(valveUpdater, 250);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphical_controller);

        toggleButton = (ToggleButton) findViewById(R.id.toggleonoffBtn);
        motorOFF = (ImageView) findViewById(R.id.iv_motor_status_off);
        motorOn = (GifImageView) findViewById(R.id.iv_motor_status_on);
        ivValve = (ImageView) findViewById(R.id.iv_valve_status);
        motorOn.setGifImageResource(R.drawable.ui_motor);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ToggleButton) v).isChecked()) {
                    motorOFF.setVisibility(View.GONE);
                    motorOn.setVisibility(View.VISIBLE);
                } else {
                    motorOFF.setVisibility(View.VISIBLE);
                    motorOn.setVisibility(View.GONE);
                }
            }
        });

        ivValve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningValve) {
                    isRunningValve = false;
                    valveStart = 0;
                    // valveStart is reset so every start begins at valve1_2.
                    startValveAnimation();
                } else {
                    stopValveAnimation();
                }
            }
        });
        registerBaseActivityReceiver();
    }

    private void stopValveAnimation() {
        handler.removeCallbacks(valveUpdater);
        valveStart = 0;
        isRunningValve = true;
        // Restores the idle frame valve1_1, which the loop never shows.
        ivValve.setImageResource(R.drawable.valve1_1);
    }

    private void startValveAnimation() {
        // Calls run directly so the first frame appears immediately; run then schedules the rest.
        valveUpdater.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending repost so the loop stops after the activity is destroyed.
        handler.removeCallbacks(valveUpdater);
        unRegisterBaseActivityReceiver();
    }
}
