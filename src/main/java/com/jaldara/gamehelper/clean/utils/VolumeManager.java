/*
 * Fills storage-usage rows with a volume's name, used size, free size and a percentage bar, and
 * starts a long spin animation on an icon. initCleanProgress picks the volume from the row's own
 * view id (the data directory, the inner storage or the external storage) and hands its total and
 * free bytes to setProgress. Two thresholds are read from integer resources on the first call and
 * kept in static fields for later calls. A row whose volume is absent is hidden, and a row with
 * any other id is left untouched.
 */
package com.jaldara.gamehelper.clean.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.lib.utils.SDCardUtils;

import java.io.File;

public class VolumeManager {

	/**
	 * Percentage at or above which the busy bar replaces the normal bar; -1 means it has not yet
	 * been read from resources.
	 */
	private static int volume_space_full_standard =-1;


	/**
	 * Read from resources once, together with the full-space threshold; -1 means it has not yet
	 * been read.
	 */
	private static int volume_abs_between_rom_and_innersd=-1;

	public VolumeManager() {

	}

	@SuppressLint("NewApi")
	public static void initCleanProgress(Context context,View progressLayout) {
		if(volume_abs_between_rom_and_innersd==-1){
			volume_abs_between_rom_and_innersd=context.getResources().getInteger(R.integer.volume_abs_between_rom_and_innersd);
		};

		if(volume_space_full_standard==-1){
			volume_space_full_standard=context.getResources().getInteger(R.integer.volume_space_full_standard);
		};
		View pLayout=progressLayout.findViewById(R.id.mzw_space_progressbar_layout);
		TextView typeTV=(TextView) progressLayout.findViewById(R.id.mzw_space_type);
		TextView usedTV=(TextView) progressLayout.findViewById(R.id.mzw_space_used);
		TextView unusedTV=(TextView) progressLayout.findViewById(R.id.mzw_space_unused);
		long totalSpace = 0;
		long freeSpace=0;
		// The id of the row passed in, not the id of a child, decides which volume is measured.
		switch (progressLayout.getId()) {
		case R.id.mzw_space_rom:
			// When SDCardUtils.isRomEqualsInnersd reports true, the data row is hidden and nothing
			// is measured or labelled.
			if(SDCardUtils.isRomEqualsInnersd(context)){
				if(progressLayout!=null){
					progressLayout.setVisibility(View.GONE);
				};
				break;
			};
				totalSpace=Environment.getDataDirectory().getTotalSpace();
				freeSpace=Environment.getDataDirectory().getFreeSpace();
				typeTV.setText(context.getResources().getString(R.string.mzw_space_rom));
				setProgress(context,pLayout,usedTV,unusedTV,totalSpace,freeSpace);
				progressLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mzw_space_inner:
			SDCardUtils.StorageDriectory innerSD=SDCardUtils.getInnerStorageDirectory(context, true);
			// A null directory or an empty path hides the row instead of measuring it.
			if(innerSD==null||TextUtils.isEmpty(innerSD.getPath())){
				if(progressLayout!=null){
					progressLayout.setVisibility(View.GONE);
				};
				break;
			};
			File f=new File(innerSD.getPath());
			totalSpace=f.getTotalSpace();
			freeSpace=f.getFreeSpace();
			typeTV.setText(context.getResources().getString(R.string.mzw_space_inner));
			setProgress(context,pLayout,usedTV,unusedTV,totalSpace,freeSpace);
			progressLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mzw_space_external:
			SDCardUtils.StorageDriectory exSD=SDCardUtils.getExStorageDirectory(context,true);
			if(exSD==null||TextUtils.isEmpty(exSD.getPath())){
				if(progressLayout!=null){
					progressLayout.setVisibility(View.GONE);
				};
				break;
			};
			File ex=new File(exSD.getPath());
			totalSpace=ex.getTotalSpace();
			freeSpace=ex.getFreeSpace();
			typeTV.setText(context.getResources().getString(R.string.mzw_space_ex_sd));
			setProgress(context,pLayout,usedTV,unusedTV,totalSpace,freeSpace);
			progressLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		
		}
	}



	private static void setProgress(Context context,View pLayout, TextView used,
			TextView unused, long totalSpace, long freeSpace) {
		int progress = 0;
		if(totalSpace!=0){
			// Used share as a whole percentage rounded down: total 1000 and free 250 give
			// 750*100/1000 = 75. A zero total leaves progress at 0 and avoids the division.
			progress =(int)(( totalSpace -freeSpace) * 100 / (totalSpace));
		};
		ProgressBar pFree=(ProgressBar) pLayout.findViewById(R.id.mzw_space_progressbar);
		ProgressBar pBusy=(ProgressBar) pLayout.findViewById(R.id.mzw_space_progressbar_busy);
		// Exactly one of the two bars is shown, and both use a maximum of 100, so the busy bar
		// takes over once usage reaches the resource threshold.
		if(progress>=volume_space_full_standard){
			pBusy.setVisibility(View.VISIBLE);
			pBusy.setMax(100);
			pBusy.setProgress(progress);
			pFree.setVisibility(View.GONE);
		}else{
			pBusy.setVisibility(View.GONE);
			pFree.setVisibility(View.VISIBLE);
			pFree.setMax(100);
			pFree.setProgress(progress);
		};
		used.setText(context.getResources().getString(
				R.string.mzw_space_used,
				Formatter.formatFileSize(context,
						(totalSpace - freeSpace))));
		unused.setText(context.getResources().getString(R.string.mzw_space_unused,
				Formatter.formatFileSize(context, freeSpace)));
	}


	/**
	 * 功能：开始动画模拟搜索进度
	 */
	public static RotateAnimation initCleanAnimation(View animationIcon){
		// The pivot is the view's centre. The view must already be laid out, or width and height
		// are 0 and it turns about its top-left corner.
		float pivotX = animationIcon.getWidth() / 2.0f;
		float pivotY = animationIcon.getHeight() / 2.0f;
		// 180000 degrees over 200000 ms is 500 full turns at 2.5 turns per second. setFillAfter
		// keeps the last angle when it ends, and the animation is returned so the caller can hold
		// it.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 180000, pivotX, pivotY);
		rotateAnimation.setDuration(200000); 
		rotateAnimation.setFillAfter(true); 
		
		animationIcon.startAnimation(rotateAnimation);  
		return rotateAnimation;
	}
}
