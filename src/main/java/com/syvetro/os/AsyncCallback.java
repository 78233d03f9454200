/*
 * A single-method callback that receives one typed result of an asynchronous operation.
 */
package com.syvetro.os;

/**
 * 异步操作完成后的回调，在主线程以操作结果调用
 */
public interface AsyncCallback<T> {
	void run(T result);
}
