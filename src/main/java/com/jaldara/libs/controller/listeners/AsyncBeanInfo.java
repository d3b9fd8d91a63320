/*
 * Holds an async task's progress, as current out of count, or its failure message and exception.
 */
package com.jaldara.libs.controller.listeners;

/**
 * 异步任务的进度或失败信息
 */
public class AsyncBeanInfo {

    public long current;

    public long count;

    public String strMsg;

    public Throwable throwable;
}
