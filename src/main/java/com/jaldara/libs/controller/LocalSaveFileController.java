/*
 * Interface fields are implicitly public static final, so every implementation shares one DAO and
 * one single-thread executor, which runs queued tasks one at a time in submission order.
 */
package com.jaldara.libs.controller;

import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.libs.dao.SaveFileDao;
import com.jaldara.libs.dao.impl.SaveFileDaoImp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地存档列表控制器
 */
public interface LocalSaveFileController {

    SaveFileDao dao = new SaveFileDaoImp();

    ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    void excute();

    void readGsv(File gsvFile, DirType dirType);
}
