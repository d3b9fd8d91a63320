/*
 * Manual test screen that, on creation, starts one background thread. That thread builds a
 * controller from the default options, asks it for the Titanium save of one fixed package with
 * argument 5, and unpacks it against this activity. Unpack progress is logged under the tag
 * mzw_unpack.
 */
package com.jaldara.lib.savefile.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileController;
import com.jaldara.lib.savefile.model.SaveFileDecodelistener;
import com.jaldara.lib.savefile.options.ModelOptions;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The controller work runs on a new thread rather than on the thread that calls onCreate.
		new Thread() {

			// Walks dir depth first and adds one to totalLen for each non-directory entry; a null
			// result from listFiles, as for an unreadable path, adds nothing.
			private void getFileCount(AtomicLong totalLen, File dir) {

				File[] fs = dir.listFiles();
				if (fs != null && fs.length > 0) {
					for (File f : fs) {
						if (f.isDirectory()) {
							getFileCount(totalLen, f);
						} else {
							totalLen.incrementAndGet();
						}
					}
				}
			}
			
			// Same walk as getFileCount, but it logs the running count after each file, so the
			// last log line shows the total.
			private void zip(AtomicLong currentLen, File dir){
				File[] fs = dir.listFiles();
				if (fs != null && fs.length > 0) {
					for (File f : fs) {
						if (f.isDirectory()) {
							zip(currentLen, f);
						} else {
							long len = currentLen.incrementAndGet();
							Log.i("mzw_test", "progress:"+len);
						}
					}
				}
			}

			@Override
			public void run() {

				try {
					SaveFileController controller = new SaveFileController(ModelOptions.getDefault());
					SaveFile sf = controller.getTitaniumSaveFile("com.kiloo.subwaysurf", 5);
					// Only onUnpacking does anything; the other callbacks are left empty.
					controller.unpack(sf, TestActivity.this, new SaveFileDecodelistener() {
						@Override
						public void onUnpacking(long progress, long len) {
							Log.i("mzw_unpack", "progress:"+progress+",len:"+len);
						}
						
						@Override
						public void onLoadConfig(Configuration conf) {
							
						}
						
						@Override
						public void onError(int errorCode) {
							
						}
						
						@Override
						public void onDecodeComplete(SaveFile saveFile) {
							
						}
						
						@Override
						public void onCancel() {
							
						}
					});
				} catch (Throwable e) {
					// Catching Throwable keeps any failure in this block, including Errors, from
					// escaping the thread's run method.
					e.printStackTrace();
				}
			}
		}.start();

	}
}
