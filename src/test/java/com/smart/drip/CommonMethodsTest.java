/*
 * Checks the static CommonMethods helpers in isolation: the MD5 digest format, phone validation
 * with a country code, e-mail and IPv4 checks, and the zero-padding and trimming of SMS fields. It
 * runs under RobolectricTestRunner, so any Android classes the helpers touch are available without
 * a device.
 */
package com.smart.drip;

import static org.junit.Assert.*;

import com.smart.drip.methods.CommonMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: password digest, number, e-mail and address checks, and the SMS field formats. */
@RunWith(RobolectricTestRunner.class)
public class CommonMethodsTest {

    @Test
    public void passwordsGoOutAsLowerCaseHexMd5() {
        assertEquals("5f933566e6a228758725650790720349", CommonMethods.md5Format("password"));
    }

    @Test
    public void numbersAndAddressesAreChecked() {
        assertTrue(CommonMethods.validateUsing_libphonenumber("91", "9876543210"));
        assertFalse(CommonMethods.validateUsing_libphonenumber("91", "12345"));
        // A valid number is rejected when the country code is empty.
        assertFalse(CommonMethods.validateUsing_libphonenumber("", "9876543210"));
        assertTrue(CommonMethods.emailValidator("farmer@example.com"));
        assertFalse(CommonMethods.emailValidator("farmer@example"));
        assertTrue(CommonMethods.ipAddressValidator("192.168.4.1"));
        // An octet above 255 makes the address invalid.
        assertFalse(CommonMethods.ipAddressValidator("192.168.4.256"));
    }

    @Test
    public void smsFieldsArePaddedToTheirWidths() {
        // Zone values are left-padded with zeros to three digits.
        assertEquals("007", CommonMethods.addZoneFormat("7"));
        assertEquals("05", CommonMethods.addNumberFormat("5"));
        // An empty flow value becomes zero with three decimals.
        assertEquals("0.000", CommonMethods.addFertFlowFormat(""));
        // The integer part of a voltage is padded to three digits.
        assertEquals("045.5", CommonMethods.addVoltageFormat("45.5"));
        // Latitude/longitude get two integer digits and two decimals.
        assertEquals("09.50", CommonMethods.addDigitLatLongFormat("9.5"));
        // Input longer than the width is kept whole, not truncated.
        assertEquals("1234", CommonMethods.addZoneFormat("1234"));
        // The seconds part of a time is dropped.
        assertEquals("01:30", CommonMethods.getTimeFormat("01:30:00"));
    }
}
