/*
 * Lazily creates one process-wide factory that holds one SaveFileDaoImp and a
 * SaveFileControllerImp built on it, so callers of either getter share the same DAO.
 */
package com.jaldara.gamehelper.savefile;

import com.jaldara.libs.controller.impl.SaveFileControllerImp;
import com.jaldara.libs.dao.SaveFileDao;
import com.jaldara.libs.dao.impl.SaveFileDaoImp;

/**
 * 存档控制器工厂：本地存档索引和备份/恢复控制器共用一个 DAO
 */
public class ControllerFactory {

    private static ControllerFactory instance;

    private final SaveFileDaoImp saveFileDao = new SaveFileDaoImp();

    private final SaveFileControllerImp saveFileController = new SaveFileControllerImp(saveFileDao);

    private ControllerFactory() {
    }

    /**
     * Synchronized so two threads calling it first cannot create two factories and thus two DAOs.
     */
    public static synchronized ControllerFactory getInstance() {
        if (instance == null) {
            instance = new ControllerFactory();
        }
        return instance;
    }

    public SaveFileDao getSaveFileDao() {
        return saveFileDao;
    }

    public SaveFileControllerImp getSaveFileController() {
        return saveFileController;
    }
}
