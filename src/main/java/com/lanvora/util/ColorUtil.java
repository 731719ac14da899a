package com.lanvora.util;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** Turns '&' colour and format codes into the server's '§' codes. */
    public static String translate(String text) {
        // Only codes 0-9, a-f, k-o and r, in either case; any other '&' stays.
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
