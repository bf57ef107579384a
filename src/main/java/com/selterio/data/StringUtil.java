package com.selterio.data;

import android.text.Html;

import com.selterio.application.JHWApplication;

public class StringUtil {

    public static boolean isEmptyString(String s) {
        // Whitespace-only text is not empty here.
        return s == null || s.length() == 0;
    }

    /**
     * Whether the text is an amount that Double.parseDouble reads: digits with at most one point,
     * e.g. "30", "30.", ".5".
     */
    public static boolean isAmount(String s) {
        return s != null && s.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    public static boolean isEqualsString(String a, String b) {
        // Two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    /** The message of an input error, in the app's red. */
    public static CharSequence getError(String msg) {
        return Html.fromHtml(String.format("<font color=#E10979>%s</font>", msg));
    }

    public static String getText(int resId) {
        // This needs the application to be created first.
        return JHWApplication.getInstance().getString(resId);
    }
}
