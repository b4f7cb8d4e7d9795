package net.milerel.webbels.core;

/** Point class. A cell as one index, column by column as in State: c = size*x + y. */
public class Point {
    public static int encode(int x, int y, int size) {
        return size * x + y;
    }

    public static int decodeX(int c, int size) {
        return c / size;
    }

    public static int decodeY(int c, int size) {
        return c % size;
    }
}
