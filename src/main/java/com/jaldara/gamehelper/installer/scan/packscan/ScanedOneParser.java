/*
 * Fills in the scan bean's current package from its current file. APKs are read through the
 * package manager and other files are unpacked as GPK archives. On either path, name, version,
 * size, time and an icon kept as PNG bytes are set, and any failure instead marks the package
 * broken with the launcher icon and its file name. The package is then classed as installed or
 * not, its size is added to the matching total, and it joins the bean's package set.
 */
package com.jaldara.gamehelper.installer.scan.packscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.scan.ScanParser;
import com.jaldara.gamehelper.utils.PackageUtils;
import com.jaldara.gamehelper.utils.PinyinUtils;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.installer.gpk.utils.ParseUtils;
import com.jaldara.lib.installer.newgpk.NewZipUtils;
import com.jaldara.lib.utils.FileUtils;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ScanedOneParser implements ScanParser {
	@Override
	public InstallPackScanBean parser(InstallPackScanBean scanBean) {
		InstallPackage installPackage = scanBean.getCurrentPackage();
		installPackage.setSavePath(scanBean.getCurrentFile());
		PackageManager pm = scanBean.getContext().getPackageManager();
		try {
			if (scanBean.getCurrentFile().endsWith(".apk")) {

				// getPackageArchiveInfo returns null for an archive it can't parse, so the
				// dereference of info below throws into the catch.
				PackageInfo info = pm.getPackageArchiveInfo(
						scanBean.getCurrentFile(), 0);
				
				installPackage.setType(1);

				installPackage.setModifyTime(new File(scanBean
						.getCurrentFile()).lastModified());
				installPackage.setSize(new File(scanBean.getCurrentFile())
						.length());
				installPackage.setVersionName(String.valueOf(info.versionName));
				installPackage.setName(PackageUtils.getUninstallAPKLabel(
						scanBean.getCurrentFile(), pm));
				Drawable icon = IoUtils.getAPKIcon(scanBean.getContext(),
						scanBean.getCurrentFile());
				installPackage.setIcon(icon);
				installPackage.setPackageName(info.packageName);

				// The icon is rendered to a bitmap and kept as PNG bytes; the quality value 100 is
				// ignored for PNG, which is lossless.
				Bitmap bitmap = drawableToBitmap(icon);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.PNG, 100, baos);
				installPackage.setIconBytes(baos.toByteArray());

			} else {
				
				GameItem gameItem = new GameItem();
				gameItem.setSavePath(scanBean.getCurrentFile());
				
				// parseGpk returns null when the archive is missing or can't be read, so the next
				// dereference of mainifest throws and the package ends up marked broken.
				Mainifest mainifest = parseGpk(scanBean.getContext(),scanBean.getCurrentFile());
				installPackage.setModifyTime(new File(scanBean
						.getCurrentFile()).lastModified());
				installPackage.setSavePath(scanBean.getCurrentFile());
				installPackage.setSize(new File(scanBean.getCurrentFile())
						.length());
				installPackage.setVersionName(String.valueOf(mainifest
						.getVersionName()));
				installPackage.setName(mainifest.getAppName());
				installPackage.setIcon(new BitmapDrawable(mainifest.getIcon()));
				installPackage.setPackageName(mainifest.getPackageName());
				installPackage.setType(2);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mainifest.getIcon().compress(CompressFormat.PNG, 100, baos);
				installPackage.setIconBytes(baos.toByteArray());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The fallback name is the text after the last slash, e.g. /sdcard/games/a.gpk gives
			// a.gpk; with no slash, lastIndexOf gives -1 and the whole path is kept.
			int start = scanBean.getCurrentFile().lastIndexOf("/");
			String nameStr = scanBean.getCurrentFile().substring(start + 1);
			installPackage.setBroken(true);
			installPackage.setIcon(scanBean.getContext().getResources()
					.getDrawable(R.drawable.ic_launcher));
			installPackage.setName(nameStr);
			Bitmap bit = BitmapFactory.decodeResource(scanBean.getContext()
					.getResources(), R.drawable.ic_launcher);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bit.compress(CompressFormat.PNG, 100, baos);
			installPackage.setIconBytes(baos.toByteArray());

		}

		try {
			// A package the package manager knows is treated as installed (install type 1, old
			// package); a NameNotFoundException gives install type 2. The size goes to the
			// matching total.
			pm.getPackageInfo(installPackage.getPackageName(), 0);
			installPackage.setInstallType(1);
			installPackage.setOldPackage(true);
			
			// Setting the size when the total is zero and adding otherwise give the same sum: 0,
			// then 30 MB, then 20 MB yields 30 MB and then 50 MB.
			if(scanBean.getInstalledPackSize()==0){
				scanBean.setInstalledPackSize(installPackage.getSize());
			}else{
				scanBean.setInstalledPackSize(scanBean.getInstalledPackSize()+installPackage.getSize());
			}
			
		} catch (NameNotFoundException e) {
			installPackage.setInstallType(2);
			if(scanBean.getUninstalledPackSize()==0){
				scanBean.setUninstalledPackSize(installPackage.getSize());
			}else{
				scanBean.setUninstalledPackSize(scanBean.getUninstalledPackSize()+installPackage.getSize());
			}
			
			e.printStackTrace();
		}

		try {
			// If cn2FirstSpell fails on a name, only the first letter stays unset; the package is
			// still added.
			char firstSpell = PinyinUtils.cn2FirstSpell(installPackage
					.getName());
			installPackage.setFistNameChar(firstSpell);

		} catch (Exception e) {
			e.printStackTrace();
		}

		scanBean.getPackageList().add(installPackage);

		return scanBean;
	}

	public Bitmap drawableToBitmap(Drawable drawable) {
		// Intrinsic sizes are -1 for drawables with no fixed size, and createBitmap throws for
		// sizes of zero or below, which the caller's catch turns into a broken package.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();

		// Translucent drawables get ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565
		// at two bytes per pixel.
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public Mainifest parseGpk(Context context, String gpkPath) {
		Mainifest mainifest = null;

		try {
			// Entries are unpacked into a fresh folder, named by the current time in milliseconds,
			// under android/data/<this package>/gpk on external storage.
			String path = Environment
					.getExternalStorageDirectory()
					.getAbsolutePath()
					.concat("/android/data/").concat(context.getPackageName())
					.concat("/gpk/");
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File gpkFile = new File(gpkPath);
			if (!gpkFile.exists()) {
				return null;
			}

			String name = String.valueOf(System.currentTimeMillis());
			File saveFile = new File(file, name);
			if (saveFile.exists()) {
				FileUtils.deleteFile(saveFile);
			}

			// Only mainifest.dat and icon.png are extracted, and both are then read from inside
			// saveFile.
			NewZipUtils.zipToFile(gpkFile.getAbsolutePath(),
					saveFile.getAbsolutePath(), "mainifest.dat");
			NewZipUtils.zipToFile(gpkFile.getAbsolutePath(),
					saveFile.getAbsolutePath(), "icon.png");

			String configPath = saveFile.getAbsolutePath().concat(
					"/mainifest.dat");
			String readFile = FileUtils.readFile(configPath);

			// The config text is decoded by Base.decode, decrypted by SecurityUtils, read as GBK
			// text and parsed from JSON into the manifest.
			byte[] decode = Base.decode(readFile);

			decode = SecurityUtils.decrypt(decode);
			String configJson = new String(decode, "gbk");

			mainifest = ParseUtils.jsonTransMainifest(configJson);

			mainifest.setAppSize(gpkFile.length());
			String gpkIconPath = saveFile.getAbsolutePath().concat("/icon.png");
			Bitmap bm = null;
			try {
				bm = BitmapFactory.decodeFile(gpkIconPath);
				mainifest.setIcon(bm);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The two extracted files are deleted before saveFile, because File.delete fails on a
			// directory that still has entries.
			File f = new File(gpkIconPath);
			f.delete();
			File cfile = new File(configPath);
			cfile.delete();
			saveFile.delete();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return mainifest;

	}

}
