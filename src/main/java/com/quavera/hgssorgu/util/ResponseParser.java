/*
 * Cuts the text from start up to end: with "a<b>x</b>", start "<b>" and end "</b>", it returns
 * "<b>x", keeping the start marker.
 */
package com.quavera.hgssorgu.util;

public class ResponseParser {

    public static String getCDATA(String html, String start, String end) {

        int iStart = html.indexOf(start);
        int iStop = html.indexOf(end, iStart);

        if (iStart != -1 && iStop != -1) {
            return html.substring(iStart, iStop);
        }

        return null;
    }
}
