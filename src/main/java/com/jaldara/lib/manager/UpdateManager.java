/*
 * Keeps two lists of installed, non-system apps that have newer versions available: pending
 * updates and ignored updates. postDatas starts a background thread. If the last server query was
 * under an hour ago, the thread reloads serialized GameItem records from a cache directory.
 * Otherwise, on Wi-Fi, it clears that cache and posts the installed packages in batches as
 * Base64-encoded JSON. Network results go through filte in onCompleting, which drops items that
 * are not newer or not installed and writes the cache. onComplete then sorts items into the two
 * lists according to whether their package name is stored in the "neglectUpdate" preferences.
 * ignore and cancelIgnore move beans between the lists and keep those preferences in step, and
 * each list change notifies the optional adapter.
 */
package com.jaldara.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.dao.GameItemDao;
import com.jaldara.lib.datainterface.domain.DownloadPaths;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.datainterface.domain.ResponseResult;
import com.jaldara.lib.datainterface.utils.NetworkUtils;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.ScrollCallback;
import com.jaldara.lib.utils.constants.Paths;
import com.jaldara.lib.utils.core.security.SecurityUtils;
import com.jaldara.lib.view.Notifyable;
import com.nostra13.universalimageloader.utils.ImageUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements SimpleHttpListener so that the GameItemDao built in postUpdate reports its results
 * straight back to this instance.
 */
public class UpdateManager implements SimpleHttpListener<GameItem> {
    protected static final String TAG = "updatemanager";
    private Notifyable adapter;
    private Context context;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the manager; onLoaded posts its list changes here instead of running them on
     * PostDataThread.
     */
    private Handler handler;
    /**
     * Preferences file that holds only "querytime", the timestamp used to limit server queries to
     * one per hour.
     */
    private String presName = "mzw_updates";
    private UpdateListener listener;
    /**
     * An ignored update is stored with its package name as both key and value; whether that key is
     * present decides which list a result joins.
     */
    private SharedPreferences updatePrefs;
    private String url;
    private List<ManagerBean> updateDatas;
    /**
     * Receives every item filte finds installed, whether or not it is newer; repeated calls append
     * without removing duplicates.
     */
    private List<GameItem> installDatas;
    private List<ManagerBean> neglectUpdateDatas;

    /**
     * ctx is used only to open the preferences; the context field stays null until postDatas runs,
     * so filte and onLoaded rely on postDatas having been called first.
     */
    public UpdateManager(Context ctx, String url, UpdateListener listener) {
        super();
        this.url = url;
        handler = new Handler();

        updateDatas = new ArrayList<>();
        neglectUpdateDatas = new ArrayList<>();

        installDatas = new ArrayList<>();
        this.listener = listener;
        updatePrefs = ctx.getSharedPreferences("neglectUpdate", Context.MODE_PRIVATE);
    }

    /**
     * Removes the package from both lists, since it may sit in either one.
     */
    public void removeUpdate(String packagename) {
        removeUpdate(packagename, updateDatas);
        removeUpdate(packagename, neglectUpdateDatas);
    }

    /**
     * Removes only the first bean whose GameItem has the given package name. The adapter is
     * notified only when something was removed. A cast failure or null package name is caught and
     * ends the search.
     */
    private void removeUpdate(String packagename, List<ManagerBean> beans) {

        try {
            ManagerBean bean = null;
            for (ManagerBean item : beans) {
                GameItem gameItem = (GameItem) item.getItem();
                if (gameItem.getPackagename().equals(packagename)) {
                    bean = item;
                    break;
                }
            }
            if (bean != null) {

                beans.remove(bean);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only on beans found in updateDatas, by ManagerBean equality. If the bean is already in
     * the ignored list, it is just taken out of updateDatas, no preference is written and the
     * adapter is not notified.
     */
    public void ignore(ManagerBean bean) {
        if (updateDatas.contains(bean)) {
            updateDatas.remove(bean);
            if (!neglectUpdateDatas.contains(bean)) {

                SharedPreferences.Editor editor = updatePrefs.edit();
                GameItem item = (GameItem) bean.getItem();
                editor.putString(item.getPackagename(), item.getPackagename());
                // commit writes synchronously, so the ignored flag is on disk before the lists
                // change.
                editor.commit();
                neglectUpdateDatas.add(bean);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Searches pending updates before ignored ones and returns the first match, or null when
     * neither list has the package or a lookup throws.
     */
    public ManagerBean getBean(String packagename) {

        try {
            for (ManagerBean item : updateDatas) {
                GameItem gameItem = (GameItem) item.getItem();
                if (gameItem.getPackagename().equals(packagename)) {
                    return item;
                }
            }

            for (ManagerBean item : neglectUpdateDatas) {
                GameItem gameItem = (GameItem) item.getItem();
                if (gameItem.getPackagename().equals(packagename)) {
                    return item;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the first installed record for the package, or null; installDatas may hold
     * duplicates, but they share the package name.
     */
    public GameItem getInsatlledBean(String packagename) {
        try {
            for (GameItem item : installDatas) {

                if (item.getPackagename().equals(packagename)) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Mirror of ignore: deletes the preference key and moves the bean back to updateDatas, but
     * only when it is not already there.
     */
    public void cancelIgnore(ManagerBean bean) {
        if (neglectUpdateDatas.contains(bean)) {
            neglectUpdateDatas.remove(bean);
            if (!updateDatas.contains(bean)) {

                SharedPreferences.Editor editor = updatePrefs.edit();
                GameItem item = (GameItem) bean.getItem();
                editor.remove(item.getPackagename());
                editor.commit();
                updateDatas.add(bean);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setAdapter(Notifyable adpater) {
        this.adapter = adpater;
    }

    /**
     * Decides between the local cache and a fresh server query, using the "querytime" throttle.
     */
    private class PostDataThread extends Thread {
        private Context context;

        public PostDataThread(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void run() {
            try {
                SharedPreferences sharedPres = context.getSharedPreferences(presName, Context.MODE_PRIVATE);
                // A missing key gives 0, so cost is huge and the first run always takes the
                // network branch.
                long time = sharedPres.getLong("querytime",0);
                long cost = System.currentTimeMillis() - time;
                // 1 * 60 * 60 * 1000 = 3,600,000 ms. A query 30 minutes ago gives cost 1,800,000,
                // so the cache is read. A clock moved backwards gives a negative cost, which also
                // reads the cache.
                if (cost <= 1 * 60 * 60 * 1000) {
                    readFromFile();
                } else if (GeneralUtils.isWifiEnable(context)) {
                    // The timestamp is saved before any batch is sent, so a failed request still
                    // holds off the next query for an hour.
                    SharedPreferences.Editor editor = sharedPres.edit();
                    editor.putLong("querytime", System.currentTimeMillis());
                    editor.commit();
                    // Cached records are deleted first; filte writes them again from the new
                    // response in onCompleting.
                    deleteTempFile();
                    final PackageManager pm = context.getPackageManager();
                    final String pkg = context.getPackageName();
                    List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
                    // non-system packages are posted in batches of this size
                    final int LIMIT = 10;
                    ArrayList<PackageInfo> items = null;
                    for (PackageInfo pinfo : installedPackages) {
                        // Skips system apps and this app's own package.
                        if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
                                && !pinfo.packageName.equals(pkg)) {
                            if (items == null) {
                                items = new ArrayList<PackageInfo>(LIMIT);
                            }
                            items.add(pinfo);
                            // With 23 eligible packages, batches of 10 and 10 are sent here and
                            // the remaining 3 go out after the loop. Setting items to null means
                            // each batch gets a new list.
                            if (items.size() == LIMIT) {
                                postUpdate(context, items);
                                items = null;
                            }
                        }
                    }
                    if (items != null && items.size() > 0) {
                        postUpdate(context, items);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores ctx in the field that filte and onLoaded later use for PackageManager lookups.
     */
    public void postDatas(Context ctx) {
        this.context = ctx;
        new PostDataThread(ctx).start();
    }

    /**
     * Deserializes each file in the cache directory as a GameItem. Unreadable files are logged and
     * skipped. When the directory is missing or empty, onLoaded is not called and the listener
     * gets no callback.
     */
    private void readFromFile() {
        try {
            // If "path_updates" is not configured, new File(null) throws NullPointerException,
            // which the outer catch swallows.
            String path_updates = (String) MzwConfig.getInstance().getValue("path_updates");
            File dir = new File(path_updates);
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    ArrayList<GameItem> items = new ArrayList<>();
                    for (File file : files) {
                        ObjectInputStream ois = null;
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file);
                            ois = new ObjectInputStream(in);
                            GameItem item = (GameItem) ois.readObject();
                            items.add(item);

                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // Closing the ObjectInputStream also closes the FileInputStream under
                            // it, so the raw stream is closed only when the wrapper was never
                            // created.
                            if (ois != null) {
                                try {
                                    ois.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else if (in != null) {
                                try {
                                    in.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    onLoaded(items);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the direct entries of the cache directory; delete returns false for a non-empty
     * subdirectory and the result is ignored.
     */
    private void deleteTempFile() {
        try {
            String path_updates = (String) MzwConfig.getInstance().getValue("path_updates");
            File dir = new File(path_updates);
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {

                    for (File file : files) {
                        file.delete();
                    }

                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds device and client fields to the query string. Only brand and model are URL-encoded
     * here; the other values are copied as they come from MzwConfig.
     */
    private void initGeneralParams(HashMap<String, Object> gameUpdateParams) {
        try {
            MzwConfig config = MzwConfig.getInstance();
            gameUpdateParams.put("brand", URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
            gameUpdateParams.put("model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            gameUpdateParams.put("mzwversion", config.getValue("mzwversion"));
            // 手机系统版本
            gameUpdateParams.put("sysversion", String.valueOf(android.os.Build.VERSION.SDK_INT));
            gameUpdateParams.put("cpu", config.getValue("cpu"));
            gameUpdateParams.put("density", config.getValue("density"));
            gameUpdateParams.put("source", MzwConfig.SOURCE);
            try {
                // The saved language setting indexes CommonUtil.LANGUAGE_CATEGORY and defaults to
                // 0. A failed cast or a bad index skips only the "locale" parameter.
                Integer language = (Integer) config.getValue("change_language");
                if (language == null) {
                    language = 0;
                }
                Locale locale = CommonUtil.LANGUAGE_CATEGORY[language];
                String languageName = locale.getLanguage();
                String country = locale.getCountry();
                country = country.toLowerCase();
                // The country is sent in lower case: a locale with country "US" gives "us", and a
                // "zh" locale with no country falls back to "cn".
                if (TextUtils.isEmpty(country) && languageName.contains("zh")) {
                    country = "cn";
                }
                gameUpdateParams.put("locale", country);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Device details travel in the URL query, and the package list goes in the POST body under
     * "update".
     */
    private void postUpdate(Context context, final List<PackageInfo> pinfos) {
        // Nothing is sent unless Wi-Fi is enabled.
        if (GeneralUtils.isWifiEnable(context)) {
            String urlPath = Paths.PATH_PREFIX_GENERAL + "/mzw5/";
            String datas = getPostDataJson(pinfos, context);
            HashMap<String, Object> gameUpdateParams = new HashMap<>();
            initGeneralParams(gameUpdateParams);
            gameUpdateParams.put("act", "gameupdate");
            String spath = NetworkUtils.convertParams(gameUpdateParams);
            if (!TextUtils.isEmpty(spath)) {
                urlPath = urlPath + "?" + spath;
            }
            Map<String, String> properties = new HashMap<>();
            // The JSON is turned into bytes in the platform charset, Base64-encoded (DEFAULT adds
            // line breaks), then URL-encoded so that '+', '/', '=' and the newlines survive form
            // encoding.
            properties.put("update", URLEncoder.encode(Base64.encodeToString(datas.getBytes(), Base64.DEFAULT)));
            PostRequest postrequest = new PostRequest(urlPath, properties, null);
            GameItemDao daoPost = new GameItemDao(null, postrequest);
            // General parameters and response decoding are switched off because initGeneralParams
            // already built the query and the server reply is read as it is.
            daoPost.setGeneralParam(false);
            daoPost.setDecodeReponse(false);
            daoPost.setmSimpleHttpListener(this);
            daoPost.first(true);
            Log.i("TestPost", "daoPost.first(true)");
        }
    }

    public int getUpdateCount() {
        return updateDatas.size();
    }

    public int getNeglectUpdateCount() {
        return neglectUpdateDatas.size();
    }

    /**
     * Only filePath and imageView are used; pos, object and callback are ignored.
     */
    public void loadImageView(int pos, String filePath, Object object, ScrollCallback callback, ImageView imageView) {
        ImageUtil.getBitmap(filePath, imageView);
    }

    public ManagerBean getUpdateItem(int location) {
        // Throws IndexOutOfBoundsException when location is outside 0 to getUpdateCount() - 1.
        return updateDatas.get(location);
    }

    public ManagerBean getNeglectUpdateItem(int location) {
        return neglectUpdateDatas.get(location);
    }

    @Override
    public void onPrepare() {
        Log.i("TestPost", "onPrepare");
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(int resultCode, Throwable ex, Object object) {
        Log.i("TestPost", "onError");
    }

    /**
     * filte with writeCache true removes, in place, items that are not installed or not newer, and
     * caches every installed item so the next run within the hour can read them from disk.
     */
    @Override
    public void onCompleting(int totalCount, List<GameItem> items) {
        Log.i("TestPost", "onCompleting");

        try {
            if (items != null && items.size() > 0) {
                filte(items, true);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps each result as ManagerBean type 2 and places it by the ignore preference. Unlike
     * onLoaded, it does no version or download-path check here. Nothing is notified when result is
     * empty.
     */
    @Override
    public void onComplete(int totalCount, List<GameItem> result) {
        try {
            if (result != null && result.size() > 0) {
                for (GameItem item : result) {
                    ManagerBean bean = new ManagerBean(2, null, item);
                    String packagename = item.getPackagename();
                    if (updatePrefs.contains(packagename)) {
                        if (!neglectUpdateDatas.contains(bean)) {
                            neglectUpdateDatas.add(bean);
                        }
                    } else {
                        if (!updateDatas.contains(bean)) {
                            updateDatas.add(bean);
                        }
                    }

                }
                listener.onUpdate();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters without rewriting the cache, because the records came from it, then posts the list
     * changes to the handler's thread.
     */
    private void onLoaded(final List<GameItem> items) {
        try {
            if (items != null && items.size() > 0) {
                filte(items, false);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        for (GameItem item : items) {
                            try {
                                ManagerBean bean = new ManagerBean(2, null, item);
                                String packagename = item.getPackagename();
                                PackageInfo pinfo = context.getPackageManager().getPackageInfo(packagename, 0);
                                // Checks the version again on the handler thread. Installed 5 with
                                // cached 7 is listed, while installed 7 with cached 7 is skipped.
                                // An app removed since then throws NameNotFoundException, and only
                                // that item is skipped.
                                if (pinfo.versionCode < item.getVersioncode()) {

                                    DownloadPaths[] paths = item.getDownloadPaths();
                                    // Cached items without download paths are never listed.
                                    if (paths != null && paths.length != 0) {
                                        if (updatePrefs.contains(packagename)) {
                                            if (!neglectUpdateDatas.contains(bean)) {
                                                neglectUpdateDatas.add(bean);
                                            }
                                        } else {
                                            if (!updateDatas.contains(bean)) {
                                                updateDatas.add(bean);
                                            }
                                        }

                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        listener.onUpdate();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each item against the installed package. It records installed items in installDatas,
     * optionally caches them, and removes the ones that are not newer or not installed from the
     * caller's list.
     */
    private void filte(List<GameItem> items, boolean writeCache) {

        Log.i("mzw_update", "size:" + (items != null ? items.size() : 0));
        if (items != null && items.size() > 0) {

            List<GameItem> remove = new ArrayList<GameItem>();
            for (GameItem item : items) {

                try {
                    PackageInfo pinfo = context.getPackageManager().getPackageInfo(item.getPackagename(), 0);
                    // An update is kept only when the offered versioncode is strictly higher:
                    // installed 12 against offered 12 is removed, and against 13 it is kept.
                    if (pinfo.versionCode >= item.getVersioncode()) {
                        remove.add(item);
                    }
                    if (writeCache) {

                        writeFile(item);
                    }
                    installDatas.add(item);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    remove.add(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (remove.size() > 0) {
                // The list is changed in place, so callers such as onLoaded's runnable iterate the
                // filtered list.
                items.removeAll(remove);
            }

        }
    }

    /**
     * Writes one file per appid with Java serialization, overwriting any earlier record for that
     * appid, and creates the cache directory if it is missing.
     */
    private void writeFile(GameItem item) {
        ObjectOutputStream oos = null;
        try {
            String path_updates = (String) MzwConfig.getInstance().getValue("path_updates");
            File dir = new File(path_updates);
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dir, String.valueOf(item.getAppid()));
                oos = new ObjectOutputStream(new FileOutputStream(file));
                oos.writeObject(item);
                oos.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one UpdateGame row per package and wraps them in a ResponseResult whose total is the
     * row count.
     */
    private String getPostDataJson(List<PackageInfo> installedPackages, Context ctx) {
        ResponseResult<UpdateGame> result = new ResponseResult<>();
        List<UpdateGame> datas = new ArrayList<UpdateGame>();
        for (PackageInfo pinfo : installedPackages) {
            UpdateGame item = new UpdateGame();
            item.version = pinfo.versionName == null ? "" : pinfo.versionName;
            item.versioncode = pinfo.versionCode;
            item.packagename = pinfo.packageName;

            item.title = pinfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
            // The signature is the MD5 of the first signer's char string. It needs the
            // GET_SIGNATURES data requested in PostDataThread. An exception here reaches that
            // thread's catch and stops the remaining batches.
            item.signature = SecurityUtils.getMd5(pinfo.signatures[0].toCharsString(), "UTF-8");
            String path = pinfo.applicationInfo.sourceDir;
            // Fills mainName and mainSize from the app's OBB directory.
            initMainObb(item);// 扩展文件
            File file = new File(path);
            datas.add(item);
        }
        result.setTotal(datas.size());
        result.setRows(datas);
        // WriteMapNullValue keeps null fields in the JSON as explicit nulls instead of dropping
        // them.
        return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue);
    }

    /**
     * One row of the posted JSON. Its public fields are what fastjson serializes, so renaming a
     * field changes the request.
     */
    class UpdateGame {

        public int versioncode;

        public String packagename;

        public String title;

        public String version;

        public String signature;

        public String mainName;

        public long mainSize;
    }

    /**
     * Called after the lists are refreshed, from onComplete or from the handler runnable in
     * onLoaded.
     */
    public interface UpdateListener {
        public void onUpdate();
    }

    /**
     * Looks in the app's Android/obb folder on external storage for a main expansion file. When
     * the folder is missing, listFiles returns null and the defaults of 0 and "" remain.
     */
    private void initMainObb(UpdateGame item) {
        File sdcard = Environment.getExternalStorageDirectory();
        String obbPath = sdcard.toString() + File.separator + "Android" + File.separator + "obb" + File.separator + item.packagename + File.separator;
        File dir = new File(obbPath);
        File[] matches = dir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {

                // Matches names such as "main.3.pkg.obb" but skips partial files ending in
                // ".temp".
                return pathname.getName().startsWith("main.") && !pathname.getName().endsWith(".temp");
            }
        });
        item.mainSize = 0L;
        item.mainName = "";
        if (matches != null && matches.length > 0) {
            // When several files match, the first entry in listFiles order is used, and that order
            // is not specified.
            File f = matches[0];
            if (f != null) {
                item.mainSize = f.length();
                item.mainName = f.getName();
            }
        }
    }
}
