package com.brivofen.gota.vo.server;

/**
 * Board position in pixels as the server sends it ({x,y}); not android.graphics.Point.
 */
public class Point {
    public int x;
    public int y;

    public Point() {

    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
