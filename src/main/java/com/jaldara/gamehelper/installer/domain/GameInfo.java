package com.jaldara.gamehelper.installer.domain;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;

/**
 * An installed game of the uninstall list; its data paths come from the game-data dictionary, and
 * a first path "" means it has none.
 */
public class GameInfo extends Nop {

    private static final long serialVersionUID = 1L;

    private String packageName;
    /**
     * AppScaner always sets this; a game with no dictionary entry gets an item whose only path is
     * "".
     */
    private GameDataDicItem packageDataPaths;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public GameDataDicItem getPackageDataPaths() {
        return packageDataPaths;
    }

    public void setPackageDataPaths(GameDataDicItem packageDataPaths) {
        this.packageDataPaths = packageDataPaths;
    }
}
