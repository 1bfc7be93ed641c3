/*
 * Stand-in for the map SDK's general-state listener type taken by BMapManager.init. The code only
 * passes null, and the stand-in reaches no vendor service, so it has nothing to report through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
