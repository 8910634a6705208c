/*
 * Stand-in for the Baidu map SDK 2.x PopupOverlay: the bubble shown over a tapped item. This
 * MapView draws no bubbles, so hiding one has nothing to do.
 */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

    public void hidePop() {
    }
}
