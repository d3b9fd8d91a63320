/*
 * Receives the stages of an async task whose result is a list, with failure carried in
 * AsyncBeanInfo.
 */
package com.jaldara.libs.controller.listeners;

import java.util.List;

/**
 * 列表结果的异步监听（在 UI 线程回调）
 */
public interface AsyncListener2<T> {

    void onStart();

    void onSuccess(List<T> list);

    void onFailure(AsyncBeanInfo beanInfo);

    void onCancel();
}
