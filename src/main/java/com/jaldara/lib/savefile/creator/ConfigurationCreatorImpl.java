/*
 * Builds the Configuration stored in a new backup by combining the SaveFile's fields, the
 * installed package's label and icon, and the current device's build and display properties.
 * create fills five attribute objects and attaches them to one Configuration. toPng draws the icon
 * drawable into PNG bytes, which create then Base64-encodes into the file attribute. If the
 * package is not installed, the SaveFile's own appName and an empty icon are used.
 */
package com.jaldara.lib.savefile.creator;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.domain.attrs.Author;
import com.jaldara.lib.savefile.domain.attrs.EnvAttribute;
import com.jaldara.lib.savefile.domain.attrs.FileAttribute;
import com.jaldara.lib.savefile.domain.attrs.GameAttribute;
import com.jaldara.lib.savefile.domain.attrs.GeneralAttribute;
import com.jaldara.lib.savefile.utils.Base64;
import com.jaldara.lib.savefile.utils.SaveFileConstants;
import com.jaldara.lib.savefile.utils.SaveFileUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * Takes title, description, package, versions and author from the save file, and the game's
 * label and icon from the installed package.
 */
public class ConfigurationCreatorImpl implements ConfigurationCreator {

    @Override
    public Configuration create(Context context, SaveFile saveFile) {
        PackageManager pm = context.getPackageManager();
        String appName = saveFile.getAppName();
        // Stays empty if the package lookup fails, so the file attribute's icon is an empty string
        // rather than null.
        String icon = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(saveFile.getPackageName(), 0);
            // The installed label replaces the save file's appName only when the lookup succeeds.
            // A NameNotFoundException skips both assignments, leaving appName and icon as
            // initialised above.
            appName = String.valueOf(pm.getApplicationLabel(info));
            icon = Base64.encode(toPng(pm.getApplicationIcon(info)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        GameAttribute game = new GameAttribute();
        game.setName(appName);
        game.setPackageName(saveFile.getPackageName());
        game.setVersionCode(saveFile.getVersionCode());
        game.setVersionName(saveFile.getVersionName());

        // One clock read feeds both createTime and createDate, so the two always describe the same
        // instant.
        long now = System.currentTimeMillis();
        FileAttribute file = new FileAttribute();
        file.setCreateTime(now);
        file.setCreateDate(SaveFileUtils.formatDate(new Date(now)));
        file.setName(saveFile.getTitle());
        file.setDescription(saveFile.getDescription());
        file.setShortDesc(saveFile.getShortDesc());
        file.setIcon(icon);

        Author author = new Author();
        author.setName(saveFile.getAuthor());
        author.setMail(saveFile.getMail());
        author.setUid(saveFile.getUid());

        EnvAttribute env = new EnvAttribute();
        env.setBrand(Build.BRAND);
        env.setModel(Build.MODEL);
        env.setSystemCore(Build.FINGERPRINT);
        env.setCpu(SaveFileUtils.getCpuType());
        env.setSdk(Build.VERSION.SDK_INT);
        env.setDensity(context.getResources().getDisplayMetrics().densityDpi);

        GeneralAttribute general = new GeneralAttribute();
        general.setGsvVersion(SaveFileConstants.VERSION_GSV);

        Configuration configuration = new Configuration();
        configuration.setGameAttribute(game);
        configuration.setFileAttribute(file);
        configuration.setAuthor(author);
        configuration.setEnvAttribute(env);
        configuration.setGeneralAttribute(general);
        return configuration;
    }

    private static byte[] toPng(Drawable drawable) {
        // Drawables with no intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size, so such a drawable becomes a 1x1 image.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw. The default bounds are empty, so without this call
        // nothing would be painted.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality hint 100 has no effect. The resulting bytes become the
        // Base64 icon text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
