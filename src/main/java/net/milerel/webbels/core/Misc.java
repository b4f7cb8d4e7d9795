package net.milerel.webbels.core;

/** Misc class. Messages and errors. */
public class Misc {
    /** Prints a message line.
     * @param s message */
    public static void msg(String s) {
        System.out.println(s);
    }

    /** Reports an error; it never returns to its caller.
     * @param s error message */
    public static void err(String s) {
        throw new IllegalStateException(s);
    }
}
