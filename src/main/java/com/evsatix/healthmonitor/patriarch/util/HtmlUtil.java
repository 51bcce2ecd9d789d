/*
 * Two small helpers: plain text out of HTML, and HTML that colours some text red.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.text.Html;

public class HtmlUtil {

    /**
     * The text of an HTML fragment, tags dropped and entities decoded.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * HTML showing text in red, followed by suffix in the normal colour.
     */
    public static String wrapRedText(String text, String suffix) {
        // text and suffix are put in unchanged.
        return "<font color=\"#FF0000\">" + text + "</font>" + suffix;
    }
}
