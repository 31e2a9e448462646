/*
 * Returns fixed string and int constants from two static and two instance methods, with no inputs
 * and no state.
 */
package com.MelriTro.PlayRivals;

public class TestPlugins  {
    public static String ReturnString() {
        return "Static String";
    }
    public String ReturnInstanceString() {
        return "Instance String";
    }
    public static int ReturnInt() {
        return 92;
    }
    public int ReturnInstanceInt() {
        return 9999;
    }
}
