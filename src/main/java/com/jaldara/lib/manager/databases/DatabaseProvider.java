/*
 * Record storage for T: call init on a file first, then save, update, delete or query, and close
 * last.
 */
package com.jaldara.lib.manager.databases;

import android.content.Context;

import java.util.List;

/**
 * 下载记录的存储
 */
public interface DatabaseProvider<T> {

    void init(Context context, String file);

    void save(T object);

    void update(T object);

    void delete(T object);

    List<T> queryAll();

    T query(Object id);

    void close();
}
