/*
 * Checks `Validator`: the e-mail format check with one valid address and four invalid ones, and
 * the age check around the exact day a person turns 13, built from today's date.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The mailing list's checks of an e-mail address and of a birthday's age. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void emailNeedsANameADomainAndATopLevelDomain() {
        // The invalid cases are the empty string, no @, a domain with no dot, and a one-letter
        // top-level domain.
        assertTrue(Validator.validateEmailAddress("fan@example.org"));
        assertFalse(Validator.validateEmailAddress(""));
        assertFalse(Validator.validateEmailAddress("fan.example.org"));
        assertFalse(Validator.validateEmailAddress("fan@example"));
        assertFalse(Validator.validateEmailAddress("fan@example.o"));
    }

    @Test
    public void ageCountsToTheDay() {
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based and passed that way. A birthday exactly 13 years before
        // today passes, one a year or a month later is too young, and one a month earlier passes.
        int year = today.get(Calendar.YEAR) - 13, month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
        assertTrue(Validator.validateAge(13, day, month, year));
        assertFalse(Validator.validateAge(13, day, month, year + 1));
        assertFalse(Validator.validateAge(13, day, month + 1, year));
        assertTrue(Validator.validateAge(13, day, month - 1, year));
    }
}
