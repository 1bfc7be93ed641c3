/*
 * A single action with no arguments, used by the location timer to trigger a new fetch.
 */
package com.baidu.shenbian.location;

public interface ICommand {
    void exec();
}
