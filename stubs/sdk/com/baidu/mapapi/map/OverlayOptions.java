// Stand-in for the Baidu map SDK (a renderer, which cannot be had here): options of an overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
