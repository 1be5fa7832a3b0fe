package com.chinamobile.iot.mimi.listener;

/**
 * 任务监听器
 * 
 */
public interface TaskListener {
	/**
	 * 完成异步任务后，需要完成的操作
	 * @param result 代表任务返回结果
	 */
	public void onCompletedListener(Object result);
}
