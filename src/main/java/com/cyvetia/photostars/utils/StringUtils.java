/*
 * Two small string helpers that accept null input without throwing.
 */
package com.cyvetia.photostars.utils;

public class StringUtils {

    /** "true" gives true; anything else, null included, gives false. Never returns null. */
    public static Boolean parseBoolean(String value) {
        // Comparing from the literal side keeps null from throwing. The match is case-sensitive,
        // so "TRUE" gives false.
        return Boolean.valueOf("true".equals(value));
    }

    /**
     * The part after the last separator, as in commons-lang: null for a null string, "" when the
     * string is empty, the separator is null or empty, or it is not found or ends the string.
     */
    public static String substringAfterLast(String str, String separator) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        if (separator == null || separator.isEmpty()) {
            return "";
        }
        int pos = str.lastIndexOf(separator);
        // For "a.b.c" with "." the last match is at 3, not 5-1, so the result is "c". For "a.b."
        // the match at 3 equals 4-1, so the result is "".
        if (pos == -1 || pos == str.length() - separator.length()) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

}
