package com.velbedor;

/**
 * Each result reaches Lua as a single string message.
 */
public interface SuccessFailedCallBack {
	//下面是回调函数  由于lua c++ java再多线程中可能出现问题，请在主进程中执行
	public void SuccessCallBack(String  msg);
	public void FailedCallBack(String msg);
}
