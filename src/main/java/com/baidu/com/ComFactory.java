package com.baidu.com;

/**
 * Base of the factories that create IComInterface components.
 */
public abstract class ComFactory {
}
