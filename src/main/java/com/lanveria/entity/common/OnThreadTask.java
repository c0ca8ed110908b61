package com.lanveria.entity.common;

/**
 * ThreadTask 的任务：onThreadRun 在工作线程上运行，之后 onAfterUIRun 在 UI 线程上运行；
 * 等待框被取消（返回键）时 onUIBackPressed 在 UI 线程上运行。
 */
public interface OnThreadTask {
	public void onThreadRun();

	public void onAfterUIRun();

	public void onUIBackPressed();
}
