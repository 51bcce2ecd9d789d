/*
 * Calls OpinionActivity.isValidEmail directly with no screen launched. An address passes only with
 * a local part, an @, a domain and a dotted ending; spaces and the empty string fail.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    @Test
    public void feedbackEmailsNeedANameADomainAndADottedEnding() {
        assertTrue(OpinionActivity.isValidEmail("li.ming-2@mail.school.cn"));
        assertFalse(OpinionActivity.isValidEmail("li.ming@school"));
        assertFalse(OpinionActivity.isValidEmail("li ming@school.cn"));
        assertFalse(OpinionActivity.isValidEmail("@school.cn"));
        assertFalse(OpinionActivity.isValidEmail(""));
    }
}
