/*
 * Receives the stages of an async task that yields a single result, with progress and failure
 * carried in AsyncBeanInfo.
 */
package com.jaldara.libs.controller.listeners;

/**
 * 单个结果的异步监听（在 UI 线程回调）
 */
public interface AsyncListener<T> {

    void onStart();

    void onInitConfig();

    void onLoading(AsyncBeanInfo infoBean);

    void onSuccess(T t);

    void onFailure(AsyncBeanInfo infoBean);

    void onCancel();
}
