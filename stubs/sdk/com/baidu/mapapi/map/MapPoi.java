// Stand-in for the Baidu map SDK (a renderer, which cannot be had here): a clicked point of interest (the stand-in has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
