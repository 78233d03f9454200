/*
 * Pins StringUtil2's phone and email checks with one accepted value each and rejected edge cases:
 * wrong first digit, ten digits, a country prefix; no dotted domain, a space, an empty name.
 */
package com.evdavan.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtil2Test {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtil2.isPhone("13812345678"));
        assertFalse(StringUtil2.isPhone("23812345678"));
        assertFalse(StringUtil2.isPhone("1381234567"));
        assertFalse(StringUtil2.isPhone("+8613812345678"));
    }

    @Test
    public void emailNeedsNameAtDottedDomain() {
        assertTrue(StringUtil2.isEmail("user.name@mail.example.com"));
        assertFalse(StringUtil2.isEmail("user@localhost"));
        assertFalse(StringUtil2.isEmail("user name@mail.com"));
        assertFalse(StringUtil2.isEmail("@mail.com"));
    }
}
