package com.smart.drip;

import static org.junit.Assert.*;

import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void signInOpens() {
        SignIn a = Robolectric.buildActivity(SignIn.class).setup().get();
        Spinner s = a.findViewById(R.id.spinner_country);
        assertTrue(s.getAdapter().getCount() > 1);
    }
}
