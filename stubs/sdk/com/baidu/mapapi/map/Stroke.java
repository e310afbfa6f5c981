/*
 * Stand-in for the Baidu Map SDK's Stroke (com.baidu.mapapi.map), which cannot be had here.
 * An outline width in pixels and its colour.
 */
package com.baidu.mapapi.map;

public class Stroke {

    final int strokeWidth;

    final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
