/*
 * Contract of a game-data scanner that reports through CleanListener: scan walks a path, hasData
 * looks up one package's data entry, stop halts the run and isEnd says whether it has ended.
 */
package com.jaldara.gamehelper.clean.iscan;

import android.content.Context;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.listener.CleanListener;

import java.io.Serializable;

public interface IScan extends Serializable {

    public void registerListener(CleanListener listener);

    public void unregisterListener(CleanListener listener);

    public void scan(Context context, String path);

    public GameDataDicItem hasData(Context context, String packageName);

    public void stop(boolean stop);

    public boolean isEnd();
}
