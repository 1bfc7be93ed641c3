package com.baidu.net;

import android.content.Context;

/**
 * @brief NetContext
 * @details
 * 实例化该类，主要制定一个Context对象。
 * 该Context可以为Application，Service，Activity
 */
public class NetContext {
	/* protected data */
	
	/**
	 * @brief 任务管理对象
	 */
	protected HttpTaskScheduler mTaskScheduler = null;
	/**
	 * @brief 配置对象
	 */
	protected ConfigManager mConfigManager = null;
	/**
	 * @brief Activity／Service／Application上下文
	 */
	protected Context mContext = null;
	
	/* constructor */
	
	/**
	 * 构造一个NetContext对象
	 * @param context is 运行context（不能为空值）
	 * @throws IllegalArgumentException
	 */
	public NetContext(Context context) throws IllegalArgumentException {
		// Fails early, because getContext() is expected to return a usable context.
		if(context == null) {
			throw new IllegalArgumentException("context cannot be null");
		} else {
			mContext = context;
		}
		// The config manager must exist before the scheduler is built, because the scheduler
		// constructor registers itself with it.
		mConfigManager = new ConfigManager();
		mTaskScheduler = new HttpTaskScheduler(this);
	}
	
	/* public methods */
	
	/**
	 * 获取任务管理对象HttpTaskScheduler，通过该对象来实现异步，同步连接。
	 * @see HttpTaskScheduler
	 * @return 返回任务管理对象
	 */
	public HttpTaskScheduler getTaskScheduler() {
		return mTaskScheduler;
	}
	
	/**
	 * 获取配置管理对象ConfigManager，通过该对象来设置相关连接参数。
	 * @see ConfigManager
	 * @return
	 */
	public ConfigManager getConfigManager() {
		return mConfigManager;
	}
	
	/**
	 * 获取上下文对象
	 * @return 返回上下文对象
	 */
	public Context getContext() {
		return mContext;
	}
	
}
