/*
 * Receives one outcome of loading the records: the list or an error.
 */
package com.jaldara.lib.manager.db;

import com.jaldara.lib.datainterface.domain.Downloadable;

import java.util.List;

/**
 * 下载记录数据库加载监听
 */
public interface DatabaseLoadListener {

    void onLoaded(List<Downloadable> datas);

    void onError();
}
