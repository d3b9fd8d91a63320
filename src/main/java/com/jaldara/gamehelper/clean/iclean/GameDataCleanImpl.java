package com.jaldara.gamehelper.clean.iclean;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.utils.FileUtils;

import java.io.File;

/**
 * Deletes the data folders of leftover games; protected roots are never touched.
 */
public class GameDataCleanImpl extends AbstractClean<GameDataDicItem> {

    @Override
    public void stop(boolean stop) {
        super.stop(stop);
        // The flag also goes to FileUtils, because mStop is only read between rows.
        FileUtils.stopDel(stop);
    }

    @Override
    protected long delete(GameDataDicItem item) {
        for (String path : item.getDatapaths()) {
            // Paths that FileUtils.containPath matches are skipped and not reported.
            if (FileUtils.containPath(path)) {
                continue;
            }
            onPath(path);
            FileUtils.delete(path, new FileUtils.Callback() {
                @Override
                public void callback(Object deleted) {
                    onPath(deleted.toString());
                }
            });
            // FileUtils.delete empties a folder; the folder itself goes too
            new File(path).delete();
        }
        // Returns the item's recorded size, even when a path was skipped or not fully deleted.
        return item.getSize();
    }
}
