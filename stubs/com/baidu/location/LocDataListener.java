/*
 * Stand-in for the location SDK's data listener (com.baidu.location.LocDataListener): receives
 * each location LocationServer reads, as a string.
 */
package com.baidu.location;

public interface LocDataListener {
    void onReceive(String info);
}
