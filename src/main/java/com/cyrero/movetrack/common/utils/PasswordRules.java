/*
 * Checks for guessable passwords; null never counts as weak.
 */
package com.cyrero.movetrack.common.utils;

/**
 * Rules for passwords that pass the format check but are too easy to guess. Each method returns
 * true when the password must be rejected.
 */
public class PasswordRules {

    /**
     * True when the whole password repeats one short block: "aaaaaaaa", "abababab", "12341234".
     */
    public static boolean hasWeakPattern(String password) {
        // matches needs the whole string, and \\1+ requires at least one more copy of the block,
        // so "abab" matches but "abcab" does not.
        return password != null && password.matches("(.+?)\\1+");
    }

    /**
     * True when the whole password is a plain run up or down: "12345678", "abcdefgh", "87654321".
     */
    public static boolean hasSimplePattern(String password) {
        if (password == null || password.length() < 2) {
            return false;
        }
        String s = password.toLowerCase();
        // After lower-casing, the first two characters fix the direction, e.g. "9876" gives step
        // -1. Even a two-character run such as "12" is rejected.
        int step = s.charAt(1) - s.charAt(0);
        if (step != 1 && step != -1) {
            return false;
        }
        for (int i = 2; i < s.length(); i++) {
            if (s.charAt(i) - s.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }
}
