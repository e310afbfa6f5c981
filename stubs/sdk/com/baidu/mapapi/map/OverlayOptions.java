/*
 * Stand-in for the Baidu Map SDK's OverlayOptions (com.baidu.mapapi.map), which cannot be had
 * here. Base of marker, polyline and polygon options.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
