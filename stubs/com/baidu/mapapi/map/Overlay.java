/*
 * Stand-in for the Baidu map SDK 2.x Overlay: the base type of what a MapView lists in
 * getOverlays().
 */
package com.baidu.mapapi.map;

public class Overlay {
}
