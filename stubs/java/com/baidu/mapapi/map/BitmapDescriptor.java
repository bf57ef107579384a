// Stand-in for the Baidu map SDK's marker image (the app only names the type).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
