/*
 * Stand-in for the Baidu Map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), which cannot
 * be had here. The app never asks for a forward geocode, so it carries nothing.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
