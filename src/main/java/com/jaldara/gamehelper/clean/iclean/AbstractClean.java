/*
 * Deletes a list of rows on a pool thread and reports to the registered listeners through a
 * main-looper Handler. clean and cleanAll both go through start, which first posts onStart and
 * then runs the loop on the pool. Subclasses supply delete and may call onPath while it runs.
 * Every callback is posted to the same Handler, so listeners see onStart, then the progress calls,
 * then onEnd, in that order.
 */
package com.jaldara.gamehelper.clean.iclean;

import android.os.Handler;
import android.os.Looper;

import com.jaldara.gamehelper.clean.listener.CleanListener;
import com.jaldara.lib.utils.ThreadPoolFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deletes the given rows one after another on a pool thread; listeners are called on the UI
 * thread.
 */
public abstract class AbstractClean<T> implements IClean<T> {

    private Set<CleanListener> listeners = new HashSet<CleanListener>();
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the pool thread sees a stop set from the UI thread; it is read before each row,
     * so the row being deleted finishes. start never clears it, so after stop(true) a new clean
     * deletes nothing until stop(false).
     */
    protected volatile boolean mStop;

    /**
     * Deletes one row and returns the bytes it freed.
     */
    protected abstract long delete(T item);

    @Override
    public void registerListener(CleanListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clean(List<T> list) {
        start(list);
    }

    @Override
    public void cleanAll(List<T> list) {
        start(list);
    }

    @Override
    public void stop(boolean stop) {
        mStop = stop;
    }

    /**
     * Tells the listeners which path is being deleted.
     */
    protected void onPath(final String path) {
        handler.post(new Runnable() {
            public void run() {
                for (CleanListener l : listeners) {
                    l.onProgress(path);
                }
            }
        });
    }

    private void start(final List<T> list) {
        handler.post(new Runnable() {
            public void run() {
                for (CleanListener l : listeners) {
                    l.onStart();
                }
            }
        });
        ThreadPoolFactory.defaultInstance().execute(new Runnable() {
            public void run() {
                final int total = list.size();
                int done = 0;
                for (final T item : list) {
                    if (mStop) {
                        break;
                    }
                    final long size = delete(item);
                    // Copied into a final for the posted runnable because done keeps changing; for
                    // 3 rows listeners get 1 of 3, 2 of 3, 3 of 3.
                    final int current = ++done;
                    handler.post(new Runnable() {
                        public void run() {
                            for (CleanListener l : listeners) {
                                l.onProgress(item, total, current, size);
                            }
                        }
                    });
                }
                // A stop after 2 of 3 rows gives CODE_CLEAN_STOP; an empty list gives 0 == 0 and
                // so CODE_CLEAN_END.
                final int endCode = done == total ? CODE_CLEAN_END : CODE_CLEAN_STOP;
                handler.post(new Runnable() {
                    public void run() {
                        for (CleanListener l : listeners) {
                            l.onEnd(endCode);
                        }
                    }
                });
            }
        });
    }
}
