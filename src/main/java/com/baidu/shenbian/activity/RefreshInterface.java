/*
 * Declares a pair of callbacks: one to start a refresh, and one to signal that it has finished.
 */
package com.baidu.shenbian.activity;

public interface RefreshInterface {
    void refresh();

    void refreshFinish();
}
